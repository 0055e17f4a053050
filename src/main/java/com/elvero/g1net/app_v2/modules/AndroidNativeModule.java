/*
 * Bridges React Native calls to camera capture and image compression, and settles each JS promise
 * through one shared ResultCollector. openCamera checks that an activity and a camera exist,
 * stores the options and sets up the collector. After the permission check it launches a capture
 * intent that writes to a cache file, and onActivityResult routes the outcome back through
 * cameraPickerResult. The compression methods tell the collector how many images to expect and run
 * each path through getSelection, which validates, compresses and measures the image. Each entry
 * point calls setConfiguration first, because the compression step reads the stored options later.
 */
package com.elvero.g1net.app_v2.modules;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.elvero.g1net.app_v2.utils.CompressionUtils;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

public class AndroidNativeModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    /**
     * Set by createImageFile to "file:" plus the temp file's absolute path, and read back by
     * cameraPickerResult. Like the other fields, it outlives a single call, so each camera launch
     * overwrites the previous value.
     */
    private String mCurrentMediaPath;
    /**
     * Content URI handed to the camera app as EXTRA_OUTPUT. If it is null when RESULT_OK arrives,
     * the capture is treated as having no image.
     */
    private Uri mCameraCaptureURI;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int CAMERA_PICKER_REQUEST = 61111;
    private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";
    private static final String E_FAILED_TO_OPEN_CAMERA = "E_FAILED_TO_OPEN_CAMERA";
    private static final String E_CAMERA_IS_NOT_AVAILABLE = "E_CAMERA_IS_NOT_AVAILABLE";
    private static final String E_CANNOT_LAUNCH_CAMERA = "E_CANNOT_LAUNCH_CAMERA";
    private static final String E_NO_IMAGE_DATA_FOUND = "E_NO_IMAGE_DATA_FOUND";
    private static final String E_CALLBACK_ERROR = "E_CALLBACK_ERROR";
    private static final String E_PERMISSIONS_MISSING = "E_PERMISSION_MISSING";
    private static final String E_PICKER_CANCELLED_KEY = "E_PICKER_CANCELLED";
    private static final String E_PICKER_CANCELLED_MSG = "User cancelled image selection";

    /**
     * One collector serves the whole module. Each entry point calls setup, which replaces the
     * stored promise, so an earlier request that is still pending gets no further result.
     */
    private ResultCollector resultCollector = new ResultCollector();
    private ReactApplicationContext reactContext;
    /**
     * Options from the last JS call; getImage passes them to CompressionUtils.compressImage.
     */
    private ReadableMap optionsCamera;
    private boolean useFrontCamera = false;


    public AndroidNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Add the listener for `onActivityResult`
        reactContext.addActivityEventListener(this);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "AndroidNativeModule";
    }

    /**
     * Returns straight to JS instead of through a promise, giving the activity's simple class
     * name, or null when there is no current activity.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getCurrentActivityName() {
        Activity activity = this.getCurrentActivity();
        return activity == null ? null : activity.getClass().getSimpleName();
    }

    @ReactMethod
    public void openCamera(final ReadableMap options, final Promise promise) {
        final Activity activity = getCurrentActivity();

        if (activity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
            return;
        }

        if (!isCameraAvailable(activity)) {
            promise.reject(E_CAMERA_IS_NOT_AVAILABLE, "Camera not available");
            return;
        }

        // Stored before permissions are requested, because capture and compression finish
        // asynchronously and read these values then.
        setConfiguration(options);
        // Single mode: the first success or problem settles the promise.
        this.resultCollector.setup(promise, false);

        // Both permissions are needed. The callback runs at once if they are already granted,
        // otherwise after the permission dialog returns.
        permissionsCheck(activity, promise, Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), new Callable<Void>() {
            @Override
            public Void call() {
                initiateCamera(activity);
                return null;
            }
        });
    }

    @ReactMethod
    public void applyCompressionToImages(final ReadableArray images, final ReadableMap options, final Promise promise) {
        Activity activity = getCurrentActivity();

        if (activity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
            return;
        }

        setConfiguration(options);
        // setup must run before setWaitCount: setup creates the result array, and setWaitCount
        // resolves that array at once for an empty batch.
        this.resultCollector.setup(promise, true);
        this.resultCollector.setWaitCount(images.size());

        // Images are handled one after another. The first failure rejects the whole batch and the
        // collector ignores every later result. For example, with three images where the second is
        // invalid, the promise rejects with E_NO_IMAGE_DATA_FOUND and the third image's success is
        // dropped.
        for (int i = 0; i < images.size(); i++) {
            applyCompressionToFileMap(images.getMap(i));
        }

    }

    @ReactMethod
    public void applyCompressionToImage(final ReadableMap image, final ReadableMap options, final Promise promise) {
        Activity activity = getCurrentActivity();

        if (activity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
            return;
        }

        setConfiguration(options);
        this.resultCollector.setup(promise, false);
        // The count has no effect in single mode, where notifySuccess resolves on the first
        // result.
        this.resultCollector.setWaitCount(1);

        applyCompressionToFileMap(image);
    }

    private void applyCompressionToFileMap(ReadableMap image) {
        String path = image.getString("path");
        // A null or empty path is reported without calling getSelection.
        if (TextUtils.isEmpty(path)) {
            this.resultCollector.notifyProblem(E_NO_IMAGE_DATA_FOUND, "Invalid media path");
            return;
        }

        try {
            this.resultCollector.notifySuccess(getSelection(path));
        } catch (Exception e) {
            // Any failure during validation or compression is reported with the exception's
            // message under the same code.
            this.resultCollector.notifyProblem(E_NO_IMAGE_DATA_FOUND, e.getMessage());
        }
    }


    /**
     *  ========  Private section ========
     */


    private File createImageFile(Context context) throws IOException {
        // Create an image file name
        String imageFileName = "image-" + UUID.randomUUID().toString();
        File cacheDir = context.getCacheDir();
        // createTempFile inserts random characters between the prefix and the .jpg suffix, so each
        // capture gets its own file in the app cache.
        File image = File.createTempFile(imageFileName,  /* prefix */ ".jpg", /* suffix */ cacheDir  /* directory */
        );

        // The "file:" scheme is added so the value parses as a URI in getSelection, which strips
        // it again.
        mCurrentMediaPath = "file:" + image.getAbsolutePath();
        return image;
    }

    private void initiateCamera(Activity activity) {
        try {
            File imageFile = createImageFile(activity);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The authority is the app's package name plus ".provider". If no FileProvider covers
            // the cache file, getUriForFile throws, and the catch below reports
            // E_FAILED_TO_OPEN_CAMERA.
            mCameraCaptureURI = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName()
                    + ".provider", imageFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraCaptureURI);

            // These are non-standard extras asking for the front lens; each camera app decides
            // whether to honour them.
            if (useFrontCamera) {
                cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                cameraIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                cameraIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            }

            // Null means no installed app handles ACTION_IMAGE_CAPTURE. The check gives that case
            // its own error code instead of an exception from startActivityForResult.
            if (cameraIntent.resolveActivity(activity.getPackageManager()) == null) {
                this.resultCollector.notifyProblem(E_CANNOT_LAUNCH_CAMERA, "Cannot launch camera");
                return;
            }

            activity.startActivityForResult(cameraIntent, CAMERA_PICKER_REQUEST);

        } catch (Exception e) {
            // Uses the Throwable overload, so the promise carries the exception itself rather than
            // only its message.
            this.resultCollector.notifyProblem(E_FAILED_TO_OPEN_CAMERA, e);
        }
    }

    private void setConfiguration(final ReadableMap optionsCamera) {
        // A missing key means the back camera. The flag is recomputed on every call, so it never
        // carries over from an earlier request.
        useFrontCamera = optionsCamera.hasKey("useFrontCamera") && optionsCamera.getBoolean("useFrontCamera");
        this.optionsCamera = optionsCamera;
    }

    private boolean isCameraAvailable(Activity activity) {
        // FEATURE_CAMERA covers a back-facing camera; FEATURE_CAMERA_ANY also accepts devices that
        // have only a front or external camera.
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    private void permissionsCheck(final Activity activity, final Promise promise, final List<String> requiredPermissions, final Callable<Void> callback) {

        // Only permissions not yet granted are gathered, so the dialog asks just for those.
        List<String> missingPermissions = new ArrayList<>();

        for (String permission : requiredPermissions) {
            int status = ContextCompat.checkSelfPermission(activity, permission);
            if (status != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        if (!missingPermissions.isEmpty()) {
            // The current activity must implement PermissionAwareActivity, as React Native's
            // ReactActivity does, or this cast throws.
            PermissionAwareActivity permissionAwareActivity = (PermissionAwareActivity) activity;

            permissionAwareActivity.requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), 1, new PermissionListener() {
                @Override
                public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    // Request code 1 matches the code passed to requestPermissions just above.
                    if (requestCode == 1) {
                        for (int permissionIndex = 0; permissionIndex < grantResults.length; permissionIndex++) {
                            // A single denial rejects the promise directly, not through the
                            // collector, and the callback never runs.
                            if (grantResults[permissionIndex] == PackageManager.PERMISSION_DENIED) {
                                promise.reject(E_PERMISSIONS_MISSING, "Required permission missing");
                                return true;
                            }
                        }

                        try {
                            callback.call();
                        } catch (Exception e) {
                            promise.reject(E_CALLBACK_ERROR, "Unknown error", e);
                        }
                    }

                    // Returning true tells React Native the request is handled, so the listener is
                    // removed.
                    return true;
                }
            });

            return;
        }

        // All permissions are already granted, so the callback runs synchronously.
        try {
            callback.call();
        } catch (Exception e) {
            promise.reject(E_CALLBACK_ERROR, "Unknown error", e);
        }
    }

    /**
     * With inJustDecodeBounds set, only the header is decoded: outWidth, outHeight and outMimeType
     * are filled without allocating pixels. A file that is not a decodable image leaves the MIME
     * type null and is rejected.
     */
    private BitmapFactory.Options validateImage(String path) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        BitmapFactory.decodeFile(path, options);

        if (options.outMimeType == null || options.outWidth == 0 || options.outHeight == 0) {
            throw new Exception("Invalid image selected");
        }

        return options;
    }

    private WritableMap getImage(String path) throws Exception {
        WritableMap image = new WritableNativeMap();

        BitmapFactory.Options originalImageOptions = validateImage(path);
        // Compression starts from the original path and its measured bounds. The output file is
        // then measured again, so the reported width, height and MIME type describe the compressed
        // image, not the source.
        File imageFile = CompressionUtils.compressImage(reactContext, optionsCamera, path, originalImageOptions);
        BitmapFactory.Options compressedImageOptions = validateImage(imageFile.getPath());

        // The modification time comes from the source file, in epoch milliseconds, while path,
        // size and dimensions describe the compressed file.
        String modificationDate = String.valueOf(new File(path).lastModified());
        image.putString("path", "file://" + imageFile.getPath());
        image.putInt("width", compressedImageOptions.outWidth);
        image.putInt("height", compressedImageOptions.outHeight);
        image.putString("mime", compressedImageOptions.outMimeType);
        // Byte length of the compressed file, narrowed to int.
        image.putInt("size", (int) imageFile.length());
        image.putString("modificationDate", modificationDate);

        return image;
    }

    private WritableMap getSelection(String selectedMediaUri) throws Exception {
        // Only local files are accepted; http and https paths are rejected before any decoding.
        // Checked here, as the parsed path below has lost its scheme.
        if (selectedMediaUri.startsWith("http://") || selectedMediaUri.startsWith("https://")) {
            throw new Exception("Cannot select remote files");
        }

        // Both URIs and bare paths work here: "file:/data/cache/image-1.jpg" and
        // "/data/cache/image-1.jpg" both give the path "/data/cache/image-1.jpg".
        Uri chosenMediaUri = Uri.parse(selectedMediaUri);
        String mediaPath = chosenMediaUri.getPath();
        if (mediaPath == null || mediaPath.isEmpty()) {
            throw new Exception("Cannot resolve asset path.");
        }

        return getImage(mediaPath);
    }


    private void cameraPickerResult(int resultCode) {

        if (resultCode == Activity.RESULT_CANCELED) {
            resultCollector.notifyProblem(E_PICKER_CANCELLED_KEY, E_PICKER_CANCELLED_MSG);
        } else if (resultCode == Activity.RESULT_OK) {
            // The capture URI is only checked for presence; the image itself is read from
            // mCurrentMediaPath, which names the same cache file.
            if (mCameraCaptureURI == null) {
                resultCollector.notifyProblem(E_NO_IMAGE_DATA_FOUND, "Cannot resolve image url");
                return;
            }

            try {
                // Restarts the counter before reporting. In the single mode that openCamera set
                // up, notifySuccess resolves on this first result.
                resultCollector.setWaitCount(1);
                resultCollector.notifySuccess(getSelection(mCurrentMediaPath));
            } catch (Exception e) {
                resultCollector.notifyProblem(E_NO_IMAGE_DATA_FOUND, e.getMessage());
            }
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // This listener receives results for every activity request in the app, so it acts only on
        // the camera request code.
        if (requestCode == CAMERA_PICKER_REQUEST) {
            cameraPickerResult(resultCode);
        }
    }

    /**
     * No intents are handled here; the method only satisfies ActivityEventListener.
     */
    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * Settles one promise per request, either with a single map or with an array of maps gathered
     * until a set count is reached. Every method is synchronized, so two results can't both settle
     * the promise. Once resultSent is set, every later call is a no-op until setup runs again.
     */
    static class ResultCollector {
        private Promise promise;
        private boolean multiple;
        private boolean resultSent;

        private int waitCount = 0;
        /**
         * setup and setWaitCount replace this counter rather than reset it, so each new count
         * starts at zero.
         */
        private AtomicInteger waitCounter;
        private WritableArray arrayResult;

        /**
         * Starts a new request: clears the settled flag and the count, and creates a fresh result
         * array only in multiple mode.
         */
        synchronized void setup(final Promise promise, final boolean multiple) {
            this.promise = promise;
            this.multiple = multiple;
            this.resultSent = false;
            this.waitCount = 0;
            this.waitCounter = new AtomicInteger(0);

            if (multiple) {
                this.arrayResult = new WritableNativeArray();
            }
        }

        synchronized void setWaitCount(int count) {
            this.waitCount = count;
            this.waitCounter = new AtomicInteger(0);

            // An empty batch has nothing to wait for and resolves with the empty array at once.
            if (multiple && count == 0 && isRequestValid()) {
                this.promise.resolve(this.arrayResult);
                resultSent = true;
            }
        }

        private synchronized boolean isRequestValid() {
            return !resultSent && this.promise != null;
        }

        /**
         * In multiple mode each map is appended, and the promise resolves once the number of
         * successes equals waitCount. For example, with waitCount 3 the array resolves on the
         * third success, holding all three maps. Single mode resolves at once.
         */
        synchronized void notifySuccess(final WritableMap result) {
            if (!isRequestValid()) {
                return;
            }

            if (multiple) {
                this.arrayResult.pushMap(result);

                if (waitCounter.addAndGet(1) == this.waitCount) {
                    this.promise.resolve(this.arrayResult);
                    resultSent = true;
                }
            } else {
                this.promise.resolve(result);
                resultSent = true;
            }
        }

        /**
         * Any problem settles the request; in multiple mode the maps gathered so far are
         * discarded.
         */
        synchronized void notifyProblem(final String code, final String message) {
            if (!isRequestValid()) {
                return;
            }

            this.promise.reject(code, message);
            this.resultSent = true;
        }

        synchronized void notifyProblem(final String code, final Throwable e) {
            if (!isRequestValid()) {
                return;
            }

            this.promise.reject(code, e);
            this.resultSent = true;
        }
    }
}
