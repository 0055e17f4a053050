/*
 * Lets JavaScript ask for the push notification token to be sent, delegating the work to
 * MyFirebaseMessagingService.
 */
package com.elvero.g1net.app_v2.modules;

import com.elvero.g1net.app_v2.firebase.MyFirebaseMessagingService;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

public class NotificationTokenModule extends BaseModule {
    public NotificationTokenModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }
    @Override
    public String getName() {
        return "NotificationTokenModule";
    }

    @ReactMethod
    public void requestNotificationToken(){
        // This is null when the React context is not active; the request is then dropped and no
        // token is sent.
        ReactApplicationContext context = getReactApplicationContextIfActiveOrWarn();
        if (context != null) {
            MyFirebaseMessagingService.sendTokenIfNotSent(context);
        }
    }
}
