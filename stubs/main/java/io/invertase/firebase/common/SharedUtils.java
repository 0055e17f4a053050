// Stand-in for the React Native Firebase library's SharedUtils (its React Native part cannot load
// on a JVM): turns a plain Java map into the map handed to JavaScript.
package io.invertase.firebase.common;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.util.Map;

public class SharedUtils {

    private SharedUtils() {
    }

    /**
     * Copies the map, nested maps and lists included.
     */
    public static WritableMap mapToWritableMap(Map<String, Object> map) {
        return Arguments.makeNativeMap(map);
    }
}
