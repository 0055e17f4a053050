// Stand-in for React Native's I18nUtil (React Native's runtime cannot load on a JVM): whether layouts
// may run right to left matters to JavaScript alone, which does not run here, so it keeps nothing.
package com.facebook.react.modules.i18nmanager;

import android.content.Context;

public class I18nUtil {
    private static final I18nUtil INSTANCE = new I18nUtil();

    private I18nUtil() {
    }

    public static I18nUtil getInstance() {
        return INSTANCE;
    }

    public void allowRTL(Context context, boolean allowRTL) {
    }
}
