/*
 * Runs a latency test that the server requests through an optional "ping" object. It pings each
 * listed IPv4 and IPv6 address on a background thread and gathers the reply times per address. It
 * then posts the results together with the location fields to the speedtest addpingresult call.
 * Failures are logged and never reach the caller.
 */
package com.lanvinor.vpn

import android.content.Context
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

object PingTest {

    val TAG: String = PingTest::class.java.simpleName

    public fun runPingTest(infos: JSONObject, context: Context) {
        try {
            // The result is filled in by the worker thread, not by the caller.
            val pingResult = JSONObject()
            // check if the data is given to do the ping test
            if (!infos.has("ping")) return
            // Without a "ping" key the method returns before any thread is started.
            val pingData: JSONObject = infos.getJSONObject("ping") ?: return
            // run the ping test on another thread so the caller is not blocked
            Thread(object: Runnable {
                override fun run() {
                    try {
                        pingResult.put("asn", pingData.getInt("asn"))
                        pingResult.put("continentcode", pingData.getString("continentcode"))
                        pingResult.put("countrycode", pingData.getString("countrycode"))
                        pingResult.put("statecode", pingData.getString("statecode"))

                        val results = JSONArray()

                        // The same count and interval are used for every address, in both address
                        // families.
                        val count = pingData.getInt("count")
                        val interval = pingData.getDouble("interval")
                        val v4addresses = pingData.getJSONArray("v4")
                        if (v4addresses != null) {
                            for (i in 0..v4addresses.length() - 1) {
                                val address = v4addresses.get(i).toString()
                                // do the ping test
                                val v4result = pingHost(address, 4, count, interval)
                                // Addresses that gave no usable reply times are left out of the
                                // results.
                                if (v4result !=  null) results.put(v4result)
                            }
                        }
                        val v6addresses = pingData.getJSONArray("v6")
                        if (v6addresses != null) {
                            for (i in 0..v6addresses.length() - 1) {
                                val address = v6addresses.get(i).toString()
                                // do the ping test
                                val v6result = pingHost(address, 6, count, interval)
                                if (v6result !=  null) results.put(v6result)
                            }
                        }
                        // don't send the request if we don't have any data
                        if (results.length() == 0) {
                            Log.i(TAG, "No ping results, something went maybe wrong!")
                            return
                        }
                        // The results array is stored as its JSON text, not as a nested array.
                        pingResult.put("results", results.toString())
                        // send the data to the server
                        APIClient.request(context, "speedtest", "addpingresult", pingResult)?.close()
                    } catch (e: Exception) {
                        Log.e(TAG, "Error while doing pingtest: " + e.toString())
                    }
                }
            }).start()
        } catch (e: Exception) {
            Log.e(TAG, "Error while doing pingtest: " + e.toString())
        }
    }

    private fun pingHost(address: String, version: Int, count: Int, interval: Double) : JSONObject? {
        // The deadline is count times (interval + 1000); for example, a count of 4 and an interval
        // of 200 give 4800.
        val deadline = (count * (interval + 1000)).toLong()
        val result = PingTool.ping(address, version, interval = interval, packets = count, timeout = deadline)
        // Empty output from PingTool means there is nothing to report for this address.
        if (result == "") return null
        val lines = result.split("\n")
        val results = JSONObject()
        results.put("ip", address)
        val pings = JSONArray()
        lines.forEach { line ->
            // only save lines which contain the ping
            if (line.contains("icmp_seq")) {
                try {
                    val time = PingTool.parsePingTime(line);
                    if (time == -1f) return@forEach
                    pings.put(time)
                } catch (e: Exception) {
                    // lines that can't be parsed are skipped
                }
            }
        }
        // don't continue if theres no data
        if (pings.length() == 0) {
            return null
        }
        // pad the array to count entries with nulls
        for (i in 0..(count - pings.length()) - 1) {
            pings.put(null)
        }
        results.put("ping", pings)
        return results
    }

}
