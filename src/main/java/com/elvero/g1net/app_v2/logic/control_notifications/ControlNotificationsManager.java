/*
 * Forwards incoming push data to the React side as the "controlPushEvent" event when it carries a
 * "controlData" entry. Initialize must run before getInstance returns anything but null; the
 * Context passed to Initialize and to onMessageDataReceived is not used.
 */
package com.elvero.g1net.app_v2.logic.control_notifications;

import android.content.Context;

import com.elvero.g1net.app_v2.logic.BaseNotificationsManager;
import com.elvero.g1net.app_v2.logic.ReactManager;

import java.util.Map;

public class ControlNotificationsManager extends BaseNotificationsManager {

    //#region Private Vars

    /* Singleton */
    private static volatile ControlNotificationsManager instance;

    //#endregion

    //#region Constructor

    private ControlNotificationsManager() {
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check skip the lock
     * once the instance exists, and the second check inside the lock stops two racing threads from
     * each creating one.
     */
    public static void Initialize(Context context) {
        if (instance == null) {
            synchronized (ControlNotificationsManager.class) {
                if (instance == null) {
                    instance = new ControlNotificationsManager();
                }
            }
        }
    }

    /* Singleton */
    public static ControlNotificationsManager getInstance() {
        return instance;
    }

    //#endregion

    //#region Public Methods

    public void onMessageDataReceived(Context context, Map<String, String> data) {
        // Only the "controlData" value is sent, as a string; every other key in the map is
        // ignored, and a map without that key produces no event.
        if (data.containsKey("controlData")) {
            // Forward the control payload to the React side
            ReactManager.getInstance().sendEvent("controlPushEvent", data.get("controlData"));
        }
    }

    //#endregion
}
