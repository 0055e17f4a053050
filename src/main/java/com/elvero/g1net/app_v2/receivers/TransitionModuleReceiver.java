package com.elvero.g1net.app_v2.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.elvero.g1net.app.ContentActivity;
import com.elvero.g1net.app.FullScreenContentActivity;
import com.elvero.g1net.app.R;
import com.elvero.g1net.app_v2.activities.AssetListActivity;
import com.elvero.g1net.app_v2.activities.ReactNativeNavigationWithDeepLinkActivity;
import com.elvero.g1net.app_v2.activities.RotatableActivity;
import com.elvero.g1net.app_v2.activities.SingleUpdateActivity;
import com.elvero.g1net.app_v2.activities.VideoPlayerActivity;
import com.elvero.g1net.app_v2.modules.TransitionModule;
import com.elvero.g1net.base.common.DataObjects.AppData;

import java.util.HashMap;

/**
 * Opens the screen named by a TransitionModule broadcast from an activity that cannot push
 * fragments. Activities register it on resume and unregister it on pause, so only the activity in
 * front navigates.
 */
public class TransitionModuleReceiver extends BroadcastReceiver {

    private static final String TAG = "TransitionModuleReceive";

    private final Activity mActivity;

    public TransitionModuleReceiver(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Same rule as ReactNativeNavigationWithDeepLinkActivity: nothing opens over a closing
        // activity, and the deep-link flag stays set.
        if (mActivity.isFinishing()) {

            return;
        }
        // The "data" map goes unchanged to whichever screen is chosen.
        HashMap pageData = (HashMap) intent.getExtras().get(TransitionModule.DATA_KEY);
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        Log.d(TAG, "action=" + action);

        switch (action) {

            case TransitionModule.CONTENT_PAGE:

                Intent contentIntent = new Intent(mActivity, ContentActivity.class);
                ReactNativeNavigationWithDeepLinkActivity.startContentActivity(mActivity, contentIntent, pageData);

                break;
            // A plain activity has no fragment stack of its own for these pages, so they open
            // AssetListActivity, which pushes the following asset pages itself.
            case TransitionModule.COURSES_PAGE:
            case TransitionModule.SECTIONS_PAGE:
            case TransitionModule.SECTION_CONTENTS_PAGE:

                startActivityWithData(AssetListActivity.class, pageData);

                break;
            case TransitionModule.ROTATABLE_PAGE:

                startActivityWithData(RotatableActivity.class, pageData);

                break;
            case TransitionModule.VIDEO_PLAYER_PAGE:

                startActivityWithData(VideoPlayerActivity.class, pageData);
                // Only the video player replaces the default transition with a fade.
                mActivity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);

                break;
            case TransitionModule.FULL_SCREEN_CONTENT_PAGE:

                Intent fullScreenIntent = new Intent(mActivity, FullScreenContentActivity.class);
                ReactNativeNavigationWithDeepLinkActivity.startContentActivity(mActivity, fullScreenIntent, pageData);

                break;
            case TransitionModule.SINGLE_UPDATE_PAGE:

                startActivityWithData(SingleUpdateActivity.class, pageData);

                break;
        }

        // Each navigation broadcast (the filter lets in only the actions above) consumes a pending
        // deep link.
        if (AppData.get().isShouldDoDeepLinking()) {

            AppData.get().removeShouldHandleDeepLink();
        }
    }

    private void startActivityWithData(Class<? extends Activity> activityClass, HashMap pageData) {

        Intent activityIntent = new Intent(mActivity, activityClass);
        activityIntent.putExtra(TransitionModule.DATA_KEY, pageData);
        mActivity.startActivity(activityIntent);
    }
}
