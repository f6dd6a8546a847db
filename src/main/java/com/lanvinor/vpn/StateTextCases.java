/*
 * Maps each connection state's ordinal to the case that MainActivity.showState switches on:
 * Disconnected gives 1, Connected 2 and Connecting 3. Disconnecting keeps the default 0 and so
 * gets the default branch's text.
 */
package com.lanvinor.vpn;

import com.lanvinor.vpn.openvpn.AndroidOpenvpnService;

public final class StateTextCases {
    public static final int[] BY_STATE = new int[AndroidOpenvpnService.ConnectionState.values().length];

    static {
        BY_STATE[AndroidOpenvpnService.ConnectionState.Disconnected.ordinal()] = 1;
        BY_STATE[AndroidOpenvpnService.ConnectionState.Connected.ordinal()] = 2;
        BY_STATE[AndroidOpenvpnService.ConnectionState.Connecting.ordinal()] = 3;
    }
}
