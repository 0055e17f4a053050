// Stand-in for React Native's LifecycleState (React Native's runtime cannot load on a JVM): where
// the host activity is, as the ReactInstanceManager follows it.
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE
}
