/*
 * Runs the VPN service end to end under Robolectric. A TestApi rule serves canned JSON for the
 * server lookup. connect() asks VpnConnector for a start request and passes the captured intent
 * through a ServiceController. Each test then polls the service state until the background work
 * settles. The controller is kept in a field so the After hook can destroy it.
 */
package com.lanvinor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.lanvinor.vpn.openvpn.AndroidOpenvpnService;
import com.lanvinor.vpn.openvpn.AndroidOpenvpnService.ConnectionState;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class VpnServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final TestApi api = new TestApi();
    private ServiceController<AndroidOpenvpnService> service;

    @After
    public void stop() {
        // Null when a test failed before connect() built the service.
        if (service != null) service.destroy();
    }

    private AndroidOpenvpnService connect() {
        assertNotNull(VpnConnector.INSTANCE.connect(app));
        // connect() only records a start request on the shadow application; the service does not
        // exist until Robolectric builds it from this intent.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("CONNECT_VPN_ACTION", intent.getAction());
        // Start id 1 here; the later disconnect command uses 2, so the two commands stay distinct.
        service = Robolectric.buildService(AndroidOpenvpnService.class, intent).create().startCommand(0, 1);
        return service.get();
    }

    @Test
    public void connectsToTheServerForTheSavedLocationAndDisconnects() throws Exception {
        // Port 0 picks a free port, and backlog 1 is enough: the single engine connection
        // completes into the backlog without accept() being called.
        try (ServerSocket vpnServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            api.answers.put("openvpn/getserver", "{\"status\":200,\"result\":{\"ip\":\"127.0.0.1\",\"port\":"
                    + vpnServer.getLocalPort() + "}}");
            LocationRepository.LocationCompanion.saveLastLocation(app, "Finland");
            AndroidOpenvpnService vpn = connect();
            // The state changes after startCommand returns, so it is polled rather than read at
            // once.
            TestApi.waitFor(() -> vpn.getState() == ConnectionState.Connected);
            assertEquals(ConnectionState.Connected, vpn.getState());
            assertEquals("Finland", api.last("openvpn/getserver").getString("country"));
            // A second connect while already connected gives null, meaning no new start request is
            // made.
            assertNull(VpnConnector.INSTANCE.connect(app));

            service.withIntent(new Intent(app, AndroidOpenvpnService.class).setAction("DISCONNECT_VPN_ACTION"))
                    .startCommand(0, 2);
            // Read right after startCommand with no wait, so disconnecting must finish within the
            // command itself.
            assertEquals(ConnectionState.Disconnected, vpn.getState());
        }
    }

    @Test
    public void failedServerLookupEndsDisconnected() throws Exception {
        api.answers.put("openvpn/getserver", "{\"status\":500}");
        AndroidOpenvpnService vpn = connect();
        // Waiting only for a state other than Connecting could pass before the lookup is sent, so
        // the request must be recorded first.
        TestApi.waitFor(() -> api.last("openvpn/getserver") != null && vpn.getState() != ConnectionState.Connecting);
        assertEquals(ConnectionState.Disconnected, vpn.getState());
    }
}
