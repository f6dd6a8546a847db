package com.google.firebase.f;

import android.content.Context;

import com.google.firebase.components.e_2;
import com.google.firebase.components.n;

public class b_2 implements c_2 {
    private d_2 a_3;

    b_2(Context context) {
        this.a_3 = d_2.a(context);
    }

    @Override
    public c_2.a a(String str) {
        long currentTimeMillis = System.currentTimeMillis();
        boolean sdkActive = this.a_3.a(str, currentTimeMillis);
        boolean globalActive = this.a_3.a(currentTimeMillis);
        return (sdkActive && globalActive) ? c_2.a.COMBINED : globalActive ? c_2.a.GLOBAL : sdkActive ? c_2.a.SDK : c_2.a.NONE;
    }

    public static com.google.firebase.components.d_2<c_2> a() {
        com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.a(c_2.class);
        builder.a(n.b(Context.class));
        builder.a(com.google.firebase.f.a.a());
        return builder.b();
    }

    static c_2 access$1100(e_2 container) {
        return new b_2(container.a(Context.class));
    }
}
