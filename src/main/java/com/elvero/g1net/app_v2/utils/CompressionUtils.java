package com.elvero.g1net.app_v2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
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

    // Option keys read from the caller's map, each optional: "compressImageMaxWidth" and
    // "compressImageMaxHeight" are the largest width and height of the copy in pixels (missing or
    // not positive means no limit), "compressImageQuality" is the JPEG quality from 0 to 1.
    private static final String MAX_WIDTH_KEY = "compressImageMaxWidth";
    private static final String MAX_HEIGHT_KEY = "compressImageMaxHeight";
    private static final String QUALITY_KEY = "compressImageQuality";

    private static final double DEFAULT_QUALITY = 0.8;

    /**
     * originalOptions holds the original's size from a bounds-only decode. The copy keeps the
     * original's aspect ratio and is only ever scaled down to fit the largest width and height.
     * For example, 4000x3000 with a largest width and height of 1000 gives 1000x750. A photo whose
     * EXIF orientation is rotated is turned upright first, and the limits apply to the upright
     * size. Throws IOException when the image cannot be decoded or the copy cannot be written.
     */
    public static File compressImage(Context context, ReadableMap options, String path, BitmapFactory.Options originalOptions) throws IOException {
        int originalWidth = originalOptions.outWidth;
        int originalHeight = originalOptions.outHeight;
        if (originalWidth <= 0 || originalHeight <= 0) {
            throw new IOException("Invalid image size " + originalWidth + "x" + originalHeight);
        }

        int maxWidth = options.hasKey(MAX_WIDTH_KEY) ? options.getInt(MAX_WIDTH_KEY) : 0;
        int maxHeight = options.hasKey(MAX_HEIGHT_KEY) ? options.getInt(MAX_HEIGHT_KEY) : 0;
        double quality = options.hasKey(QUALITY_KEY) ? options.getDouble(QUALITY_KEY) : DEFAULT_QUALITY;
        int jpegQuality = (int) Math.round(Math.max(0, Math.min(1, quality)) * 100);

        // The limits apply to the size the user sees, which for a 90 or 270 degree rotation has
        // width and height swapped.
        int rotation = getRotationDegrees(path);
        boolean swapped = rotation == 90 || rotation == 270;
        int uprightWidth = swapped ? originalHeight : originalWidth;
        int uprightHeight = swapped ? originalWidth : originalHeight;

        double ratio = 1;
        if (maxWidth > 0 && uprightWidth > maxWidth) {
            ratio = Math.min(ratio, (double) maxWidth / uprightWidth);
        }
        if (maxHeight > 0 && uprightHeight > maxHeight) {
            ratio = Math.min(ratio, (double) maxHeight / uprightHeight);
        }

        int targetWidth = Math.max(1, (int) Math.round(originalWidth * ratio));
        int targetHeight = Math.max(1, (int) Math.round(originalHeight * ratio));

        // Decoding at a power-of-two sample size keeps large photos from filling the memory; the
        // decoded bitmap is never smaller than the target.
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = getSampleSize(originalWidth, originalHeight, targetWidth, targetHeight);
        Bitmap bitmap = BitmapFactory.decodeFile(path, decodeOptions);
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

        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }

        int compressedWidth = bitmap.getWidth();
        int compressedHeight = bitmap.getHeight();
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

        Log.d(TAG, "compressImage: " + originalWidth + "x" + originalHeight + " -> " + compressedWidth + "x"
                + compressedHeight + ", quality " + jpegQuality + ", " + compressedFile.getPath());
        return compressedFile;
    }

    /**
     * Largest power of two that keeps the decoded size at least the target size. For example,
     * 4000x3000 to 1000x750 gives 4, and 4000x3000 to 1500x1125 gives 2.
     */
    private static int getSampleSize(int width, int height, int targetWidth, int targetHeight) {
        int sampleSize = 1;
        while (width / (sampleSize * 2) >= targetWidth && height / (sampleSize * 2) >= targetHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Only the EXIF rotations are applied; mirrored orientations and files without EXIF data (or
     * whose EXIF data cannot be read) count as upright.
     */
    private static int getRotationDegrees(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.d(TAG, "getRotationDegrees: cannot read EXIF data of " + path, e);
            return 0;
        }
    }
}
