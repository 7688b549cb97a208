/*
 * Builds the localized text for the mortar screen. Labels are resolved once, when the class is
 * first initialized. TextS summarises Solution.V and the shared volume list. txt1 and txt2 return
 * the three-slot correction pattern and the three-slot result pattern, which Solution.Result fills
 * with String.format.
 */
package ru.obvador.foreman.calc.cement;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.tools.filters.NF;

public class SolutionText {

    static String
            volume = ForemanApp.ctx.getString(R.string.volume),
            and_min_area = ForemanApp.ctx.getString(R.string.and_min_area),
            cement = ForemanApp.ctx.getString(R.string.cement),
            sand = ForemanApp.ctx.getString(R.string.sand),
            water = ForemanApp.ctx.getString(R.string.water),
            old_cem = ForemanApp.ctx.getString(R.string.old_cem),
            size_sand = ForemanApp.ctx.getString(R.string.size_sand),
            humidity_sand = ForemanApp.ctx.getString(R.string.humidity_sand),
            unit_month = ForemanApp.ctx.getString(R.string.unit_month),
            unit_kg = ForemanApp.ctx.getString(R.string.unit_kg),
            unit_litre = ForemanApp.ctx.getString(R.string.unit_litre),
            unit_mm_ = ForemanApp.ctx.getString(R.string.unit_mm_),
            unit_cub_m = ForemanApp.ctx.getString(R.string.unit_cub_m);

    /**
     * Reads the static Solution.V and CementList.arr_cem. Returns an empty list when V is 0 and
     * Converter.minV is also 0. Otherwise it adds the volume lines first and then the minimum
     * lines.
     */
    public static ArrayList<String> TextS() {

        ArrayList<String> arrText = new ArrayList<>();

        if (Solution.V != 0) {
            arrText.add(String.format("%s: %s %s", volume, NF.fin(Solution.V), unit_cub_m));
            arrText.add(Converter.dop_V(CementList.arr_cem));
        }
        if (Converter.minV(CementList.arr_cem) != 0) {
            arrText.add(String.format("(%s: %s %s)", and_min_area, NF.fin(Converter.minV(CementList.arr_cem)), unit_cub_m));
            arrText.add(Converter.min_V(CementList.arr_cem));
        }
        return arrText;
    }

    /**
     * The slots are cement age, sand grain size and sand humidity, in that order. Solution passes
     * the humidity with " %" already appended.
     */
    static String txt1() {
        return old_cem + ": %1$s " + unit_month + "\n" +
                size_sand + ": %2$s " + unit_mm_ + "\n" +
                humidity_sand + ": %3$s";
    }

    /**
     * Cement and sand are in kilograms and water in litres, in the order Solution passes them.
     */
    static String txt2() {
        return cement + ": %1$s " + unit_kg + "\n" +
                sand + ": %2$s " + unit_kg + "\n" +
                water + ": %3$s " + unit_litre;
    }
}
