/*
 * Sets up process-wide services and exposes a few shared helpers. onCreate records the start time,
 * registers the application holder, and starts crash reporting, chat and the native library
 * loader. It then registers itself for activity lifecycle logging and initializes the data and
 * notification managers. Analytics and location start only outside development or once a user is
 * logged in. Flurry and Google Analytics each skip themselves again in development. The class also
 * acts as the React Native host, getting its instance manager from ReactManager, and names
 * AppRootActivity as the override component for the track player.
 */
package com.elvero.g1net.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.bugsnag.android.Bugsnag;
import com.elvero.g1net.app_v2.activities.AppRootActivity;
import com.elvero.g1net.app_v2.logic.ReactManager;
import com.elvero.g1net.app_v2.logic.chat_notifications.ChatNotificationsManager;
import com.elvero.g1net.app_v2.logic.data_notifications.DataNotificationsManager;
import com.elvero.g1net.app_v2.logic.updates_notifications.UpdateNotificationsManager;
import com.elvero.g1net.app_v2.utils.ApplicationHolder;
import com.elvero.g1net.app_v2.utils.TimeUtils;
import com.elvero.g1net.base.managers.FilesManager;
import com.elvero.g1net.base.managers.GeoLocation.GeoLocationManager;
import com.elvero.g1net.base.managers.MobiCookieManager;
import com.elvero.g1net.base.managers.PreferencesDataManager;
import com.elvero.g1net.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.g1net.base.managers.UserDataManager;
import com.elvero.g1net.base.managers.WorkingLearningPathManager;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.soloader.SoLoader;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.guichaguri.trackplayer.service.metadata.ComponentNameOverrideProvider;
import com.intercom.reactnative.IntercomModule;

import java.io.File;

