/*
 * Turns a latitude and longitude sent from JS into an address through GeoLocationManager's reverse
 * geocoding. The public method pulls the two coordinates out of the map, and the private overload
 * makes the request and maps its outcome onto the promise. On success the promise resolves with
 * the JSON response converted to a bridge map.
 */
package com.elvero.g1net.app_v2.modules;

import com.elvero.g1net.app_v2.utils.Utils;
import com.elvero.g1net.base.managers.GeoLocation.GeoLocationManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoLocationModule extends BaseModule {

    public GeoLocationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "GeoLocationModule";
    }

    private void getAddressForCoordinates(double latitude, double longitude, Promise promise) {
        try {
            JSONObject response = GeoLocationManager.getInstance().requestReverseGeocodeLocation(latitude, longitude);

            // A null response rejects with code "API". IO and JSON failures each get their own
            // code, and any other exception rejects as "General Error".
            if (response != null) {
                promise.resolve(Utils.convertJsonToMap(response));
            } else {
                promise.reject("API", "null response");
            }
        } catch(IOException io) {
            io.printStackTrace();
            promise.reject("IO", io.getMessage());
        } catch (JSONException js) {
            js.printStackTrace();
            promise.reject("JSON", js.getMessage());
        } catch (Exception ex) {
            promise.reject("General Error", ex.getMessage());
        }
    }

    @ReactMethod
    public void getAddressForCoordinates(ReadableMap readableMap, Promise promise) {
        try {
            HashMap<String, Object> map = Utils.toMap(readableMap);
            // Values pass through toString before parsing, so numbers and numeric strings both
            // work. A missing key throws a NullPointerException, which the catch below turns into
            // a "Generic error" rejection.
            getAddressForCoordinates(Double.parseDouble(map.get("latitude").toString()), Double.parseDouble(map.get("longitude").toString()), promise);
        } catch (Throwable ex) {
            ex.printStackTrace();
            promise.reject("Generic error", ex.getMessage());
        }
    }
}
