/*
 * Works out once, at construction, whether automatic data collection is on by default, and holds
 * the answer in an AtomicBoolean that isEnabled reads. A stored preference wins; failing that, the
 * manifest meta-data key counts; failing both, the answer is true.
 */
package com.google.firebase.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.firebase.events.Publisher;

import java.util.concurrent.atomic.AtomicBoolean;

public class DataCollectionConfigStorage {
    private final Context applicationContext;
    private final AtomicBoolean dataCollectionDefaultEnabled;
    private final SharedPreferences sharedPreferences;

    public DataCollectionConfigStorage(Context context, String persistenceKey, Publisher publisher) {
        // The device-protected context serves only the package manager lookup; the preferences
        // below are opened on the context as given.
        this.applicationContext = directBootSafe(context);
        // The file name is the fixed prefix plus persistenceKey, so each key has its own file;
        // FirebaseTest writes to the one for key "app" directly.
        this.sharedPreferences = context.getSharedPreferences("com.google.firebase.common.prefs:" + persistenceKey, Context.MODE_PRIVATE);
        // The value is read only here, so later changes to the preference or meta-data reach only
        // a new instance, which FirebaseTest relies on.
        this.dataCollectionDefaultEnabled = new AtomicBoolean(readAutoDataCollectionEnabled());
    }

    // On API 24+ reads from device-protected storage unless the context already is.
    private static Context directBootSafe(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? !ContextCompat.isDeviceProtectedStorage(context) ? ContextCompat.createDeviceProtectedStorageContext(context) : context : context;
    }

    private boolean readAutoDataCollectionEnabled() {
        // Once contains has confirmed the key, the default of true passed to getBoolean can never
        // be returned.
        if (this.sharedPreferences.contains("firebase_data_collection_default_enabled")) {
            return this.sharedPreferences.getBoolean("firebase_data_collection_default_enabled", true);
        }
        try {
            PackageManager packageManager = this.applicationContext.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.applicationContext.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null && applicationInfo.metaData.containsKey("firebase_data_collection_default_enabled")) {
                    return applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
                }
            }
        } catch (PackageManager.NameNotFoundException unused) {
        }
        // A null package manager, an unknown package, or no such meta-data key all end here with
        // true.
        return true;
    }

    public boolean isEnabled() {
        return this.dataCollectionDefaultEnabled.get();
    }
}
