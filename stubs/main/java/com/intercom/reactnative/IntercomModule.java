// Stand-in for Intercom's React Native module, the in-app support service's wrapper. No service is
// behind it: it keeps the keys it was given and the support pushes it was handed, which tests read.
package com.intercom.reactnative;

import android.app.Application;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IntercomModule {
    /** A support push names the support service's SDK under this data key. */
    private static final String RECEIVER_KEY = "receiver";
    private static final String RECEIVER_VALUE = "intercom_sdk";

    private static final List<RemoteMessage> handledPushMessages = new ArrayList<>();
    private static volatile String apiKey;
    private static volatile String appId;

    private IntercomModule() {
    }

    public static void initialize(Application application, String apiKey, String appId) {
        IntercomModule.apiKey = apiKey;
        IntercomModule.appId = appId;
    }

    /** True for a message whose data marks it as the support service's. */
    public static boolean isIntercomPush(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        return RECEIVER_VALUE.equals(data.get(RECEIVER_KEY));
    }

    /** Keeps a support push (others are ignored); nothing is shown, as no service is behind it. */
    public static void handleRemotePushMessage(Application application, RemoteMessage remoteMessage) {
        if (!isIntercomPush(remoteMessage)) {
            return;
        }
        synchronized (handledPushMessages) {
            handledPushMessages.add(remoteMessage);
        }
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static String getAppId() {
        return appId;
    }

    /** The support pushes handed over so far, oldest first (a copy). */
    public static List<RemoteMessage> getHandledPushMessages() {
        synchronized (handledPushMessages) {
            return new ArrayList<>(handledPushMessages);
        }
    }
}
