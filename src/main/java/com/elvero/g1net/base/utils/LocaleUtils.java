/*
 * Resolves the app's language from the device language, the supported-language list and the theme
 * locale. It then derives right-to-left direction, view layout direction and font asset paths from
 * that language. isRTL(Context) reruns getLocale on each call, so the font and layout helpers all
 * follow the same resolution.
 */
package com.elvero.g1net.base.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.os.ConfigurationCompat;

import com.elvero.g1net.app_v2.logic.LocaleManager;
import com.elvero.g1net.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.facebook.react.modules.i18nmanager.I18nUtil;

import java.util.Locale;

public class LocaleUtils {
    public static String getDeviceLocale() {
        // Only the first, preferred locale of the system configuration is used, and only its
        // language part.
        Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        return locale.getLanguage();
    }

    public static String getFallbackLocale(Context context) {
        String locale = ThemeDataSourceManager.getInstance(context).themeLocale(context);
        // A null or empty theme locale falls back to the device language.
        if (TextUtils.isEmpty(locale)) {
            locale = getDeviceLocale();
        }
        return locale;
    }

    public static String getLocale(Context context) {
        String deviceLanguage = getDeviceLocale();
        String defaultLanguage = getFallbackLocale(context);

        // The device language wins when it appears in the supported list; otherwise the fallback
        // stands. With device "fr" and "fr" supported, the result is "fr". If "fr" is not
        // supported, the result is the theme locale, such as "he", or "fr" again when the theme
        // locale is empty.
        for (String supportedLanguage: LocaleManager.RESOURCE_SUPPORTED_LANGUAGES) {
            Locale locale = new Locale(supportedLanguage);
            if (locale.getLanguage().equals(deviceLanguage)) {
                defaultLanguage = locale.getLanguage();
            }
        }
        return defaultLanguage;
    }

    public static void setI18nUtilDirection(Context context, boolean isRTL) {
        I18nUtil sharedI18nUtilInstance = I18nUtil.getInstance();
        sharedI18nUtilInstance.allowRTL(context, isRTL);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void forceLayoutDirection(Context context, boolean isRTL) {
        // Non-Activity contexts are left untouched, and the direction is recomputed from the
        // resolved locale.
        if (context instanceof Activity) {
            View decorView = ((Activity) context).getWindow().getDecorView();
            setViewLayoutDirection(context, decorView);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void setViewLayoutDirection(Context context, final View view) {
        int direction = isRTL(context) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
        view.setLayoutDirection(direction);
    }

    public static boolean isRTL(Context context) {
        String language = getLocale(context);
        Locale locale = new Locale(language);
        return isRTL(locale);
    }

    public static boolean isRTL(Locale locale) {
        String language = locale.getLanguage();
        // Both "iw" and "he" are checked because Locale may report Hebrew under either code.
        return language.equals("iw") || language.equals("ar") || language.equals("he");
    }

    public static String getRegularFontFamilyAccordingToLocal(Context context) {
        // Returns asset paths; every RTL language, Arabic included, gets the Hebrew Open Sans
        // face.
        return isRTL(context) ? "fonts/opensanshebrew/OpenSansHebrew-Regular.ttf" : "fonts/RobotoTTF/Roboto-Regular.ttf";
    }

    public static String getBoldFontFamilyAccordingToLocal(Context context) {
        return isRTL(context) ? "fonts/opensanshebrew/OpenSansHebrew-Bold.ttf" : "fonts/RobotoTTF/Roboto-Bold.ttf";
    }
}
