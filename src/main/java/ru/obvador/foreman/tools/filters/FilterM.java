/*
 * TextWatcher like FilterCM without clearing a lone code 48: it turns a lone code 46 into "0.",
 * cuts a third character typed after the first code 46, and clears one- or two-character text
 * containing code 45 or 43.
 */
package ru.obvador.foreman.tools.filters;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class FilterM implements TextWatcher {
    public EditText editText;

    public FilterM(EditText editText){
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
        if(cst.indexOf(46) != -1){
            if(cst.length() == 1) editText.setText("0.");
            // With five characters and the first code 46 at index 1, the last one is dropped,
            // leaving two after it.
            if(cst.indexOf(46) == cst.length() - 4){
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
