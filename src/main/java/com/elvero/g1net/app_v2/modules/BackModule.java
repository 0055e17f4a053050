package com.elvero.g1net.app_v2.modules;

import android.app.Activity;
import android.util.Log;

import com.elvero.g1net.app_v2.activities.ReactNativeNavigationActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * Bridge module that lets JS show or hide the toolbar's back button and go back. Both run on the
 * UI thread, since they touch the current activity's views and fragments.
 */
public class BackModule extends BaseModule {

    final private static String TAG = "BackModule";

    public BackModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "BackModule";
    }

    /**
     * Only a ReactNativeNavigationActivity whose toolbar is set up has an action bar to change;
     * other activities, and those that hide their toolbar, are left as they are.
     */
    @ReactMethod
    public void displayBackButton(final boolean shouldDisplay) {
        final Activity activity = getCurrentActivity();
        if (!(activity instanceof ReactNativeNavigationActivity))
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReactNativeNavigationActivity navigationActivity = (ReactNativeNavigationActivity) activity;
                if (navigationActivity.getSupportActionBar() == null) {
                    Log.d(TAG, "displayBackButton: no action bar in " + activity.getClass().getSimpleName());
                    return;
                }
                navigationActivity.displayBackBtn(shouldDisplay);
            }
        });
    }

    /**
     * Goes back without asking JS again: pushed fragments are popped first, then the activity
     * closes. Activities that do not hand back presses to React Native take a plain back press.
     */
    @ReactMethod
    public void goBack() {
        final Activity activity = getCurrentActivity();
        if (activity == null)
            return;

        Log.d(TAG, "goBack: " + activity.getClass().getSimpleName());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof DefaultHardwareBackBtnHandler)
                    ((DefaultHardwareBackBtnHandler) activity).invokeDefaultOnBackPressed();
                else
                    activity.onBackPressed();
            }
        });
    }
}
