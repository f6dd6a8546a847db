// Stand-in for the Firebase component runtime's container, which hands out instances by type.
package com.google.firebase.components;

public interface e_2 {
    <T> T a(Class<T> type);
}
