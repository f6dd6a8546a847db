// Stand-in for the Firebase component runtime's component factory.
package com.google.firebase.components;

public interface h<T> {
    T a(e_2 container);
}
