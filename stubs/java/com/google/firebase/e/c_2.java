// Stand-in for Firebase's event publisher; nothing in this app calls it.
package com.google.firebase.e;

public interface c_2 {
}
