package com.lanvinor.vpn;

import com.lanvinor.vpn.openvpn.AndroidOpenvpnService;

public final class ConnectionStateMapTwo {
    public static final int[] $SwitchMap$com$lanvinor$vpn$openvpn$AndroidOpenvpnService$ConnectionState = new int[AndroidOpenvpnService.ConnectionState.values().length];

    static {
        $SwitchMap$com$lanvinor$vpn$openvpn$AndroidOpenvpnService$ConnectionState[AndroidOpenvpnService.ConnectionState.Disconnected.ordinal()] = 1;
        $SwitchMap$com$lanvinor$vpn$openvpn$AndroidOpenvpnService$ConnectionState[AndroidOpenvpnService.ConnectionState.Connected.ordinal()] = 2;
        $SwitchMap$com$lanvinor$vpn$openvpn$AndroidOpenvpnService$ConnectionState[AndroidOpenvpnService.ConnectionState.Connecting.ordinal()] = 3;
    }
}
