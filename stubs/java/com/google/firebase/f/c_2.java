// Stand-in for Firebase's heartbeat info: which heartbeats are due for an SDK.
package com.google.firebase.f;

public interface c_2 {
    enum a { NONE, SDK, GLOBAL, COMBINED }

    a a(String sdk);
}