public class MainApplication extends Application
        implements Application.ActivityLifecycleCallbacks, ReactApplication, ComponentNameOverrideProvider
{
    /**
     * These statics are filled during initMainAppMemebrs. If no theme client name exists, they
     * stay null and the accessors below return null. The tracker stays null until
     * initGoogleAnalytics runs, and every method that uses it returns early in that case.
     */
    private static Tracker mGoogleAnalyticsTracker;
    private static FilesManager mFilesManager;
    private static WorkingLearningPathManager mWorkingLearningPathManager;

    public static WorkingLearningPathManager workingLearningPathManager(){
        return mWorkingLearningPathManager;
    }
    public static FilesManager filesManager(){
        return mFilesManager;
    }

    /**
     * Each call asks the ReactManager singleton for the instance manager, passing this
     * application.
     */
    public final ReactNativeHost mReactNativeHost =
            new ReactNativeHost(this) {

                @Override
                public ReactInstanceManager getReactInstanceManager() {
                    return ReactManager.getInstance().getReactInstanceManager(getApplication());
                }
            };

    @Override
    public void onCreate() {
        super.onCreate();

        // This is the first call after super, so the recorded start time is as early as onCreate
        // allows.
        TimeUtils.setAppStartedAt();

        // Sets the Context of the Application
        ApplicationHolder.setApplication(this);
        Bugsnag.start(this);
        IntercomModule.initialize(this, "android_sdk-YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID");
        // The native loader is initialized before getReactInstanceManager is first called at the
        // end of onCreate.
        SoLoader.init(this, /* native exopackage */ false);

        // support vector drawables
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Registering here routes every activity's transitions to the logging callbacks at the
        // bottom of this class.
        registerActivityLifecycleCallbacks(this);
        initMainAppMemebrs();
        runGoogleMapsHotfixPatch();

        initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
    }

    /**
     * A "fixed" flag in private preferences makes this run once. The first run deletes
     * ZoomTables.data from the files directory and sets the flag, whether or not the file existed.
     * If an exception is thrown before the flag is saved, it is only printed, startup continues,
     * and the deletion is tried again on the next launch.
     */
    private void runGoogleMapsHotfixPatch() {
        // delete the possibly corrupted Google Maps zoom tables once
        try {
            final SharedPreferences sharedPrefs = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE);
            if (!sharedPrefs.contains("fixed")) {
                final File corruptedZoomTables = new File(getFilesDir(), "ZoomTables.data");
                corruptedZoomTables.delete();
                sharedPrefs.edit().putBoolean("fixed", true).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The MultiDex install runs after the base context is attached and before onCreate, so
        // classes in secondary dex files can load during startup.
        MultiDex.install(this);
    }

    /**
     * Cookie settings and the cookie manager are set up before the client-name check. A null
     * client name returns early. That leaves the exception handler, the preference, user and
     * notification managers, the file and path managers, and the external libraries all
     * uninitialized.
     */
    private void initMainAppMemebrs() {
        ThemeDataSourceManager themeManager = ThemeDataSourceManager.getInstance(this);
        String themeClientName = themeManager.themeClientName(this);

        try {
            // A failure here is only printed, so startup goes on without file-scheme cookies.
            CookieManager.setAcceptFileSchemeCookies(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // set up the cookie manager as early as possible
        MobiCookieManager.getInstance();

        // make sure that we have info about client name!
        if (themeClientName == null) {
            Log.e("MainApplication", "No client name had been received");
            return;
        }
        // The handler's constructor runs before it is installed, so it captures the previous
        // default handler and can pass crashes on to it.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());

        PreferencesDataManager.Initialize(this);
        UserDataManager.Initialize(this);
        ChatNotificationsManager.Initialize(this);
        DataNotificationsManager.Initialize(this);
        UpdateNotificationsManager.Initialize(this);

        // Existing instances are kept, so the managers are created only when absent.
        if (mFilesManager == null)
            mFilesManager = new FilesManager();

        if (mWorkingLearningPathManager == null)
            mWorkingLearningPathManager = new WorkingLearningPathManager();

        //init Third party only outside development or if user had been logged in.
        initExternalLibs(!(getResources().getBoolean(R.bool.is_development) && !isUserLoggedin()));
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public ComponentName getComponentNameToOverride() {
        // Names AppRootActivity in this package as the component the track player should use.
        return new ComponentName(this.getPackageName(), AppRootActivity.class.getName());
    }

    private void initExternalLibs(boolean shouldInit){
        if(!shouldInit)
            return;

        initFlurry();
        initGoogleAnalytics();
        initGPS();
    }

    private void initFlurry(){
        if(getResources().getBoolean(R.bool.is_development))
            return;

        // Logging is turned off before init, and one launch event is recorded after it.
        FlurryAgent.setLogEnabled(false);

        // init Flurry
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.logEvent("Lanuch App");
    }

    private void initGoogleAnalytics(){
        if(getResources().getBoolean(R.bool.is_development))
            return;

        // Only the first call creates the tracker; later calls return here.
        if (mGoogleAnalyticsTracker != null)
            return;
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        // Set the period of time Google Analytics waits before sending hits
        analytics.setLocalDispatchPeriod(120); // in seconds
        mGoogleAnalyticsTracker = analytics.newTracker("UA-XXXXXXXX-X");

        // The tracker reports exceptions, collects the advertising ID and tracks activities
        // automatically.
        mGoogleAnalyticsTracker.enableExceptionReporting(true);
        mGoogleAnalyticsTracker.enableAdvertisingIdCollection(true);
        mGoogleAnalyticsTracker.enableAutoActivityTracking(true);
    }

    /**
     * Sends one screen-view hit for each non-null value: app name as custom dimension 2, company
     * code as 3 and client name as 4. Example: with only the client name set, one hit is sent.
     * With no tracker, nothing is sent.
     */
    public void googleAnalyticsSendData(){
        if(mGoogleAnalyticsTracker == null)
            return;

        ThemeDataSourceManager themeManager = ThemeDataSourceManager.getInstance(this);

        String appName = themeManager.themeAppName(this);

        if(appName != null)
            mGoogleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(2, appName).build());

        String compCode = themeManager.companyCode(this);

        if(compCode != null)
            mGoogleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(3, compCode).build());

        String clientName = themeManager.themeClientName(this);

        if(clientName != null)
            mGoogleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(4, clientName).build());
    }

    private void initGPS(){
        GeoLocationManager.getInstance().init(getApplicationContext());
    }

    /**
     * Starts the root activity before finishing the caller, and logs the redirect in between.
     */
    public static void HandleCriticalError(Activity activity){
        Intent intent = new Intent(activity, AppRootActivity.class);
        activity.startActivity(intent);
        Log.e("MainApplication", "redirect to splashscreen activity - Critical Error");
        activity.finish();
    }

    public static void RemoveUserDataFromPref(){
        PreferencesDataManager.getInstance().ClearSharedPref();
    }

    /**
     * The screen name is set on the tracker, so later hits from it carry the name too. One
     * app-view hit is sent at once.
     */
    public void googleAnalyticsSetScreenName(String screenName){
        if(mGoogleAnalyticsTracker == null)
            return;

        mGoogleAnalyticsTracker.setScreenName(screenName);
        mGoogleAnalyticsTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Logs and prints the uncaught exception, then hands it to whatever handler was the default
     * when this object was built.
     */
    public static class CustomExceptionHandler implements Thread.UncaughtExceptionHandler
    {
        private Thread.UncaughtExceptionHandler defaultUEH;

        public CustomExceptionHandler() {
            this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        }
        public void uncaughtException(Thread t, Throwable e) {
            Log.e("Tag", "uncaughtException", e);
            e.printStackTrace();
            // hand over to the previous default handler
            defaultUEH.uncaughtException(t, e);
        }

    }

    /**
     * Returns true when the user ID and both login keys are all non-empty, or when a non-empty
     * login token exists. Example: an ID with empty keys and a non-empty token gives true. A null
     * token counts as no token.
     */
    public boolean isUserLoggedin()
    {
        boolean hasToken = false;
        UserDataManager userManager = UserDataManager.getInstance();

        boolean isUserNotFullyLoggedIn = userManager.getUserId().isEmpty()
                || userManager.getLoginFirstKeyStr().isEmpty()
                || userManager.getLoginSecondKeyStr().isEmpty();

        if(userManager.getLoginToken() != null)
            hasToken = !userManager.getLoginToken().isEmpty();

        return (!isUserNotFullyLoggedIn) || hasToken;
    }

    //region Activity life cycle callBacks
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Log.d("MainApplication", "onActivityCreated: " + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d("MainApplication", "onActivityStarted: " + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d("MainApplication", "onActivityResumed: " + activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d("MainApplication", "onActivityPaused: " + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d("MainApplication", "onActivityStopped: " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Log.d("MainApplication", "onActivitySaveInstanceState: " + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d("MainApplication", "onActivityDestroyed: " + activity);
    }
    //endregion

    // Flipper is not loaded in this build
    private static void initializeFlipper(
            Context context, ReactInstanceManager reactInstanceManager) {
    }

}
