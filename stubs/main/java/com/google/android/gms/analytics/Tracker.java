// Stand-in for Google Analytics' Tracker (the served 8.4.0 cannot share a class path with
// Firebase). It sends nothing and keeps nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    // Nothing is collected or reported here, so these settings change nothing.
    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void setScreenName(String screenName) {
    }

    /** Nothing is sent. */
    public void send(Map<String, String> params) {
    }
}
