package ru.obvador.foreman.tools.filters;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a coefficient readable: a leading "." becomes "0." and a leading zero before a digit is
 * dropped ("05" becomes "5").
 */
public class FilterKoef implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0 && s.charAt(0) == '.') s.insert(0, "0");
        else if (s.length() > 1 && s.charAt(0) == '0' && Character.isDigit(s.charAt(1))) s.delete(0, 1);
    }
}
