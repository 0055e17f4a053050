package com.elvero.g1net.app_v2.utils;

import android.util.Log;

/**
 * Start-up timestamps handed to the JavaScript side in the launch options, so it can measure how
 * long the start took. Both are epoch milliseconds, 0 while not yet recorded.
 */
public class TimeUtils {
    private final static String TAG = TimeUtils.class.getSimpleName();

    private static volatile long mAppStartedAt;
    private static volatile long mReactStartedLoadingAt;

    private TimeUtils() {
    }

    /**
     * Called from MainApplication.onCreate, before any other start-up work.
     */
    public static void setAppStartedAt() {
        mAppStartedAt = System.currentTimeMillis();
        Log.d(TAG, "setAppStartedAt: " + mAppStartedAt);
    }

    public static long getAppStartedAt() {
        return mAppStartedAt;
    }

    /**
     * Called when the React context starts to be created for the first time.
     */
    public static void setReactStartedLoadingAt() {
        mReactStartedLoadingAt = System.currentTimeMillis();
        Log.d(TAG, "setReactStartedLoadingAt: " + mReactStartedLoadingAt);
    }

    public static long getReactStartedLoadingAt() {
        return mReactStartedLoadingAt;
    }
}
