package com.lanvinor.vpn

import android.util.Log
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

object PingTool {
    // waits until the process exits or the timeout elapses
    @Throws(InterruptedException::class)
    private fun waitForProcess(process: Process, timeout: Long, timeUnit: TimeUnit): Boolean {
        val startTime = System.nanoTime()
        var rem = timeUnit.toNanos(timeout)
        do {
            try {
                process.exitValue()
                return true
            } catch (ex: IllegalThreadStateException) {
                if (rem > 0) Thread.sleep(100L.coerceAtMost(TimeUnit.NANOSECONDS.toMillis(rem) + 1))
            }
            rem = timeUnit.toNanos(timeout) - (System.nanoTime() - startTime)
        } while (rem > 0)
        return false
    }

    fun parsePingTime(pingResult: String): Float {
        var time = -1f
        // For example, "rtt min/avg/max/mdev = 10.1/12.3/14.5/0.9 ms" yields the average 12.3.
        // Text that doesn't parse throws NumberFormatException.
        if (pingResult.contains("rtt")) { // extract linux uses rtt min/avg/max/mdev
            var str = pingResult.substring(pingResult.indexOf("rtt")) // cut before rtt
            str = str.substring(str.indexOf("=") + 2) // cut before ping time
            str = str.split("/").toTypedArray()[1] // get average ping time
            time = str.toFloat() // set as result
        } else if (pingResult.contains("time")) { // otherwise use the single time value
            var str = pingResult.substring(pingResult.indexOf("time")) // cut before time
            // For example, "time=12.3 ms" yields 12.3.
            str = str.substring(str.indexOf("=") + 1).split(" ").toTypedArray()[0] // extract time
            time = str.toFloat() // set as result
        }

        return time
    }

    fun ping(
        dest: String,
        version: Int = 4,
        size: Int = -1,
        ttl: Int = -1,
        interval: Double = 0.0,
        packets: Int = 1,
        timeout: Long = 2000
    ): String {
        var process: Process? = null
        try {
            // version 4 runs ping; any other value runs ping6.
            val cmd = "ping" + (if (version == 4) "" else "6")
            var options = ""
            if (size != -1) options += " -s $size"
            if (ttl != -1) options += " -t $ttl"
            if (interval != 0.0) options += " -i $interval"
            options += " -c $packets"
            process = Runtime.getRuntime().exec("/system/bin/$cmd $options $dest")
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            waitForProcess(process, timeout, TimeUnit.MILLISECONDS)
            val s = reader.readLines().joinToString("\n")
            try {
                process.destroy()
            } catch (_: Exception) {
            }

            return try {
                // handle exit value if possible to know
                when (process.exitValue()) {
                    // Exit codes 0 and 1 keep the output, other codes give "". exitValue throws
                    // while the process still runs, which also gives "".
                    0, 1 -> s
                    else -> ""
                }
            } catch (ex: Exception) {
                ""// should also be error
            }
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        } catch (e: IOException) {
            Log.e(NetworkInfoCollector.getTag(), "Ping IO Exception:$e")
            return ""
        }
        try {
            // ensure to kill process
            process?.destroy()
        } catch (_: Exception) {
        }

        // if error return empty string
        return ""
    }

    fun parseTraceHop(trace: String): String? {
        try {
            val traceResult = trace.split(" icmp_seq")
            val data = traceResult[0]
            var fromIndex = data.lastIndexOf("from ")
            if (fromIndex == -1)
                fromIndex = data.lastIndexOf("From ")

            if (fromIndex != -1) {
                fromIndex += 5 //cut "from " part
                val offset = if (data.last() == ':') -1 else 0
                return data.substring(fromIndex, data.length + offset) //cut last ':' if needed, then return remains as ip
            }
        } catch (_: Exception) {
        }
        return null
    }
}
