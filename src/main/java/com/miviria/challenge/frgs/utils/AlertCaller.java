/*
 * Static helpers that build alert dialogs which cannot be cancelled, with either an OK button or
 * OK and Cancel buttons, and show them only while the host activity is not finishing.
 */
package com.miviria.challenge.frgs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.miviria.challenge.R;

public class AlertCaller {
    public static void showOkDialog(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back presses and taps outside do not dismiss the dialog, so the user has to press a
        // button. A null listener still lets that button close the dialog.
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.ok), okListener);
        // Showing a dialog on a finishing activity can fail with a bad window token, so that case
        // is skipped. The context must be an Activity, or the cast throws ClassCastException.
        if (context != null && !((Activity) context).isFinishing()) {
            builder.show();
        }
    }

    public static void showOkCancelDialog(Context context, String title, String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.ok), okListener);
        builder.setNegativeButton(context.getString(R.string.cancel), cancelListener);
        // Same guard as in showOkDialog.
        if (context != null && !((Activity) context).isFinishing()) {
            builder.show();
        }
    }
}
