package com.elvero.g1net.base.managers.ThemeDataSourceManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.elvero.g1net.app.R;
import com.elvero.g1net.app_v2.utils.ApplicationHolder;
import com.elvero.g1net.base.managers.ImagesManager;
import com.elvero.g1net.base.networking.Contracts.ThemeData;
import com.elvero.g1net.base.utils.PrefManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

/*
 * The app's theme and server settings: what the server sent with the login (ThemeData), what the
 * JavaScript side set, and else the built-in defaults of res/values/theme_defaults.xml.
 */
public class ThemeDataSourceManager {
    private final static String TAG = ThemeDataSourceManager.class.getSimpleName();

    // A file of its own: PreferencesDataManager names its files after themeTypeName, so the theme
    // cannot be kept there.
    private static final String THEME_PREFS_FILE_NAME = "ThemeData_SharedPref";

    // Keys of the theme file. updateThemeValue takes any key, e.g. PREF_OAFL_SERVER_URL.
    public static final String PREF_OAFL_SERVER_URL = "PREF_OAFL_SERVER_URL";
    private static final String PREF_THEME_APP_NAME = "PREF_THEME_APP_NAME";
    private static final String PREF_THEME_CLIENT_NAME = "PREF_THEME_CLIENT_NAME";
    private static final String PREF_THEME_SERVER_URL = "PREF_THEME_SERVER_URL";
    private static final String PREF_THEME_BI_SERVER_URL = "PREF_THEME_BI_SERVER_URL";
    private static final String PREF_THEME_PRIMARY_COLOR = "PREF_THEME_PRIMARY_COLOR";
    private static final String PREF_THEME_LOGO_URL = "PREF_THEME_LOGO_URL";
    private static final String PREF_THEME_LOCALE = "PREF_THEME_LOCALE";
    private static final String PREF_THEME_COMPANY_CODE = "PREF_THEME_COMPANY_CODE";
    private static final String PREF_THEME_IS_KIOSK = "PREF_THEME_IS_KIOSK";
    private static final String PREF_THEME_IS_ONE_APP_FOR_ALL = "PREF_THEME_IS_ONE_APP_FOR_ALL";

    private static volatile ThemeDataSourceManager instance = null;

    /**
     * The application context, used when a caller has no context to pass (saveDevThemeData, or a
     * null context).
     */
    private Context mContext;

    private ThemeDataSourceManager() {
    }

