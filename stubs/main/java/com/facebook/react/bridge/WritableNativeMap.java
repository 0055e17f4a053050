// Stand-in for React Native's WritableNativeMap, which keeps its entries in native memory and
// cannot load on a JVM: this one keeps them in a LinkedHashMap. Numbers are kept as doubles, as
// JavaScript has them.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
    private final Map<String, Object> entries = new LinkedHashMap<>();

    @Override
    public boolean hasKey(String name) {
        return entries.containsKey(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) required(name);
    }

    @Override
    public double getDouble(String name) {
        return (Double) required(name);
    }

    @Override
    public int getInt(String name) {
        return ((Double) required(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) entries.get(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) entries.get(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) entries.get(name);
    }

    @Override
    public ReadableType getType(String name) {
        return typeOf(entries.get(name));
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = new ArrayList<>(entries.keySet()).iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            copy.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return copy;
    }

    @Override
    public void putNull(String key) {
        entries.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        entries.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        entries.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        entries.put(key, (double) value);
    }

    @Override
    public void putString(String key, String value) {
        entries.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        // Any ReadableArray here, and any ReadableMap in putMap, is kept by reference, so later
        // changes to it show through; React Native instead rejects values that are not a
        // ReadableNativeArray or a ReadableNativeMap.
        entries.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        entries.put(key, value);
    }

    @Override
    public String toString() {
        return toHashMap().toString();
    }

    private Object required(String name) {
        Object value = entries.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No value for key: " + name);
        }
        return value;
    }

    /** The type of a value as these maps and arrays keep it. */
    static ReadableType typeOf(Object value) {
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Double) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof ReadableMap) {
            return ReadableType.Map;
        }
        return ReadableType.Array;
    }

    /** Nested maps and arrays become HashMap and ArrayList; other values stay as they are. */
    static Object toPlain(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        } else if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }
}
