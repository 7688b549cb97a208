package ru.obvador.foreman.tools.filters;

import android.text.InputFilter;

import java.util.regex.Pattern;

/**
 * Input filter sets: mm for whole numbers of up to n digits, ratio for a coefficient, percent for
 * a markup or discount, string for a text of up to n characters.
 */
public class Ft {

    public static InputFilter[] mm(int n) {
        return new InputFilter[]{new FilterMM(n, 0)};
    }

    public static InputFilter[] ratio() {
        return new InputFilter[]{new InputFilterM(2, 2)};
    }

    public static InputFilter[] percent() {
        // InputFilterM(3, 2) with a leading minus for a discount
        InputFilterM filter = new InputFilterM(3, 2);
        filter.pattern = Pattern.compile("^-?([.0-9]\\d{0,2}(\\.\\d{0,2})?)?$");
        return new InputFilter[]{filter};
    }

    public static InputFilter[] string(int n) {
        return new InputFilter[]{new InputFilter.LengthFilter(n)};
    }
}
