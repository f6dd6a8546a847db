package com.lanvinor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.components.e_2;
import com.google.firebase.f.b_2;
import com.google.firebase.f.c_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void heartbeatIsDueOncePerDayAndSdk() {
        e_2 container = new e_2() {
            @Override
            public <T> T a(Class<T> type) {
                return type.cast(context);
            }
        };
        c_2 heartbeat = b_2.a().c().a(container);
        assertEquals(c_2.a.COMBINED, heartbeat.a("fire-core"));
        assertEquals(c_2.a.NONE, heartbeat.a("fire-core"));
        assertEquals(c_2.a.SDK, heartbeat.a("fire-analytics"));
    }

    @Test
    public void dataCollectionFollowsItsPreference() {
        assertTrue(new com.google.firebase.h.a(context, "app", null).a());
        context.getSharedPreferences("com.google.firebase.common.prefs:app", 0).edit()
                .putBoolean("firebase_data_collection_default_enabled", false).commit();
        assertFalse(new com.google.firebase.h.a(context, "app", null).a());
    }
}
