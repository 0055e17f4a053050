// Stand-in for React Native's ReactApplicationContext (React Native's runtime cannot load on a
// JVM): the React context made over the application, which the native modules are given.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context);
    }
}
