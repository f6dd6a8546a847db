/*
 * Keeps the user's chosen location and a cached list of country names in the default shared
 * preferences. Both server calls make sure the device is registered first. If a request returns
 * null while the device is unregistered, they clear the registration, register again and retry
 * once. fetchLocations also starts the background ping test on its result, so refreshing the cache
 * reports ping data as a side effect.
 */
package com.lanvinor.vpn

import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

class LocationRepository() {

    companion object LocationCompanion {

        val TAG: String = LocationRepository::class.java.simpleName

        fun getLastLocation(context: Context): String {
            // Falls back to "auto" when nothing has been saved yet.
            return PreferenceManager.getDefaultSharedPreferences(context).getString("last_location", "auto") ?: "auto"
        }

        fun saveLastLocation(context: Context, loc: String) {
            val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
            editor.putString("last_location", loc)
            // commit writes synchronously, so a following getLastLocation sees the new value.
            editor.commit()
        }

        /**
         * Returns the cached countries with "auto" always first. With an empty cache, refresh runs
         * on the calling thread and does network work before returning. Otherwise the stale cache
         * is returned at once, and refresh runs on a new thread, so invalidatedCache may then be
         * called from that thread.
         */
        fun getCachedLocations(context: Context, invalidatedCache: () -> Unit): List<String> {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

            var cachedLocations = sharedPreferences.getStringSet("locations_cache", emptySet()) ?: emptySet()

            fun refresh() {
                try {
                    val locations = mutableSetOf<String>() // country names may be duplicated
                    with(fetchLocations(context)) {
                        for (i in 0..this.length() - 1) {
                            val loc = this.getJSONObject(i)
                            val name = loc.getString("country")
                            if (!locations.contains(name)) {
                                locations.add(name)
                            }
                        }
                    }
                    val locationList = locations.toSet()
                    val editor = sharedPreferences.edit()
                    editor.putStringSet("locations_cache", locationList)
                    editor.commit()
                    // The callback fires only when the fetched set differs from the previously
                    // cached one.
                    if (locationList != cachedLocations) {
                        invalidatedCache()
                    }
                    cachedLocations = locationList
                } catch (e: Exception) {
                    Log.e(TAG, e.toString())
                }
            }

            if (cachedLocations.size == 0) {
                refresh()
            } else {
                Thread(Runnable { refresh() }).start()
            }
            // With a cache of Germany and France, the result is auto followed by the two names in
            // the set's iteration order.
            return (cachedLocations.toMutableList().apply {
                add(
                    0,
                    "auto"
                )
            }).toList()
        }

        /**
         * Returns the "result" object of the getserver call.
         */
        fun fetchServerInfo(context: Context, country: String): JSONObject {
            // make sure the device is registered
            RegistrationManager.ensureRegistered(context)
            // first try
            val postData: JSONObject = JSONObject()
            postData.put("pkg", context.getPackageName());
            // An empty country or "auto" sends no country field at all.
            if (country != "" && country != "auto") {
                postData.put("country", country)
            }
            var response = APIClient.request(context, "openvpn","getserver", postData)
            // The retry happens only when the first request gave null and the registration check
            // also fails.
            if (response == null && !RegistrationManager.isRegistered(context)) {
                // retry once after registering again
                RegistrationManager.clearRegistration(context)
                RegistrationManager.ensureRegistered(context)
                response = APIClient.request(context, "openvpn","getserver", postData)
            }
            // A null response after the retry, or an empty body, surfaces as NullPointerException.
            if (response == null) throw NullPointerException()
            val bodyText = response.body?.string() ?: throw NullPointerException()
            val json = JSONObject(bodyText)
            // The body must be a JSON object with an integer "status"; anything but 200 raises
            // ApiException.
            if (json.getInt("status") != 200) {
                throw APIClient.ApiException("Status Code != 200")
            }
            return json.getJSONObject("result")
        }

        fun fetchLocations(context: Context): JSONArray {
            // make sure the device is registered
            RegistrationManager.ensureRegistered(context)
            // first try
            var response = APIClient.request(context, "openvpn","list")
            if (response == null && !RegistrationManager.isRegistered(context)) {
                // retry once after registering again
                RegistrationManager.clearRegistration(context)
                RegistrationManager.ensureRegistered(context)
                response = APIClient.request(context, "openvpn","list")
            }
            if (response == null) throw NullPointerException()
            val bodyText = response.body?.string() ?: throw NullPointerException()
            val json = JSONObject(bodyText)
            if (json.getInt("status") != 200) {
                throw APIClient.ApiException("Status Code != 200")
            }
            val resultObj = json.getJSONObject("result")
            // runPingTest returns quickly, because its pinging happens on its own thread.
            PingTest.runPingTest(resultObj, context)
            return resultObj.getJSONArray("locations")
        }

    }

}
