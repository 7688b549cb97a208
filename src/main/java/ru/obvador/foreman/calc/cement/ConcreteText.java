/*
 * Builds the localized text for the concrete calculation. Label strings are resolved once from the
 * application context. TextS turns Concrete.V and the shared CementList.arr_cem volume list into
 * summary lines. txt1 and txt2 return format patterns whose positional slots the caller fills with
 * correction values and material amounts.
 */
package ru.obvador.foreman.calc.cement;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.tools.filters.NF;

public class ConcreteText {

    /**
     * These are resolved once, when the class is first initialized, so ForemanApp.ctx must already
     * be set by then. After that, every call reuses the strings as first read.
     */
    static String
            volume = ForemanApp.ctx.getString(R.string.volume),
            and_min_area = ForemanApp.ctx.getString(R.string.and_min_area),
            cement = ForemanApp.ctx.getString(R.string.cement),
            sand = ForemanApp.ctx.getString(R.string.sand),
            gravel = ForemanApp.ctx.getString(R.string.gravel),
            water = ForemanApp.ctx.getString(R.string.water),
            old_cem = ForemanApp.ctx.getString(R.string.old_cem),
            fluidity_concrete = ForemanApp.ctx.getString(R.string.fluidity_concrete),
            size_gravel = ForemanApp.ctx.getString(R.string.size_gravel),
            humidity_gravel = ForemanApp.ctx.getString(R.string.humidity_gravel),
            size_sand = ForemanApp.ctx.getString(R.string.size_sand),
            humidity_sand = ForemanApp.ctx.getString(R.string.humidity_sand),
            v_armature = ForemanApp.ctx.getString(R.string.v_armature),
            unit_month = ForemanApp.ctx.getString(R.string.unit_month),
            unit_kg = ForemanApp.ctx.getString(R.string.unit_kg),
            unit_litre = ForemanApp.ctx.getString(R.string.unit_litre),
            unit_mm_ = ForemanApp.ctx.getString(R.string.unit_mm_),
            unit_cub_m = ForemanApp.ctx.getString(R.string.unit_cub_m),
            unit_html_m3 = ForemanApp.ctx.getString(R.string.unit_html_m3);

    /**
     * Returns an empty list when Concrete.V is 0 and Converter.minV of the list is 0. Otherwise it
     * adds a volume line followed by Converter's breakdown. When the minimum is nonzero it also
     * adds a parenthesised minimum line and its breakdown, in that order.
     */
    public static ArrayList<String> TextS() {

        ArrayList<String> arrText = new ArrayList<>();

        if (Concrete.V != 0) {
            arrText.add(String.format("%s: %s %s", volume, NF.fin(Concrete.V), unit_cub_m));
            arrText.add(Converter.dop_V(CementList.arr_cem));
        }
        if (Converter.minV(CementList.arr_cem) != 0) {
            arrText.add(String.format("(%s: %s %s)", and_min_area, NF.fin(Converter.minV(CementList.arr_cem)), unit_cub_m));
            arrText.add(Converter.min_V(CementList.arr_cem));
        }
        return arrText;
    }

    /**
     * The pattern has seven positional slots, and its lines are separated by <br/> tags rather
     * than newlines, so the caller must render it as HTML.
     */
    static String txt1() {
        return old_cem + ": %1$s "+unit_month+"<br/>" +
                fluidity_concrete + ": %2$s <br/>" +
                size_gravel + ": %3$s "+unit_mm_+"<br/>" +
                humidity_gravel + ": %4$s <br/>" +
                size_sand + ": %5$s "+unit_mm_+"<br/>" +
                humidity_sand + ": %6$s <br/>" +
                v_armature + ": %7$s "+unit_html_m3
                ;
    }

    /**
     * The pattern has four newline-separated slots: cement, sand and gravel in kilograms, then
     * water in litres.
     */
    static String txt2() {
        return cement + ": %1$s "+unit_kg+"\n" +
                sand + ": %2$s "+unit_kg+"\n" +
                gravel + ": %3$s "+unit_kg+"\n" +
                water + ": %4$s "+unit_litre
                ;
    }
}
