// Stand-in for Firebase's heartbeat storage, kept in SharedPreferences, one per process.
package com.google.firebase.f;

import android.content.Context;
import android.content.SharedPreferences;

class d_2 {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final String GLOBAL = "fire-global";
    private static d_2 instance;
    private final SharedPreferences preferences;

    private d_2(Context context) {
        preferences = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
    }

    static synchronized d_2 a(Context context) {
        if (instance == null) {
            instance = new d_2(context);
        }
        return instance;
    }

    /** True, storing the new time, when the SDK's last heartbeat is over a day old or missing. */
    synchronized boolean a(String sdk, long millis) {
        if (preferences.contains(sdk) && millis - preferences.getLong(sdk, -1) <= DAY_MILLIS) {
            return false;
        }
        preferences.edit().putLong(sdk, millis).apply();
        return true;
    }

    synchronized boolean a(long millis) {
        return a(GLOBAL, millis);
    }
}
