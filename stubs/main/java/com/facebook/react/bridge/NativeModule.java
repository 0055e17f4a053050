// Stand-in for React Native's NativeModule (React Native's runtime cannot load on a JVM): a Java
// object that JavaScript reaches by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
