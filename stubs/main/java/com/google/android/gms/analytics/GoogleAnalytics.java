// Stand-in for Google Analytics' GoogleAnalytics (the served 8.4.0 cannot share a class path with
// Firebase). It sends nothing; it keeps the trackers it made, whose hits tests read.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final List<Tracker> trackers = new ArrayList<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** How long hits would wait before being sent; nothing is sent here. */
    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
    }


    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    /** The trackers made so far, oldest first (a copy). */
    public synchronized List<Tracker> getTrackers() {
        return new ArrayList<>(trackers);
    }
}
