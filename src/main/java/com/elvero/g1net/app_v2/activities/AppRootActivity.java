/*
 * Hosts the root React fragment and applies deep-link and push-notification extras from the
 * launching intent. The inherited onCreate builds the fragment through getModuleFragment.
 * handleDeepLinking then runs once in onCreate and again on each onResume. A boolean extra on the
 * intent makes sure each intent is handled only once. onNewIntent re-arms that extra, so an intent
 * delivered while the app is running is handled on the following resume, and only that pass
 * notifies React Native of a push click.
 */
package com.elvero.g1net.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.g1net.app_v2.firebase.MyFirebaseMessagingService;
import com.elvero.g1net.app_v2.fragments.AppRootFragment;
import com.elvero.g1net.app_v2.fragments.ReactBaseFragment;
import com.elvero.g1net.app_v2.logic.BaseNotificationsManager;
import com.elvero.g1net.app_v2.modules.TransitionModule;
import com.elvero.g1net.app_v2.receivers.TransitionModuleReceiver;
import com.elvero.g1net.base.managers.PreferencesDataManager;

import java.util.HashMap;

/**
 * Root activity hosting the app's root React fragment and handling deep links and notification clicks.
 *
 */
public class AppRootActivity extends ReactNativeNavigationActivity {
    /**
     * Separate from the parent's private field of the same name. This one is set on every onResume
     * and unregistered in this class's onPause.
     */
    private BroadcastReceiver mNavigationBroadcastReceiver;
    /**
     * Assigned in getModuleFragment, which the parent's onCreate calls through
     * setupInitialFragment, so it is set before handleDeepLinking first runs.
     */
    private ReactBaseFragment appRootFragment;

    @Override
    public HashMap<String,Object> getData(){
        // Re-reads the "data" extra from the current intent on every call and overwrites mData. If
        // the extra is missing, it returns whatever mData already held.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getSerializable("data")!=null) {
            mData = (HashMap<String,Object>) extras.getSerializable("data");
        }
        return mData;
    }

    @Override
    public Fragment getModuleFragment()
    {
        appRootFragment = (AppRootFragment.newInstance(getData()));
        return  appRootFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize shared preferences
        PreferencesDataManager.Initialize(this);

        // sync push token
        MyFirebaseMessagingService.sendTokenIfNotSent(this);

        // First pass, with notifyOnClick false. It clears the reprocess flag, so the onResume that
        // follows onCreate skips this intent.
        handleDeepLinking(getIntent(), false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Marks the new intent for reprocessing, and setIntent makes getIntent return it. The
        // onResume that follows then handles it with notifyOnClick true.
        intent.putExtra("extra.intent.reprocess.on.resume", true);
        setIntent(intent);
    }

    @Override
    protected  void onResume(){
        super.onResume();
        // Registered here and unregistered in onPause, so navigation broadcasts are handled only
        // while the activity is in the foreground.
        registerBroadcastReceiver();

        handleDeepLinking(getIntent(), true);
    }

    @Override
    protected  void onPause(){
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNavigationBroadcastReceiver);
    }


    private void registerBroadcastReceiver(){
        registerNavigationBroadCastReceiver();
    }

    /**
     * Register a BroadcastReceiver on the activity, according to react native flows that would ask the {@link TransitionModule} to handle the navigation
     */
    public void  registerNavigationBroadCastReceiver(){
        mNavigationBroadcastReceiver =  new TransitionModuleReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mNavigationBroadcastReceiver, TransitionModule.getBroadcastIntentFilter());
    }

    @Override
    protected boolean isToolbarVisible(){
        return false;
    }

    private void handleDeepLinking(Intent intent, boolean notifyOnClick) {
        // A missing flag defaults to true, so an intent that was never marked is processed once.
        // The flag is set to false right after, so later resumes skip it.
        if (intent != null && intent.getBooleanExtra("extra.intent.reprocess.on.resume", true)) {
            // Handle deep link notifications
            new BaseNotificationsManager().handleIntentExtras(this, intent);

            intent.putExtra("extra.intent.reprocess.on.resume", false);

            // Handle supported notification type
            Bundle extras = intent.getExtras();
            if (extras != null && appRootFragment != null) {
                Log.d("AppRootActivity","handleDeepLinking:" +extras);
                // A serialized "data" map takes priority. It is handed to the fragment, and the
                // fragment is told a new intent arrived.
                if (extras.getSerializable("data") != null) {
                    //Deep link notification already identified

                    mData = (HashMap<String,Object>) getIntent().getExtras().getSerializable("data");
                    appRootFragment.setPageData(mData);
                    appRootFragment.onNewIntent();

                } else {
                    //Probably Push notification

                    String payloadString = (String) extras.get("notification-payload");
                    // An empty or missing payload does nothing. Otherwise React Native is told
                    // only on the onResume pass after onNewIntent, while the payload is removed in
                    // both passes.
                    if (!TextUtils.isEmpty(payloadString)) {

                        // Notify React Native when app is being opened from the background only
                        if (notifyOnClick){
                            Log.d("AppRootActivity","handleDeepLinking: notifyRN: " + payloadString );
                            BaseNotificationsManager.notifyReactNativeOnPushMessageClick(payloadString);}

                        // Clear payload so it can be processed only once
                        intent.removeExtra("notification-payload");
                    }
                }
            }
        }
    }
}
