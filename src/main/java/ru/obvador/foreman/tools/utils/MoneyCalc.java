package ru.obvador.foreman.tools.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money arithmetic on a sum and a second value: getSum adds them, getPercentage takes the second
 * as a rate in percent of the sum (a tax), getPercentageRatio takes it as a coefficient and gives
 * what it adds to the sum (1.1 adds 10 %, 0.9 takes 10 % off). Results are rounded to kopecks.
 */
public class MoneyCalc {
    private final BigDecimal sum;
    private final BigDecimal value;

    public MoneyCalc(BigDecimal sum, BigDecimal value) {
        this.sum = sum;
        this.value = value;
    }

    public BigDecimal getSum() {
        return sum.add(value).setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal getPercentage() {
        return sum.multiply(value).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
    }

    public BigDecimal getPercentageRatio() {
        return sum.multiply(value.subtract(BigDecimal.ONE)).setScale(2, RoundingMode.HALF_UP);
    }
}
