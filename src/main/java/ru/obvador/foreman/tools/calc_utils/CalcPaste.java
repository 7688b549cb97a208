/*
 * Acts as a click listener tied to one EditText. The constructor fits the field with input filters
 * chosen by a unit code, and a click pastes the clipboard's first item into the field. The paste
 * happens only when the clip's label is "calc", and afterwards the clipboard is cleared.
 */
package ru.obvador.foreman.tools.calc_utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.tools.filters.FilterM;
import ru.obvador.foreman.tools.filters.FilterMM;
import ru.obvador.foreman.tools.filters.InputFilterM;

public class CalcPaste implements View.OnClickListener {
    private ClipboardManager myClipboard;
    private EditText editText;

    /**
     * setFilters replaces any filters already on the field. "m", "v" and "fin" also add a FilterM
     * text watcher, while "mm", "cm" and any unknown code add none. For example, "v" adds the
     * watcher plus InputFilterM(7, 3), and "xyz" gets only InputFilterM(7, 2). Watchers are added
     * rather than replaced, so building several instances for one field stacks them.
     */
    public CalcPaste(EditText editText, String param) {
        myClipboard = (ClipboardManager) ForemanApp.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        this.editText = editText;
        switch (param) {
            case "mm":
                this.editText.setFilters(new InputFilter[]{new FilterMM(7, 0)});
                break;
            case "cm":
                this.editText.setFilters(new InputFilter[]{new FilterMM(7, 1)});
                break;
            case "m":
                editText.addTextChangedListener(new FilterM(editText));
                this.editText.setFilters(new InputFilter[]{new InputFilterM(7, 2)});
                break;
            case "v":
                editText.addTextChangedListener(new FilterM(editText));
                this.editText.setFilters(new InputFilter[]{new InputFilterM(7, 3)});
                break;
            case "fin":
                editText.addTextChangedListener(new FilterM(editText));
                this.editText.setFilters(new InputFilter[]{new InputFilterM(10, 2)});
                break;
            default:
                this.editText.setFilters(new InputFilter[]{new InputFilterM(7, 2)});
                break;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // A missing clip, description or label throws here or on the next line. The catch
            // block records it and the field is left untouched.
            ClipData.Item item = myClipboard.getPrimaryClip().getItemAt(0);
            if (myClipboard.getPrimaryClipDescription().getLabel().equals("calc") &&
                    !item.getText().equals("")) {
                // The field is cleared first and the text is then appended one character at a
                // time. Each character therefore passes through the input filters as a separate
                // insertion, not as one block.
                char[] ar = item.getText().toString().toCharArray();
                editText.setText("");
                for (char i : ar) {
                    editText.append(i + "");
                }
                // Puts the cursor after the pasted text.
                editText.setSelection(editText.length());
                // The replacement clip has no "calc" label, so later clicks will not paste the
                // same result again.
                myClipboard.setPrimaryClip(ClipData.newPlainText(null, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
