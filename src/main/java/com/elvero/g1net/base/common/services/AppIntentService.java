/*
 * Background work queue that turns two action strings into local broadcasts of the same action, so
 * in-process receivers learn that a live refresh is requested or a phone-number login finished.
 * The static enqueueWork hands an intent to JobIntentService. onHandleWork then checks the action
 * and rebroadcasts it, and any other action is ignored.
 */
package com.elvero.g1net.base.common.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class AppIntentService extends JobIntentService {
    private static final String ACTION_DO_LIVE_REFRESH = "com.elvero.g1net.base.common.services.action.doliverefresh";
    private static final String ACTION_LOGIN_VIA_PHONE_NUMBER_DONE = "com.elvero.g1net.base.common.services.action.loginViaPhoneCompleted";


    public static void enqueueWork(Context context, @NonNull Intent intent) {
        Log.d(AppIntentService.class.getSimpleName(),"enqueueWork: "+ intent.getAction());
        // Every enqueue uses job id 1, so all work for this service shares one queue.
        enqueueWork(context, AppIntentService.class, 1, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        final String action = intent.getAction();
        // A null action is dropped. Each known action sends exactly one broadcast, since the two
        // strings differ.
        if (action != null) {
            if (action.equals(ACTION_DO_LIVE_REFRESH)) {
                handleActionDoLiveRefresh();
            }
            if (action.equals(ACTION_LOGIN_VIA_PHONE_NUMBER_DONE)) {
                handleLoginViaPhoneNumberCompleted();
            }
        }
    }


    /**
     * Receivers must register on LocalBroadcastManager for the same action string; a global
     * receiver will not get it.
     */
    private void handleActionDoLiveRefresh() {
        Intent localIntent = new Intent(ACTION_DO_LIVE_REFRESH);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);

    }

    private void handleLoginViaPhoneNumberCompleted() {
        Intent localIntent = new Intent(ACTION_LOGIN_VIA_PHONE_NUMBER_DONE);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);

    }
}
