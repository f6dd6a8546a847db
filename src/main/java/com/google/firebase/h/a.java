package com.google.firebase.h;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.firebase.e.c_2;

import java.util.concurrent.atomic.AtomicBoolean;

public class a {
    private final Context a_3;
    private final AtomicBoolean c;
    private final SharedPreferences b;

    public a(Context context, String str, c_2 publisher) {
        this.a_3 = a(context);
        this.b = context.getSharedPreferences("com.google.firebase.common.prefs:" + str, 0);
        this.c = new AtomicBoolean(b());
    }

    // On API 24+ reads from device-protected storage unless the context already is.
    private static Context a(Context context) {
        return Build.VERSION.SDK_INT >= 24 ? !androidx.core.content.a.d(context) ? androidx.core.content.a.a(context) : context : context;
    }

    private boolean b() {
        if (this.b.contains("firebase_data_collection_default_enabled")) {
            return this.b.getBoolean("firebase_data_collection_default_enabled", true);
        }
        try {
            PackageManager packageManager = this.a_3.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.a_3.getPackageName(), 128);
                if (applicationInfo != null && applicationInfo.metaData != null && applicationInfo.metaData.containsKey("firebase_data_collection_default_enabled")) {
                    return applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
                }
            }
        } catch (PackageManager.NameNotFoundException unused) {
        }
        return true;
    }

    public boolean a() {
        return this.c.get();
    }
}
