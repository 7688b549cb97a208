/*
 * Shows a modal confirmation dialog built from the custom_dialog layout, with a bold, underlined
 * title and Ok/Close buttons, and runs the caller's task only when Ok is pressed.
 */
package ru.obvador.foreman.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ru.obvador.foreman.R;

public class CustomDialogUI {

    /**
     * Holds the dialog most recently built by dialog(); both button listeners read this field at
     * click time.
     */
    Dialog dialog;
    /**
     * The dialog ignores back presses and outside taps, so only the two buttons close it. The task
     * must be non-null, because Ok dismisses the dialog and then calls run() unconditionally.
     */
    public void dialog(Context mCtx, String title, String txt, final Runnable task) {
        dialog = new Dialog(mCtx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCancelable(false);
        TextView viewMsg = dialog.findViewById(R.id.message);
        TextView viewTitle = dialog.findViewById(R.id.title);
        Button mButNo = dialog.findViewById(R.id.cancel);
        Button mButOk = dialog.findViewById(R.id.ok);
        viewTitle.setText(bold(title));
        viewMsg.setText(txt);
        dialog.show();
        mButNo.setText(bold("Close"));
        mButOk.setText(bold("Ok"));
        mButNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mButOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                task.run();
            }
        });
    }

    /**
     * Bold and underline spans cover the whole text; for "Ok" each span runs from index 0 to 2.
     */
    public SpannableString bold(String text) {
        SpannableString mSpannable = new SpannableString(text);
        mSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannable.length(), 0);
        mSpannable.setSpan(new UnderlineSpan(), 0, mSpannable.length(), 0);
        return mSpannable;
    }

}
