/*
 * Reads and writes the app's private files, keyed by a file name under the context's files
 * directory: plain text, Java-serialized objects and PNG bitmaps. Every method catches its own
 * failures, logs them and reports them only by returning null or returning early, so callers never
 * get an exception from these calls. Writes open the file in private mode, which replaces any
 * earlier contents of the same name. The serialize and bitmap helpers are package-private and
 * serve the notification data managers in this package.
 */
package com.elvero.g1net.base.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/*
	this class is for storing / reading files 
*/
public class FilesManager {
	/**
	 * Writes the string plus a trailing CRLF in UTF-8 and returns the file's absolute path. It
	 * returns null when the name or text is null or empty, or when the write fails; for example
	 * "abc" leaves five bytes.
	 */
	public String saveTextToFile(Context context, String filename, String strToWrite) {
		if (TextUtils.isEmpty(filename) == true || TextUtils.isEmpty(strToWrite) == true) return null;
	
		try (Writer writer = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(
				filename, Context.MODE_PRIVATE), "UTF8"))) {
			writer.append(strToWrite).append("\r\n");
		} 
		catch (Throwable e) {
			Log.d("FilesManager", "saveTextToFile", e);
			return null;
		}
		
		// getFileStreamPath resolves the same name that openFileOutput wrote to, so the returned
		// path points at the file just written.
		return context.getFileStreamPath(filename).getAbsolutePath();
	}
	
	static Object deserializeObject(Context context, String fileName) {
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = context.openFileInput(fileName);
			ObjectInputStream in = new ObjectInputStream(fileInputStream);
			Object deserializedObject;
			// The inner try closes the object stream if readObject fails and rethrows, so the
			// outer handlers log the error and return null.
			try {
				deserializedObject = in.readObject();
			}
			catch (Throwable e) {
				closeQuietly(in);
				throw e;
			}
			// failures while closing after a successful read are ignored
			closeQuietly(in);
			// Closing the object stream also closes the file stream it wraps; this second close
			// does nothing more and any failure is ignored.
			closeQuietly(fileInputStream);
			return deserializedObject;
		} 
		catch (FileNotFoundException fileNotFoundEx) {
			closeQuietly(fileInputStream);
			Log.d("FilesManager", "deserializeObject: file not found: " + fileName);
		}
		catch (Throwable e) {
			closeQuietly(fileInputStream);
			e.printStackTrace();
			Log.d("FilesManager", "deserializeObject: file=" + fileName, e);
		}
		
		return null;
	}
	
	/**
	 * Any failure, including an object that can't be serialized, is logged and swallowed, so the
	 * caller can't tell whether the file was written.
	 */
	static void serializeObject(Context context, Object object, String fileName) {
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			ObjectOutputStream out = new ObjectOutputStream(fileOutputStream);
			try {
				out.writeObject(object);
			}
			catch (Throwable e) {
				closeQuietly(out);
				throw e;
			}
			// failures while closing after a successful write are ignored
			closeQuietly(out);
			closeQuietly(fileOutputStream);
		} 
		catch (Throwable e) {
			closeQuietly(fileOutputStream);
			e.printStackTrace();
			Log.d("FilesManager", "serializeObject:" + object, e);
		}
	}
	
	static void compressBitmap(Context context, Bitmap bitmap, String fileName) {
		FileOutputStream fileOutputStream;
		try {
			fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				// PNG is lossless, so the quality value 100 doesn't change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
				fileOutputStream.flush();
			}
			catch (Throwable e) {
				closeQuietly(fileOutputStream);
				throw e;
			}
		} 
		catch (Throwable e) {
			e.printStackTrace();
			Log.d("FilesManager", "compressBitmap:" + fileName, e);
			return;
		}
		// Reached only after a successful compress and flush; the failure path has already closed
		// the stream before returning.
		closeQuietly(fileOutputStream);
	}
	
	static Bitmap decompressBitmap(Context context, String fileName) {
		FileInputStream fileInputStream;
		Bitmap  bitmap;
		try {
			fileInputStream = context.openFileInput(fileName);
			try {
				// decodeStream returns null when the data can't be decoded, and that null is
				// passed to the caller the same way as a missing file.
				bitmap = BitmapFactory.decodeStream(fileInputStream);
			}
			catch (Throwable e) {
				closeQuietly(fileInputStream);
				throw e;
			}
		} 
		catch (FileNotFoundException fileNotFoundEx) {
			Log.d("FilesManager", "deserializeObject: file not found: " + fileName);
			return null;
		}
		catch (Throwable e) {
			e.printStackTrace();
			Log.d("FilesManager", "deserializeObject: file=" + fileName, e);
			return null;
		}
		closeQuietly(fileInputStream);
		return bitmap;
	}

	// closes the given stream (if any), ignoring any failure
	private static void closeQuietly(Closeable closeable) {
		if (closeable == null) return;
		try {
			closeable.close();
		}
		catch (Throwable ignored) {
		}
	}
}
