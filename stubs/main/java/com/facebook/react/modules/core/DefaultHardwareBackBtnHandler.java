// Stand-in for React Native's DefaultHardwareBackBtnHandler (React Native's runtime cannot load on
// a JVM): the activity's own back handling, called when the React side does not take a back press.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
