package com.lanvinor.vpn

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest
import kotlin.math.min

/**
 * creates a device id from the Android id and the device model,
 * and a salted hash of that id
 */
object DeviceIdProvider {
    /**
     * Both caches are filled on first use and then returned for every later call, whatever context
     * is passed.
     */
    private var cachedDeviceId: String? = null
    private var cachedHashedId: String? = null
    private val XOR_KEY = intArrayOf(0, 0, 0, 0, 0, 0, 0) // placeholder
    private val SALT = "%s%d: %f %p".toByteArray()

    /**
     * gets the device id (needs context)
     */
    private fun buildDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val model = Build.MODEL
        // The model is cut to 14 characters before filtering, so removed characters still count
        // toward the 14. For example, "Pixel 7 Pro" stays whole, loses its spaces, and gives
        // "android_<id>_Pixel7Pro".
        return "android_${androidId}_${model
            .substring(0, min(model.length, 14))
            .replace(Regex("[^A-Za-z0-9_\\-]"), "")
        }"
    }

    /**
     * returns device id, caches to increase performance
     */
    fun getDeviceId(context: Context): String {
        if (cachedDeviceId != null)
            return cachedDeviceId!!

        cachedDeviceId = buildDeviceId(context)
        return cachedDeviceId!!
    }

    /**
     * returns a hash of the device id, caches to increase performance
     */
    fun getHashedDeviceId(context: Context): String {
        if (cachedHashedId != null)
            return cachedHashedId!!

        // Reuses the cached id if there is one, otherwise builds it, which also caches it for
        // getDeviceId.
        cachedHashedId = computeHash(cachedDeviceId ?: getDeviceId(context)) //computes hash for device id

        return cachedHashedId!!
    }

    /**
     * hashes id with MD5 after xoring it with a key, adding salt to the data
     */
    private fun computeHash(id: String): String {
        // XOR input with keys
        val data = id.toByteArray()
        for (i in data.indices)
            // The key index wraps with i % size, so the key repeats across ids longer than the
            // key.
            data[i] = (data[i].toInt() xor XOR_KEY[i % XOR_KEY.size]).toByte()

        // create hashing algorithm
        val md = MessageDigest.getInstance("MD5")
        // update with hex of xor data
        md.update(toHex(data).toByteArray())
        // add salt
        md.update(SALT)
        val digest = md.digest() // hash

        // An MD5 digest is 16 bytes, or 32 hex characters. Keeping the first 18 gives 72 bits.
        return toHex(digest).substring(0, 18) // return first 18 hex characters
    }

    /**
     * converts byte array to hex string
     */
    private fun toHex(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size / 2)
        for (b in bytes)
            // For a Byte, %02x adds 256 to negative values, so every byte gives exactly two hex
            // digits, e.g. -1 becomes "ff".
            sb.append(String.format("%02x", b))
        return sb.toString()
    }
}
