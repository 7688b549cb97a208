/*
 * TextWatcher that turns a lone code 46 into "0." and drops a fourth character typed after the
 * first code 46, keeping the caret at the end; unlike FilterM it leaves codes 45 and 43 alone.
 */
package ru.obvador.foreman.tools.filters;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class FilterV implements TextWatcher {
    public EditText editText;

    public FilterV(EditText editText){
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
            // Example: six characters with the first code 46 at index 1 lose the last one.
            if(cst.indexOf(46) == cst.length() - 5){
                editText.setText(cst.substring(0, cst.length()-1));
            }
            editText.setSelection(editText.length());
        }
    }
}
