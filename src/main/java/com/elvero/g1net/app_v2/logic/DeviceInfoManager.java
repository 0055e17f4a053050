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
     * The device's ANDROID_ID, which stays the same for this app until a factory reset.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
