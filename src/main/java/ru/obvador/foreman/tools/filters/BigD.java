package ru.obvador.foreman.tools.filters;

import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money and quantities through BigDecimal: big makes the exact decimal of a value, d rounds to
 * two decimals (money), v to three (quantities); getD and getV read a field the same way (0 for
 * a field with no number).
 */
public class BigD {

    public static BigDecimal big(double d) {
        return BigDecimal.valueOf(d);
    }

    public static BigDecimal big(float f) {
        return new BigDecimal(String.valueOf(f));
    }

    public static BigDecimal big(String s) {
        return new BigDecimal(s.trim());
    }

    public static Double d(double d) {
        return big(d).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static Double v(double d) {
        return big(d).setScale(3, RoundingMode.HALF_UP).doubleValue();
    }

    public static double getD(EditText e) {
        return d(Ftr.getD(e));
    }

    public static double getV(EditText e) {
        return v(Ftr.getD(e));
    }
}
