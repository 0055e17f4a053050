/*
 * Reads the mobile network's country code, uppercases it, and hands it to React Native as a module
 * constant.
 */
package com.elvero.g1net.app_v2.modules;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.HashMap;
import java.util.Map;

/**
 *  Exposes the country code of the current mobile network as the "CCA2" constant.
 */
public class TelephonyManagerModule extends BaseModule {
    public TelephonyManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }
    @Override
    public String getName() {
        return "TelephonyManagerModule";
    }

    public String getCCA2(){
        TelephonyManager tm = (TelephonyManager) getReactApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // The ISO code is uppercased, e.g. "us" becomes "US"; it can be empty when the device
            // is not registered on a network.
            return tm.getNetworkCountryIso().toUpperCase();
        }
        return null;
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // The value is computed when the constants are built, so later network changes are not
        // reflected.
        constants.put("CCA2", getCCA2());
        return constants;
    }

}
