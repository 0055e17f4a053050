/*
 * Reads the current activity's intent anew on each JS call. When
 * ReceiveSharingIntentHelper.isShareIntent accepts it, the action, type, text and stream URIs are
 * copied into a React Native map, which resolves the promise. Nothing is cached between calls.
 */
package com.elvero.g1net.app_v2.modules;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;

import com.elvero.g1net.app_v2.logic.ReceiveSharingIntentHelper;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;

/**
 * Bridge module that lets JS read what another app shared into the current activity.
 */
public class ReceiveSharingIntentModule extends BaseModule {

    final private static String TAG = "ReceiveSharingIntentMod";

    /**
     * The code JS can match on to tell this rejection apart.
     */
    private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";

    public ReceiveSharingIntentModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ReceiveSharingIntentModule";
    }

    /**
     * Resolves with action, type, text and streams (URI strings) of the current activity's share
     * intent, or with null when nothing was shared. Rejects when no activity is current.
     */
    @ReactMethod
    public void getSharedData(Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
            return;
        }

        // Activity.getIntent gives the starting intent, or the last one passed to setIntent, so a
        // share delivered later through onNewIntent shows up only if the activity sets it.
        Intent intent = activity.getIntent();
        if (!ReceiveSharingIntentHelper.isShareIntent(intent)) {
            promise.resolve(null);
            return;
        }

        WritableMap sharedData = Arguments.createMap();
        sharedData.putString("action", intent.getAction());
        sharedData.putString("type", intent.getType());
        // Read as a CharSequence since senders may share styled text; toString drops the styling.
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        sharedData.putString("text", text != null ? text.toString() : null);

        // "streams" is set even when empty, so JS always finds an array.
        WritableArray streams = Arguments.createArray();
        // isShareIntent has passed, so the else branch only sees SEND_MULTIPLE, whose streams come
        // as a list.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Parcelable stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream != null)
                streams.pushString(stream.toString());
        } else {
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uris != null) {
                for (Uri uri : uris) {
                    streams.pushString(uri.toString());
                }
            }
        }
        sharedData.putArray("streams", streams);

        Log.d(TAG, "getSharedData: " + intent.getAction() + " " + intent.getType());
        promise.resolve(sharedData);
    }
}
