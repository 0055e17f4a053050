// Stand-in for Google Analytics' HitBuilders (the served 8.4.0 cannot share a class path with
// Firebase): build() returns a map of what the builder was given.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    private HitBuilders() {
    }

    /** A screen view hit, with its custom dimensions. */
    public static class ScreenViewBuilder {
        private final Map<String, String> params = new HashMap<>();

        public ScreenViewBuilder setCustomDimension(int index, String dimension) {
            params.put("dimension" + index, dimension);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    /** The older name of a screen view hit; it is given nothing. */
    public static class AppViewBuilder {

        public Map<String, String> build() {
            return new HashMap<>();
        }
    }
}
