/*
 * Drives AndroidNativeModule's camera and image-compression methods as the JavaScript bridge calls
 * them, reading each outcome from a JsPromise: value on resolve, code and message on reject.
 * Camera tests bring the app to the root activity and make the package manager report both a
 * camera and an app for ACTION_IMAGE_CAPTURE. They answer the permission request through
 * onRequestPermissionsResult, write a PNG where the capture intent's output Uri points, and then
 * deliver the activity result. Native graphics mode makes Bitmap really encode, so the test images
 * have the stated sizes. assertImage checks the resolved width, height, mime type and size against
 * the file the result names.
 */
package com.elvero.g1net.modules;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.elvero.g1net.AppTestBase;
import com.elvero.g1net.app_v2.activities.AppLoaderActivity;
import com.elvero.g1net.app_v2.activities.AppRootActivity;
import com.elvero.g1net.app_v2.modules.AndroidNativeModule;
import com.elvero.g1net.app_v2.modules.IndexLoadModule;
import com.elvero.g1net.server.AppServer;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** AndroidNativeModule as the JavaScript calls it: the camera and image compression. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraModuleTest extends AppTestBase {

    private AppServer server;

    @After
    public void stopServer() {
        // A test that fails before start leaves server null, hence the check.
        if (server != null) server.stop();
        // FileProvider keeps each authority's roots in a static map, which would hold this
        // test's cache directory for the next one.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** The app's start up to the root screen, which the camera answers to. */
    private AppRootActivity start() throws Exception {
        // The same start-up as the broadcast tests, returning the root activity so the camera
        // setup and permission answers can target it.
        server = new AppServer().start();
        seedTheme(server, null);
        AppLoaderActivity loader = Robolectric.buildActivity(AppLoaderActivity.class).setup().get();
        module(IndexLoadModule.class).indexPageLoaded();
        return Robolectric.buildActivity(AppRootActivity.class, nextStartedActivity(loader)).setup().get();
    }

    private static AndroidNativeModule camera() {
        return module(AndroidNativeModule.class);
    }

    /** A device with a camera and a camera app. */
    private static void cameraApp(Activity activity) {
        // Both the camera feature and a resolvable capture activity are needed; with neither set,
        // openCamera rejects with E_CAMERA_IS_NOT_AVAILABLE, as the rejection test shows.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "camera.app";
        info.activityInfo.name = "camera.app.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
    }

    /** The camera app's start, past the permission dialogs started before it. */
    private static Intent capture(Activity activity) {
        // Started intents are taken in order and skipped until the one with ACTION_IMAGE_CAPTURE.
        Intent intent = nextStartedActivity(activity);
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) intent = nextStartedActivity(activity);
        return intent;
    }

    private static File image(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes an all-transparent ARGB bitmap of the given size as a lossless PNG into the
            // file.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A map from JavaScript with one entry, a string or a number. */
    private static ReadableMap map(String key, Object value) {
        WritableNativeMap map = new WritableNativeMap();
        // A String is stored as a string and any other non-null value is cast to Integer. A null
        // value leaves the map empty.
        if (value instanceof String) map.putString(key, (String) value);
        else if (value != null) map.putInt(key, (Integer) value);
        return map;
    }

    /** The compressed copy as the JavaScript gets it, checked against the file it names. */
    private static void assertImage(ReadableMap image, int width, int height) {
        File file = new File(Uri.parse(image.getString("path")).getPath());
        assertEquals(width + "x" + height + " image/jpeg " + file.length(), image.getInt("width") + "x"
                + image.getInt("height") + " " + image.getString("mime") + " " + image.getInt("size"));
    }

    @Test
    public void photoTakenAfterPermissionsAreGrantedResolvesWithTheCompressedImage() throws Exception {
        AppRootActivity root = start();
        cameraApp(root);
        JsPromise result = new JsPromise();
        // With a maximum width of 200, the 400x300 photo written below comes back as 200x150,
        // keeping 4:3.
        camera().openCamera(map("compressImageMaxWidth", 200), result);

        String[] asked = shadowOf(root).getLastRequestedPermission().requestedPermissions;
        // Both permissions are asked for in one request; its code, 1, is passed back below.
        assertArrayEquals(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}, asked);
        // The permissions are granted in the app's permission state as well as in the result array
        // handed to the activity.
        shadowOf(app()).grantPermissions(asked);
        root.onRequestPermissionsResult(1, asked, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});

        Intent capture = capture(root);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content Uri under the app's FileProvider authority and cache root;
        // removing the last segment, the file name, must leave exactly that prefix.
        assertEquals("content://com.elvero.g1net.app.provider/cache/", output.toString().replace(output.getLastPathSegment(), ""));
        // The photo is written into the cache directory under that same file name before RESULT_OK
        // is reported.
        image(new File(app().getCacheDir(), output.getLastPathSegment()), 400, 300);
        shadowOf(root).receiveResult(capture, Activity.RESULT_OK, null);

        assertImage((ReadableMap) result.value, 200, 150);
    }

    @Test
    public void cameraRejectsWithoutActivityCameraOrPermissionAndOnCancel() throws Exception {
        // Before start there is no current activity, so the call rejects with
        // E_ACTIVITY_DOES_NOT_EXIST.
        JsPromise result = new JsPromise();
        camera().openCamera(new WritableNativeMap(), result);
        assertEquals("E_ACTIVITY_DOES_NOT_EXIST", result.code);

        AppRootActivity root = start();
        camera().openCamera(new WritableNativeMap(), result);
        assertEquals("E_CAMERA_IS_NOT_AVAILABLE", result.code);

        cameraApp(root);
        camera().openCamera(new WritableNativeMap(), result);
        String[] asked = shadowOf(root).getLastRequestedPermission().requestedPermissions;
        // Denying one of the two permissions is enough to reject with E_PERMISSION_MISSING.
        root.onRequestPermissionsResult(1, asked, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals("E_PERMISSION_MISSING", result.code);

        // With both permissions granted beforehand, the test answers no request itself; a
        // cancelled capture then rejects with E_PICKER_CANCELLED.
        shadowOf(app()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        camera().openCamera(new WritableNativeMap(), result = new JsPromise());
        shadowOf(root).receiveResult(capture(root), Activity.RESULT_CANCELED, null);
        assertEquals("E_PICKER_CANCELLED", result.code);
    }

    @Test
    public void compressionResolvesWithTheCompressedImages() throws Exception {
        start();
        // A 300x600 photo with a maximum height of 300 comes back as 150x300.
        File photo = image(new File(app().getCacheDir(), "photo.png"), 300, 600);
        JsPromise one = new JsPromise();
        camera().applyCompressionToImage(map("path", "file://" + photo), map("compressImageMaxHeight", 300), one);
        assertImage((ReadableMap) one.value, 150, 300);

        WritableNativeArray images = new WritableNativeArray();
        images.pushMap(map("path", photo.getPath()));
        images.pushMap(map("path", image(new File(app().getCacheDir(), "small.png"), 30, 20).getPath()));
        JsPromise many = new JsPromise();
        // With a maximum width of 100, 300x600 becomes 100x200, while 30x20 is already within the
        // limit and keeps its size.
        camera().applyCompressionToImages(images, map("compressImageMaxWidth", 100), many);
        ReadableArray compressed = (ReadableArray) many.value;
        assertImage(compressed.getMap(0), 100, 200);
        assertImage(compressed.getMap(1), 30, 20);

        JsPromise none = new JsPromise();
        // An empty array resolves with an empty array.
        camera().applyCompressionToImages(new WritableNativeArray(), new WritableNativeMap(), none);
        assertEquals(0, ((ReadableArray) none.value).size());
    }

    @Test
    public void compressionRejectsRemoteAndInvalidPaths() throws Exception {
        start();
        String local = image(new File(app().getCacheDir(), "photo.png"), 30, 20).getPath();
        // The three cases are a remote URL, an empty path, and a local path whose file does not
        // exist; each rejects with E_NO_IMAGE_DATA_FOUND and its own message.
        String[][] cases = {
                {"https://example.com" + local, "Cannot select remote files"},
                {"", "Invalid media path"},
                {local + ".missing", "Invalid image selected"},
        };
        for (String[] c : cases) {
            JsPromise result = new JsPromise();
            camera().applyCompressionToImage(map("path", c[0]), new WritableNativeMap(), result);
            // The input path is the assertion message, so a failure names its case.
            assertEquals(c[0], "E_NO_IMAGE_DATA_FOUND " + c[1], result.code + " " + result.message);
        }
    }

    @Test
    public void currentActivityName() throws Exception {
        // null before any activity exists; after start it is the root activity's simple class
        // name.
        assertNull(camera().getCurrentActivityName());
        start();
        assertEquals("AppRootActivity", camera().getCurrentActivityName());
    }
}
