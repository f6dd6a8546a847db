/*
 * Drives MainActivity under Robolectric, with the location list answered by TestApi. It checks
 * that the spinner shows "auto" plus each country once, and that a click starts the service with
 * the chosen country. It also checks that the ad's package check still throws.
 */
package com.lanvinor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final TestApi api = new TestApi();

    @Before
    public void answer() {
        api.answers.put("openvpn/list", "{\"status\":200,\"result\":{\"locations\":"
                + "[{\"country\":\"Germany\"},{\"country\":\"Finland\"},{\"country\":\"Germany\"}]}}");
    }

    /**
     * The list is posted back to the main looper, which runs under Robolectric only when the test
     * idles it. Each pass sleeps 50 ms for the worker thread, then advances the clock 100 ms so
     * posted work and the state refresh run. After 150 passes it returns without failing, leaving
     * the assertion to report.
     */
    static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void listsLocationsAndConnectsToTheChosenOne() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner locations = activity.findViewById(R.id.locations);
        idleUntil(() -> locations.getCount() == 3);
        assertEquals("auto", locations.getItemAtPosition(0));
        assertEquals(new HashSet<>(Arrays.asList("auto", "Germany", "Finland")), new HashSet<>(Arrays.asList(
                locations.getItemAtPosition(0), locations.getItemAtPosition(1), locations.getItemAtPosition(2))));
        // No service instance exists yet, so the state reads Disconnected.
        assertEquals("Disconnected", ((TextView) activity.findViewById(R.id.state)).getText().toString());

        for (int i = 0; i < 3; i++) {
            // Only the set of items is asserted, not their order, so Finland's position is looked
            // up.
            if ("Finland".equals(locations.getItemAtPosition(i))) locations.setSelection(i);
        }
        // The selection reaches the listener through the looper, so the test idles until the
        // listener has saved it.
        idleUntil(() -> LocationRepository.LocationCompanion.getLastLocation(activity).equals("Finland"));
        // A null prepare result means consent was already given, so the click connects directly
        // without the dialog.
        ShadowVpnService.setPrepareResult(null);
        activity.findViewById(R.id.connect).performClick();
        // The click leads to the service being started with the connect action, and with the last
        // location as "country".
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals("CONNECT_VPN_ACTION", started.getAction());
        assertEquals("Finland", started.getStringExtra("country"));
    }

    @Test
    public void adPackageCheckStaysInForce() {
        assertThrows(RuntimeException.class, () -> viewpagerendicator.init(RuntimeEnvironment.getApplication()));
    }
}
