/*
 * Runs LocationRepository and RegistrationManager against a TestApi server with canned answers,
 * then checks both the results and what each call posted. The rule gives each test a fresh server
 * and points api_url at it. Closing the server partway through a test makes later requests fail.
 */
package com.lanvinor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LocationRepository.LocationCompanion repository = LocationRepository.LocationCompanion;
    @Rule
    public final TestApi api = new TestApi();

    @Test
    public void listsLocationsFromTheServerThenFromTheCache() throws Exception {
        // Germany appears twice so the test can show duplicates being merged while the server's
        // order is kept.
        api.answers.put("openvpn/list", "{\"status\":200,\"result\":{\"locations\":"
                + "[{\"country\":\"Germany\"},{\"country\":\"Finland\"},{\"country\":\"Germany\"}]}}");
        AtomicInteger invalidated = new AtomicInteger();
        List<String> first = repository.getCachedLocations(context, () -> {
            invalidated.incrementAndGet();
            return Unit.INSTANCE;
        });
        // "auto" comes first, then each country once in first-seen order, so three server entries
        // become three items.
        assertEquals(Arrays.asList("auto", "Germany", "Finland"), first);
        // A list fresh from the server fires the callback exactly once.
        assertEquals(1, invalidated.get());

        // With the server stopped, the second list can only come from the cache; its order is not
        // checked, only that "auto" is first and the same three items are there.
        api.close();
        List<String> second = repository.getCachedLocations(context, () -> Unit.INSTANCE);
        assertEquals("auto", second.get(0));
        assertEquals(3, second.size());
        assertTrue(second.containsAll(first));
    }

    @Test
    public void fetchesAServerForACountry() throws Exception {
        api.answers.put("openvpn/getserver", "{\"status\":200,\"result\":{\"ip\":\"127.0.0.1\",\"port\":1194}}");
        // The canned answer's result object carries port 1194, which fetchServerInfo hands back.
        assertEquals(1194, repository.fetchServerInfo(context, "Finland").getInt("port"));
        JSONObject posted = api.last("openvpn/getserver");
        // The request carries the app's package name under "pkg", next to the country.
        assertEquals("com.lanvinor.vpn", posted.getString("pkg"));
        assertEquals("Finland", posted.getString("country"));

        repository.fetchServerInfo(context, "auto");
        // "auto" sends no country field at all.
        assertFalse(api.last("openvpn/getserver").has("country"));

        api.answers.put("openvpn/getserver", "{\"status\":404,\"result\":\"unknown\"}");
        // A body status other than 200 raises ApiException.
        assertThrows(APIClient.ApiException.class, () -> repository.fetchServerInfo(context, "Mars"));

        api.close();
        // With the server gone, APIClient returns null, which shows up here as a
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> repository.fetchServerInfo(context, "Finland"));
    }

    @Test
    public void lastLocationIsAutoUntilSaved() {
        // With nothing saved yet, the last location is "auto".
        assertEquals("auto", repository.getLastLocation(context));
        repository.saveLastLocation(context, "Finland");
        assertEquals("Finland", repository.getLastLocation(context));
    }

    @Test
    public void registersOnceUntilCleared() throws Exception {
        RegistrationManager registration = RegistrationManager.INSTANCE;
        // A body status of 500 must leave the flag unset.
        api.answers.put("device/register", "{\"status\":500}");
        registration.ensureRegistered(context);
        assertFalse(registration.isRegistered(context));

        api.answers.put("device/register", "{\"status\":200}");
        registration.ensureRegistered(context);
        registration.ensureRegistered(context);
        assertTrue(registration.isRegistered(context));
        // There are two posts: the failed one and the first successful one; the third
        // ensureRegistered saw the flag and sent nothing.
        assertEquals(2, api.posted.get("device/register").size());
        JSONObject posted = api.last("device/register");
        // APIClient adds device_id to every body, while hashed_id comes from RegistrationManager
        // itself.
        assertEquals(DeviceIdProvider.INSTANCE.getDeviceId(context), posted.getString("device_id"));
        assertEquals(DeviceIdProvider.INSTANCE.getHashedDeviceId(context), posted.getString("hashed_id"));

        registration.clearRegistration(context);
        assertFalse(registration.isRegistered(context));
    }
}
