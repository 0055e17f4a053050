/*
 * Subclasses put the work in Do; OnError offers a retry dialog whose button calls Do again on the
 * same instance.
 */
package com.elvero.g1net.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.elvero.g1net.app.R;

public abstract class RetryableMethod
{
    /**
     * String resource ids for the retry button and the message.
     */
    private int mRetryBtnTxtId = R.string.retrier_retry_btn;
    private int mRetryMsgTxtId = R.string.retrier_retry_msg;

    public abstract void Do();

    public void OnError(Context context)
    {
        if (context instanceof Activity)
        {
            // A finishing activity gets no dialog; the error is only logged.
            if (((Activity) context).isFinishing())
            {
                Log.e("RetryableMethod","caller activity has already finished");
                return;
            }
        }
        AlertDialog.Builder alertDialogBuilder = DialogUtils.returnCompatDialogBuilder(context);
        // The dialog is cancelable and has no other button, so dismissing it drops the retry.
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(mRetryBtnTxtId, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Do();
            }
        });
        alertDialogBuilder.setMessage(mRetryMsgTxtId);
        alertDialogBuilder.show();
    }
}
