package ru.obvador.foreman.calc.room;

import java.util.ArrayList;

import ru.obvador.foreman.converter.TypP;
import ru.obvador.foreman.converter.TypS;

/**
 * Totals over the entries built by the room list screens. An empty list gives 0.
 */
public class Partitions {

	/**
	 * Area of the "+" entries is kol times a × b: kol 3, a 2.5 and b 1 give 7.5.
	 */
	public static float Dop(ArrayList<TypS> list) {
		float res = 0;
		for (TypS t : list)
			if (t.getPos().equals("+"))
				res += t.getQuantity() * t.getA() * t.getB();
		return res;
	}
	
	public static float Min(ArrayList<TypS> list) {
		float res = 0;
		for (TypS t : list)
			if (t.getPos().equals("-"))
				res += t.getQuantity() * t.getA() * t.getB();
		return res;
	}
	
	/**
	 * Same sums as Dop and Min, but over the length instead of the area.
	 */
	public static float DopPer(ArrayList<TypP> list) {
		float res = 0;
		for (TypP t : list)
			if (t.getPos().equals("+"))
				res += t.getQuantity() * t.getA();
		return res;
	}
	
	public static float MinPer(ArrayList<TypP> list) {
		float res = 0;
		for (TypP t : list)
			if (t.getPos().equals("-"))
				res += t.getQuantity() * t.getA();
		return res;
	}
}
