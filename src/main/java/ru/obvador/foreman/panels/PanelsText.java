/*
 * Builds the text lines that summarise the panels calculation from the shared static
 * Panels.totalSquare and PanelsListWall.arr_panels. A square line and a Converter.dop_s entry are
 * added only when the total square is nonzero. A room_txt5 line and a Converter.min_s entry are
 * added only when Converter.min_sum is nonzero. Numbers use the default locale with at most two
 * fraction digits.
 */
package ru.obvador.foreman.panels;

import android.content.Context;

import java.text.NumberFormat;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.other.Span;

@SuppressWarnings("unchecked")
public class PanelsText {
    static NumberFormat dF;

    public static ArrayList TextS(Context context) {
        // dF is static and rebuilt on every call, so it always has the current default locale.
        dF = NumberFormat.getInstance();
        dF.setMaximumFractionDigits(2);
        ArrayList showArray = new ArrayList<>();
        if (Panels.totalSquare != 0) {
            showArray.add(context.getString(R.string.square) + ": " +
                    dF.format(Panels.totalSquare)
                    + " кв.м.\n");
            showArray.add(Converter.dop_s(PanelsListWall.arr_panels));
        }
        if (Converter.min_sum(PanelsListWall.arr_panels) != 0) {
            showArray.add(Span.fromHtml(context.getString(R.string.room_txt5,
                    dF.format(Converter.min_sum(PanelsListWall.arr_panels)))).toString()
                    .replace("м2", "кв.м."));
            showArray.add(Converter.min_s(PanelsListWall.arr_panels));
        }
        return showArray;
    }
}
