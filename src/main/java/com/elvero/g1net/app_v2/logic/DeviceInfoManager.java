package com.elvero.g1net.app_v2.logic;

import android.content.Context;
import android.provider.Settings;

/**
 * Information about the device the app runs on.
 */
public class DeviceInfoManager {

    private DeviceInfoManager() {
    }

    /**
     * The device's ANDROID_ID, which stays the same for this app until a factory reset. Null when
     * there is no context (e.g. a fragment that is no longer attached).
     */
    public static String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
