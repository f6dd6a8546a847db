// Stand-in for the Firebase heartbeat component's factory.
package com.google.firebase.f;

import com.google.firebase.components.h;

final class a {
    private a() {
    }

    static h<c_2> a() {
        return b_2::access$1100;
    }
}
