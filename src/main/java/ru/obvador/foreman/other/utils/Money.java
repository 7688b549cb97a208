/*
 * Holds a money amount as its decimal string and turns it into a BigDecimal rounded to the
 * currency's fraction digits, or into a formatted currency string. The string must parse as a
 * BigDecimal, or each conversion method throws NumberFormatException.
 */
package ru.obvador.foreman.other.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class Money {

    public final String value;

    public Money (BigDecimal bigDecimal){
        this.value = bigDecimal + "";
    }
    public Money(float floatValue){
        // Float.toString may give scientific notation, for example "1.0E10", which the BigDecimal
        // constructor still accepts.
        this.value = floatValue + "";
    }
    public Money(String value) {
        this.value = value;
    }
    /**
     * Currency.getInstance needs a locale that has a country. The value is rounded half up to that
     * currency's default fraction digits, so with 2 digits 2.345 becomes 2.35.
     */
    public BigDecimal getBigDecimal(Locale locale) {
        final BigDecimal bigDecimal = new BigDecimal(value);
        final Currency currency = Currency.getInstance(locale);
        int decimal = currency.getDefaultFractionDigits();
        return bigDecimal.setScale(decimal, BigDecimal.ROUND_HALF_UP);
    }
    public boolean isPositive(Locale locale){
        final BigDecimal bigDecimal = new BigDecimal(value);
        final Currency currency = Currency.getInstance(locale);
        int decimal = currency.getDefaultFractionDigits();
        // Zero counts as positive, and small negatives that round to zero do too: -0.004 with 2
        // digits becomes 0.00, which returns true.
        return bigDecimal.setScale(decimal, BigDecimal.ROUND_HALF_UP).compareTo(BigDecimal.ZERO) >= 0;
    }
    public String getNumberFormat(Locale locale) {
        BigDecimal bigDecimal = this.getBigDecimal(locale);
        // The formatter uses the default locale and its currency; the locale argument only sets
        // the rounding scale.
        DecimalFormat format = (DecimalFormat) NumberFormat.getCurrencyInstance();
        // Negative amounts come out as the symbol followed by a minus sign, such as
        // "<symbol>-5.00", with no suffix.
        format.setNegativePrefix(format.getCurrency().getSymbol() + "-");
        format.setNegativeSuffix("");
        return format.format(bigDecimal);
    }
}
