// Stand-in for the Firebase component runtime's dependency on another component.
package com.google.firebase.components;

public final class n {
    private n() {
    }

    /** A required dependency on the given type. */
    public static n b(Class<?> type) {
        return new n();
    }
}
