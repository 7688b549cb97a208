/*
 * Shows an AlertDialog whose title, message and up to three buttons are each added only when their
 * text is non-empty. The context passed in must be an Activity that implements
 * AlertDialogListener, because the constructor casts it to both. Only the positive button reports
 * back, passing the caller's int value to onPositiveClick; the neutral and negative buttons just
 * dismiss. The shorter overloads pass "" for the buttons they omit and false for cancelable.
 */
package ru.obvador.foreman.smeta;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

public class AlertDialogHelper {

    Activity activity;
    /**
     * Holds the most recently created dialog; the button handlers dismiss through this field, not
     * through the DialogInterface they receive.
     */
    AlertDialog dialog = null;
    AlertDialogListener listener;
    Context context;

    /**
     * Throws ClassCastException if the context is not an Activity or does not implement
     * AlertDialogListener.
     */
    public AlertDialogHelper(Context c) {
        context = c;
        activity = (Activity) context;
        listener = (AlertDialogListener) context;
    }

    /**
     * TextUtils.isEmpty treats null and "" the same, so either one leaves that part out of the
     * dialog.
     */
    public void showAlertDialog(String title, String message, String positiveText, String negativeText,
                                String neutralText, final int value, boolean Cancelable) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);

        if (!TextUtils.isEmpty(message))
            builder.setMessage(message);

        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The listener runs before the dialog is dismissed, so the dialog is still on
                    // screen while onPositiveClick runs; value lets one listener tell apart the
                    // dialogs it opened.
                    listener.onPositiveClick(value);
                    AlertDialogHelper.this.dialog.dismiss();
                }
            });
        }


        if (!TextUtils.isEmpty(neutralText)) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    AlertDialogHelper.this.dialog.dismiss();
                }
            });
        }

        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    AlertDialogHelper.this.dialog.dismiss();
                }
            });
        } else {
            try {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();

                        dialog = builder.create();
                        dialog.show();
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);

                        Looper.loop();
                    }
                };
                thread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The cancelable flag is set just before create(), so it applies to the dialog made on the
        // next line.
        builder.setCancelable(Cancelable);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Passing "" for negative and neutral means neither button is added.
     */
    public void showAlertDialog(String title, String message, String positiveText, final int value, boolean cancel) {
        showAlertDialog(title, message, positiveText, "", "", value, cancel);
    }

    public void showAlertDialog(String title, String message, String positiveText, final int value) {
        showAlertDialog(title, message, positiveText, "", "", value, false);
    }

    public void showAlertDialog(String title, String message, String positiveText, String negativeText,
                                final int value, boolean cancel) {
        showAlertDialog(title, message, positiveText, negativeText, "", value, cancel);
    }

    public void showAlertDialog(String title, String message, String positiveText, String negativeText, final int value) {
        showAlertDialog(title, message, positiveText, negativeText, "", value, false);
    }

    public void showAlertDialog(String title, String message, String positiveText, String negativeText,
                                String neutralText, final int value) {
        showAlertDialog(title, message, positiveText, negativeText, neutralText, value, false);
    }

    /**
     * Only positive clicks are reported; a negative or neutral click produces no callback.
     */
    public interface AlertDialogListener {
        void onPositiveClick(int value);
    }
}
