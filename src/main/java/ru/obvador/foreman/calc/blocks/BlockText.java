package ru.obvador.foreman.calc.blocks;

import java.util.ArrayList;

import ru.obvador.foreman.calc.brick.BrickText;

/**
 * The texts of Block: BrickText's (txt1 and solution are inherited), with the summary over Block's
 * walls.
 */
public class BlockText extends BrickText {

    /**
     * Builds the summary lines. The wall section is added only when Block.S is nonzero, and the
     * subtraction section only when there is one.
     */
    public static ArrayList<String> TextS() {
        return TextS(Block.S, BlockList.arr_block);
    }

    /**
     * Plain-text line with one argument, the seam as typed in millimetres. Block ends the line
     * itself.
     */
    static String seam() {
        return seam + ": %1$s " + unit_mm_;
    }
}
