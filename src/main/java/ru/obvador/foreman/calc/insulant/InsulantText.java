/*
 * Builds report lines from the shared row list and the stored totals: a total-area line followed
 * by Converter.dop_s_ output, and a subtracted-area line followed by Converter.min_s_ output.
 * TextS and TextSII differ only in whether they test and print SoftInsulant.S or
 * PpsInsulant.square. Both read strings through ForemanApp.ctx.
 */
package ru.obvador.foreman.calc.insulant;

import android.content.Context;

import java.text.NumberFormat;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * Builds report lines from the shared row list and the stored totals, with the application's
 * strings.
 */
public class InsulantText {
    /**
     * Shared static formatter, created again on each call with the default locale and at most two
     * fraction digits.
     */
    static NumberFormat numberFormat;

    /**
     * Returns a raw list whose elements are the two built strings and whatever the Converter calls
     * return.
     */
    public static ArrayList TextS() {
        Context context = ForemanApp.ctx;
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        ArrayList list = new ArrayList();
        // The total section is left out when the total is exactly 0, as it is for an empty list or
        // a net of zero.
        if (SoftInsulant.S != 0) {
            list.add(context.getString(R.string.square) + ": " + numberFormat.format(SoftInsulant.S) + " кв.м.\n");
            list.add(Converter.dop_s_(InsulantListWall.arr_insulant));
        }
        if (Converter.min_S(InsulantListWall.arr_insulant) != 0) {
            // The HTML string resource is turned into plain text, and "м2" is replaced by "кв.м."
            // so it uses the same unit as the total line.
            list.add(ViewUtils.fromHtml(context.getString(R.string.room_txt5, numberFormat.format(Converter.min_S(InsulantListWall.arr_insulant)))).toString().replace("м2", "кв.м."));
            list.add(Converter.min_s_(InsulantListWall.arr_insulant));
        }
        return list;
    }
    /**
     * Same as TextS, but the total is PpsInsulant.square. In the list screen it is set only in
     * onActivityResult, not on deletion.
     */
    public static ArrayList TextSII() {
        Context context = ForemanApp.ctx;
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        ArrayList list = new ArrayList();
        // This section is left out when PpsInsulant.square is exactly 0.
        if (PpsInsulant.square != 0) {
            list.add(context.getString(R.string.square) + ": " + numberFormat.format(PpsInsulant.square) + " кв.м.\n");
            list.add(Converter.dop_s_(InsulantListWall.arr_insulant));
        }
        if (Converter.min_S(InsulantListWall.arr_insulant) != 0) {
            list.add(ViewUtils.fromHtml(context.getString(R.string.room_txt5, numberFormat.format(Converter.min_S(InsulantListWall.arr_insulant)))).toString().replace("м2", "кв.м."));
            list.add(Converter.min_s_(InsulantListWall.arr_insulant));
        }
        return list;
    }
}
