// Stand-in for React Native's Arguments (React Native's runtime cannot load on a JVM): makes the
// maps and arrays handed to JavaScript, here the plain WritableNativeMap/WritableNativeArray.
package com.facebook.react.bridge;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the maps and arrays handed to JavaScript: makeNativeMap copies a map entry by entry,
 * sorting each value by type, and recurses through makeNativeArray for collections and through
 * asStringKeyed for nested maps, whose keys become strings (key 1 becomes "1"). Every number is
 * stored as a double, so 3 comes back as 3.0, and an unsupported value throws
 * IllegalArgumentException.
 */
public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    /**
     * Copies the map, nested maps and lists included. Values must be null, booleans, numbers,
     * strings, maps, collections or Readable maps/arrays.
     */
    public static WritableNativeMap makeNativeMap(Map<String, Object> objects) {
        WritableNativeMap map = new WritableNativeMap();
        if (objects == null) {
            return map;
        }
        for (Map.Entry<String, Object> entry : objects.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                map.putNull(key);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof ReadableMap) {
                map.putMap(key, (ReadableMap) value);
            } else if (value instanceof ReadableArray) {
                map.putArray(key, (ReadableArray) value);
            } else if (value instanceof Map) {
                map.putMap(key, makeNativeMap(asStringKeyed((Map<?, ?>) value)));
            } else if (value instanceof Collection) {
                map.putArray(key, makeNativeArray((Collection<?>) value));
            } else {
                throw new IllegalArgumentException("Cannot convert " + value.getClass() + " for key " + key);
            }
        }
        return map;
    }

    private static WritableNativeArray makeNativeArray(Collection<?> collection) {
        WritableNativeArray array = new WritableNativeArray();
        for (Object value : collection) {
            if (value == null) {
                array.pushNull();
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Number) {
                array.pushDouble(((Number) value).doubleValue());
            } else if (value instanceof String) {
                array.pushString((String) value);
            } else if (value instanceof ReadableMap) {
                array.pushMap((ReadableMap) value);
            } else if (value instanceof ReadableArray) {
                array.pushArray((ReadableArray) value);
            } else if (value instanceof Map) {
                array.pushMap(makeNativeMap(asStringKeyed((Map<?, ?>) value)));
            } else if (value instanceof Collection) {
                array.pushArray(makeNativeArray((Collection<?>) value));
            } else {
                throw new IllegalArgumentException("Cannot convert " + value.getClass());
            }
        }
        return array;
    }

    private static Map<String, Object> asStringKeyed(Map<?, ?> source) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : source.entrySet()) {
            map.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return map;
    }
}
