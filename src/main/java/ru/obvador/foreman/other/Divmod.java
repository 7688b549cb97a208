package ru.obvador.foreman.other;

public class Divmod {

    /**
     * Целая часть частного V1/V2; при делении без остатка результат уменьшается на единицу.
     */

    public static int dm(float V1, float V2) {

        // For a whole quotient, one is subtracted: dm(6, 2) = 2, dm(7, 2) = 3.
        if ( ((V1/V2)-(int)(V1/V2))==0 )
            return (int) (V1/V2-1);
        return (int) (V1/V2);

    }
}
