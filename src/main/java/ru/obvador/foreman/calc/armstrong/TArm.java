/*
 * Gson model stored in the json column of a saved calculation, holding the two dimensions and the
 * cell variant under keys a, b and var_cell.
 */
package ru.obvador.foreman.calc.armstrong;

import android.widget.EditText;

import com.google.gson.annotations.SerializedName;

public class TArm {
    @SerializedName("a")
    double a;
    @SerializedName("b")
    double b;
    @SerializedName("var_cell")
    int var_cell;

    public double getA() {
        return a;
    }

    public double getB() {
        return b;
    }

    public int getVar_cell() {
        return var_cell;
    }

    /**
     * Uses Double.parseDouble on the field text, which throws NumberFormatException for text that
     * is not a number.
     */
    public void setA(EditText a) {
        this.a = Double.parseDouble(a.getText().toString());
    }

    public void setB(EditText b) {
        this.b = Double.parseDouble(b.getText().toString());
    }

    public void setVar_cell(int cell) {
        this.var_cell = cell;
    }
}
