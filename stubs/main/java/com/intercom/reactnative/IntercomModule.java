// Stand-in for Intercom's React Native module, the in-app support service's wrapper. No service is
// behind it: it recognises the support pushes and shows nothing.
package com.intercom.reactnative;

import android.app.Application;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

public class IntercomModule {
    /** A support push names the support service's SDK under this data key. */
    private static final String RECEIVER_KEY = "receiver";
    private static final String RECEIVER_VALUE = "intercom_sdk";

    private IntercomModule() {
    }

    public static void initialize(Application application, String apiKey, String appId) {
        Log.d("IntercomModule", "initialize: " + appId);
    }

    /** True for a message whose data marks it as the support service's. */
    public static boolean isIntercomPush(RemoteMessage remoteMessage) {
        return RECEIVER_VALUE.equals(remoteMessage.getData().get(RECEIVER_KEY));
    }

    /** Nothing is shown, as no service is behind it. */
    public static void handleRemotePushMessage(Application application, RemoteMessage remoteMessage) {
        Log.d("IntercomModule", "handleRemotePushMessage: " + remoteMessage.getMessageId());
    }
}
