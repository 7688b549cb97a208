package ru.obvador.foreman.tools.filters;

/**
 * Volumes and weights: like NF, with three decimals.
 */
public class NFV {

    public static String num(double d) {
        return NF.pattern("0.###", d);
    }

    public static String fin(double d) {
        return NF.pattern("0.000", d);
    }
}
