/*
 * Keeps one boolean, "registered", in the default shared preferences, and sets it only after the
 * server answers device/register with status 200. ensureRegistered skips the call while the flag
 * is set, and clearRegistration removes it so that the next ensureRegistered posts again.
 */
package com.lanvinor.vpn

import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import org.json.JSONObject

/**
 * Registers this device with the API server once, and remembers that it did.
 */
object RegistrationManager {

    val TAG: String = RegistrationManager::class.java.simpleName

    private const val REGISTERED = "registered"

    fun isRegistered(context: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(REGISTERED, false)
    }

    /**
     * Does nothing when registered; otherwise posts device/register and sets the flag on status
     * 200. A failure is only logged.
     */
    fun ensureRegistered(context: Context) {
        if (isRegistered(context)) return
        try {
            val postData = JSONObject()
            postData.put("hashed_id", DeviceIdProvider.getHashedDeviceId(context))
            // A null response or body is turned into a NullPointerException, so every failure
            // reaches the one catch and leaves the flag unset.
            val response = APIClient.request(context, "device", "register", postData) ?: throw NullPointerException()
            val json = JSONObject(response.body?.string() ?: throw NullPointerException())
            // The status comes from the JSON body, not from the HTTP code; a body status of 500
            // leaves the device unregistered, as LocationRepositoryTest shows.
            if (json.getInt("status") != 200) {
                throw APIClient.ApiException("Status Code != 200")
            }
            // commit writes synchronously, so isRegistered sees the flag as soon as this returns.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(REGISTERED, true).commit()
        } catch (e: Exception) {
            Log.e(TAG, "Registration failed: $e")
        }
    }

    fun clearRegistration(context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(REGISTERED).commit()
    }
}
