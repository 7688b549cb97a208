package ru.obvador.foreman.filters;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Same rules as FilterCM: at most one decimal digit, a lone "0" cleared, short signed text
 * cleared.
 */
public class FilterMM implements TextWatcher{
    public EditText editText;

    public FilterMM(EditText editText){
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
        if(cst.indexOf(48) != -1 && cst.length() == 1)
            editText.setText("");
        if(cst.indexOf(46) != -1){
            if(cst.length() == 1)
                editText.setText("0.");
            // A dot third from the end: "12.34" is cut to "12.3".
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
