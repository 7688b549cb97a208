/*
 * Evaluates arithmetic entered with calculator buttons. onButtonClick builds the formula text one
 * button label at a time and on "=" hands it to eval. eval parses by recursive descent, sum over
 * product over number, and the three levels share a one-element position array that each advances
 * as it reads. The formula and result survive recreation through the saved instance state.
 */
package ru.obvador.foreman.calculator2.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.filters.NF;

/**
 * The built-in calculator that CalcVar opens: digits, point, + - * / with the usual precedence,
 * "=", clear and delete. "=" shows the result and copies it to the clipboard under the label
 * "calc", which CalcPaste pastes into the field tapped next.
 */
public class CalcActivity extends BaseActivity {
    TextView formula, result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculator);
        formula = findViewById(R.id.formula);
        result = findViewById(R.id.result);
        // Restores the texts that onSaveInstanceState stored when the activity is recreated, for
        // example after a rotation.
        if (savedInstanceState != null) {
            formula.setText(savedInstanceState.getString("formula"));
            result.setText(savedInstanceState.getString("result"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("formula", formula.getText().toString());
        outState.putString("result", result.getText().toString());
    }

    public void onButtonClick(View v) {
        String f = formula.getText().toString();
        int id = v.getId();
        if (id == R.id.clear) {
            formula.setText("");
            result.setText("");
        } else if (id == R.id.del) {
            if (!f.isEmpty()) formula.setText(f.substring(0, f.length() - 1));
        } else if (id == R.id.eq) {
            try {
                // Any RuntimeException from eval, such as NumberFormatException for an empty
                // operand or ArithmeticException for division by zero, leaves the clipboard
                // unchanged and shows the error text.
                String res = NF.pattern("0.######", eval(f));
                result.setText(res);
                ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("calc", res));
            } catch (RuntimeException e) {
                result.setText(R.string.calc_error);
            }
        } else {
            // Every other button appends its own label, so the formula holds whatever the buttons
            // show and eval maps the ×, ÷, − and comma forms.
            formula.append(((Button) v).getText());
        }
    }

    /**
     * Value of an expression of numbers and + - * /; a leading minus is allowed. Division by zero
     * and a malformed expression throw.
     */
    public static double eval(String s) {
        int[] pos = {0};
        // Each replacement swaps one character for one, so the rewritten string keeps the length
        // of s and the end check below still compares positions in the same text.
        double v = sum(s.replace(',', '.').replace('×', '*').replace('÷', '/').replace('−', '-'), pos);
        if (pos[0] != s.length()) throw new IllegalArgumentException(s);
        return v;
    }

    static double sum(String s, int[] pos) {
        double v = product(s, pos);
        // Works left to right, with product binding tighter: "8-3-2" gives 3 and "2+3*4" gives 14.
        while (pos[0] < s.length() && (s.charAt(pos[0]) == '+' || s.charAt(pos[0]) == '-')) {
            char op = s.charAt(pos[0]++);
            double r = product(s, pos);
            v = op == '+' ? v + r : v - r;
        }
        return v;
    }

    static double product(String s, int[] pos) {
        double v = number(s, pos);
        while (pos[0] < s.length() && (s.charAt(pos[0]) == '*' || s.charAt(pos[0]) == '/')) {
            char op = s.charAt(pos[0]++);
            double r = number(s, pos);
            if (op == '/' && r == 0) throw new ArithmeticException("/ 0");
            v = op == '*' ? v * r : v / r;
        }
        return v;
    }

    static double number(String s, int[] pos) {
        int start = pos[0];
        // The optional minus belongs to the number, so "2--3" reads as 2 minus -3 and gives 5, and
        // "2*-3" gives -6.
        if (pos[0] < s.length() && s.charAt(pos[0]) == '-') pos[0]++;
        while (pos[0] < s.length() && (Character.isDigit(s.charAt(pos[0])) || s.charAt(pos[0]) == '.'))
            pos[0]++;
        // An empty slice, as for "2+" or "*3", makes parseDouble throw; so does a slice with two
        // points, such as "1.2.3".
        return Double.parseDouble(s.substring(start, pos[0]));
    }
}
