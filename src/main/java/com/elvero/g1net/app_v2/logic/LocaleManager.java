/*
 * Switches the app language. It sets the RTL flags for Arabic and Hebrew codes, the JVM default
 * locale and the resource configuration, then returns the Context to use for localized resources.
 * From API 24 the result is a new configuration context. Earlier versions change the given
 * context's resources in place and return that same context.
 */
package com.elvero.g1net.app_v2.logic;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.elvero.g1net.base.utils.LocaleUtils;

import java.util.Locale;

public class LocaleManager {

    /**
     * Both he and iw are listed as codes for Hebrew.
     */
    public static final String[] RESOURCE_SUPPORTED_LANGUAGES = {"en", "ar", "he", "es", "ru", "fr", "el", "sv", "de", "ro", "iw", "pt", "zh", "nl", "bs", "my", "ne", "pl", "it", "da"};

    private static volatile LocaleManager instance = null;

    private LocaleManager() {
    }

    public static LocaleManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LocaleManager();
                    instance.init();
                }
            }
        }

        return instance;
    }

    private void init() {
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResources(Context context, Locale locale) {
        // Working on a copy leaves the base context untouched; only the returned context sees the
        // new locale.
        Configuration config = new Configuration(context.getResources().getConfiguration());

        config.setLocale(locale);
        config.setLayoutDirection(locale);
        return context.createConfigurationContext(config);
    }

    private static Context updateResourcesLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        // Mutates the live configuration, so every user of these Resources sees the change.
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }

    public Context setLocale(Context context, String language) {
        // Uses an exact lowercase match, so "AR" or "ar-SA" is treated as left-to-right.
        boolean isRTL = language.equals("iw") || language.equals("ar") || language.equals("he");
        LocaleUtils.setI18nUtilDirection(context, isRTL);
        LocaleUtils.forceLayoutDirection(context, isRTL);

        // The locale has no country, so "pt" gives plain Portuguese.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Context localizedContext;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            localizedContext = updateResources(context, locale);
        } else{
            localizedContext = updateResourcesLegacy(context, locale);
        }

        return localizedContext;
    }
}
