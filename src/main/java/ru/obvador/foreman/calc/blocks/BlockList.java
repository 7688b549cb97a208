package ru.obvador.foreman.calc.blocks;

import java.util.ArrayList;

import ru.obvador.foreman.calc.brick.BrickList;
import ru.obvador.foreman.converter.TypS;

/**
 * The walls' list of Block: BrickList's screen over Block's own list, cache key and S.
 */
public class BlockList extends BrickList {

    /**
     * Shared with Block and BlockText. A row whose position is "+" adds its area and "-" subtracts
     * it.
     */
    public static ArrayList<TypS> arr_block = new ArrayList<>();

    {
        arr = arr_block;
        key = "arr_block";
    }

    @Override
    protected void setS(float s) {
        Block.S = s;
    }
}
