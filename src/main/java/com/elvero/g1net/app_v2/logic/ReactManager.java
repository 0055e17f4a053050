/*
 * Holds one process-wide React Native host and builds its instance manager lazily on first
 * request. The manager combines the autolinked packages, the app's own native-module package and a
 * CodePush package. Callers get the singleton first and then the manager. Restart and the two
 * event senders act only once that manager exists and do nothing before. Events go to JS through
 * the device event emitter of whichever React context is current at call time.
 */
package com.elvero.g1net.app_v2.logic;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elvero.g1net.app.R;
import com.elvero.g1net.app_v2.modules.AdminUsersModule;
import com.elvero.g1net.app_v2.modules.AnalyticsModule;
import com.elvero.g1net.app_v2.modules.AndroidNativeModule;
import com.elvero.g1net.app_v2.modules.AppStructureModule;
import com.elvero.g1net.app_v2.modules.BackModule;
import com.elvero.g1net.app_v2.modules.ChatModule;
import com.elvero.g1net.app_v2.modules.GeoLocationModule;
import com.elvero.g1net.app_v2.modules.IndexLoadModule;
import com.elvero.g1net.app_v2.modules.KioskModule;
import com.elvero.g1net.app_v2.modules.LogoutModule;
import com.elvero.g1net.app_v2.modules.NotificationTokenModule;
import com.elvero.g1net.app_v2.modules.ReceiveSharingIntentModule;
import com.elvero.g1net.app_v2.modules.RemindersModule;
import com.elvero.g1net.app_v2.modules.RestartModule;
import com.elvero.g1net.app_v2.modules.ShiftScheduleModule;
import com.elvero.g1net.app_v2.modules.TelephonyManagerModule;
import com.elvero.g1net.app_v2.modules.TimeClockModule;
import com.elvero.g1net.app_v2.modules.TransitionModule;
import com.elvero.g1net.app_v2.modules.UpdatesModule;
import com.elvero.g1net.app_v2.utils.ApplicationHolder;
import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.microsoft.codepush.react.CodePush;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactManager {
    /**
     * Declared volatile so the unlocked read in getInstance sees a fully published reference.
     */
    private static volatile ReactManager instance;
    private ReactInstanceManager mReactInstanceManager;

    private ReactManager() {
    }

    /**
     * Uses double-checked locking: only the first callers contend on the class lock, and later
     * calls return the cached instance after one volatile read.
     */
    public static ReactManager getInstance() {
        if (instance == null) {
            synchronized (ReactManager.class) {
                if (instance == null) {
                    instance = new ReactManager();
                    instance.init();
                }
            }
        }

        return instance;
    }

    private void init() {

    }

    /**
     * The argument matters only on the first call; later calls return the cached manager whatever
     * Application is passed.
     */
    public ReactInstanceManager getReactInstanceManager(Application application) {
        if (mReactInstanceManager == null) {
            // The package list and the string resource come from ApplicationHolder rather than
            // from the argument, so the holder must already hold the application before the first
            // call.
            List<ReactPackage> packages = new PackageList(ApplicationHolder.getApplication()).getPackages();
            Context applicationContext = ApplicationHolder.getApplication().getApplicationContext();
            packages.add(new ConnecteamReactPackage());
            // The deployment key is read from string resources; the final false is CodePush's
            // debug-mode flag.
            packages.add(new CodePush(applicationContext.getString(R.string.CodePushDeploymentKey), applicationContext, false));

            // CodePush supplies the bundle file path to load, while the asset name refers to the
            // bundle packaged with the app. With developer support off, no development server is
            // consulted.
            mReactInstanceManager = ReactInstanceManager.builder()
                    .setApplication(application)
                    .setBundleAssetName("index.android.bundle")
                    .setJSMainModulePath("index.android")
                    .setJSBundleFile(CodePush.getJSBundleFile())
                    .addPackages(packages)
                    .setUseDeveloperSupport(false)
                    .setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
                    .build();
        }
        return mReactInstanceManager;
    }

    public void restart() {
        if (mReactInstanceManager == null) {
            return;
        }
        // Recreating the React context has to start on the UI thread, and restart may be called
        // from any thread, so the work is posted to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                mReactInstanceManager.recreateReactContextInBackground();
                }
                catch (Exception e) {
                    // Failures are only logged at debug level and swallowed, so the caller is not
                    // told that the restart did not happen.
                    Log.d("ReactManager:restart", e.toString());
                }
            }
        });
    }

    public void sendEvent(String eventName, WritableMap params) {
        ReactContext reactContext = mReactInstanceManager == null ? null : mReactInstanceManager.getCurrentReactContext();
        // There is no current context before the manager is built and while JS is loading or being
        // recreated. Events sent then are dropped, not queued.
        if (null == reactContext) {
            return;
        }
        // JS receives this through DeviceEventEmitter listeners registered under eventName.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Works like the WritableMap overload but emits a plain string payload, and it is likewise
     * dropped when no context is current.
     */
    public void sendEvent(String eventName, String params) {
        ReactContext reactContext = mReactInstanceManager == null ? null : mReactInstanceManager.getCurrentReactContext();
        if (null == reactContext) {
            return;
        }
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Contributes native modules only; it returns no view managers.
     */
    public static class ConnecteamReactPackage implements ReactPackage {

        @Override
        public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
            return Collections.emptyList();
        }

        @Override
        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
            // React Native calls this each time it creates a React context, so a restart yields
            // fresh module instances bound to the new context.
            List<NativeModule> modules = new ArrayList<>();

            modules.add(new TelephonyManagerModule(reactContext));
            modules.add(new TransitionModule(reactContext));
            modules.add(new AdminUsersModule(reactContext));
            modules.add(new LogoutModule(reactContext));
            modules.add(new ShiftScheduleModule(reactContext));
            modules.add(new BackModule(reactContext));
            modules.add(new ChatModule(reactContext));
            modules.add(new RestartModule(reactContext));
            modules.add(new AnalyticsModule(reactContext));
            modules.add(new UpdatesModule(reactContext));
            modules.add(new AndroidNativeModule(reactContext));
            modules.add(new TimeClockModule(reactContext));
            modules.add(new IndexLoadModule(reactContext));
            modules.add(new KioskModule(reactContext));
            modules.add(new RemindersModule(reactContext));
            modules.add(new AppStructureModule(reactContext));
            modules.add(new GeoLocationModule(reactContext));
            modules.add(new NotificationTokenModule(reactContext));
            modules.add(new ReceiveSharingIntentModule(reactContext));

            return modules;
        }
    }
}
