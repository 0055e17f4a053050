// Stand-in for React Native's ReadableType, the kind of a value passed between Java and JavaScript.
// React Native's runtime is native code that cannot load on a JVM, so this build uses plain Java
// stand-ins.
package com.facebook.react.bridge;

public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array
}
