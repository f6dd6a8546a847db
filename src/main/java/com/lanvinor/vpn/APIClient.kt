/*
 * Builds each call's address from the stored api_url setting or the bundled resource, adds
 * device_id to the caller's JSON, and sends a blocking POST on one shared OkHttp client. Callers
 * get the raw Response, so reading its body is their job; any exception becomes a logged null.
 */
package com.lanvinor.vpn

import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Talks to the app's API server: every call posts JSON, with the device id added, to
 * <base>/<module>/<action>.
 */
object APIClient {

    val TAG: String = APIClient::class.java.simpleName

    /**
     * One client serves every call, so all calls share its connection pool.
     */
    val client: OkHttpClient = OkHttpClient()

    class ApiException(message: String) : Exception(message)

    /**
     * The base address: the "api_url" setting, else the api_url resource.
     */
    private fun baseUrl(context: Context): String {
        val url = PreferenceManager.getDefaultSharedPreferences(context).getString("api_url", null)
        return (url ?: context.getString(R.string.api_url)).trimEnd('/')
    }

    /**
     * Returns the server's response, or null when the call fails.
     */
    fun request(context: Context, module: String, action: String, data: JSONObject = JSONObject()): Response? {
        return try {
            // put changes the caller's object, so a passed JSONObject keeps device_id afterwards;
            // the default argument is a new object on each call.
            data.put("device_id", DeviceIdProvider.getDeviceId(context))
            val request = Request.Builder()
                .url(baseUrl(context) + "/" + module + "/" + action)
                .post(data.toString().toRequestBody("application/json".toMediaType()))
                .build()
            // execute blocks until the response arrives, so it belongs off the main thread; an
            // HTTP error status still returns a Response, not null.
            client.newCall(request).execute()
        } catch (e: Exception) {
            Log.e(TAG, "Request $module/$action failed: $e")
            null
        }
    }
}
