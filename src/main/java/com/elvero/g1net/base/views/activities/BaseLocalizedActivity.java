package com.elvero.g1net.base.views.activities;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.elvero.g1net.app_v2.logic.LocaleManager;
import com.elvero.g1net.base.utils.LocaleUtils;

/**
 * Base of every activity: its resources use the app's locale (the device language when the app
 * supports it, else the theme locale) instead of the system one.
 */
public class BaseLocalizedActivity extends AppCompatActivity {
    private final static String TAG = BaseLocalizedActivity.class.getSimpleName();

    @Override
    protected void attachBaseContext(Context base) {
        // The locale is applied to the base context before it is attached, so every resource
        // lookup of the activity, layouts included, already uses it.
        String language = LocaleUtils.getLocale(base);
        Log.d(TAG, "attachBaseContext: " + language);
        super.attachBaseContext(LocaleManager.getInstance().setLocale(base, language));
    }
}
