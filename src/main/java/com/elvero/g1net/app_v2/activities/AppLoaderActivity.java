/*
 * Shows a splash logo, starts the shared React Native context and waits for an
 * ON_FINISH_INDEX_LOAD local broadcast before moving to AppRootActivity and closing itself. The
 * logo comes from the theme if it has one; otherwise the default image is downloaded in the
 * background. The broadcast receiver and the mReactLoaded flag tie the steps together: the
 * receiver is registered first, and when the broadcast arrives it sets the flag and starts
 * AppRootActivity unless this activity is already finishing or destroyed.
 */
package com.elvero.g1net.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.g1net.app.R;
import com.elvero.g1net.app_v2.logic.ReactManager;
import com.elvero.g1net.app_v2.modules.IndexLoadModule;
import com.elvero.g1net.app_v2.utils.TimeUtils;
import com.elvero.g1net.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * Activity that loads the splash image and initializes a React Native bundle
 *
 */
public class AppLoaderActivity extends ReactBaseActivity {
    /**
     * Created in onCreate and unregistered only in onDestroy, so it keeps listening while the
     * activity is in the background.
     */
    private BroadcastReceiver mNavigationBroadcastReceiver;
    /**
     * Fallback logo, fetched over the network only when the theme supplies no logo bitmap.
     */
    private final String defaultImageUrl = "https://assets.example/shared/logo/logo400x400.jpg";
    /**
     * Set to true by onReactLoadFinish when the finish broadcast arrives, and read by
     * launchReactContextIfFinishingBooting.
     */
    private boolean mReactLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_loader);
        // The receiver is registered before React loading starts on the next lines, so the finish
        // broadcast has a listener by the time it is sent.
        registerNavigationBroadCastReceiver();
        initReactPrerequisites();
        initializeReactNativeBundle();
        setSplashImage();
        // Navigates only if the flag is already true; otherwise navigation waits for the broadcast
        // handled in onReactLoadFinish.
        launchReactContextIfFinishingBooting();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister since the activity is no longer visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNavigationBroadcastReceiver);
    }

    protected void launchReactContextIfFinishingBooting() {
        if (mReactLoaded){
            launchSplashActivity();
        }
    }

    void launchSplashActivity(){
        //starts the splash
        Intent i = new Intent(AppLoaderActivity.this, AppRootActivity.class);
        startActivity(i);
        // Finishing removes the loader from the task, so pressing back in AppRootActivity does not
        // return to the splash screen.
        finish(); //no reason to stay here
    }

    void initReactPrerequisites(){
    }

    void initializeReactNativeBundle(){
        // The instance manager comes from the shared ReactManager singleton, so it may already
        // hold a context from an earlier launch.
        ReactInstanceManager reactInstanceManager = ReactManager.getInstance().getReactInstanceManager(getApplication());

        // On the first launch the start time is recorded through TimeUtils and the context is
        // created; otherwise the existing one is recreated. In both branches the listener is added
        // before the background work starts. Navigation onward is driven by the broadcast, not by
        // this listener.
        if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
            TimeUtils.setReactStartedLoadingAt();
            reactInstanceManager.addReactInstanceEventListener(onReactFinishLoad());
            reactInstanceManager.createReactContextInBackground();
        } else {
            reactInstanceManager.addReactInstanceEventListener(onReactFinishLoad());
            reactInstanceManager.recreateReactContextInBackground();
        }
    }

    ReactInstanceManager.ReactInstanceEventListener onReactFinishLoad(){
        return new ReactInstanceManager.ReactInstanceEventListener() {
            @Override
            public void onReactContextInitialized(ReactContext context) {
            }
        };
    }

    void setSplashImage() {
        ImageView imageView = findViewById(R.id.imageView1);
        Bitmap bitmap = ThemeDataSourceManager.getInstance(this).themeLogo(this);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // No theme logo, so the default image is downloaded off the main thread.
            new DownloadImageTask(imageView, defaultImageUrl).execute();
        }
    }

    /**
     * Static, and holds the view only through a WeakReference, so a pending download does not keep
     * the view or activity reachable. If the view has been collected when the download ends, the
     * bitmap is dropped.
     */
    private static class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {

        WeakReference<ImageView> bmImage;
        String url;

        public DownloadImageTask(ImageView bmImage, String url) {
            this.bmImage = new WeakReference<>(bmImage);
            this.url = url;
        }

        protected Bitmap doInBackground(Void... voids) {
            Bitmap bitmap = null;
            // Try-with-resources closes the stream. Any exception, such as a bad URL or a network
            // error, is logged and leaves the bitmap null.
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("AppLoaderActivity","DownloadImageTask",e);
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = bmImage.get();
            if (imageView != null) {
                // The bitmap may be null here when the download or decoding failed.
                imageView.setImageBitmap(bitmap);
            }
        }
    }
    void onReactLoadFinish() {
        mReactLoaded  = true;

        // Don't Navigate to SplashActivity if the activity is already finishing (finish() already called)
        // or destroyed. this makes sure that no more than one SplashActivity will be loaded in any case.
        if (!(isFinishing()) && !isDestroyed())
            launchSplashActivity();

    }
    public void  registerNavigationBroadCastReceiver() {
        mNavigationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only ON_FINISH_INDEX_LOAD is acted on. Any other action matched by the
                // IndexLoadModule filter is ignored.
                switch (action) {
                    case "ON_FINISH_INDEX_LOAD":
                        onReactLoadFinish();
                        break;
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mNavigationBroadcastReceiver, IndexLoadModule.getBroadcastIntentFilter());
    }
}
