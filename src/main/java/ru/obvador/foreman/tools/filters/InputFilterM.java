/*
 * Input filter that accepts an edit only when the whole resulting text is a decimal with a limited
 * number of integer and fractional digits.
 */
package ru.obvador.foreman.tools.filters;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputFilterM implements InputFilter {
    public Pattern pattern;
    public InputFilterM(int digits, int dec){
        String STR;

        if(digits > 1){
            // For digits 3 and dec 2 this accepts "123.45", "12." and ".5" but not "1234".
            STR = "^(\\d{1,"+digits+"}(\\.\\d{0,"+dec+"})?|\\.\\d{0,"+dec+"})$";
        }else if (digits == 1){
            STR = "^(\\d(\\.\\d{0,"+dec+"})?|\\.\\d{0,"+dec+"})$";
        }else {
            // With digits 0 or below, the integer part may only be a single "0".
            STR = "^(0(\\.\\d{0,"+dec+"})?|\\.\\d{0,"+dec+"})$";
        }
        pattern = Pattern.compile(STR);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String input = TextUtils.concat(dest.subSequence
                        (0, dstart), source.subSequence(start, end),
                dest.subSequence(dend, dest.length()))
                .toString();
        Matcher matcher = pattern.matcher(input);

        // For a deletion the source is already empty, so returning "" still lets the deletion
        // through.
        if (!matcher.matches())
            return "";
        return null;
    }

}
