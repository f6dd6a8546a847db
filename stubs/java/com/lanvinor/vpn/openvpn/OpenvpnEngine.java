// Stand-in for the OpenVPN engine, the native part that carries the tunnel, which is not rebuilt
// here: starting it opens a plain TCP connection to the server, stopping it closes that.
package com.lanvinor.vpn.openvpn;

import android.net.VpnService;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class OpenvpnEngine {
    private Socket socket;

    /** Throws when the server in serverInfo ("ip", "port") can't be reached. */
    public synchronized void start(VpnService service, JSONObject serverInfo) throws Exception {
        stop();
        Socket s = new Socket();
        s.connect(new InetSocketAddress(serverInfo.getString("ip"), serverInfo.getInt("port")), 10000);
        socket = s;
    }

    public synchronized void stop() {
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
    }
}
