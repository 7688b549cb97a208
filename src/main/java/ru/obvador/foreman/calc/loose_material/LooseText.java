package ru.obvador.foreman.calc.loose_material;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.tools.filters.NF;

public class LooseText {

    /**
     * Resolved once, when the class first loads, so ForemanApp.ctx must already be set.
     */
    static String
            volume = ForemanApp.ctx.getString(R.string.volume),
            and_min_area = ForemanApp.ctx.getString(R.string.and_min_area),
            unit_cub_m = ForemanApp.ctx.getString(R.string.unit_cub_m);

    /**
     * Volume lines of the report from Loose.totalVolume and the shared LooseList.arr_loose. The
     * list is empty when the total and the subtracted volume are both 0.
     */
    public static ArrayList<String> TextS() {
        ArrayList<String> arrText = new ArrayList<>();
        if (Loose.totalVolume != 0) {
            arrText.add(String.format("%s: %s %s", volume, NF.fin(Loose.totalVolume), unit_cub_m));
            arrText.add(Converter.dop_V(LooseList.arr_loose));
        }
        if (Converter.minV(LooseList.arr_loose) != 0) {
            arrText.add(String.format("(%s: %s %s)", and_min_area, NF.fin(Converter.minV(LooseList.arr_loose)), unit_cub_m));
            arrText.add(Converter.min_V(LooseList.arr_loose));
        }
        return arrText;
    }
}
