/*
 * TextWatcher that rewrites its EditText after each edit: it clears a lone code 48, turns a lone
 * code 46 into "0.", keeps one character after the first code 46, and clears one- or two-character
 * text containing code 45 or 43.
 */
package ru.obvador.foreman.tools.filters;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class FilterCM implements TextWatcher {
    public EditText editText;

    public FilterCM(EditText editText){
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String cst = editText.getText().toString();
        // All checks use cst as read on entry; each setText reruns this watcher on the new text.
        if(cst.indexOf(48) != -1 && cst.length() == 1)
            editText.setText("");
        if(cst.indexOf(46) != -1){
            if(cst.length() == 1)
                editText.setText("0.");
            // Example: five characters with the first code 46 at index 2 are cut to four.
            if(cst.indexOf(46) == cst.length() - 3){
                editText.setText(cst.substring(0, cst.length()-1));
            }
            editText.setSelection(editText.length());
        }
        if(cst.indexOf(45) != -1 || cst.indexOf(43) != -1){
            if(cst.length() == 1 | cst.length() == 2){
                editText.setText("");
            }
            editText.setSelection(editText.length());
        }
    }
}
