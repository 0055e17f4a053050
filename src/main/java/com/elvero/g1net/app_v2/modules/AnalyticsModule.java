/*
 * React Native module that reports device details to JavaScript. getDeviceDetails gathers fixed
 * build fields, optional carrier, RAM and disk values, and the screen resolution into a
 * JSONObject, converts it with Utils.convertJsonToMap and resolves the promise with the result.
 * getConstants exposes each action of getBroadcastIntentFilter as a constant whose name and value
 * are the same string.
 */
package com.elvero.g1net.app_v2.modules;

import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.elvero.g1net.app_v2.utils.Utils;
import com.elvero.g1net.base.managers.PhoneNumberValidationDataManager;
import com.elvero.g1net.base.utils.AppUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsModule extends BaseModule {

    public AnalyticsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AnalyticsModule";
    }

    @Override
    public Map<String, Object> getConstants() {

        final Map<String, Object> constants = new HashMap<>();

        IntentFilter filter = getBroadcastIntentFilter();
        // Each action maps to itself, so JavaScript can refer to the exact action strings by name.
        for (Iterator<String> it = filter.actionsIterator(); it.hasNext(); ) {
            String actionConstant = it.next();
            constants.put(actionConstant, actionConstant);
        }

        return constants;
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void getDeviceDetails(Promise promise) {

        try {
            JSONObject obj = new JSONObject();
            // The bundle id is a fixed string rather than one read from the running package.
            obj.put("bundleId","com.elvero.g1net.app");
            obj.put("model",Build.MODEL);
            obj.put("brand",Build.BRAND);
            obj.put("manufacturer",Build.MANUFACTURER);
            {
                // Each optional value is added only when non-empty, so JavaScript must treat
                // carrier, ram, diskTotal and diskCurrent as possibly absent; the braces keep each
                // temporary local.
                String carrier = PhoneNumberValidationDataManager.getInstance().getNetworkOperatorName(getReactApplicationContext());
                if(!TextUtils.isEmpty(carrier))
                    obj.put("carrier", carrier);
            }
            {
                String totalRAM = AppUtils.getRamSize(getReactApplicationContext());
                if(!TextUtils.isEmpty(totalRAM))
                    obj.put("ram", totalRAM);
            }
            {
                String storageSize = AppUtils.getDiskTotal();
                if(!TextUtils.isEmpty(storageSize))
                    obj.put("diskTotal", storageSize);
            }
            {
                String usedStorageSize = AppUtils.getDiskCurrentlyUsed();
                if(!TextUtils.isEmpty(usedStorageSize))
                    obj.put("diskCurrent", usedStorageSize);
            }
            obj.put("screenResolution",AppUtils.getScreenResolution());

            promise.resolve(Utils.convertJsonToMap(obj));
        }
        catch (Throwable ex) {
            // Any failure, including one from a helper, rejects with the code "General Error" and
            // the exception message instead of resolving.
            promise.reject("General Error", ex.getMessage());
        }
    }
}
