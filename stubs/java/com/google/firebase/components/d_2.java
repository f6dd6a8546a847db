// Stand-in for the Firebase component runtime's component: only the members this app calls.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.List;

public final class d_2<T> {
    private final Class<T> type;
    private final List<n> dependencies;
    private final h<T> factory;

    private d_2(Class<T> type, List<n> dependencies, h<T> factory) {
        this.type = type;
        this.dependencies = dependencies;
        this.factory = factory;
    }

    public static <T> b_2<T> a(Class<T> type) {
        return new b_2<>(type);
    }

    /** The factory that whoever runs this component calls with its container. */
    public h<T> c() {
        return factory;
    }

    public static final class b_2<T> {
        private final Class<T> type;
        private final List<n> dependencies = new ArrayList<>();
        private h<T> factory;

        private b_2(Class<T> type) {
            this.type = type;
        }

        public b_2<T> a(n dependency) {
            dependencies.add(dependency);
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
            return new d_2<>(type, dependencies, factory);
        }
    }
}
