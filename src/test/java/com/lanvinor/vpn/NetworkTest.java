/*
 * Exercises the network tools against this machine and TestApi: the posted result of the ping
 * test, a traceroute to loopback and its text form, and the fields of the device report.
 */
package com.lanvinor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final TestApi api = new TestApi();

    @Test
    public void pingTestPostsTimesPaddedToCount() throws Exception {
        // A count of 2 asks for two pings per address; with one IPv4 address and no IPv6 ones,
        // results holds a single entry.
        JSONObject ping = new JSONObject("{\"asn\":64512,\"continentcode\":\"EU\",\"countrycode\":\"DE\","
                + "\"statecode\":\"BE\",\"count\":2,\"interval\":0.2,\"v4\":[\"127.0.0.1\"],\"v6\":[]}");
        // The post may arrive after runPingTest returns, so waitFor polls the server's record of
        // it.
        PingTest.INSTANCE.runPingTest(new JSONObject().put("ping", ping), context);
        TestApi.waitFor(() -> api.last("speedtest/addpingresult") != null);
        JSONObject posted = api.last("speedtest/addpingresult");
        assertNotNull(posted);
        assertEquals(64512, posted.getInt("asn"));
        JSONObject result = new JSONArray(posted.getString("results")).getJSONObject(0);
        assertEquals("127.0.0.1", result.getString("ip"));
        JSONArray times = result.getJSONArray("ping");
        // The array has one slot per requested ping, matching count 2.
        assertEquals(2, times.length());
        assertTrue(times.getDouble(0) >= 0);
    }

    @Test
    public void tracesToLoopbackInOneHop() {
        // Loopback answers at TTL 1, so the trace stops after one hop.
        assertEquals(Collections.singletonList("127.0.0.1"), TraceRoute.INSTANCE.trace("127.0.0.1", 4));
        // A null hop prints as "*", and numbering starts at 1.
        assertEquals("traceroute to 10.0.0.9\n1 10.0.0.1\n2 *\n",
                TraceRoute.INSTANCE.describe(Arrays.asList("10.0.0.1", null), "10.0.0.9"));
    }

    @Test
    public void collectsDeviceInfoAgainstThisMachine() throws Exception {
        NetworkInfoCollector.INSTANCE.setDNS_SERVERS(Arrays.asList("127.0.0.1", "::1"));
        api.answers.put("echo/echo", "{\"status\":200,\"result\":\"echoed\"}");
        // Although the server is given as ::1, the report still records the failure text under
        // speedtest_connect.
        api.answers.put("speedtest/getserver", "{\"status\":200,\"result\":{\"ips\":[\"::1\"]}}");
        JSONObject data = new JSONObject();
        NetworkInfoCollector.INSTANCE.collectDeviceInfo(data, context);
        assertTrue(data.getDouble("pingv4") >= 0);
        // The IPv4 trace to loopback appears in its describe form.
        assertTrue(data.getString("tracev4").contains("1 127.0.0.1"));
        // echo_api holds the raw body of the echo call.
        assertEquals("{\"status\":200,\"result\":\"echoed\"}", data.getString("echo_api"));
        assertEquals("failed to get server via API", data.getString("speedtest_connect"));
        assertEquals("com.lanvinor.vpn", data.getString("app"));
    }
}
