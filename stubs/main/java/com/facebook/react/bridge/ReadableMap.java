// Stand-in for React Native's ReadableMap (React Native's runtime cannot load on a JVM): a map
// received from JavaScript. Numbers are doubles, as in JavaScript.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    /** Throws when the key is missing or holds null. */
    boolean getBoolean(String name);

    /** Throws when the key is missing or holds null. */
    double getDouble(String name);

    /** Throws when the key is missing or holds null. */
    int getInt(String name);

    /** Null when the key is missing or holds null. */
    String getString(String name);

    /** Null when the key is missing or holds null. */
    ReadableArray getArray(String name);

    /** Null when the key is missing or holds null. */
    ReadableMap getMap(String name);

    /** Null (the type) for a missing key. */
    ReadableType getType(String name);

    ReadableMapKeySetIterator keySetIterator();

    /** A deep copy: nested maps become HashMaps, arrays ArrayLists, numbers Doubles. */
    HashMap<String, Object> toHashMap();
}
