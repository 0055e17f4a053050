// Stand-in for React Native's ReactContextBaseJavaModule (React Native's runtime cannot load on a
// JVM): a native module that keeps the React context it was made with.
package com.facebook.react.bridge;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactApplicationContext = reactContext;
    }

    /** Constants that JavaScript reads from the module; none by default. */
    public Map<String, Object> getConstants() {
        return null;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactApplicationContext;
    }

    /** The context while it is active, else null (with a warning in the log). */
    protected final ReactApplicationContext getReactApplicationContextIfActiveOrWarn() {
        if (reactApplicationContext != null && reactApplicationContext.hasActiveReactInstance()) {
            return reactApplicationContext;
        }
        Log.w("ReactNative", getName() + ": the React context is not active");
        return null;
    }

    protected final Activity getCurrentActivity() {
        return reactApplicationContext.getCurrentActivity();
    }
}
