/*
 * Builds alert dialogs in the platform Material light alert theme and shows a two-button message
 * dialog.
 */
package com.elvero.g1net.base.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils
{

    public static AlertDialog.Builder returnCompatDialogBuilder(Context context)
    {
        return new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
    }

    /**
     * Both buttons report to the same clickListener, which must tell them apart by its which
     * argument.
     */
    public static void popupMessage(DialogInterface.OnClickListener clickListener, String title, String message, Context context, String positiveBtnText, String negativeBtnText)
    {
        AlertDialog.Builder alertDialogBuilder = DialogUtils.returnCompatDialogBuilder(context);

        //setting params...
        alertDialogBuilder.setTitle(title).setMessage(message).setCancelable(true).setPositiveButton(positiveBtnText, clickListener)
                .setNegativeButton(negativeBtnText, clickListener).setCancelable(false);

        // The later setCancelable(false) overrides the earlier true, so a back press or an outside
        // touch does not close it.
        alertDialogBuilder.show();

    }

}
