package com.elvero.g1net.base.managers.GeoLocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

/*
	a class to turn coordinates into an address with the platform's Geocoder
*/
public class GeoLocationManager {
    private static final String TAG = "GeoLocationManager";
    private static volatile GeoLocationManager instance = null;

    private Context mContext;

    private GeoLocationManager() {
    }

    /**
     * Created lazily on first call with double-checked locking. init() must run before any
     * request.
     */
    public static GeoLocationManager getInstance() {
        if (instance == null) {
            synchronized (GeoLocationManager.class) {
                if (instance == null) {
                    instance = new GeoLocationManager();
                }
            }
        }

        return instance;
    }

    /**
     * Keeps the application context, so passing an activity does not leak it.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Returns the first address the Geocoder finds, or null when it finds none. The Geocoder's
     * IOException (no network or no geocoding service) is passed on to the caller, and so is its
     * IllegalArgumentException for a latitude or longitude out of range.
     */
    public JSONObject requestReverseGeocodeLocation(double latitude, double longitude) throws IOException, JSONException {
        // The blocking form works on every API level; the listener form exists only from API 33.
        List<Address> addresses = new Geocoder(mContext).getFromLocation(latitude, longitude, 1);

        if (addresses == null || addresses.isEmpty()) {
            Log.d(TAG, "no address for " + latitude + ", " + longitude);
            return null;
        }

        return addressToJson(addresses.get(0));
    }

    /**
     * Fields the Address does not have are left out of the JSON. "address" joins the address
     * lines with ", ", for example "1 Main St, Springfield, USA".
     */
    private JSONObject addressToJson(Address address) throws JSONException {
        JSONObject json = new JSONObject();

        StringBuilder lines = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String line = address.getAddressLine(i);
            if (line == null || line.isEmpty()) {
                continue;
            }
            if (lines.length() > 0) {
                lines.append(", ");
            }
            lines.append(line);
        }
        if (lines.length() > 0) {
            json.put("address", lines.toString());
        }

        json.putOpt("featureName", address.getFeatureName());
        json.putOpt("streetNumber", address.getSubThoroughfare());
        json.putOpt("street", address.getThoroughfare());
        json.putOpt("subLocality", address.getSubLocality());
        json.putOpt("locality", address.getLocality());
        json.putOpt("subAdminArea", address.getSubAdminArea());
        json.putOpt("adminArea", address.getAdminArea());
        json.putOpt("postalCode", address.getPostalCode());
        json.putOpt("countryCode", address.getCountryCode());
        json.putOpt("countryName", address.getCountryName());

        if (address.hasLatitude()) {
            json.put("latitude", address.getLatitude());
        }
        if (address.hasLongitude()) {
            json.put("longitude", address.getLongitude());
        }

        return json;
    }
}
