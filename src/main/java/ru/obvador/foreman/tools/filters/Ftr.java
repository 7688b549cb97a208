package ru.obvador.foreman.tools.filters;

import android.widget.EditText;

/**
 * Reads input fields. et tells a field that can't be used: empty, or a number equal to zero (a
 * lone "." counts as zero). Other text, such as a unit name, passes.
 */
public class Ftr {

    public static boolean et(EditText e) {
        String s = e.getText().toString().trim();
        if (s.isEmpty()) return true;
        if (s.equals(".") || s.equals("-")) return true;
        try {
            return Double.parseDouble(s) == 0;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * The field's number; 0 when the text is no number.
     */
    public static double getD(EditText e) {
        try {
            return Double.parseDouble(e.getText().toString().trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public static float getF(EditText e) {
        return (float) getD(e);
    }

    public static double EtD(EditText e) {
        return getD(e);
    }
}
