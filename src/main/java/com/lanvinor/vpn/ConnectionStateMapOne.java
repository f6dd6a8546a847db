package com.lanvinor.vpn;

import com.lanvinor.vpn.openvpn.AndroidOpenvpnService;

public final class ConnectionStateMapOne {
    public static final int[] $SwitchMap$com$lanvinor$vpn$openvpn$AndroidOpenvpnService$ConnectionState = new int[AndroidOpenvpnService.ConnectionState.values().length];

    static {
        $SwitchMap$com$lanvinor$vpn$openvpn$AndroidOpenvpnService$ConnectionState[AndroidOpenvpnService.ConnectionState.Connected.ordinal()] = 1;
        $SwitchMap$com$lanvinor$vpn$openvpn$AndroidOpenvpnService$ConnectionState[AndroidOpenvpnService.ConnectionState.Disconnecting.ordinal()] = 2;
    }
}
