package com.lanvinor.vpn

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import okhttp3.Request
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.Inet6Address
import java.net.NetworkInterface
import java.util.Locale
import java.util.TimeZone

object NetworkInfoCollector {
    /**
     * gives tag for debugging purposes
     */
    fun getTag(): String {
        return TAG
    }

    private val TAG = NetworkInfoCollector::class.java.simpleName

    /**
     * Index 0 is always used with the v4 ping and trace, index 1 with v6, so the order must stay.
     * A setting, so that a run or test can point it at this machine.
     */
    var DNS_SERVERS = listOf("1.1.1.1", "2606:4700:4700::1111") // ipv4 and ipv6 dns servers

    /**
     * checks if any network interface has an ipv6 address
     */
    fun hasIpv6Address(): Boolean {
        // Any Inet6Address counts, loopback or link-local included, so true does not mean IPv6 is
        // routable.
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            interfaces.iterator().forEach { networkInterface ->
                val addresses = networkInterface.interfaceAddresses
                addresses.forEach {
                    val address = it.address
                    if (address is Inet6Address) {
                        return true
                    }
                }
            }
        } catch (_: java.lang.Exception) { }
        // ignore errors and assume ipv6 is unavailable
        return false
    }

    /**
     * gets WiFi SSID if current connection is WiFi
     */
    fun getWifiSsid(context: Context): String? {
        val cm =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        if (activeNetwork != null && activeNetwork.isConnected && activeNetwork.type == ConnectivityManager.TYPE_WIFI) {
            val wifiManager =
                context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            if (wifiInfo != null && wifiInfo.ssid != "")
                return wifiInfo.ssid

            return null
        }
        return null
    }

    /**
     * Options are appended straight after "logcat", so they must start with a space. -d dumps and
     * exits; without it logcat keeps streaming and the read loop never ends.
     */
    fun readLogcat(options: String = " -d"): String {
        var proc: Process? = null
        try {
            proc = Runtime.getRuntime().exec("logcat" + options)
            val reader = BufferedReader(InputStreamReader(proc.inputStream))
            var line: String?
            val output = StringBuilder()

            while (reader.readLine().also { line = it } != null) {
                output.append(line).appendLine()
            }

            return output.toString()
        } catch (e: IOException) {
            Log.e(TAG, "Couldn't read out logs:$e")
        } finally {
            // destroy also closes the process's streams
            proc?.destroy()
        }
        // Reached only after an IOException.
        return "Couldn't read out logs"
    }

    /**
     * grabs info about current internet connection type (WIFI/2G/3G/4G/unknown/?/-)
     */
    fun getConnectionType(context: Context): String {
        val cm =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        if (activeNetwork != null && activeNetwork.isConnected) {
            if (activeNetwork.type == ConnectivityManager.TYPE_WIFI)
                return "WIFI"

            if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE) {

                return when (activeNetwork.subtype) {
                    TelephonyManager.NETWORK_TYPE_1xRTT,
                    TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_GPRS,
                    TelephonyManager.NETWORK_TYPE_IDEN -> "2G"

                    TelephonyManager.NETWORK_TYPE_HSDPA,
                    TelephonyManager.NETWORK_TYPE_HSPA,
                    TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                    TelephonyManager.NETWORK_TYPE_UMTS,
                    TelephonyManager.NETWORK_TYPE_EHRPD,
                    TelephonyManager.NETWORK_TYPE_HSPAP,
                    TelephonyManager.NETWORK_TYPE_HSUPA,
                    TelephonyManager.NETWORK_TYPE_TD_SCDMA,
                    TelephonyManager.NETWORK_TYPE_EVDO_B -> "3G"
                    TelephonyManager.NETWORK_TYPE_LTE,
                    TelephonyManager.NETWORK_TYPE_IWLAN,
                    19 -> "4G" // LTE_CA
                    else -> "unknown"
                }
            }
            return "?"
        }
        return "-"
    }

    /**
     * gets country based on the SIM, falling back to the network country on non-CDMA phones
     */
    fun getSimCountry(context: Context): String? {
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val simCountry = tm.simCountryIso
            // Only two-letter codes are accepted. Locale.US keeps lowercasing independent of the
            // device language.
            if (simCountry != null && simCountry.length == 2)
                return simCountry.lowercase(Locale.US)

            if (tm.phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                val networkCountry = tm.networkCountryIso
                if (networkCountry != null && networkCountry.length == 2)
                    return networkCountry.lowercase(Locale.US)
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Fills data in place. It blocks on ping, traceroute, several HTTP calls and logcat, so it
     * must not run on the main thread.
     */
    fun collectDeviceInfo(data: JSONObject, context: Context) {
        data.put("osVersion", Build.VERSION.RELEASE) // os version
        data.put("osBuildCode", Build.VERSION.INCREMENTAL) // build number
        data.put("model", Build.MODEL) // device model
        data.put("app_packagename", context.packageName) // package name
        data.put("app", "com.lanvinor.vpn")
        try {
            data.put("conn", getConnectionType(context))
            // JSONObject.put with a null value removes the key, so "wifiName" is absent rather
            // than null when there is no SSID.
            data.put("wifiName", getWifiSsid(context))
        } catch (_: Exception) { }
        data.put("language", Locale.getDefault().toString())
        val timezone = TimeZone.getDefault()
        // rawOffset and dstSavings are in milliseconds.
        data.put("timezone",
            timezone.rawOffset.toString() + " DST:" + timezone.dstSavings + " Str:" + timezone.displayName
        )

        // Like wifiName, "country" is left out when no SIM or network country is found.
        data.put("country", getSimCountry(context))
        try {
            data.put("mobileCarrier", getCarrierName(context))
        } catch (exc: Exception) { }
        val hasIpv6 = hasIpv6Address()
        data.put("ipv6", hasIpv6)
        // parsePingTime gives -1 when the output holds no time, including the empty string from a
        // failed ping.
        data.put("pingv4", PingTool.parsePingTime(PingTool.ping(DNS_SERVERS[0]))) // IPv4 Ping (grab default time)
        // The v6 ping and trace run only when an IPv6 address exists, so pingv6 and tracev6 may be
        // absent.
        if (hasIpv6)
            data.put("pingv6", PingTool.parsePingTime(PingTool.ping(DNS_SERVERS[1], 6))) // IPv6 Ping (grab default time)

        data.put("tracev4", TraceRoute.describe(TraceRoute.trace(DNS_SERVERS[0], 4), DNS_SERVERS[0]))
        if (hasIpv6)
            data.put("tracev6", TraceRoute.describe(TraceRoute.trace(DNS_SERVERS[1], 6), DNS_SERVERS[1]))

        data.put("check204", checkInternetConnectivity()) // check default connectivity

        try {
            // A null response, a null body or any request error records "error".
            data.put("echo_api", APIClient.request(context, "echo", "echo")!!.body!!.string()) // get response from API to check functionality
        } catch (_: Exception) {
            data.put("echo_api", "error")
        }

        try {
            val response = APIClient.request(context, "speedtest", "getserver")!!
            val ips = JSONObject(response.body!!.string()).getJSONObject("result").getJSONArray("ips")

            var serverIpAddress = ""
            for (i in 0 until ips.length())
                // Entries containing ':' are treated as IPv6. Later IPv4 entries overwrite earlier
                // ones, so the last one wins.
                if (!ips.getString(i).contains(":"))
                    serverIpAddress = ips.getString(i)

            if (serverIpAddress == "") // if there is no ipv4 address we throw IllegalArgumentException
                throw IllegalArgumentException()

            // request http to server
            val request = Request.Builder()
                .url("http://$serverIpAddress/")
                .get()
                .build()
            val result = APIClient.client.newCall(request).execute()
            result.close() // only the status is read

            if (result.code != 200) // if result is not http-ok, report failure
                data.put("speedtest_connect", "failed to get $serverIpAddress")
            else
                data.put("speedtest_connect", "success to $serverIpAddress")
        } catch (_: Exception) { // catch error
            data.put("speedtest_connect", "failed to get server via API")
        }
        // "*:E" keeps only errors and "-t 2000" the last 2000 lines. takeLast counts characters,
        // keeping at most 204800.
        data.put("log", readLogcat(" *:E -t 2000").takeLast(200 * 1024)) // grab most recent log up to 200 KB
    }

    /**
     * Test internet connectivity by requesting a generate_204 endpoint and reporting
     * "ok", the redirect location, the response code or the error
     */
    fun checkInternetConnectivity(): String {
        try {
            val request = Request.Builder()
                .url("http://connectivitycheck.gstatic.com/generate_204")
                .get()
                .build()

            // return response according to http code
            val result = APIClient.client.newCall(request).execute()
            result.close() // the status and headers stay readable
            return when (result.code) {
                204 -> "ok"
                // The default value means !! never throws when the Location header is missing.
                302, 301 -> result.header("Location", "<no redirect>")!!
                else -> "Response Code: " + result.code
            }
        } catch (ex: Exception) {
            return "Error: $ex"
        }
    }

    /**
     * gets carrier name of the current network operator
     */
    fun getCarrierName(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return tm.networkOperatorName
    }
}
