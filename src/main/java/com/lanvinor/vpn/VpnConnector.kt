/*
 * Starts the OpenVPN service with a connect action and the last saved location.
 */
package com.lanvinor.vpn

import android.content.ComponentName
import android.content.Context
import android.content.Intent

import com.lanvinor.vpn.openvpn.AndroidOpenvpnService

public object VpnConnector {

    public fun connect(context: Context): ComponentName? {
        // Returns null, starting nothing, when a service instance exists and is not Disconnected;
        // otherwise returns the result of startService.
        if (AndroidOpenvpnService.instance != null && AndroidOpenvpnService.instance!!.state != AndroidOpenvpnService.ConnectionState.Disconnected) return null
        val intent = Intent(context, AndroidOpenvpnService::class.java)
        intent.putExtra("country", LocationRepository.getLastLocation(context))
        intent.setAction("CONNECT_VPN_ACTION")
        return context.startService(intent)
    }

}
