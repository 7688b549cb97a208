package ru.obvador.foreman.room;

import java.util.ArrayList;
import java.util.Map;

/**
 * Totals over rows built by the room list screens. Each row must hold "position", "kol" and "s" or
 * "l" as text Float.parseFloat accepts, or an exception escapes. An empty list gives 0.
 */
public class Partitions {

	/**
	 * Area of the "+" rows is kol times s: kol "3" and s "2.5" give 7.5.
	 */
	public static float Dop(ArrayList list) {
		float res = 0;
		float kol;
		for (int i=0;i<list.size();i++) 
			if (((Map) list.get(i)).get("position").equals("+")) {
				kol = Float.parseFloat((((Map) list.get(i)).get("s")).toString());
				res += (Float.parseFloat(((Map) list.get(i)).get("kol").toString()) * kol);
			}
		return res;
	}
	
	public static float Min(ArrayList list) {
		float res = 0;
		float kol;
		for (int i=0;i<list.size();i++) 
			if (((Map) list.get(i)).get("position").equals("-")) {
				kol = Float.parseFloat((((Map) list.get(i)).get("s")).toString());
				res += (Float.parseFloat(((Map) list.get(i)).get("kol").toString()) * kol);
			}
		return res;
	}
	
	/**
	 * Same sums as Dop and Min, but over length "l" instead of area "s".
	 */
	public static float DopPer(ArrayList list) {
		float res = 0;
		float kol;
		for (int i=0;i<list.size();i++) 
			if (((Map) list.get(i)).get("position").equals("+")) {
				kol = Float.parseFloat((((Map) list.get(i)).get("l")).toString());
				res += (Float.parseFloat(((Map) list.get(i)).get("kol").toString()) * kol);
			}
		return res;
	}
	
	public static float MinPer(ArrayList list) {
		float res = 0;
		float kol;
		for (int i=0;i<list.size();i++) 
			if (((Map) list.get(i)).get("position").equals("-")) {
				kol = Float.parseFloat((((Map) list.get(i)).get("l")).toString());
				res += (Float.parseFloat(((Map) list.get(i)).get("kol").toString()) * kol);
			}
		return res;
	}
}
