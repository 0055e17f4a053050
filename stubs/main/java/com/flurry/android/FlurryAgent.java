// Stand-in for Flurry's FlurryAgent, the analytics client (no served version has
// init(Context, String)). It sends nothing: it keeps what it was given, which tests read.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FlurryAgent {
    private static final List<String> loggedEvents = new ArrayList<>();
    private static volatile boolean logEnabled = true;
    private static volatile String apiKey;
    private static volatile String userId;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
        FlurryAgent.apiKey = apiKey;
    }

    /** Kept for getLoggedEvents(), and written to the log while logging is on. */
    public static void logEvent(String eventName) {
        if (logEnabled) {
            Log.d("FlurryAgent", "logEvent: " + eventName);
        }
        synchronized (loggedEvents) {
            loggedEvents.add(eventName);
        }
    }

    public static void setUserId(String userId) {
        FlurryAgent.userId = userId;
    }

    /** The key given to init, or null before it. */
    public static String getApiKey() {
        return apiKey;
    }

    public static String getUserId() {
        return userId;
    }

    /** The event names logged so far, oldest first (a copy). */
    public static List<String> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<>(loggedEvents);
        }
    }
}
