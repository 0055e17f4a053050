// Stand-in for the React Native Firebase library's SharedUtils (its React Native part cannot load
// on a JVM): turns a plain Java map into the map handed to JavaScript.
package io.invertase.firebase.common;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.Collection;
import java.util.Map;

public class SharedUtils {

    private SharedUtils() {
    }

    /**
     * Copies the map, nested maps and lists included. Numbers become JavaScript numbers; values of
     * other types are handed over as their text.
     */
    public static WritableMap mapToWritableMap(Map<String, Object> map) {
        WritableMap writableMap = Arguments.createMap();
        if (map == null) {
            return writableMap;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            putValue(writableMap, entry.getKey(), entry.getValue());
        }
        return writableMap;
    }

    @SuppressWarnings("unchecked")
    private static void putValue(WritableMap map, String key, Object value) {
        if (value == null) {
            map.putNull(key);
        } else if (value instanceof Boolean) {
            map.putBoolean(key, (Boolean) value);
        } else if (value instanceof Number) {
            map.putDouble(key, ((Number) value).doubleValue());
        } else if (value instanceof Map) {
            map.putMap(key, mapToWritableMap((Map<String, Object>) value));
        } else if (value instanceof Collection) {
            map.putArray(key, collectionToWritableArray((Collection<?>) value));
        } else {
            map.putString(key, value.toString());
        }
    }

    @SuppressWarnings("unchecked")
    private static WritableArray collectionToWritableArray(Collection<?> values) {
        WritableArray array = Arguments.createArray();
        for (Object value : values) {
            if (value == null) {
                array.pushNull();
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Number) {
                array.pushDouble(((Number) value).doubleValue());
            } else if (value instanceof Map) {
                array.pushMap(mapToWritableMap((Map<String, Object>) value));
            } else if (value instanceof Collection) {
                array.pushArray(collectionToWritableArray((Collection<?>) value));
            } else {
                array.pushString(value.toString());
            }
        }
        return array;
    }
}
