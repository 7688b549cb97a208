package ru.obvador.foreman.tools.filters;

/**
 * Numbers put back into input fields: a point before the decimals, no grouping and no trailing
 * zeros, so Ftr and BigD read them again. fin, num, format and format_num keep up to two
 * decimals, v up to three.
 */
public class DF {

    public static String fin(double d) {
        return NF.pattern("0.##", d);
    }

    public static String num(double d) {
        return NF.pattern("0.##", d);
    }

    public static String format(double d) {
        return NF.pattern("0.##", d);
    }

    public static String format_num(double d) {
        return NF.pattern("0.##", d);
    }

    public static String v(double d) {
        return NF.pattern("0.###", d);
    }
}
