/*
 * Turns a board length and a leftover length into formatted cutting sequences for laying laminate
 * rows. var maps the leftover fraction onto a variant number from 1 to 9, or 0 when nothing
 * matches. lm takes such a number, computes that variant's piece lengths into the part fields, and
 * fills the matching string resource with them, the split separator and, for most variants, the
 * row number pos+1. The part fields and the formatter are instance state rewritten on each lm
 * call, and each case reads only the fields it has just set.
 */
package ru.obvador.foreman.calc.laminate;

import android.content.Context;

import java.text.NumberFormat;

import ru.obvador.foreman.R;

public class LamCalc {
    /**
     * Piece lengths for the current variant; each case sets only the ones it formats, so values
     * left over from an earlier call stay in the other fields unused.
     */
    float partOne, partTwo, partThree, partFour, partFive,
            partSix, partSeven, partEight, partNine, partTen,
            partEleven, partTwelve;
    NumberFormat formatter;
    /**
     * Builds the text of the board layout for the given variant.
     * max - length of the board, min - remaining length, split - separator, pos - whole boards in a row
     */
    public String lm(Context context, int case_, float max, float min, String split, int pos){
        // Stays empty when case_ matches no branch, including the 0 that var returns for an
        // unmatched edge.
        String builder="";
        // A new formatter in the device locale on each call, capped at two fraction digits so
        // 333.333 prints as 333.33; grouping and the decimal sign follow the locale.
        formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(2);
        switch (case_){
            case 1:
                // Example with max 1200 and min 900: pieces come out 1000 and 200, 800 and 400,
                // 700 and 500, 500 and 700, 400 and 800, 200 and 1000, each later piece derived
                // from the one before it.
                partOne = max-200;
                partTwo = 200;
                partTwelve = max - 200;
                partEight = min - 200;
                partSeven = max - partEight;
                partFour = min - partSeven;
                partThree = max - partFour;
                partFive = min - 200;
                partSix = max - partFive;
                partNine = min - partSix;
                partTen = max - partNine;
                partEleven = 200;
                // Arguments follow the placeholder order of laminate_var1, with split between the
                // two pieces of each of six pairs, so reordering them scrambles the text.
                builder = context.getString(R.string.laminate_var1,formatter.format(partOne),split,formatter.format(partTwo),
                        formatter.format(partThree),split,formatter.format(partFour),formatter.format(partFive),split,
                        formatter.format(partSix),formatter.format(partSeven),split,formatter.format(partEight),
                        formatter.format(partNine),split,formatter.format(partTen),formatter.format(partEleven),
                        split,formatter.format(partTwelve));
                break;
            case 2:
                // Row 0 starts from the max-200 and 200 pieces. Later rows start from the leftover
                // min, and pos+1, the whole boards beside a single piece, goes into the text.
                if (pos == 0){
                    partOne = max - 200;
                    partTwo = 200;
                    partFour = min - 200;
                    partThree = max -partFour;
                    partFive = min - 200;
                    partSix = max - partFive;
                    partSeven = 200;
                    partEight = max - 200;
                    partNine = min - partSix;
                    partTen = max - partNine;
                    builder = context.getString(R.string.laminate_var2,formatter.format(partOne),split,
                            formatter.format(partTwo),formatter.format(partThree),split,formatter.format(partFour),
                            formatter.format(partFive),split,formatter.format(partSix),formatter.format(partSeven),
                            split,formatter.format(partEight),formatter.format(partNine),split,formatter.format(partTen));
                } else{
                    // Example with max 1200 and min 900: partTwo 300, partThree 600, partFour 600,
                    // partFive 600, partSix 600, partSeven 300, partNine 900, partTen 300.
                    partOne = min;
                    partTwo = max - partOne;
                    partFive = min - partTwo;
                    partEight = min;
                    partSeven = max - partEight;
                    partFour = min - partSeven;
                    partThree = max - partFour;
                    partSix = max - partFive;
                    partTen = min - partThree;
                    partNine = max - partTen;
                    // pos+1 fills two placeholders, one at the start and one before partNine, and
                    // it is passed as an int rather than through the formatter.
                    builder = context.getString(R.string.laminate_var2a,pos+1,formatter.format(partTwo),formatter.format(partThree),
                            split,formatter.format(partFour),formatter.format(partFive),split,formatter.format(partSix),
                            formatter.format(partSeven),pos+1,formatter.format(partNine),split,formatter.format(partTen));
                }
                break;
            case 3:
                partOne = min;
                partTwo = max - partOne;
                partFive = min - partTwo;
                // Works out to the same value as partTwo, since both are max minus min.
                partSeven = max - min;
                partFour = min - partSeven;
                partThree = max -partFour;
                partSix = max - partFive;
                builder = context.getString(R.string.laminate_var3,pos+1,formatter.format(partTwo),
                        formatter.format(partThree),split,formatter.format(partFour),formatter.format(partFive),
                        split,formatter.format(partSix),formatter.format(partSeven),pos+1);
                break;
            case 4:
                partOne = min;
                partTwo = max - partOne;
                // Both middle pieces are half a board, so with max 1200 and min 900 the text gets
                // 300, 600, 600 and 300.
                partThree = max / 2;
                partFour = max / 2;
                partFive = max - min;
                builder = context.getString(R.string.laminate_var4,pos+1,formatter.format(partTwo),
                        formatter.format(partThree),split,formatter.format(partFour),formatter.format(partFive),
                        pos+1);
                break;
            case 5:
                partOne = min;
                partTwo = max - partOne;
                // Equal to partTwo, so the two formatted pieces are always the same number.
                partThree = max - min;
                builder = context.getString(R.string.laminate_var5,pos+1,formatter.format(partTwo),
                        formatter.format(partThree),pos+1);
                break;
            case 6:
                partOne = min;
                partTwo = max - partOne;
                // A fixed 200 piece sits between partThree and the next board; partThree is max
                // minus min minus 200, e.g. 1200 and 900 give 100.
                partFive = 200;
                partFour = min;
                partThree = max - partFour - partFive;
                partSix = min - 200;
                partSeven = max - partSix;
                partEight = min - partSeven;
                partNine = min;
                // Uses partEight, so it depends on partSix and partSeven being computed first.
                partTen = max - partNine - partEight;
                partEleven = max - min;
                partTwelve = min;
                builder = context.getString(R.string.laminate_var6,pos+1,formatter.format(partTwo),
                        formatter.format(partThree),pos+1,formatter.format(partFive),formatter.format(partSix),
                        split,formatter.format(partSeven),formatter.format(partEight),pos+1,formatter.format(partTen),
                        formatter.format(partEleven),pos+1);
                break;
            case 7:
                partOne = min;
                partTwo = max - partOne;
                partThree = min - partTwo;
                partFour = min;
                partFive = max - partThree - partFour;
                partSeven = min;
                partSix = max - partSeven;
                builder = context.getString(R.string.laminate_var7,pos+1,formatter.format(partTwo),
                        formatter.format(partThree),pos+1,formatter.format(partFive),formatter.format(partSix),
                        pos+1);
                break;
            case 8:
                partOne = min;
                partTwo = max - partOne;
                partSeven = min;
                partSix = max - partSeven;
                partFive = min - partSix;
                partFour = min;
                partThree = max - partFour - partFive;
                // Computed from partTwo, which must already hold max minus min.
                partEight = min - partTwo;
                partNine = min;
                partTen = max - partNine - partEight;
                builder = context.getString(R.string.laminate_var8,pos+1,formatter.format(partTwo),
                        formatter.format(partThree),pos+1,formatter.format(partFive), formatter.format(partSix),
                        pos+1,formatter.format(partEight),pos+1,formatter.format(partTen));
                break;
                // The position of default has no effect on matching, so case 9 below is still
                // reached for case_ 9.
                default:

                    break;
                case 9:
                    partOne = min;
                    partTwo = max - partOne;
                    // Half of the leftover length, e.g. min 900 gives 450, and partFive is max
                    // minus 450 minus min.
                    partThree = min / 2;
                    partFour = min;
                    partFive = max - partThree - partFour;
                    builder = context.getString(R.string.laminate_var9,pos+1,formatter.format(partTwo),
                            formatter.format(partThree),pos+1,formatter.format(partFive));
                    break;
        }
        return builder;
    }
    // Picks the layout variant from the fraction of the board left over; 0 when none fits
    public int var(float edge, float h_max){
        int i = 0;
        boolean k, j;
        // The non-short-circuit & evaluates both sides but gives the same results as &&. Tests run
        // in order and the first match wins, so 0.1 gives 1 and 0.18 gives 2.
        if (edge >0.001 & edge <=0.1500001){
            i=1;
        } else {
        if ((edge<=0.2000001)&(edge>0.1500001)){
            i=2;
        } else {
            // Reached only for edges outside (0.001, 0.2000001], so this sends edges in (0, 0.001]
            // to 2 when h_max is at least 20. For example, 0.0005 with h_max 25 gives 2, while
            // with h_max 10 it falls through every later test and returns 0.
            k=(h_max>=20);
            j = (edge>0)&(edge<=0.2);
        if (k&j){
            i=2;
        } else {
        if ((edge<=0.25)&(edge>0.2)){
            i=3;
        } else {
        if ((edge<=0.3333)&(edge>0.25)){
            i=4;
        } else {
        if ((edge<=0.5)&(edge>0.3333)){
            i=5;
        } else {
        // Edges in (0.6, 0.6000001] are matched here and give 6 before the 0.6 lower bound of
        // variant 7 is checked.
        if ((edge<=0.6000001)&(edge>0.5)){
            i=6;
        } else {
        if ((edge<=0.666)&(edge>0.6)){
            i=7;
        } else {
        if ((edge>0.666)&(edge<=0.75)){
            i=8;
        } else {
        // An edge of exactly 0 gives 9, as does anything above 0.75; negative edges match nothing
        // and return 0.
        if (((edge>0.75)||(edge==0))){
            i=9;
        }}}}}}}}}}
        return i;
    }
}
