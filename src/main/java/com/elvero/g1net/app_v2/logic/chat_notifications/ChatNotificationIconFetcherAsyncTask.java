/*
 * Supplies sender avatars for chat notifications: readLocalBitmap serves a stored copy, and
 * submitTask starts a background download for a sender without one. A static list of sender ids in
 * flight, guarded by objSync, allows one download per sender at a time; submitTask adds the id and
 * onPostExecute removes it. A finished download is saved, cropped to a circle and handed to
 * ChatNotificationsManager.updatePersonIcon, which refreshes the notifications.
 */
package com.elvero.g1net.app_v2.logic.chat_notifications;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.elvero.g1net.base.managers.ChatNotificationsDataManager;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ChatNotificationIconFetcherAsyncTask extends AsyncTask<Void, Void, Bitmap> {
	private final static String TAG = "ChatNotifIconFetcher";

	private final static Object objSync = new Object();
	/**
	 * Shared by every task instance and read or changed only under objSync.
	 */
	private final static List<String> fetchingPersonIds = new ArrayList<>();

	/**
	 * @param context       context
	 * @param entry     entry
	 * @return true if task is accepted into the pipeline
	 */
	static boolean submitTask(Context context, ChatMessageNotificationEntry entry) {
		// Reports acceptance in both branches; a request for a sender already downloading joins
		// the running task, whose result updates the cached Person for that id.
		String personId = entry.userId;
		String userProfileUrl = entry.userProfileUrl;
		synchronized (objSync) {
			if (fetchingPersonIds.contains(personId)) {
				Log.d(TAG, "submitTask: already in the pipeline: "+personId+"/"+userProfileUrl);
				return true;
			}
			// The id is recorded before the task starts, so a request arriving from another thread
			// in the meantime sees it and does not start a second download.
			fetchingPersonIds.add(personId);
		}
		// Runs on the thread pool, so several senders' downloads proceed in parallel instead of
		// queuing on AsyncTask's serial default executor.
		new ChatNotificationIconFetcherAsyncTask(context, entry)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return true;
	}

	private static void clearTask(String personId) {
		if (TextUtils.isEmpty(personId)) {
			return;
		}
		synchronized (objSync) {
			fetchingPersonIds.remove(personId);
		}
	}

	/**
	 * Held weakly so a pending download does not keep the context alive; if it has been collected,
	 * the task skips its work.
	 */
	private final WeakReference<Context> contextWeakReference;
	private final ChatMessageNotificationEntry entry;

	private ChatNotificationIconFetcherAsyncTask(Context context, ChatMessageNotificationEntry entry) {
		this.contextWeakReference = new WeakReference<>(context);
		this.entry = entry;
	}

	/**
	 * Returns null when nothing is stored or reading fails; getOrCreatePerson treats that as a
	 * reason to download.
	 */
	static Bitmap readLocalBitmap(Context context, String personId) {
		Bitmap ret = null;
		try {
			ret = ChatNotificationsDataManager.getInstance().readUserBitmap(context, personId);
			if (ret != null) {
				ret = getRoundedBitmap(ret);
			}
		}
		catch (Throwable e) {
			Log.e(TAG, "readLocalBitmap", e);
		}
		return ret;
	}

	/**
	 * Crops to a square of the shorter side and masks it with a circle: a 200x100 bitmap gives a
	 * 100x100 output with radius 50. The source is drawn unscaled, so only its top-left square
	 * shows.
	 */
	private static Bitmap getRoundedBitmap(Bitmap bitmap) {
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();

		Bitmap output;
		final int radius;
		if (width > height) {
			output = Bitmap.createBitmap(height,
					height, Bitmap.Config.ARGB_8888);
			radius = height >> 1;
		} else {
			output = Bitmap.createBitmap(width,
					width, Bitmap.Config.ARGB_8888);
			radius = width >> 1;
		}
		float r = radius;
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, width, height);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(r, r, r, paint);

		// SRC_IN keeps the bitmap's pixels only where the circle was already painted and leaves
		// the rest transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Context context = contextWeakReference.get();
		if (context == null) {
			return null;
		}

		// Makes sure the data manager exists before saveUserBitmap is called below.
		ChatNotificationsDataManager.Initialize(context);
		URL urlToFetch;
		// A null or malformed URL ends the task with a null result.
		try {
			urlToFetch = new URL(entry.userProfileUrl);
		}
		catch (MalformedURLException e) {
			Log.e(TAG, "Fetcher-URL", e);
			return null;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) urlToFetch.openConnection();
			connection.setDoInput(true);
			connection.connect();
			Bitmap ret;
			try (InputStream in = connection.getInputStream()) {
				ret = BitmapFactory.decodeStream(in);
			}
			if (ret != null) {
				// The unrounded original is saved, and readLocalBitmap rounds it again on each
				// read.
				ChatNotificationsDataManager.getInstance().saveUserBitmap(context, ret, entry.userId);
				ret = getRoundedBitmap(ret);
			}
			return ret;
		}
		catch (Throwable e) {
			Log.e(TAG, "Fetcher", e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Runs on the main thread. A null bitmap still reaches updatePersonIcon, which caches the
		// sender without an icon so getOrCreatePerson stops requesting it. The finally releases
		// the sender id even if the context is gone or the update throws.
		try {
			Context context = contextWeakReference.get();
			if (context == null) {
				return;
			}
			ChatNotificationsManager.getInstance().updatePersonIcon(context, entry, bitmap);
		} finally {
			ChatNotificationIconFetcherAsyncTask.clearTask(entry.userId);
		}
	}
}
