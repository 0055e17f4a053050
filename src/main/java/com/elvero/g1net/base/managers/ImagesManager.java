/*
 * Downloads images from URLs on a background AsyncTask and saves each as a PNG in the app's
 * private files, under the last path segment of its URL. Callers can later load or delete that
 * file by the same name. saveImageFromURL only starts the download and returns at once; the result
 * reaches the listener after doInBackground finishes. loadBitmap and deleteImage work on the same
 * files directory, so the name taken from the URL is the key for both. The singleton holds no
 * state, since init does nothing.
 */
package com.elvero.g1net.base.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/*
	a class to manage loading / storing / download images
*/
public class ImagesManager {
    private static volatile ImagesManager instance = null;
    
    /**
     * Double-checked locking creates the instance once; the static methods below don't need it.
     */
    public static ImagesManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ImagesManager.class) {
                if (instance == null) {
                	instance = new ImagesManager();
                	instance.init(context);
                }
            }
        }
        
        return instance;
    }
	
    private void init(Context context) {
    }

    // interface for image download completion callbacks
    public interface OnDownloadImageListener {
        void onDownloadImageCompleted(Bitmap bitmap);
        void onDownloadImageFailed(String errorMsg);
    }

    // download an image from the given URL in the background
    // onDownloadImageListener will be invoked in the UI thread
    public static boolean saveImageFromURL(Context context, String imageURL, OnDownloadImageListener onDownloadImageListener) throws MalformedURLException {

        if (imageURL != null && imageURL.isEmpty() == false) {
            // get image name from the image URL
            String imageName = imageURL.substring(imageURL.lastIndexOf('/') + 1);

            // substring never returns null, so only the length check matters: a URL ending in '/'
            // yields an empty name and nothing is downloaded.
            if(imageName != null && imageName.length() > 0) {
                // start downloading image in the background
                new DownloadImage(context, imageName, onDownloadImageListener).execute(imageURL);
                // true means the task was started, not that the download succeeded.
                return true;
            }
        }

        return false;
    }

    private static class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        private Context mContext;
        private String mImageName;
        private OnDownloadImageListener mListener;
        /**
         * Used when the stream is read without error but decodes to null, since no exception sets
         * the message then.
         */
        private String mErrorMsg = "the image could not be decoded";

        public DownloadImage(Context context, String imageName, OnDownloadImageListener listener) {
            // The application context is kept instead of the caller's, so a running task doesn't
            // hold an Activity alive.
            this.mContext = context.getApplicationContext();
            this.mImageName=imageName;
            this.mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is used; saveImageFromURL always passes exactly one.
            String imageURL = urls[0];

            Bitmap bitmap = null;
            // Download Image from URL
            try (InputStream input = new URL(imageURL).openStream()) {
                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input);
                // Store it in the app's private files, where loadBitmap finds it by name
                if (bitmap != null) {
                    // MODE_PRIVATE replaces any existing file of that name, so two URLs ending in
                    // the same segment overwrite each other's image.
                    try (FileOutputStream out = mContext.openFileOutput(mImageName, Context.MODE_PRIVATE)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mErrorMsg = e.toString();
                // A failed store after a good decode also counts as failure, so the listener gets
                // onDownloadImageFailed with the exception text.
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A failed download, decode or store is reported through onDownloadImageFailed.
            if (mListener != null) {
                // onPostExecute runs on the UI thread, so listener methods may update views
                // directly.
                if (bitmap != null)
                    mListener.onDownloadImageCompleted(bitmap);
                else
                    mListener.onDownloadImageFailed(mErrorMsg);
            }

        }
    }

    /**
     * Returns true only when the file existed in the files directory and was removed; a null
     * context or empty name returns false.
     */
    public static boolean deleteImage(Context context, String imageName) {
        if (context != null && imageName != null && imageName.length() > 0) {
            File path = context.getFilesDir();
            File file = new File(path, imageName);

            return file.delete();
        }

        return false;
    }

    /**
     * Returns null for an empty name, a missing file or data that can't be decoded; the IO cases
     * are also logged.
     */
    public static Bitmap loadBitmap(Context context, String imageName) {
        FileInputStream fis = null;
        Bitmap bitmap = null;
        if(imageName != null && imageName.length() > 0) {
            try {
                fis = context.openFileInput(imageName);
                bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
            } catch (FileNotFoundException e) {
                Log.d("ImagesManager", "file not found");
                e.printStackTrace();
            } catch (IOException e) {
                Log.d("ImagesManager", "io exception");
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
