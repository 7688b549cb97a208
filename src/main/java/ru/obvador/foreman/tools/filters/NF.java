package ru.obvador.foreman.tools.filters;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Numbers for display: a point before the decimals and no grouping, so a shown value can be typed
 * back. fin keeps two decimals (money), num and format up to two, v up to three (quantities).
 */
public class NF {

    public static String pattern(String pattern, double d) {
        DecimalFormat f = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        f.setRoundingMode(RoundingMode.HALF_UP);
        return f.format(d);
    }

    public static String fin(double d) {
        return pattern("0.00", d);
    }

    public static String num(double d) {
        return pattern("0.##", d);
    }

    public static String format(double d) {
        return pattern("0.##", d);
    }

    public static String format_num(double d) {
        return pattern("0.##", d);
    }

    public static String v(double d) {
        return pattern("0.###", d);
    }
}
