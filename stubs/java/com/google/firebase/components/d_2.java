// Stand-in for the Firebase component runtime's component: only the members this app calls.
// Dependencies are declared but not resolved here: whoever runs the factory hands in the container.
package com.google.firebase.components;

public final class d_2<T> {
    private final h<T> factory;

    private d_2(h<T> factory) {
        this.factory = factory;
    }

    public static <T> b_2<T> a(Class<T> type) {
        return new b_2<>();
    }

    /** The factory that whoever runs this component calls with its container. */
    public h<T> c() {
        return factory;
    }

    public static final class b_2<T> {
        private h<T> factory;

        private b_2() {
        }

        public b_2<T> a(n dependency) {
            return this;
        }

        public b_2<T> a(h<T> factory) {
            this.factory = factory;
            return this;
        }

        public d_2<T> b() {
            if (factory == null) {
                throw new IllegalStateException("Missing required property: factory.");
            }
            return new d_2<>(factory);
        }
    }
}
