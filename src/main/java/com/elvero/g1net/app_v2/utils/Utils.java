package com.elvero.g1net.app_v2.utils;

import android.app.PendingIntent;
import android.os.Build;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Conversions between the values React Native hands over (ReadableMap / ReadableArray), JSON and
 * Android's Bundle, plus small platform helpers.
 */
public class Utils {
    private Utils() {
    }

    //region ReadableMap / ReadableArray -> Java

    /**
     * Copies a map from JavaScript into a HashMap whose values are all Serializable, so the map can
     * be put into an Intent or a Bundle. JavaScript has one number type: whole numbers come back as
     * Integer (Long when they do not fit an int), other numbers as Double. Nested maps become
     * HashMaps and arrays ArrayLists. Returns null for a null map.
     */
    public static HashMap<String, Object> toMap(ReadableMap readableMap) {
        if (readableMap == null) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            switch (readableMap.getType(key)) {
                case Null:
                    map.put(key, null);
                    break;
                case Boolean:
                    map.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    map.put(key, toNumber(readableMap.getDouble(key)));
                    break;
                case String:
                    map.put(key, readableMap.getString(key));
                    break;
                case Map:
                    map.put(key, toMap(readableMap.getMap(key)));
                    break;
                case Array:
                    map.put(key, toList(readableMap.getArray(key)));
                    break;
            }
        }
        return map;
    }

    /**
     * Same rules as toMap, for arrays. Returns null for a null array.
     */
    private static ArrayList<Object> toList(ReadableArray readableArray) {
        if (readableArray == null) {
            return null;
        }
        ArrayList<Object> list = new ArrayList<Object>();
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                case Null:
                    list.add(null);
                    break;
                case Boolean:
                    list.add(readableArray.getBoolean(i));
                    break;
                case Number:
                    list.add(toNumber(readableArray.getDouble(i)));
                    break;
                case String:
                    list.add(readableArray.getString(i));
                    break;
                case Map:
                    list.add(toMap(readableArray.getMap(i)));
                    break;
                case Array:
                    list.add(toList(readableArray.getArray(i)));
                    break;
            }
        }
        return list;
    }

    /**
     * A whole number as Integer, or Long when it is outside the int range; anything else (a
     * fraction, NaN, infinity) stays a Double.
     */
    private static Number toNumber(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value) || value != Math.rint(value)) {
            return value;
        }
        if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
            return (int) value;
        }
        if (value >= Long.MIN_VALUE && value <= Long.MAX_VALUE) {
            return (long) value;
        }
        return value;
    }
    //endregion

    //region Map -> Bundle

    /**
     * Copies a map into a Bundle, e.g. to pass it as React launch options. Nested maps become
     * nested Bundles, a list of maps becomes an ArrayList of Bundles, and other lists are kept as
     * a Serializable ArrayList. Returns an empty Bundle for a null map.
     */
    public static Bundle convertHashMapToBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        if (map == null) {
            return bundle;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            putInBundle(bundle, entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    private static void putInBundle(Bundle bundle, String key, Object value) {
        if (value == null) {
            bundle.putString(key, null);
        } else if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof Double) {
            bundle.putDouble(key, (Double) value);
        } else if (value instanceof Map) {
            bundle.putBundle(key, convertHashMapToBundle(toStringKeyedMap((Map<?, ?>) value)));
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            if (isListOfMaps(list)) {
                ArrayList<Bundle> bundles = new ArrayList<Bundle>();
                for (Object item : list) {
                    bundles.add(convertHashMapToBundle(toStringKeyedMap((Map<?, ?>) item)));
                }
                bundle.putParcelableArrayList(key, bundles);
            } else {
                bundle.putSerializable(key, new ArrayList<Object>(list));
            }
        } else if (value instanceof Serializable) {
            bundle.putSerializable(key, (Serializable) value);
        }
    }

    private static boolean isListOfMaps(List<?> list) {
        if (list.isEmpty()) {
            return false;
        }
        for (Object item : list) {
            if (!(item instanceof Map)) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, Object> toStringKeyedMap(Map<?, ?> map) {
        Map<String, Object> result = new HashMap<String, Object>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return result;
    }
    //endregion

    //region JSON <-> React

    /**
     * Copies a JSON object into a map for JavaScript (a promise result or an event body). Nested
     * objects and arrays are copied too; JSONObject.NULL becomes null.
     */
    public static WritableMap convertJsonToMap(JSONObject jsonObject) throws JSONException {
        WritableMap map = Arguments.createMap();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            if (value == null || value == JSONObject.NULL) {
                map.putNull(key);
            } else if (value instanceof JSONObject) {
                map.putMap(key, convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                // Longs too: JavaScript numbers are doubles.
                map.putDouble(key, ((Number) value).doubleValue());
            } else {
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    private static WritableArray convertJsonToArray(JSONArray jsonArray) throws JSONException {
        WritableArray array = Arguments.createArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            if (value == null || value == JSONObject.NULL) {
                array.pushNull();
            } else if (value instanceof JSONObject) {
                array.pushMap(convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                array.pushInt((Integer) value);
            } else if (value instanceof Number) {
                array.pushDouble(((Number) value).doubleValue());
            } else {
                array.pushString(value.toString());
            }
        }
        return array;
    }

    /**
     * Copies an array from JavaScript into JSON. Numbers follow toMap's rules, so whole numbers
     * are written without a fraction; null entries become JSONObject.NULL.
     */
    public static JSONArray convertArrayToJson(ReadableArray readableArray) throws JSONException {
        return new JSONArray(toList(readableArray));
    }
    //endregion

    /**
     * From Android 12 (S) on, every PendingIntent must say whether it is mutable. The app's
     * pending intents get extras filled in later, so they are made mutable there.
     */
    public static int adaptPendingIntentFlagsToMutable(int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return flags | PendingIntent.FLAG_MUTABLE;
        }
        return flags;
    }
}
