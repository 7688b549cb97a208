/*
 * Builds the area lines of the shared text: the total from Plasters.S with the Converter.dop_s_
 * breakdown when S is nonzero, and the subtracted area with the Converter.min_s_ breakdown when
 * Converter.min_S returns nonzero.
 */
package ru.obvador.foreman.calc.plasters;

import android.content.Context;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.tools.filters.NF;

public class PlastersText {
    public static ArrayList<String> TextS(Context ctx){
        String square = ctx.getString(R.string.square);
        String min_s = ctx.getString(R.string.and_min_area);
        String unit_2_m = ctx.getString(R.string.unit_2_m);
        ArrayList<String> dop = new ArrayList<>();
        if(Plasters.S !=0){
      dop.add(String.format("%s: %s %s",
              square,
              NF.num(Plasters.S),
              unit_2_m));
      dop.add(Converter.dop_s_(PlastersListWall.arr_plasters));
        }
        // This check is independent of S, so the subtraction lines depend only on the list itself.
        if(Converter.min_S(PlastersListWall.arr_plasters)!=0){
            dop.add(String.format("(%s: %s %s)",
              min_s,
              NF.fin(Converter.min_S(PlastersListWall.arr_plasters)),
              unit_2_m));
      dop.add(Converter.min_s_(PlastersListWall.arr_plasters));
        }
        return dop;
    }
}
