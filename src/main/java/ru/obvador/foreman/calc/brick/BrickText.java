package ru.obvador.foreman.calc.brick;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.filters.NF;

public class BrickText {

    /**
     * Resolved once, when the class first loads, so ForemanApp.ctx must already be set.
     */
    protected static String
            square = ForemanApp.ctx.getString(R.string.square),
            and_min_area = ForemanApp.ctx.getString(R.string.and_min_area),
            quantity = ForemanApp.ctx.getString(R.string.quantity),
            volume = ForemanApp.ctx.getString(R.string.volume),
            solution = ForemanApp.ctx.getString(R.string.solution),
            seam = ForemanApp.ctx.getString(R.string.seam),
            unit_piece = ForemanApp.ctx.getString(R.string.unit_piece),
            unit_mm_ = ForemanApp.ctx.getString(R.string.unit_mm_),
            unit_2_m = ForemanApp.ctx.getString(R.string.unit_2_m),
            unit_html_m3 = ForemanApp.ctx.getString(R.string.unit_html_m3);

    /**
     * Builds the summary lines. The wall section is added only when Brick.S is nonzero, and the
     * subtraction section only when there is one.
     */
    public static ArrayList<String> TextS() {
        return TextS(Brick.S, BrickList.arr_brick);
    }

    /**
     * The summary lines of walls of net square S, listed in list (Brick's here, Block's in
     * BlockText).
     */
    protected static ArrayList<String> TextS(float S, ArrayList<TypS> list) {
        ArrayList<String> arr = new ArrayList<>();
        if (S != 0) {
            arr.add(String.format("%s: %s %s", square, NF.num(S), unit_2_m));
            arr.add(Converter.dop_s_(list));
        }
        if (Converter.min_S(list) != 0) {
            arr.add(String.format("(%s: %s %s)", and_min_area, NF.fin(Converter.min_S(list)), unit_2_m));
            arr.add(Converter.min_s_(list));
        }
        return arr;
    }

    /**
     * HTML template with two arguments: the brick (or block) count and their volume.
     */
    public static String txt1() {
        return quantity + ": %1$s " + unit_piece + "<br/>" + volume + ": %2$s " + unit_html_m3;
    }

    /**
     * HTML template with one argument, the mortar volume. It starts on a new line.
     */
    public static String solution() {
        return "<br/>" + solution + ": %1$s " + unit_html_m3;
    }

    /**
     * Plain-text line with one argument, the seam as typed in millimetres.
     */
    static String seam() {
        return seam + ": %1$s " + unit_mm_ + "\n";
    }
}
