package com.elvero.g1net.app_v2.logic;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

/**
 * Carries what another app shared into this one (SEND and SEND_MULTIPLE intents) over to the
 * intent of the screen that hands it to the JavaScript.
 */
public class ReceiveSharingIntentHelper {

    private static final String TAG = "ReceiveSharingIntent";

    public static boolean isShareIntent(Intent intent) {
        String action = intent.getAction();
        return Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action);
    }

    /**
     * Copies action, type, text and streams from a share intent. Any other intent leaves "to"
     * unchanged.
     */
    public void appendSendIntentExtras(Intent from, Intent to) {
        if (!isShareIntent(from))
            return;

        Log.d(TAG, "appendSendIntentExtras: " + from.getAction() + " " + from.getType());

        // The share action stays on the new intent, so the started activity sees a share and the
        // system carries the streams' read permission over with it.
        to.setAction(from.getAction());
        if (from.getType() != null)
            to.setType(from.getType());

        CharSequence text = from.getCharSequenceExtra(Intent.EXTRA_TEXT);
        if (text != null)
            to.putExtra(Intent.EXTRA_TEXT, text);

        // SEND carries one stream, SEND_MULTIPLE a list of them.
        if (Intent.ACTION_SEND.equals(from.getAction())) {
            Parcelable stream = from.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream != null) {
                to.putExtra(Intent.EXTRA_STREAM, stream);
                to.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            ArrayList<Uri> streams = from.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) {
                to.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
                to.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }
}
