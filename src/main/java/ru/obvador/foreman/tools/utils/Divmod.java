package ru.obvador.foreman.tools.utils;

public class Divmod {
	
	/** Integer part of x / y, one less when the division is exact
	 */
	 public static int dm(double x, double y){
        int i = (int) (x / y);
        // Example: dm(6, 3) gives 1 because 6 / 3 is exact, while dm(7, 3) gives 2.
        return (x / y) - (double)i == 0 ? (int) (x / y - 1) : i ;
	}
	 public static int dm(float x, float y){
        int i = (int) (x / y);
        return (x / y) - i == 0 ? (int) (x / y - 1) : i ;
	}
}
