/*
 * Converts an amount between digit form such as "1234.56" and Russian number words ending in
 * "dollar(s)" with an optional cents part. The constructor hands the digits to the inner Splitter,
 * which cuts the whole part into up to three groups of up to three digits plus the fraction;
 * conversionToText looks each group up in WordDictionary.fullDictionary and joins them with the
 * thousand and million words. conversionBack replaces the splitter with one built from a word
 * string, maps each group back to a number by reverse lookup and rescales it. run prints both
 * directions in turn.
 */
package ru.obvador.foreman.other;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DoubleConverter {

    /**
     * Built from digits in the constructor and replaced with a word-based Splitter by
     * conversionBack, so conversionToText only works before conversionBack has run; afterwards its
     * parsing throws and it ends in IllegalArgumentException.
     */
    public Splitter splitter;
    public WordDictionary dictionary = new WordDictionary();
    /**
     * These hold the group values parsed by the last conversionToText; they are named by position,
     * so millions holds the leading group even when the number has fewer than seven digits.
     */
    public int millions;
    public int thousands;
    public int units;

    public String numberResult;
    public String textResult = "";

    public DoubleConverter(String num) {
        splitter = new Splitter(num);
    }

    public String conversionBack(String textNumber) {
        splitter = new Splitter(textNumber);
        int digit = 0;
        int result = 0;
        // The groups arrive as million, thousand and unit words; each is turned back into its
        // number and scaled by 1000000, 1000 or 1. For "один тысяча два сто and тридцать четыре"
        // the groups are "", "один" and "два сто and тридцать четыре", giving 0 + 1000 + 234 =
        // 1234. The largest sum, 999999999, fits in an int.
        String[] numArr = splitter.getSplitted();

        for (int i = 0; i != 3; i++) { //split units, hundred of ks, mil and calculate seperatly

            // A word with no entry makes getKeyByValue return null, and unboxing it into digit
            // throws NullPointerException; the empty group maps to key 0.
            digit = dictionary.getKeyByValue(dictionary.fullDictionary, numArr[i]); //parse textual num to int

            switch(i) {
                case 0:
                    digit *= 1000000; //for mil
                    break;
                case 1:
                    digit *= 1000; //for ks
                    break;
                case 2:
                    break; //units
            }

            result += digit;

        }
        numberResult = Integer.toString(result);

        String numString;
        // Without a cents part the decimals are "00"; a cents word below ten is padded, so "пять"
        // gives "05" and the result reads like "1234.05".
        if (splitter.getDecimal() == null) {
            numString = "00";
        }
        else {
            if ((dictionary.getKeyByValue(dictionary.fullDictionary, splitter.getDecimal())) < 10) {
                numString = "0" + dictionary.getKeyByValue(dictionary.fullDictionary, splitter.getDecimal());
            }
            else {
                numString = Integer.toString(dictionary.getKeyByValue(dictionary.fullDictionary, splitter.getDecimal()));
            }
        }
        numberResult = numberResult + '.' + numString;
        return numberResult;
    }

    public String conversionToText() {
        try {
            // lastGroupIndex is 0, 1 or 2 for one, two or three digit groups, and it chooses which
            // scale words are inserted.
            switch(splitter.getNullElement()) {

                case 0:
                    millions = Integer.parseInt(splitter.getSplitted()[0]);
                    textResult = dictionary.fullDictionary.get(millions);
                    break;

                case 1:
                    millions = Integer.parseInt(splitter.getSplitted()[0]);
                    thousands = Integer.parseInt(splitter.getSplitted()[1]);
                    textResult = dictionary.fullDictionary.get(millions) + " тысяча "  + dictionary.fullDictionary.get(thousands);
                    break;

                case 2:
                    millions = Integer.parseInt(splitter.getSplitted()[0]);
                    thousands = Integer.parseInt(splitter.getSplitted()[1]);
                    units = Integer.parseInt(splitter.getSplitted()[2]);
                    // A zero thousands group, as in 5000007 split into "5", "000", "007", leaves
                    // out the thousand word, giving "пять миллион семь".
                    if (thousands != 0) {
                        textResult = dictionary.fullDictionary.get(millions) + " миллион "  +
                                dictionary.fullDictionary.get(thousands) + " тысяча "  +
                                dictionary.fullDictionary.get(units);
                    } else {
                        textResult = dictionary.fullDictionary.get(millions) + " миллион "  +
                                dictionary.fullDictionary.get(units);
                    }
                    break;

            }
            //add cents to text
            int cents = Integer.parseInt((splitter.getDecimal() + "00").substring(0, Math.max(2, splitter.getDecimal().length())));
            String centsWord = dictionary.fullDictionary.get(cents);
            // A zero cents value gets the empty word stored for key 0, the same string literal, so
            // the cents words are left out.
            if (centsWord == "") {
                textResult = textResult + " dollar(s)";
            } else {
                textResult = textResult + " dollar(s) " + centsWord + " cent(s)";
            }
            return textResult;

        } catch (Exception e) {
            // Any failure while parsing or looking up, such as a non-digit group, is rethrown as
            // this exception; the Splitter built in the constructor runs outside this try.
            throw new IllegalArgumentException("Error, maybe too big number or not a number");
        }
    }

    public void run() {
        // The argument conversionToText() is evaluated before conversionBack replaces the
        // splitter, so both text calls still see the digit split.
        System.out.println(
                "converted to text: " + conversionToText()
                        + "\nconverted back: " + conversionBack(conversionToText())
        );
    }

    /**
     * Maps every integer from 0 to 999 to its words; each map below is built in its field
     * initializer and reads the maps declared before it, so the declaration order must stay as it
     * is.
     */
    public static class WordDictionary {

        public final Map<Integer, String> singleDigits = new HashMap<Integer, String>() {{
            put(0, "");
            put(1, "один");
            put(2, "два");
            put(3, "три");
            put(4, "четыре");
            put(5, "пять");
            put(6, "шесть");
            put(7, "семь");
            put(8, "восемь");
            put(9, "девять");
        }};

        public final Map<Integer, String> tenAndHundreds = new HashMap<Integer, String>() {{
            for(Integer key: singleDigits.keySet()) {
                Integer j = key; //get elements from prev dictionary
                // Builds 100 to 900 as the digit word plus " сто", e.g. 300 becomes "три сто".
                put(j * 100, singleDigits.get(j) + " сто"); //add key * 100 to value
            }

            put(10, "десять");
            put(11, "одинадцать");
            put(12, "двенадцать");
            put(13, "тринадцать");
            put(14, "четырнадцать");
            put(15, "пятьнадцать");
            put(16, "шестнадцать");
            put(17, "семьнадцать");
            put(18, "восемьнадцать");
            put(19, "девятьнадцать");
            put(20, "двадцать");
            put(30, "тридцать");
            put(40, "сорок");
            put(50, "пятьдесят");
            put(60, "шестьдесят");
            put(70, "семьдесят");
            put(80, "восемьдесят");
            put(90, "девяносто");

            // single digits go last so that key 0 keeps the empty word
            putAll(singleDigits);
        }};

        public final Map<Integer, String> between21and99 = new HashMap<Integer, String>() {{
            for (int i = 21; i < 100; i++)
                if (i % 10 != 0) {
                    // For 34 this joins the tens word for 30 with the digit word for 4: "тридцать
                    // четыре". The putAll then adds 0 to 20, the tens and the hundreds.
                    String term = tenAndHundreds.get((i / 10) * 10) + " " + singleDigits.get(i % 10);
                    put(i, term);
                }

            putAll(tenAndHundreds);
        }};

        public final Map<Integer, String> fullDictionary = new HashMap<Integer, String>() {{
            for (int i = 101; i < 1000; i++) {
                if (i % 100 != 0) {
                    // For 234 this gives "два сто and тридцать четыре"; for 105 the remainder 5
                    // comes through the copied single digits as "пять".
                    String term = tenAndHundreds.get((i / 100) * 100) + " and " + between21and99.get( i % 100 );
                    put(i, term);
                }
            }
            putAll(between21and99);
        }};

        @SuppressLint("NewApi")
        public <K, V> K getKeyByValue(Map<K, V> map, V value) {
            for (Map.Entry<K, V> entry : map.entrySet()) {
                if (Objects.equals(value, entry.getValue())) {
                    return entry.getKey();
                }
            }
            return null;
        }
    }

    /**
     * Holds one amount cut into whole part, fraction and up to three groups; the constructor picks
     * digit or word parsing from the first character and splits at once.
     */
    public class Splitter {

        public String wholePart;
        public String fractionPart;

        public int remainder;
        public int groupCount;

        //by default set number to Numeric
        public boolean isNumeric = true;

        //each group holds up to three digits or their words
        public String[] groups = new String[3];

        public int lastGroupIndex;

        public Splitter(String num) {

            // Digit input needs a '.', because the scan below stops only there; "1234.56" gives
            // whole part "1234" and fraction "56".
            if (Character.isDigit(num.charAt(0))) {

                int decimalPos = 0;
                while (num.charAt(decimalPos) != '.') {
                    decimalPos++;
                }

                wholePart = num.substring(0, decimalPos);
                fractionPart = num.substring(decimalPos + 1);

            } else {
                int dollarsPos = num.indexOf("dollar");
                int centsPos = num.indexOf("cent");

                // The whole part ends one character before "dollar", dropping the space; the
                // fraction starts 10 characters on, the length of "dollar(s) ", and stops before
                // the space ahead of "cent". With no "cent" the fraction stays null.
                wholePart = num.substring(0, dollarsPos - 1);

                if (centsPos != -1) {
                    fractionPart = num.substring(dollarsPos + 10, centsPos - 1);
                }

                isNumeric = false;
            }

            Split();

        }

        public void Split() {

            if (isNumeric) {
                remainder = wholePart.length() % 3; // 27 % 3 = 0, 28 % 3 = 1, 29 % 3 = 2
                // For 1234 the remainder is 1 and groupCount 1; when the remainder is not zero,
                // the leading group holds that many digits.
                groupCount = wholePart.length() / 3;

                splitNum();
                numChecker();
            } else {
                splitText();
            }

        }

        //getters
        public String getDecimal() { return fractionPart; }
        public int getNullElement() { return lastGroupIndex; }
        public String[] getSplitted() { return groups; }

        //take only used elements of the array
        public void numChecker() {
            // Walks back from the last slot to the highest filled group, so "1234" split into "1"
            // and "234" yields 1.
            lastGroupIndex = 2;
            if (groups[2] != null)
                lastGroupIndex = 2;
            while (groups[lastGroupIndex] == null)
                lastGroupIndex--;
        }

        public void splitNum() {

            // Examples: 7 digits "1234567" give "1", "234", "567"; 8 digits give groups of 2, 3
            // and 3; 6 digits give two groups of 3; 1 or 2 digits stay whole in the first group.
            switch(groupCount) {

                case 3:
                    groups[0] = wholePart.substring (0, 3);
                    groups[1] = wholePart.substring (3, 6);
                    groups[2] = wholePart.substring (6);
                    break;

                case 2:
                    if (remainder == 0) {
                        groups[0] = wholePart.substring(0, 3);
                        groups[1] = wholePart.substring(3, 6);
                    } else {
                        groups[0] = wholePart.substring(0, remainder);
                        groups[1] = wholePart.substring(remainder, remainder + 3);
                        groups[2] = wholePart.substring(remainder + 3, remainder + 6);
                    }
                    break;

                case 1:
                    if (remainder == 0) {
                        groups[0] = wholePart.substring(0, 3);
                    } else {
                        groups[0] = wholePart.substring(0, remainder);
                        groups[1] = wholePart.substring(remainder, remainder + 3);
                    }
                    break;

                case 0:
                    groups[0] = wholePart;
                    break;
            }

        }

        public void splitText() {

            // Each scale word marks a cut: "миллион " is 8 characters and "тысяча " 7, and the
            // space before each is dropped. A missing scale leaves its group as the empty string,
            // which conversionBack reads as 0.
            int tysYachPos = wholePart.indexOf("тысяча");
            int milionPos = wholePart.indexOf("миллион");

            if (tysYachPos != -1 && milionPos != -1) {
                groups[0] = wholePart.substring(0, milionPos - 1);
                groups[1] = wholePart.substring(milionPos + 8, tysYachPos - 1);
                groups[2] = wholePart.substring(tysYachPos + 7);
            }
            else if (tysYachPos != -1 && milionPos == -1) {
                groups[0] = "";
                groups[1] = wholePart.substring(0, tysYachPos-1);
                groups[2] = wholePart.substring(tysYachPos + 7);
            }
            else if (tysYachPos == -1 && milionPos != -1) {
                groups[0] = wholePart.substring(0, milionPos - 1);
                groups[1] = "";
                groups[2] = wholePart.substring(milionPos + 8);
            }
            else if (tysYachPos == -1 && milionPos == -1) {
                groups[0] = "";
                groups[1] = "";
                groups[2] = wholePart;
            }

        }
    }
}
