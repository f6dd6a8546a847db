/*
 * Sends one ping per TTL, from 1 upward, and records who answered each; describe then turns the
 * list into text, numbering the hops from 1 in list order.
 */
package com.lanvinor.vpn

/**
 * Traces the route to a host with pings of growing TTL.
 */
object TraceRoute {

    private const val MAX_HOPS = 30

    /**
     * Each hop as PingTool.parseTraceHop reads it, null where no one answered; stops at dest.
     */
    fun trace(dest: String, version: Int): List<String?> {
        val hops = mutableListOf<String?>()
        // The list holds at most MAX_HOPS entries; if dest never answers, all 30 are kept, silent
        // hops included.
        for (ttl in 1..MAX_HOPS) {
            val hop = PingTool.parseTraceHop(PingTool.ping(dest, version, ttl = ttl))
            hops.add(hop)
            if (hop == dest) break
        }
        return hops
    }

    /**
     * The hops as numbered lines, "*" for a silent hop.
     */
    fun describe(hops: List<String?>, dest: String): String {
        val sb = StringBuilder("traceroute to $dest\n")
        hops.forEachIndexed { i, hop -> sb.append(i + 1).append(' ').append(hop ?: "*").append('\n') }
        return sb.toString()
    }
}
