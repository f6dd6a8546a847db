/*
 * Checks small helpers: bitrate formatting with and without the app's resources, the form and
 * stability of the device id and its hash, and the parsing of ping and traceroute output lines.
 */
package com.lanvinor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void formatsBitratesThroughTheAppsResources() {
        Resources res = context.getResources();
        // 150000 bytes shown as bits is 150000 × 8 = 1,200,000 bit/s, which is 1.2 Mbit/s.
        assertEquals("1.2 Mbit/s", BitrateFormatter.INSTANCE.formatBytes(150000, true, res));
        // 2048 bytes as bytes gives 2.0 kB, so byte units step by 1024.
        assertEquals("2.0 kB/s", BitrateFormatter.INSTANCE.formatBytes(2048, false, res));
        assertEquals("0 bit/s", BitrateFormatter.INSTANCE.formatBytes(0, true, res));
        assertEquals(new Pair<>("0", "B"), BitrateFormatter.INSTANCE.formatValueUnit(0, false));
        // 1000 bytes as bits is 8000 bits, or 8.0 kbit/s, so bit units step by 1000; below, 5L <<
        // 40 bytes is 5 × 1024⁴, which is 5120 GB.
        assertEquals(new Pair<>("8.0", "kbit/s"), BitrateFormatter.INSTANCE.formatValueUnit(1000, true));
        // Past giga the unit stays GB.
        assertEquals(new Pair<>("5120.0", "GB"), BitrateFormatter.INSTANCE.formatValueUnit(5L << 40, false));
    }

    @Test
    public void deviceIdAndItsHashAreStable() {
        String id = DeviceIdProvider.INSTANCE.getDeviceId(context);
        assertTrue(id, id.matches("android_[^_]*_[A-Za-z0-9_-]{0,14}"));
        String hash = DeviceIdProvider.INSTANCE.getHashedDeviceId(context);
        assertTrue(hash, hash.matches("[0-9a-f]{18}"));
        // Repeat calls return the same id and hash.
        assertEquals(hash, DeviceIdProvider.INSTANCE.getHashedDeviceId(context));
        assertEquals(id, DeviceIdProvider.INSTANCE.getDeviceId(context));
    }

    @Test
    public void parsesPingOutput() {
        // When a summary line is present, its avg field (12.3) wins over the single reply's time
        // (11.0).
        assertEquals(12.3f, PingTool.INSTANCE.parsePingTime(
                "64 bytes from 1.2.3.4: icmp_seq=1 ttl=64 time=11.0 ms\n"
                        + "rtt min/avg/max/mdev = 10.1/12.3/14.5/0.9 ms"), 0f);
        // Without a summary, the time= value of a reply line is used.
        assertEquals(0.047f, PingTool.INSTANCE.parsePingTime("64 bytes from ::1: icmp_seq=1 ttl=64 time=0.047 ms"), 0f);
        // Output with no time in it gives -1.
        assertEquals(-1f, PingTool.INSTANCE.parsePingTime(""), 0f);
        // The hop is the address after "From" in a time-exceeded line; the opening PING line
        // yields null.
        assertEquals("10.0.0.1", PingTool.INSTANCE.parseTraceHop("From 10.0.0.1 icmp_seq=1 Time to live exceeded"));
        assertNull(PingTool.INSTANCE.parseTraceHop("PING 1.2.3.4 (1.2.3.4) 56(84) bytes of data."));
    }
}
