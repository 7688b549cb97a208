/*
 * Builds the area lines of the panel report from Panels.S and PanelsListWall.arr_panels: the total
 * with its row breakdown when S is nonzero, then the deducted area with its breakdown when
 * Converter.min_S is nonzero.
 */
package ru.obvador.foreman.calc.panels;

import android.content.Context;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.tools.filters.NF;

public class PanelsText {
	public static ArrayList <String> TextS(Context ctx) {
		String sq=ctx.getString(R.string.square);
		String mn_sq=ctx.getString(R.string.and_min_area);
		String u_m2=ctx.getString(R.string.unit_2_m);
		ArrayList<String>str2=new ArrayList<>();
		if (Panels.S != 0) {
			str2.add(String.format("%s: %s %s",sq,
					NF.num(Panels.S),u_m2));
			str2.add(Converter.dop_s_(PanelsListWall.arr_panels));}
		if (Converter.min_S(PanelsListWall.arr_panels) != 0) {
			str2.add(String.format("(%s: %s %s)",mn_sq,
					NF.fin(Converter.min_S(PanelsListWall.arr_panels)),u_m2));
			str2.add(Converter.min_s_(PanelsListWall.arr_panels));}
		return str2;	
	}
	
}
