/*
 * Decides which kinds of heartbeat are due for an SDK tag by asking the shared heartbeat storage
 * two questions at one instant. It also registers itself as the HeartBeatInfo component, built
 * from the app Context.
 */
package com.google.firebase.heartbeatinfo;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class DefaultHeartBeatInfo implements HeartBeatInfo {
    private HeartBeatInfoStorage storage;

    DefaultHeartBeatInfo(Context context) {
        this.storage = HeartBeatInfoStorage.getInstance(context);
    }

    @Override
    public HeartBeat getHeartBeatCode(String heartBeatTag) {
        // One timestamp serves both checks, so the SDK answer and the global answer are judged at
        // the same instant.
        long currentTimeMillis = System.currentTimeMillis();
        boolean sdkActive = this.storage.shouldSendSdkHeartBeat(heartBeatTag, currentTimeMillis);
        boolean globalActive = this.storage.shouldSendGlobalHeartBeat(currentTimeMillis);
        // Both due gives COMBINED, global alone gives GLOBAL, SDK alone gives SDK, and neither
        // gives NONE.
        return (sdkActive && globalActive) ? HeartBeat.COMBINED : globalActive ? HeartBeat.GLOBAL : sdkActive ? HeartBeat.SDK : HeartBeat.NONE;
    }

    public static Component<HeartBeatInfo> component() {
        Component.Builder<HeartBeatInfo> builder = Component.builder(HeartBeatInfo.class);
        // The factory below reads Context from the container, so the component must declare it as
        // a required dependency.
        builder.add(Dependency.required(Context.class));
        builder.factory(DefaultHeartBeatInfo::create);
        return builder.build();
    }

    static HeartBeatInfo create(ComponentContainer container) {
        return new DefaultHeartBeatInfo(container.get(Context.class));
    }
}
