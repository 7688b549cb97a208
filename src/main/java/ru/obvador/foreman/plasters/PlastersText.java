/*
 * Builds the summary lines of a plaster calculation from Plasters.s_wall and
 * PlastersListWall.arr_plasters. If the area is nonzero, it adds an area line and then
 * Converter.dop_s's text. If Converter.min_sum is nonzero, it adds the formatted min-sum resource
 * and then Converter.min_s's text. The static nf is reset to two decimal places on every call.
 */
package ru.obvador.foreman.plasters;

import android.content.Context;

import java.text.NumberFormat;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.other.Span;

public class PlastersText {
    static NumberFormat nf;

    public static ArrayList TextS(Context c) {
        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        ArrayList<String> stringList = new ArrayList<>();
        if (Plasters.s_wall != 0) {
            stringList.add(c.getString(R.string.square) + ": " + nf.format(Plasters.s_wall) + " кв.м.\n");
            stringList.add(Converter.dop_s(PlastersListWall.arr_plasters));
        }
        if (Converter.min_sum(PlastersListWall.arr_plasters) != 0) {
            // The unit inside the formatted resource text is replaced so that it matches the unit
            // suffix used in the area line above.
            stringList.add(Span.fromHtml(c.getString(R.string.room_txt5, nf.format(Converter.min_sum(PlastersListWall.arr_plasters))
            )).toString().replace("м2", "кв.м."));
            stringList.add(Converter.min_s(PlastersListWall.arr_plasters));
        }
        return stringList;
    }
}
