// Stand-in for Intercom's React Native module, the in-app support service's wrapper. No service is
// behind it: no push is its, and it shows nothing.
package com.intercom.reactnative;

import android.app.Application;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

public class IntercomModule {
    private IntercomModule() {
    }

    public static void initialize(Application application, String apiKey, String appId) {
        Log.d("IntercomModule", "initialize: " + appId);
    }

    /** No support service is behind the stand-in, so no push is its. */
    public static boolean isIntercomPush(RemoteMessage remoteMessage) {
        return false;
    }

    /** Nothing is shown, as no service is behind it. */
    public static void handleRemotePushMessage(Application application, RemoteMessage remoteMessage) {
        Log.d("IntercomModule", "handleRemotePushMessage: " + remoteMessage.getMessageId());
    }
}
