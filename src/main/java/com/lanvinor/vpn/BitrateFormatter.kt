/*
 * Formats a traffic byte count as a rate text with a unit of bit/s, kbit/s, Mbit/s or Gbit/s, or
 * of B, kB, MB or GB. Both functions pick the unit the same way. formatBytes returns one localized
 * string from the app's string resources. formatValueUnit returns the number text and a fixed unit
 * label separately.
 */
package com.lanvinor.vpn

import android.content.res.Resources

object BitrateFormatter {

    public fun formatBytes(bytes: Long, si: Boolean, mResources: Resources): String {
        val unit = if (si) 1000 else 1024
        var num: Double = bytes.toDouble()
        // In SI mode the byte count is turned into bits and scaled by 1000; otherwise it stays in
        // bytes and is scaled by 1024.
        if (si) num = (bytes * 8).toDouble()
        // exp is the power of the unit, clamped to 0..3. For example, si with 1500 bytes gives
        // 12000 bits, log base 1000 of that is 1.36, so exp is 1 and the result is 12.0 kbit. Zero
        // bytes gives a log of negative infinity, which clamps to exp 0.
        val exp = Math.max(0, Math.min((Math.log(num) / Math.log(unit.toDouble())).toInt(), 3))
        val prefix = Math.pow(unit.toDouble(), exp.toDouble())
        val bitrate = (num/prefix).toFloat()
        val format = if (si) {
            when (exp) {
                0 -> mResources.getString(R.string.tachometer_bits_b_per_sec, bitrate)
                1 -> mResources.getString(R.string.tachometer_bits_kb_per_sec, bitrate)
                2 -> mResources.getString(R.string.tachometer_bits_mb_per_sec, bitrate)
                else -> mResources.getString(R.string.tachometer_bits_gb_per_sec, bitrate)
            }
        } else {
            when (exp) {
                0 -> mResources.getString(R.string.tachometer_b_per_sec, bitrate)
                1 -> mResources.getString(R.string.tachometer_kb_per_sec, bitrate)
                2 -> mResources.getString(R.string.tachometer_mb_per_sec, bitrate)
                else -> mResources.getString(R.string.tachometer_gb_per_sec, bitrate)
            }
        }
        return format
    }

    public fun formatValueUnit(bytes: Long, si: Boolean): Pair<String, String> {
        val unit = if (si) 1000 else 1024
        var num: Double = bytes.toDouble()
        if (si) num = (bytes * 8).toDouble()
        val exp = Math.max(0, Math.min((Math.log(num) / Math.log(unit.toDouble())).toInt(), 3))
        val prefix = Math.pow(unit.toDouble(), exp.toDouble())
        val bitrate = (num/prefix).toFloat()

        return if (si) {
            when (exp) {
                // Values below one unit step are shown without decimals; the larger units get one
                // decimal.
                0 -> Pair(String.format("%.0f", bitrate), "bit/s")
                1 -> Pair(String.format("%.1f", bitrate), "kbit/s")
                2 -> Pair(String.format("%.1f", bitrate), "Mbit/s")
                else -> Pair(String.format("%.1f", bitrate), "Gbit/s")
            }
        } else {
            when (exp) {
                0 -> Pair(String.format("%.0f", bitrate), "B")
                1 -> Pair(String.format("%.1f", bitrate), "kB")
                2 -> Pair(String.format("%.1f", bitrate), "MB")
                else -> Pair(String.format("%.1f", bitrate), "GB")
            }
        }
    }

}