    /**
     * The context may be null (e.g. LoginManager passes null): the Application kept by
     * ApplicationHolder is used then.
     */
    public static ThemeDataSourceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ThemeDataSourceManager.class) {
                if (instance == null) {
                    instance = new ThemeDataSourceManager();
                }
            }
        }
        // Refreshed on every call, so the kept context is always the running application's.
        instance.init(context);

        return instance;
    }

    private void init(Context context) {
        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            mContext = applicationContext != null ? applicationContext : context;
        } else if (ApplicationHolder.getApplication() != null) {
            mContext = ApplicationHolder.getApplication();
        }
    }

    private Context resolveContext(Context context) {
        if (context == null) {
            return mContext;
        }
        Context applicationContext = context.getApplicationContext();
        return applicationContext != null ? applicationContext : context;
    }

    /**
     * Opened on every call rather than kept, so it always belongs to the given context.
     */
    private PrefManager getPrefManager(Context context) {
        return PrefManager.Initiate(context.getSharedPreferences(THEME_PREFS_FILE_NAME, Context.MODE_PRIVATE));
    }

    /**
     * The saved value, else the built-in default (defaultResId 0 for none). An empty or "null"
     * value (what ThemeData holds for a JSON null) counts as not saved.
     */
    private String getThemeString(Context context, String key, int defaultResId) {
        Context appContext = resolveContext(context);
        String value = getPrefManager(appContext).getCommonPrefString(key);
        if (isEmptyValue(value)) {
            value = defaultResId != 0 ? appContext.getString(defaultResId) : null;
        }
        return isEmptyValue(value) ? null : value;
    }

    private static boolean isEmptyValue(String value) {
        return TextUtils.isEmpty(value) || "null".equals(value);
    }

    //region Getters

    /**
     * Never null on a fresh install: MainApplication skips every manager when it is.
     */
    public String themeClientName(Context context) {
        return getThemeString(context, PREF_THEME_CLIENT_NAME, R.string.theme_client_name);
    }

    public String themeAppName(Context context) {
        return getThemeString(context, PREF_THEME_APP_NAME, R.string.theme_app_name);
    }

    /**
     * Null until a theme with a company code was saved.
     */
    public String companyCode(Context context) {
        return getThemeString(context, PREF_THEME_COMPANY_CODE, 0);
    }

    public String themeLocale(Context context) {
        return getThemeString(context, PREF_THEME_LOCALE, R.string.theme_locale);
    }

    /**
     * Null until a theme with a logo was saved.
     */
    public String themeLogoUrl(Context context) {
        return getThemeString(context, PREF_THEME_LOGO_URL, 0);
    }

    /**
     * The logo downloaded by saveThemeData, or null when there is none (no theme saved yet, the
     * theme has no logo or its download failed).
     */
    public Bitmap themeLogo(Context context) {
        Context appContext = resolveContext(context);
        String logoFileName = getLogoFileName(appContext);
        // Checked first, so a missing logo is not logged as an error by ImagesManager.
        if (!appContext.getFileStreamPath(logoFileName).exists()) {
            return null;
        }
        return ImagesManager.loadBitmap(appContext, logoFileName);
    }

    /**
     * The saved primary colour ("#RRGGBB" / "#AARRGGBB") as a colour int, else the default.
     */
    public int primaryColor(Context context) {
        return Color.parseColor(getThemeString(context, PREF_THEME_PRIMARY_COLOR, R.string.theme_primary_color));
    }

    /**
     * In one-app-for-all mode the server chosen by the JavaScript side (PREF_OAFL_SERVER_URL)
     * wins, once it is set. Otherwise the theme's server, else the default.
     */
    public String themeServerUrl(Context context) {
        if (isOneAppForAll(context)) {
            String oaflServerUrl = getThemeString(context, PREF_OAFL_SERVER_URL, 0);
            if (oaflServerUrl != null) {
                return oaflServerUrl;
            }
        }
        return getThemeString(context, PREF_THEME_SERVER_URL, R.string.theme_server_url);
    }

    public String themeBiServerUrl(Context context) {
        return getThemeString(context, PREF_THEME_BI_SERVER_URL, R.string.theme_bi_server_url);
    }

    public boolean isKiosk(Context context) {
        Context appContext = resolveContext(context);
        return getPrefManager(appContext).getCommonPrefBool(PREF_THEME_IS_KIOSK,
                appContext.getResources().getBoolean(R.bool.theme_is_kiosk));
    }

    public boolean isOneAppForAll(Context context) {
        Context appContext = resolveContext(context);
        return getPrefManager(appContext).getCommonPrefBool(PREF_THEME_IS_ONE_APP_FOR_ALL,
                appContext.getResources().getBoolean(R.bool.theme_is_one_app_for_all));
    }

    /**
     * Always the built-in value, never a saved one: it prefixes the names of the preference and
     * data files, which must not change while the app is installed.
     */
    public String themeTypeName(Context context) {
        return resolveContext(context).getString(R.string.theme_type_name);
    }
    //endregion

    //region Setters

    /**
     * Stores the theme received with the login, replacing the one saved before (a field the new
     * theme lacks falls back to its default). The logo is downloaded in the background and kept in
     * the app's files for themeLogo; the listener, if any, hears how the download ended, on the
     * UI thread.
     */
    public void saveThemeData(Context context, ThemeData themeData, final ImagesManager.OnDownloadImageListener listener) {
        if (themeData == null) {
            return;
        }
        final Context appContext = resolveContext(context);
        PrefManager prefManager = getPrefManager(appContext);

        putOrRemove(prefManager, PREF_THEME_APP_NAME, themeData.themeAppName);
        putOrRemove(prefManager, PREF_THEME_CLIENT_NAME, themeData.themeClientName);
        putOrRemove(prefManager, PREF_THEME_SERVER_URL, themeData.themeServerURL);
        putOrRemove(prefManager, PREF_THEME_PRIMARY_COLOR, themeData.themePrimaryColor);
        putOrRemove(prefManager, PREF_THEME_LOGO_URL, themeData.themeLogoUrl);
        putOrRemove(prefManager, PREF_THEME_LOCALE, themeData.themeLocale);
        putOrRemove(prefManager, PREF_THEME_COMPANY_CODE, themeData.themeCompanyCode);
        Log.d(TAG, "saveThemeData: " + themeData.themeClientName + ", server " + themeData.themeServerURL);

        saveThemeLogo(appContext, themeData.themeLogoUrl, listener);
    }

    private static void putOrRemove(PrefManager prefManager, String key, String value) {
        if (isEmptyValue(value)) {
            prefManager.deleteSharedPref(key);
        } else {
            prefManager.setCommonPrefString(key, value);
        }
    }

    private void saveThemeLogo(final Context appContext, String logoUrl, final ImagesManager.OnDownloadImageListener listener) {
        final String logoFileName = getLogoFileName(appContext);
        // The old logo goes at once, so themeLogo never shows another theme's logo.
        ImagesManager.deleteImage(appContext, logoFileName);

        if (isEmptyValue(logoUrl)) {
            if (listener != null) {
                listener.onDownloadImageFailed("the theme has no logo");
            }
            return;
        }

        boolean started = false;
        try {
            started = ImagesManager.saveImageFromURL(appContext, logoUrl, new ImagesManager.OnDownloadImageListener() {
                @Override
                public void onDownloadImageCompleted(Bitmap bitmap) {
                    if (!writeLogo(appContext, logoFileName, bitmap)) {
                        onDownloadImageFailed("the logo could not be stored");
                        return;
                    }
                    Log.d(TAG, "saveThemeLogo: logo stored as " + logoFileName);
                    if (listener != null) {
                        listener.onDownloadImageCompleted(bitmap);
                    }
                }

                @Override
                public void onDownloadImageFailed(String errorMsg) {
                    Log.d(TAG, "saveThemeLogo: " + errorMsg);
                    if (listener != null) {
                        listener.onDownloadImageFailed(errorMsg);
                    }
                }
            });
        } catch (MalformedURLException e) {
            Log.d(TAG, "saveThemeLogo: bad logo url " + logoUrl);
        }

        if (!started && listener != null) {
            listener.onDownloadImageFailed("the logo url is not valid: " + logoUrl);
        }
    }

    private static boolean writeLogo(Context appContext, String logoFileName, Bitmap bitmap) {
        try (FileOutputStream out = appContext.openFileOutput(logoFileName, Context.MODE_PRIVATE)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.d(TAG, "writeLogo", e);
            return false;
        }
    }

    private String getLogoFileName(Context appContext) {
        return themeTypeName(appContext) + "_theme_logo.png";
    }

    /**
     * Settings chosen on the JavaScript side (AppStructureModule.updateThemeData). An empty server
     * URL keeps the current one.
     */
    public void saveDevThemeData(String serverUrl, boolean isKiosk, boolean isOneAppForAll) {
        PrefManager prefManager = getPrefManager(mContext);
        if (!isEmptyValue(serverUrl)) {
            prefManager.setCommonPrefString(PREF_THEME_SERVER_URL, serverUrl);
        }
        prefManager.setCommonPrefBool(PREF_THEME_IS_KIOSK, isKiosk);
        prefManager.setCommonPrefBool(PREF_THEME_IS_ONE_APP_FOR_ALL, isOneAppForAll);
        Log.d(TAG, "saveDevThemeData: " + serverUrl + ", kiosk " + isKiosk + ", oneAppForAll " + isOneAppForAll);
    }

    /**
     * Stores one value under the given key of the theme file; a null value removes it.
     */
    public void updateThemeValue(Context context, String key, String value) {
        PrefManager prefManager = getPrefManager(resolveContext(context));
        if (value == null) {
            prefManager.deleteSharedPref(key);
        } else {
            prefManager.setCommonPrefString(key, value);
        }
        Log.d(TAG, "updateThemeValue: " + key + "->" + value);
    }

    /**
     * Drops everything saved (on logout), so every getter gives its default again.
     */
    public void clear(Context context) {
        Context appContext = resolveContext(context);
        getPrefManager(appContext).ClearSharedPref();
        ImagesManager.deleteImage(appContext, getLogoFileName(appContext));
        Log.d(TAG, "clear");
    }
    //endregion
}
