/*
 * True only when Integer.parseInt accepts the string; null, decimals and values outside the int
 * range give false.
 */
package ru.obvador.foreman.other;

public class IsNumber {
	public static boolean checkString(String str) {
		boolean t=true;
		try {
			Integer.parseInt(str);
		} catch (Exception e) {
			t=false;
			
		}
		return t;
	}

}
