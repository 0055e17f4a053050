// Stand-in for React Native's WritableNativeArray, which keeps its entries in native memory and
// cannot load on a JVM: this one keeps them in an ArrayList. Numbers are kept as doubles, as
// JavaScript has them.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
    private final List<Object> entries = new ArrayList<>();

    @Override
    public int size() {
        return entries.size();
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) required(index);
    }

    @Override
    public double getDouble(int index) {
        return (Double) required(index);
    }

    @Override
    public String getString(int index) {
        return (String) entries.get(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return (ReadableArray) entries.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) entries.get(index);
    }

    @Override
    public ReadableType getType(int index) {
        return WritableNativeMap.typeOf(entries.get(index));
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> copy = new ArrayList<>();
        for (Object value : entries) {
            copy.add(WritableNativeMap.toPlain(value));
        }
        return copy;
    }

    @Override
    public void pushNull() {
        entries.add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        entries.add(value);
    }

    @Override
    public void pushDouble(double value) {
        entries.add(value);
    }

    @Override
    public void pushInt(int value) {
        entries.add((double) value);
    }

    @Override
    public void pushString(String value) {
        entries.add(value);
    }

    @Override
    public void pushArray(ReadableArray array) {
        // Any ReadableArray here, and any ReadableMap in pushMap, is kept by reference, so later
        // changes to it show through; React Native instead rejects values that are not a
        // ReadableNativeArray or a ReadableNativeMap.
        entries.add(array);
    }

    @Override
    public void pushMap(ReadableMap map) {
        entries.add(map);
    }

    @Override
    public String toString() {
        return toArrayList().toString();
    }

    private Object required(int index) {
        Object value = entries.get(index);
        if (value == null) {
            throw new IllegalArgumentException("No value at index: " + index);
        }
        return value;
    }
}
