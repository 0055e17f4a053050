// Stand-in for Google Analytics' Tracker (the served 8.4.0 cannot share a class path with
// Firebase). It sends nothing: each hit, with the tracking id and the current screen name added,
// is kept in a list that tests read with getSentHits().
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    /** Hit parameter names of the measurement protocol. */
    static final String TRACKING_ID = "&tid";
    static final String SCREEN_NAME = "&cd";

    private final String trackingId;
    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private volatile String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    // Nothing is collected or reported here, so these settings change nothing.
    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    /** The screen name that later hits carry. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put(TRACKING_ID, trackingId);
        if (screenName != null && !hit.containsKey(SCREEN_NAME)) {
            hit.put(SCREEN_NAME, screenName);
        }
        synchronized (sentHits) {
            sentHits.add(hit);
        }
    }





    /** The hits sent so far, oldest first (a copy). */
    public List<Map<String, String>> getSentHits() {
        synchronized (sentHits) {
            return new ArrayList<>(sentHits);
        }
    }
}
