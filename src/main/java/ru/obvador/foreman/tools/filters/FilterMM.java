package ru.obvador.foreman.tools.filters;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Lets through up to digits whole digits and, when dec is above 0, a point with up to dec
 * decimals: (7, 0) for millimetres, (7, 1) for centimetres.
 */
public class FilterMM implements InputFilter {
    public Pattern pattern;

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
}
