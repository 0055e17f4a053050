/*
 * Checks the device details from AnalyticsModule, the network country constant from
 * TelephonyManagerModule, reverse geocoding in GeoLocationModule, and RestartModule. Each is
 * called as the bridge would call it, and promise results are read from JsPromise. Robolectric
 * shadows supply the model, carrier, memory and storage figures. The Places shadow, registered
 * through @Config, replaces Geocoder.getFromLocation so the address tests control whether a place
 * exists. Result maps are copied into a TreeMap before comparing, so their keys print in sorted
 * order.
 */
package com.elvero.g1net.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.elvero.g1net.AppTestBase;
import com.elvero.g1net.app_v2.modules.AnalyticsModule;
import com.elvero.g1net.app_v2.modules.GeoLocationModule;
import com.elvero.g1net.app_v2.modules.RestartModule;
import com.elvero.g1net.app_v2.modules.TelephonyManagerModule;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/** Device details, network country, addresses for coordinates and the restart, as JavaScript asks. */
@Config(shadows = DeviceModulesTest.Places.class)
public class DeviceModulesTest extends AppTestBase {

    /** The device's geocoding service: one place in Springfield at any coordinates, or none. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static, so its value carries over between tests; each geocoding test sets it before
         * asking.
         */
        static boolean known;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> addresses = new ArrayList<>();
            if (known) {
                Address address = new Address(Locale.US);
                address.setAddressLine(0, "1 Main St");
                address.setAddressLine(1, "Springfield");
                address.setLocality("Springfield");
                address.setLatitude(latitude);
                address.setLongitude(longitude);
                addresses.add(address);
            }
            return addresses;
        }
    }

    private static TelephonyManager telephony() {
        return app().getSystemService(TelephonyManager.class);
    }

    private static ReadableMap deviceDetails() {
        JsPromise result = new JsPromise();
        module(AnalyticsModule.class).getDeviceDetails(result);
        return (ReadableMap) result.value;
    }

    @Test
    public void deviceDetailsDescribeTheDeviceAndItsCarrierWhenKnown() {
        ShadowBuild.setModel("Pixel 9");
        ShadowBuild.setBrand("google");
        ShadowBuild.setManufacturer("Google");
        shadowOf(telephony()).setNetworkOperatorName("Acme Mobile");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 bytes is 4 GiB, reported as "ram=4 GB".
        memory.totalMem = 4L << 30;
        shadowOf(app().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // 2560 blocks of 4 KB, of which 1280 are still available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2560, 1280, 1280);

        // 2560 blocks of 4096 bytes are 10,485,760 bytes, shown as 10 MB; the 1280 available
        // blocks are half of that, 5 MB.
        assertEquals("{brand=google, bundleId=com.elvero.g1net.app, carrier=Acme Mobile, diskCurrent=5 MB,"
                + " diskTotal=10 MB, manufacturer=Google, model=Pixel 9, ram=4 GB, screenResolution=320 x 470}",
                new TreeMap<>(deviceDetails().toHashMap()).toString());

        // An empty operator name drops the carrier key entirely rather than sending an empty
        // value.
        shadowOf(telephony()).setNetworkOperatorName("");
        assertFalse(deviceDetails().hasKey("carrier"));
    }

    @Test
    public void cca2IsTheNetworkCountryInUpperCase() {
        shadowOf(telephony()).setNetworkCountryIso("de");
        // The ISO code "de" comes back upper-cased as "DE".
        assertEquals("DE", module(TelephonyManagerModule.class).getConstants().get("CCA2"));
    }

    /** Asks for the address of the coordinates given: numbers or strings, latitude first. */
    private static JsPromise addressFor(Object... coordinates) {
        // The first argument is the latitude and every later one the longitude. Non-String values
        // are cast to Double, and with a single argument the map has no longitude.
        WritableNativeMap map = new WritableNativeMap();
        for (int i = 0; i < coordinates.length; i++) {
            String key = i == 0 ? "latitude" : "longitude";
            if (coordinates[i] instanceof String) map.putString(key, (String) coordinates[i]);
            else map.putDouble(key, (Double) coordinates[i]);
        }
        JsPromise result = new JsPromise();
        module(GeoLocationModule.class).getAddressForCoordinates(map, result);
        return result;
    }

    @Test
    public void addressForNumericOrNumericStringCoordinates() {
        Places.known = true;
        // The address joins the place's two lines with ", ".
        assertEquals("{address=1 Main St, Springfield, latitude=40.5, locality=Springfield, longitude=-74.25}",
                new TreeMap<>(((ReadableMap) addressFor(40.5, -74.25).value).toHashMap()).toString());
        // String coordinates are parsed as numbers, so "12" comes back as 12.0.
        assertEquals(12.0, ((ReadableMap) addressFor("12", "-3.5").value).getDouble("latitude"), 0);
    }

    @Test
    public void addressRejectsWhenNoneIsFoundOrACoordinateIsMissing() {
        Places.known = false;
        // When no place is found, the promise rejects with code "API".
        assertEquals("API", addressFor(40.5, -74.25).code);
        Places.known = true;
        // A missing longitude rejects with "Generic error" even though a place would be found.
        assertEquals("Generic error", addressFor(40.5).code);
    }

    @Test
    public void restartMakesTheReactContextAgainWithNewModules() {
        RestartModule restart = module(RestartModule.class);
        restart.restart();
        // Idling the main looper lets the restart's queued work run before the module is looked up
        // again, which must then return a different instance.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotSame(restart, module(RestartModule.class));
    }
}
