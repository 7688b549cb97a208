/*
 * Builds HTML format patterns for the volume result text by joining localized labels and unit
 * strings, which are loaded once when the class is first used. Each method returns a pattern with
 * numbered placeholders for String.format. Callers pass a cubic-metre value and then a litre value
 * for each quantity, with the area last where the pattern has one.
 */
package ru.obvador.foreman.calc.volume;

import android.content.Context;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;

public class Text {
	/**
	 * All fields are static and are read from ForemanApp.ctx during class initialization, so that
	 * context must already be set when Text is first touched, and the labels are not read again
	 * afterwards.
	 */
	private static Context c = ForemanApp.ctx;
	private static String v_barrel = c.getString(R.string.v_barrel);
	private static String v_tank = c.getString(R.string.v_tank);
	private static String unit_litre = c.getString(R.string.unit_litre);
	private static String s_barrel = c.getString(R.string.s_barrel);
	private static String v_fluid = c.getString(R.string.v_fluid);
	private static String free_volume = c.getString(R.string.free_volume);
	private static String unit_html_m2 = c.getString(R.string.unit_html_m2);
	private static String unit_html_m3 = c.getString(R.string.unit_html_m3);

	static String b_txt1 () {
		return v_barrel + ": %1$s " + unit_html_m3 + " (%2$s " + unit_litre + ")<br/>" +
			s_barrel + ": %3$s " + unit_html_m2;
	}
	/**
	 * Placeholders come in m³/litre pairs for total, fluid and free volume, with the area as %7$s,
	 * so callers must pass all seven arguments in this order.
	 */
	static String b_txt2 () {
		return v_barrel + ": %1$s " + unit_html_m3 + " (%2$s " + unit_litre + ")<br/>" +
			v_fluid + ": %3$s " + unit_html_m3 + " (%4$s " + unit_litre + ")<br/>" +
			free_volume + ": %5$s " + unit_html_m3 + " (%6$s " + unit_litre + ")<br/>" +
			s_barrel + ": %7$s " + unit_html_m2;
	}
	static String c_txt1 () {
			return v_tank + ": %1$s " + unit_html_m3 + " (%2$s " + unit_litre + ")";
		}
	static String c_txt2() {
		return v_tank + ": %1$s " + unit_html_m3 + " (%2$s " + unit_litre + ")<br/>" +
			v_fluid + ": %3$s " + unit_html_m3 + " (%4$s " + unit_litre + ")<br/>" +
			free_volume + ": %5$s " + unit_html_m3 + " (%6$s " + unit_litre + ")";
	}
}
