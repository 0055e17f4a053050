// Stand-in for React Native's ReactApplication (React Native's runtime cannot load on a JVM): an
// application that hands out its React Native host.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
