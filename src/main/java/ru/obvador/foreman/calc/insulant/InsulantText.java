package ru.obvador.foreman.insulant;

import android.content.Context;

import java.text.NumberFormat;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.other.Span;

/**
 * Builds report lines from the shared row list and the stored totals.
 */
public class InsulantText {
    static NumberFormat numberFormat;

    public static ArrayList TextS(Context context) {
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        ArrayList list = new ArrayList();
        // A zero total skips both the total line and the list of added areas.
        if (SoftInsulant.O != 0) {
            list.add(context.getString(R.string.square) + ": " + numberFormat.format(SoftInsulant.O) + " кв.м.\n");
            list.add(Converter.dop_s(InsulantListWall.arr_insulant));
        }
        if (Converter.min_sum(InsulantListWall.arr_insulant) != 0) {
            // Converts the HTML string to plain text and writes "м2" as "кв.м.".
            list.add(Span.fromHtml(context.getString(R.string.room_txt5, numberFormat.format(Converter.min_sum(InsulantListWall.arr_insulant)))).toString().replace("м2", "кв.м."));
            list.add(Converter.min_s(InsulantListWall.arr_insulant));
        }
        return list;
    }
    /**
     * Same as TextS, but the total is PpsInsulant.C. In the list screen it is set only in
     * onActivityResult, not on deletion.
     */
    public static ArrayList TextSII(Context context) {
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        ArrayList list = new ArrayList();
        if (PpsInsulant.C != 0) {
            list.add(context.getString(R.string.square) + ": " + numberFormat.format(PpsInsulant.C) + " кв.м.\n");
            list.add(Converter.dop_s(InsulantListWall.arr_insulant));
        }
        if (Converter.min_sum(InsulantListWall.arr_insulant) != 0) {
            list.add(Span.fromHtml(context.getString(R.string.room_txt5, numberFormat.format(Converter.min_sum(InsulantListWall.arr_insulant)))).toString().replace("м2", "кв.м."));
            list.add(Converter.min_s(InsulantListWall.arr_insulant));
        }
        return list;
    }
}
