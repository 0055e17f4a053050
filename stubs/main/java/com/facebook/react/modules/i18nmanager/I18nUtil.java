// Stand-in for React Native's I18nUtil (React Native's runtime cannot load on a JVM): keeps, in the
// app's preferences, whether layouts may run right to left.
package com.facebook.react.modules.i18nmanager;

import android.content.Context;

public class I18nUtil {
    private static final String PREFERENCES_NAME = "com.facebook.react.modules.i18nmanager.I18nUtil";
    private static final String KEY_ALLOW_RTL = "allowRTL";
    private static final I18nUtil INSTANCE = new I18nUtil();

    private I18nUtil() {
    }

    public static I18nUtil getInstance() {
        return INSTANCE;
    }

    public void allowRTL(Context context, boolean allowRTL) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_ALLOW_RTL, allowRTL)
                .apply();
    }
}
