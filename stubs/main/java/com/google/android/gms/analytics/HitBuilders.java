// Stand-in for Google Analytics' HitBuilders (the served 8.4.0 cannot share a class path with
// Firebase): build the parameter map of a hit, named as in the measurement protocol.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    private static final String HIT_TYPE = "&t";
    private static final String SCREEN_VIEW = "screenview";

    private HitBuilders() {
    }

    /** A screen view hit, with custom dimensions as "&cd1", "&cd2" and so on. */
    public static class ScreenViewBuilder {
        private final Map<String, String> params = new HashMap<>();

        public ScreenViewBuilder() {
            params.put(HIT_TYPE, SCREEN_VIEW);
        }

        public ScreenViewBuilder setCustomDimension(int index, String dimension) {
            params.put("&cd" + index, dimension);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    /** The older name of a screen view hit. */
    public static class AppViewBuilder {

        public Map<String, String> build() {
            Map<String, String> params = new HashMap<>();
            params.put(HIT_TYPE, SCREEN_VIEW);
            return params;
        }
    }
}
