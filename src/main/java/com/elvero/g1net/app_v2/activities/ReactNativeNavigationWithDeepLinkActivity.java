/*
 * Listens, while this activity is resumed, for local navigation broadcasts that match
 * TransitionModule's intent filter, and turns each action string into a screen. Content and
 * full-screen content pages start legacy activities that get an EXTRA_LESSON built from the "data"
 * map. Course and section pages push an AssetFlowFragment onto this activity. Rotatable, video and
 * single-update pages start activities that get the raw map. The receiver is built and registered
 * in onResume and unregistered in onPause, so broadcasts are handled only in the foreground, and
 * each handled broadcast clears AppData's pending deep-link flag.
 */
package com.elvero.g1net.app_v2.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.g1net.app.ContentActivity;
import com.elvero.g1net.app.FullScreenContentActivity;
import com.elvero.g1net.app.MainApplication;
import com.elvero.g1net.app.R;
import com.elvero.g1net.app_v2.fragments.AssetFlowFragment;
import com.elvero.g1net.app_v2.modules.TransitionModule;
import com.elvero.g1net.base.common.Availablity;
import com.elvero.g1net.base.common.DataObjects.AppData;
import com.elvero.g1net.base.common.DataObjects.Dataunit;
import com.elvero.g1net.base.info.Info;

import java.util.HashMap;

public class ReactNativeNavigationWithDeepLinkActivity extends ReactNativeNavigationActivity {

    /**
     * Replaced with a new instance on every onResume; onPause unregisters whichever instance is
     * current.
     */
    private BroadcastReceiver mNavigationBroadcastReceiver;

    @Override
    protected void onResume() {

        super.onResume();

        registerBroadcastReceiver();
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Undoes the registration made in onResume, so a paused activity opens no screens from
        // broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNavigationBroadcastReceiver);
    }

    private void registerBroadcastReceiver() {

        registerNavigationBroadCastReceiver();
    }

    public void registerNavigationBroadCastReceiver() {

        // A new receiver is built on each call and captures this activity for the intents and
        // fragments it starts.
        mNavigationBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // Broadcasts that arrive while the activity is closing are ignored, so no screen
                // is started from a finishing activity.
                if (isFinishing()) {

                    return;
                }
                // The map under "data" is what every destination receives; startContentActivity
                // returns early if it is null.
                HashMap pageData = (HashMap) intent.getExtras().get("data");
                String action = intent.getAction();
                // An empty action is dropped before logging and before the deep-link flag is
                // touched.
                if (TextUtils.isEmpty(action)) {
                    return;
                }

                Log.d("RNNDeepLinksActivity", "action=" + action);

                // An action with no matching case opens nothing, but it still reaches the
                // deep-link reset below.
                switch (action) {

                    case "CONTENT_PAGE":

                        Intent contentIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, ContentActivity.class);
                        startContentActivity(ReactNativeNavigationWithDeepLinkActivity.this, contentIntent, pageData);

                        break;
                    // The three list-style pages share one flow: a fragment is built from the map,
                    // pushed onto this activity and then refreshed.
                    case "COURSES_PAGE":
                    case "SECTIONS_PAGE":
                    case "SECTION_CONTENTS_PAGE":

                        AssetFlowFragment fragment = AssetFlowFragment.newInstance(pageData);
                        pushFragment(fragment);
                        refresh(fragment);

                        break;
                    case "ROTATABLE_PAGE":

                        Intent rotationActivityIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, RotatableActivity.class);
                        rotationActivityIntent.putExtra("data", pageData);
                        startActivity(rotationActivityIntent);

                        break;
                    case "VIDEO_PLAYER_PAGE":

                        Intent videoPlayerIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, VideoPlayerActivity.class);
                        videoPlayerIntent.putExtra("data", pageData);
                        startActivity(videoPlayerIntent);
                        // Replaces the default window transition with a fade when the player
                        // opens.
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

                        break;
                    case "FULL_SCREEN_CONTENT_PAGE":

                        Intent fullScreenIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, FullScreenContentActivity.class);
                        startContentActivity(ReactNativeNavigationWithDeepLinkActivity.this, fullScreenIntent, pageData);

                        break;
                    case "SINGLE_UPDATE_PAGE":

                        Intent singleUpdateActivityIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, SingleUpdateActivity.class);
                        singleUpdateActivityIntent.putExtra("data", pageData);
                        startActivity(singleUpdateActivityIntent);

                        break;
                }

                // The pending deep link counts as consumed once any broadcast with a non-empty
                // action has been processed, whether or not a case matched.
                if (AppData.get().isShouldDoDeepLinking()) {

                    AppData.get().removeShouldHandleDeepLink();
                }
            }
        };

        // Only broadcasts that match TransitionModule's filter reach this receiver, and
        // LocalBroadcastManager delivers them only within the app process.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mNavigationBroadcastReceiver,
                TransitionModule.getBroadcastIntentFilter()
        );
    }

    /**
     * Starts a legacy content screen with an EXTRA_LESSON built from the map. Does nothing when
     * the intent or map is null. Static, so TransitionModuleReceiver opens content pages the same
     * way from activities that are not of this class.
     */
    public static void startContentActivity(Activity activity, Intent contentIntent, HashMap pageData) {

        if (contentIntent == null || pageData == null) {

            return;
        }

        // The map must carry an "id"; it is converted with toString, so non-string ids work, while
        // name and type must already be strings or null.
        String id = pageData.get("id").toString();
        String name = (String) pageData.get("name");
        // Every deep-linked page is treated as available and passed on with version 0.
        Availablity.State availablity = Availablity.State.Available;
        String type = (String) pageData.get("type");

        // The whole map is stored as the current selection before the screen starts, so the opened
        // activity can read it from there.
        MainApplication.workingLearningPathManager().setSelectedData(pageData);

        // A type other than "page" yields a null Dataunit, so the screen then starts with a null
        // EXTRA_LESSON.
        Dataunit dataunit = getDeprecatedContentByType(id, name, availablity, 0, type);
        contentIntent.putExtra("EXTRA_LESSON", dataunit);

        activity.startActivity(contentIntent);
    }

    @Deprecated
    public static Dataunit getDeprecatedContentByType(String id, String name, Availablity.State availablity, int version, String type) {

        // type must be non-null. Only "page" maps to an Info, and every other type returns null.
        if (type.equals("page")) {
            return new Info(id, name, availablity, version);
        }

        return null;
    }
}
