// Stand-in for React Native's ReadableArray (React Native's runtime cannot load on a JVM): an array
// received from JavaScript. Numbers are doubles, as in JavaScript.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();

    /** Throws when the entry holds null. */
    boolean getBoolean(int index);

    /** Throws when the entry holds null. */
    double getDouble(int index);

    String getString(int index);

    ReadableArray getArray(int index);

    ReadableMap getMap(int index);

    ReadableType getType(int index);

    /** A deep copy: nested maps become HashMaps, arrays ArrayLists, numbers Doubles. */
    ArrayList<Object> toArrayList();
}
