/*
 * Checks two Firebase pieces against Robolectric's application context: the heartbeat component
 * built through a ComponentRuntime, and the data-collection flag read from its preferences file.
 */
package com.lanvinor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatInfo;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.internal.DataCollectionConfigStorage;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void heartbeatIsDueOncePerDayAndSdk() {
        // Runnable::run does the runtime's work on the calling thread, and Component.of supplies
        // the Context that DefaultHeartBeatInfo.component requires.
        HeartBeatInfo heartbeat = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(context, Context.class), DefaultHeartBeatInfo.component()).get(HeartBeatInfo.class);
        // Fresh storage owes both heartbeats for the first tag; asking again at once owes none,
        // and a new tag owes only its SDK heartbeat because the global one was just taken.
        assertEquals(HeartBeatInfo.HeartBeat.COMBINED, heartbeat.getHeartBeatCode("fire-core"));
        assertEquals(HeartBeatInfo.HeartBeat.NONE, heartbeat.getHeartBeatCode("fire-core"));
        assertEquals(HeartBeatInfo.HeartBeat.SDK, heartbeat.getHeartBeatCode("fire-analytics"));
    }

    @Test
    public void dataCollectionFollowsItsPreference() {
        assertTrue(new DataCollectionConfigStorage(context, "app", null).isEnabled());
        // Writes false into the same file the constructor opens for key "app"; mode 0 is
        // MODE_PRIVATE.
        context.getSharedPreferences("com.google.firebase.common.prefs:app", 0).edit()
                .putBoolean("firebase_data_collection_default_enabled", false).commit();
        assertFalse(new DataCollectionConfigStorage(context, "app", null).isEnabled());
    }
}
