/*
 * Base activity that connects each screen to the shared React Native instance manager. Its
 * lifecycle, back, activity-result, new-intent and permission callbacks all forward to that
 * manager or to a stored listener, so React Native code sees host events. It also offers a helper
 * to switch status bar icons between light and dark, and names AppRootActivity as the app's main
 * activity class.
 */
package com.elvero.g1net.app_v2.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.elvero.g1net.app_v2.logic.ReactManager;
import com.elvero.g1net.base.views.activities.BaseLocalizedActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

public class ReactBaseActivity extends BaseLocalizedActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    /**
     * The shared manager from ReactManager, so every activity built on this class drives the same
     * React instance.
     */
    private ReactInstanceManager mReactInstanceManager;
    /**
     * Only the most recent listener is kept, so a second request before the first result replaces
     * the first.
     */
    private PermissionListener mPermissionListener;

    private final int        OVERLAY_PERMISSION_REQ_CODE = 1;  // Choose any value


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(this);
        }
        _askForOverlayPermission();

        // Assigned after the superclass onCreate. The lifecycle overrides below dereference it
        // without a null check.
        mReactInstanceManager =  ReactManager.getInstance().getReactInstanceManager(getApplication());
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void _askForOverlayPermission() {

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.canDrawOverlays(this);
            }
        }

        // forward the result to React Native
        try {
            // Wrapped so an exception from React's result handling is logged instead of crashing
            // the activity.
            mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
        }
        catch (Throwable e) {
            Log.e("ReactBaseActivity","onActivityResult", e);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        mReactInstanceManager.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pause, resume and destroy are reported to React with this activity as host, after the
        // platform callback has run.
        mReactInstanceManager.onHostPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mReactInstanceManager.onHostResume(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mReactInstanceManager.onHostDestroy(this);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Called by React when JavaScript does not handle back. It calls the superclass directly,
        // skipping this class's onBackPressed, which would send the event back to React again.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (mReactInstanceManager != null) {
            // Back goes to React first, and React falls through to invokeDefaultOnBackPressed if
            // nothing in JavaScript consumes it.
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            // The menu key opens the React developer options dialog and consumes the event.
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mPermissionListener = listener;
        // Stores the listener, then calls the platform's two-argument overload. The result arrives
        // in onRequestPermissionsResult.
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mPermissionListener != null) {
            mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void updateSystemBarTheme(boolean darkMode){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            this.setSystemBarTheme(darkMode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setSystemBarTheme(boolean darkMode) {
        View root = this.getWindow().getDecorView();
        int vis = root.getSystemUiVisibility();
        // Dark mode clears the light-status-bar flag, giving light icons, and light mode sets it,
        // giving dark icons. Other visibility bits are kept: with vis equal to flag|X, dark mode
        // leaves X.
        this.getWindow().getDecorView().setSystemUiVisibility(darkMode?vis&~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR:vis|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static Class<? extends Activity> getAppActivityClass(){
        // Used to name the main activity class without callers referring to AppRootActivity
        // directly.
        return AppRootActivity.class;
    }
}
