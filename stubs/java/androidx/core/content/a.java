// Stand-in for AndroidX's ContextCompat: device-protected storage, handed on to Context.
package androidx.core.content;

import android.content.Context;

public final class a {
    private a() {
    }

    public static boolean d(Context context) {
        return context.isDeviceProtectedStorage();
    }

    public static Context a(Context context) {
        return context.createDeviceProtectedStorageContext();
    }
}
