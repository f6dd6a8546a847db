/*
 * A VPN service driven by two intent actions. CONNECT fetches the server for a country on a new
 * thread and starts the engine; DISCONNECT stops the engine and the service. The running instance
 * is published in a static field for the activity to poll. The state goes from Connecting to
 * Connected, or back to Disconnected when connecting fails.
 */
package com.lanvinor.vpn.openvpn

import android.content.Intent
import android.net.VpnService
import android.util.Log
import com.lanvinor.vpn.LocationRepository

/**
 * Connects to the server that the API picks for the requested country, and disconnects.
 */
class AndroidOpenvpnService : VpnService() {

    enum class ConnectionState { Disconnected, Connecting, Connected, Disconnecting }

    companion object {
        val TAG: String = AndroidOpenvpnService::class.java.simpleName

        @JvmStatic
        var instance: AndroidOpenvpnService? = null
            private set
    }

    @Volatile
    var state = ConnectionState.Disconnected
        private set

    private val engine = OpenvpnEngine()

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    override fun onDestroy() {
        // The engine is stopped before the instance is cleared, so a destroyed service leaves no
        // running tunnel behind.
        engine.stop()
        instance = null
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "CONNECT_VPN_ACTION" -> {
                state = ConnectionState.Connecting
                // Without a "country" extra, the country is "auto".
                val country = intent.getStringExtra("country") ?: "auto"
                // fetchServerInfo posts to the API and blocks, so it runs on its own thread rather
                // than the main thread, where onStartCommand is called.
                Thread(Runnable {
                    try {
                        engine.start(this, LocationRepository.fetchServerInfo(this, country))
                        state = ConnectionState.Connected
                    } catch (e: Exception) {
                        Log.e(TAG, "Connecting failed: $e")
                        state = ConnectionState.Disconnected
                    }
                }).start()
            }
            "DISCONNECT_VPN_ACTION" -> {
                state = ConnectionState.Disconnecting
                engine.stop()
                state = ConnectionState.Disconnected
                stopSelf()
            }
        }
        // If the process is killed, the service is not recreated; a null intent would in any case
        // match neither action.
        return START_NOT_STICKY
    }
}
