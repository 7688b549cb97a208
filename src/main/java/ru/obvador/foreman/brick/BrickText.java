package ru.obvador.foreman.brick;

import android.content.Context;

import java.text.NumberFormat;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.other.Span;

@SuppressWarnings("ALL")
public class BrickText {

    static NumberFormat numberFormat;

    /**
     * Builds the summary lines. The wall section is added only when Brick.wallSquare is nonzero,
     * and the subtraction section only when min_sum is nonzero.
     */
    public static ArrayList TextS(Context c){
        // Uses locale formatting with up to two decimals, unlike the dot-separated format in
        // BrickList.
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        ArrayList arr = new ArrayList();
        if (Brick.wallSquare != 0) {
            arr.add(Span.fromHtml(c.getString(R.string.room_txt1, numberFormat.format(Brick.wallSquare))).toString().replace("м2", "кв.м."));
            arr.add(Converter.dop_s(BrickList.arr_brick));
        }
        if (Converter.min_sum(BrickList.arr_brick) != 0) {
            arr.add(Span.fromHtml(c.getString(R.string.room_txt5, numberFormat.format(Converter.min_sum(BrickList.arr_brick)))).toString().replace("м2", "кв.м."));
            arr.add(Converter.min_s(BrickList.arr_brick));
        }
        return arr;
    }
}
