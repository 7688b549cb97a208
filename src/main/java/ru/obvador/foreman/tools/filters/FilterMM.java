package ru.obvador.foreman.tools.filters;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Same rules as FilterCM: at most one decimal digit, a lone "0" cleared, short signed text
 * cleared.
 * Made with (digits, dec) instead, it is an input filter that lets through up to digits whole
 * digits and, when dec is above 0, a point with up to dec decimals: (7, 0) for millimetres,
 * (7, 1) for centimetres.
 */
public class FilterMM implements TextWatcher, InputFilter {
    public EditText editText;
    public Pattern pattern;

    public FilterMM(EditText editText){
        this.editText = editText;
    }

    public FilterMM(int digits, int dec) {
        pattern = Pattern.compile(dec > 0 ? "^\\d{0," + digits + "}(\\.\\d{0," + dec + "})?$"
                : "^\\d{0," + digits + "}$");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String input = TextUtils.concat(dest.subSequence(0, dstart), source.subSequence(start, end),
                dest.subSequence(dend, dest.length())).toString();
        return pattern.matcher(input).matches() ? null : "";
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
