/*
 * Builds and shows an alert with the app logo, a "prompt" title, the given message and one button
 * that dismisses it; callers such as LoginActivity pass an Activity as the context.
 */
package com.prinoza.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.prinoza.R;

/**
 * A prompt with one OK button.
 */
public class ShowAlertDialog {

    public static void showAlertDialog(String message, Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setIcon(R.mipmap.logo_round);
        alert.setTitle(context.getResources().getString(R.string.prompt));
        alert.setMessage(message);
        alert.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }
}
