// Stand-in for Flurry's FlurryAgent, the analytics client (no served version has
// init(Context, String)). It sends nothing and keeps nothing.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static volatile boolean logEnabled = true;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
        Log.d("FlurryAgent", "init");
    }

    /** Written to the log while logging is on; nothing is sent. */
    public static void logEvent(String eventName) {
        if (logEnabled) {
            Log.d("FlurryAgent", "logEvent: " + eventName);
        }
    }

    /** Nothing is sent, so the user id is not kept. */
    public static void setUserId(String userId) {
    }
}
