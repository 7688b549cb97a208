/*
 * Converts a number string such as "1234.5" into words and back. Splitter cuts the integer part
 * into groups of up to three digits, and each group is looked up in WordDictionary.fullDictionary.
 * The groups are joined with the Russian words for million and thousand, followed by "dollar(s)"
 * and the cents in words. conversionBack reads such text with a text-mode Splitter and rebuilds
 * the integer by reverse lookup with group weights 1,000,000, 1,000 and 1. The done field is
 * shared state: the constructor fills it from the numeric input, and conversionBack replaces it.
 */
package ru.obvador.foreman.tools;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DoubleConverter {
    private String strVersion = "";
    private String convertedBack;
    private int firstThree;
    private int secondThree;
    private int thirdThree;
    private WordDictionary dict;
    private Splitter done;


    public DoubleConverter(String inputNum) {
        dict = new WordDictionary();
        done = new Splitter(inputNum);


    }

    /**
     * Java evaluates left to right, so both conversionToText calls run before conversionBack
     * replaces done.
     */
    public void run() {
        System.out.println("converted to text: " + conversionToText() +
                "\nconverted back: " + conversionBack(conversionToText()));
    }

    public String conversionToText() {
        try {
            // nullElement is the index of the last filled group, so it picks one, two or three
            // groups.
            switch (done.getNullElement()) {
                case 0: {
                    firstThree = Integer.parseInt(done.getSplitted()[0]);
                    strVersion = dict.fullDictionary.get(firstThree);
                    break;
                }
                case 1: {
                    firstThree = Integer.parseInt(done.getSplitted()[0]);
                    secondThree = Integer.parseInt(done.getSplitted()[1]);

                    // Example: "1234" splits into "1" and "234", which gives the word for 1, the
                    // thousand word, then the words for 234.
                    strVersion = dict.fullDictionary.get(firstThree) + " тысяча " + dict.fullDictionary.get(secondThree);
                    break;
                }
                case 2: {
                    firstThree = Integer.parseInt(done.getSplitted()[0]);
                    secondThree = Integer.parseInt(done.getSplitted()[1]);
                    thirdThree = Integer.parseInt(done.getSplitted()[2]);
                    // A zero middle group, as in "1000500", drops the thousand word, leaving only
                    // the million and the last group.
                    if (secondThree != 0)
                        strVersion = dict.fullDictionary.get(firstThree) + " миллион "
                                + dict.fullDictionary.get(secondThree) + " тысяча " + dict.fullDictionary.get(thirdThree);
                    else
                        strVersion = dict.fullDictionary.get(firstThree) + " миллион " + dict.fullDictionary.get(thirdThree);
                    break;
                }
                default:
            }

            // The fraction is right-padded to at least two digits, so "5" becomes 50 cents, "05"
            // becomes 5, and a longer fraction such as "567" keeps all its digits.
            String outDecimal = dict.fullDictionary.get(Integer.parseInt((done.getDecimal() + "00").substring(0, Math.max(2, done.getDecimal().length()))));

            // A zero fraction maps to the empty word stored for 0, which leaves only " dollar(s)".
            if (outDecimal == "") {
                strVersion += " dollar(s)";
            } else {
                strVersion += " dollar(s) " +  outDecimal + " cent(s)";
            }
            return strVersion;
        } catch (Exception e) {
            // Any failure inside, such as a parse error or a group with no dictionary entry, is
            // rethrown as IllegalArgumentException.
            throw new IllegalArgumentException("Error, maybe too big number or not a number");
        }
    }

    public String conversionBack(String inputStr) {
        done = (new DoubleConverter.Splitter(inputStr));
        int convertedInt = 0;
        // Group weights go 1,000,000, then 1,000, then 1. For example, groups "", word for 1 and
        // word for 234 rebuild 0 + 1000 + 234 = 1234.
        int level = 1000000;

        for (int i = 0; i != 3; i++) {
            int current = dict.getKeyByValue(dict.fullDictionary, done.getSplitted()[i]) * level;
            convertedInt += current;
            level /= 1000;
        }

        convertedBack = Integer.toString(convertedInt);

        String decimal;
        // Text with no cents part leaves the decimal null and is written as "00". Otherwise the
        // reverse-looked-up value is zero-padded, so 5 becomes "05".
        if (done.getDecimal() == null) {
            decimal = "00";
        } else {
            if (dict.getKeyByValue(dict.fullDictionary, done.getDecimal()) < 10)
                decimal = "0" + String.valueOf(dict.getKeyByValue(dict.fullDictionary, done.getDecimal()));
            else
                decimal = Integer.toString(dict.getKeyByValue(dict.fullDictionary, done.getDecimal()));
        }

        convertedBack += "." + decimal;

        return convertedBack;
    }

    public class Splitter {

        private int mod;
        private int quotient;
        /**
         * Index of the last filled group, from 0 to 2. It is set by numChecker, which runs only in
         * numeric mode.
         */
        private int nullElement;
        private boolean isNum = true;
        private String[] splitted = new String[3];
        private String input;
        private String decimal;

        public Splitter(String inputNum) {

            // The first character picks the mode. Numeric input must contain a '.', with the
            // integer part before the first one and the fraction after it.
            if (Character.isDigit(inputNum.charAt(0))) {
                int idx = 0;
                while (inputNum.charAt(idx) != '.') {
                    idx++;
                }
                input = inputNum.substring(0, idx);
                decimal = inputNum.substring(idx + 1);
            }
            else {
                isNum = false;

                int dollarInd = inputNum.indexOf("dollar");
                int centInd = inputNum.indexOf("cent");

                // The "- 1" drops the space before "dollar". The cents text lies between
                // "dollar(s) " and the space before "cent".
                input = inputNum.substring(0, dollarInd - 1);

                if (centInd != -1)
                    decimal = inputNum.substring(dollarInd + "dollar(s)".length() + 1, centInd - 1);
            }
            Split();
        }

        public String[] getSplitted() {
            return splitted;
        }

        public String getDecimal() {
            return decimal;
        }

        public int getNullElement() {
            return nullElement;
        }

        /**
         * Numeric mode derives the group layout from the length: mod is the size of the leading
         * partial group, and quotient counts the full three-digit groups.
         */
        public void Split(){
            if (isNum){
                mod = input.length() % 3;
                quotient = input.length() / 3;

                splitNum();
                numChecker();
            }
            else{
                splitText();
            }
        }

        public void splitText() {
            int firstIdx  = input.indexOf("тысяча");
            int secondIdx = input.indexOf("миллион");

            // Missing words become empty groups. For example, "X тысяча Z" gives ["", X, Z], and
            // an empty string looks up to key 0.
            if (firstIdx != -1 && secondIdx != -1) {
                splitted[0] = input.substring(0, secondIdx - 1);
                splitted[1] = input.substring(secondIdx + "миллион".length() + 1, firstIdx - 1);
                splitted[2] = input.substring(firstIdx + "тысяча".length() + 1);
            }
            else if (firstIdx != -1 && secondIdx == -1) {
                splitted[0] = "";
                splitted[1] = input.substring(0, firstIdx - 1);
                splitted[2] = input.substring(firstIdx + "тысяча".length() + 1);
            }
            else if (firstIdx == -1 && secondIdx != -1) {
                splitted[0] = input.substring(0, secondIdx - 1);
                splitted[1] = "";
                splitted[2] = input.substring(secondIdx + "миллион".length() + 1);
            }
            else if (firstIdx == -1 && secondIdx == -1) {
                splitted[0] = "";
                splitted[1] = "";
                splitted[2] = input;
            }
        }

        /**
         * Groups fill from index 0, so a shorter number leaves the trailing slots null. For
         * example, "1234" (quotient 1, mod 1) gives "1" and "234", while "123" gives only "123".
         */
        public void splitNum() {
            switch (quotient){
                case 0:{
                    splitted[0] = input;
                    break;
                }
                case 1:{
                    if (mod == 0) {
                        splitted[0] = input.substring(0, 3);
                    } else {
                        splitted[0] = input.substring(0, mod);
                        splitted[1] = input.substring(mod, mod + 3);
                    }
                    break;
                }
                case 2:{
                    if (mod == 0) {
                        splitted[0] = input.substring(0, 3);
                        splitted[1] = input.substring(3, 6);
                    }
                    else {
                        splitted[0] = input.substring(0, mod);
                        splitted[1] = input.substring(mod, mod + 3);
                        splitted[2] = input.substring(mod + 3, mod + 6);
                    }
                    break;
                }
                // With three full groups, fixed offsets 0, 3 and 6 are used, and the third takes
                // the rest of the string.
                case 3:{
                    splitted[0] = input.substring(0, 3);
                    splitted[1] = input.substring(3, 6);
                    splitted[2] = input.substring(6);

                    break;
                }
            }
        }

        /**
         * Steps down from index 2 to the last non-null group. For "1234" only indices 0 and 1 are
         * filled, so the result is 1.
         */
        public void numChecker() {
            nullElement = 2;
            if (splitted[2] != null) {
                nullElement = 2;
            }
            while (splitted[nullElement] == null) {
                nullElement--;
            }
        }
    }

    //-----------------------------отдельный класс словарь
    public static class WordDictionary {
        /**
         * Key 0 maps to the empty word, so zero groups and zero cents add no text.
         */
        public final Map<Integer, String> singleDigits = new HashMap<Integer, String>() {{
            put(9, "девять");
            put(8, "восемь");
            put(7, "семь");
            put(6, "шесть");
            put(5, "пять");
            put(4, "четыре");
            put(3, "три");
            put(2, "два");
            put(1, "один");
            put(0, "");
        }};

        /**
         * Field initializers run in declaration order, so each map can read the ones declared
         * above it. The hundreds loop also creates key 0, which putAll(singleDigits) then resets
         * to the empty word.
         */
        public final Map<Integer, String> tenAndHundreds = new HashMap<Integer, String>() {{
            for (Integer key : singleDigits.keySet())
                put(key * 100, singleDigits.get(key) + " сто");

            put(90, "девяносто");
            put(80, "восемьдесят");
            put(70, "семьдесят");
            put(60, "шестьдесят");
            put(50, "пятьдесят");
            put(40, "сорок");
            put(30, "тридцать");
            put(20, "двадцать");
            put(19, "девятьнадцать");
            put(18, "восемьнадцать");
            put(17, "семьнадцать");
            put(16, "шестнадцать");
            put(15, "пятьнадцать");
            put(14, "четырнадцать");
            put(13, "тринадцать");
            put(12, "двенадцать");
            put(11, "одинадцать");
            put(10, "десять");
            putAll(singleDigits);
        }};


        /**
         * Adds every non-round value from 21 to 99 as the tens word, a space and the unit word;
         * putAll then brings in 0–20, the round tens and the hundreds.
         */
        public final Map<Integer, String> between21and99 = new HashMap<Integer, String>() {{
            for (int i = 21; i < 100; i++) {
                if (i % 10 != 0) {
                    put(i, tenAndHundreds.get((i / 10) * 10) + " " + singleDigits.get(i % 10));
                }
            }
            putAll(tenAndHundreds);
        }};

        /**
         * Adds 101–999, except multiples of 100, as the hundreds word, " and " and the word for
         * the remainder. Remainders 1–9 are found because between21and99 includes the single
         * digits.
         */
        public final Map<Integer, String> fullDictionary = new HashMap<Integer, String>() {{
            for (int i = 101; i < 1000; i++) {
                if (i % 100 != 0) {
                    put(i, tenAndHundreds.get((i / 100) * 100) + " and " + between21and99.get(i % 100));
                }
            }
            putAll(between21and99);
        }};

        /**
         * Linear scan that returns the first key whose value equals the given string, or null if
         * no entry matches.
         */
        public <Integer, String> Integer getKeyByValue(Map<Integer, String> map, String value) {
            for (Map.Entry<Integer, String> entry : map.entrySet()) {
                if (Objects.equals(value, entry.getValue())) {
                    return entry.getKey();
                }
            }
            return null;
        }
    }
}
