package com.elvero.g1net.app_v2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Writes compressed JPEG copies of images into the app's cache directory. The original file is
 * never changed.
 */
public class CompressionUtils {

    private static final String TAG = "CompressionUtils";

    // The caller's option keys, each optional: the largest width and the largest height of the
    // copy in pixels (missing or not positive means no limit) and the JPEG quality from 0 to 1.
    private static final String MAX_WIDTH_KEY = "compressImageMaxWidth";
    private static final String MAX_HEIGHT_KEY = "compressImageMaxHeight";
    private static final String QUALITY_KEY = "compressImageQuality";

    private static final double DEFAULT_QUALITY = 0.8;

    /**
     * originalOptions holds the original's size from a bounds-only decode. The copy keeps the
     * original's aspect ratio and is only ever scaled down to fit the largest width and height.
     * For example, 4000x3000 with a largest width and height of 1000 gives 1000x750. Throws
     * IOException when the image cannot be decoded or the copy cannot be written.
     */
    public static File compressImage(Context context, ReadableMap options, String path, BitmapFactory.Options originalOptions) throws IOException {
        int originalWidth = originalOptions.outWidth;
        int originalHeight = originalOptions.outHeight;

        int maxWidth = options.hasKey(MAX_WIDTH_KEY) ? options.getInt(MAX_WIDTH_KEY) : 0;
        int maxHeight = options.hasKey(MAX_HEIGHT_KEY) ? options.getInt(MAX_HEIGHT_KEY) : 0;
        double quality = options.hasKey(QUALITY_KEY) ? options.getDouble(QUALITY_KEY) : DEFAULT_QUALITY;
        int jpegQuality = (int) Math.round(Math.max(0, Math.min(1, quality)) * 100);

        double ratio = 1;
        if (maxWidth > 0 && originalWidth > maxWidth) {
            ratio = Math.min(ratio, (double) maxWidth / originalWidth);
        }
        if (maxHeight > 0 && originalHeight > maxHeight) {
            ratio = Math.min(ratio, (double) maxHeight / originalHeight);
        }

        int targetWidth = Math.max(1, (int) Math.round(originalWidth * ratio));
        int targetHeight = Math.max(1, (int) Math.round(originalHeight * ratio));

        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + path);
        }

        if (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }

        File compressedFile = new File(context.getCacheDir(), "compressed-" + UUID.randomUUID().toString() + ".jpg");
        try (OutputStream out = new FileOutputStream(compressedFile)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out)) {
                throw new IOException("Cannot compress image " + path);
            }
        } catch (IOException e) {
            compressedFile.delete();
            throw e;
        } finally {
            bitmap.recycle();
        }

        Log.d(TAG, "compressImage: " + originalWidth + "x" + originalHeight + " -> " + targetWidth + "x"
                + targetHeight + ", quality " + jpegQuality + ", " + compressedFile.getPath());
        return compressedFile;
    }
}
