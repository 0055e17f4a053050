/*
 * Routes preference reads and writes to SharedPreferences files whose names start with the theme
 * type name, so each theme keeps its own settings. Initialize must run once before getInstance;
 * until then getInstance returns null. init opens a common store and a development store, each
 * wrapped in a PrefManager. Every public accessor forwards to the common store, and the boolean
 * setter and the two-argument boolean getter also log the key and value.
 */
package com.elvero.g1net.base.managers;

import android.content.Context;
import android.util.Log;

import com.elvero.g1net.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.g1net.base.utils.PrefManager;

import java.util.HashSet;

/*
 * Primary class for managing shared preferences
 */

public class PreferencesDataManager {
    private static volatile PreferencesDataManager instance = null;

    // Multiple instances of PrefManager, to maintain different preferences for
    // different tasks.
    private PrefManager mPrefManager; // The common shared
    // preferences file.
    private PrefManager mPrefManagerDevelopment;

    private PreferencesDataManager() {
    }

    public static void Initialize(Context context) {
        if (instance == null) {
            synchronized (PreferencesDataManager.class) {
                if (instance == null) {
                    instance = new PreferencesDataManager();
                    instance.init(context);
                }
            }
        }
    }

    public static PreferencesDataManager getInstance() {
        return instance;
    }

    /**
     * Creates the preference managers that weren't created yet.
     *
     * @param context The context used to open the shared preferences files.
     */
    public void init(Context context) {
        // init is public and may be called again; the null checks keep the existing PrefManagers,
        // so a repeat call after a theme change doesn't switch files.
        ThemeDataSourceManager themeDataSource = ThemeDataSourceManager.getInstance(context);
        // Different levels of preference files.
        if (mPrefManager == null) {

            // The file name is the theme type name plus "_SharedPref_Common"; changing it leaves
            // previously stored values behind in the old file.
            mPrefManager = PrefManager
                    .Initiate(context.getSharedPreferences(themeDataSource.themeTypeName(context) + "_SharedPref_Common", Context.MODE_PRIVATE));
        }

        if (mPrefManagerDevelopment == null) {
            mPrefManagerDevelopment = PrefManager.Initiate(context.getSharedPreferences(
            		themeDataSource.themeTypeName(context) + "_SharedPref_Dev", Context.MODE_PRIVATE));
        }
    }

    // Common store.
    public void setCommonPrefBool(String key, boolean value) {
        mPrefManager.setCommonPrefBool(key, value);
        Log.d("PreferencesDataManager", "setCommonPrefBool: " + key + "->" + value);
    }

    /**
     * The value returned for an absent key is decided by PrefManager, not by this class.
     */
    public boolean getCommonPrefBool(String key) {
        return mPrefManager.getCommonPrefBool(key);
    }

    /**
     * Unlike the one-argument getter, this one logs the key and the value read at debug level.
     */
    public boolean getCommonPrefBool(String key, boolean defVal) {
        boolean val = mPrefManager.getCommonPrefBool(key, defVal);
        Log.d("PreferencesDataManager", "getCommonPrefBool: " + key + "->" + val);
        return val;
    }

    public void setCommonPrefHashSet(String key, HashSet<String> value) {
        mPrefManager.setCommonPrefHashSet(key, value);
    }

    public HashSet<String> getCommonPrefHashSet(String key) {
        return mPrefManager.getCommonPrefHashSet(key);
    }

    public void setCommonPrefString(String key, String value) {
        mPrefManager.setCommonPrefString(key, value);
    }

    public String getCommonPrefString(String key) {
        return mPrefManager.getCommonPrefString(key);
    }

    /**
     * Removes only this key from the common store; the development store is untouched.
     */
    public void deleteSharedPref(String key) {
        mPrefManager.deleteSharedPref(key);
    }

    public boolean isPrefExists(String key) {
        return mPrefManager.isPrefExists(key);
    }

    /**
     * Clears all data of the common shared preferences.
     */
    public void ClearSharedPref() {
        // Only the common file is cleared; values in the development file survive.
        mPrefManager.ClearSharedPref();
    }

    public boolean isSoundEnabled() {
    	// Sound counts as enabled until "SOUND_ENABLED" has been stored as false.
    	return mPrefManager.getCommonPrefBool("SOUND_ENABLED", true);
    }
}
