/*
 * Robolectric tests of the tile calculator. The area comes from TileList, whose pieces are summed
 * into the static Tile.S. The tile size, reserve, glue layer and price typed on Tile, together
 * with a seam width picked on Grout, produce the result text.
 */
package ru.obvador.foreman.calc.tile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.calc.Screens.*;

import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.obvador.foreman.R;

@RunWith(RobolectricTestRunner.class)
public class TileTest {

    /**
     * Field ids of a piece's two sides on the TileList form.
     */
    private static final int[] AB = {R.id.l, R.id.h};

    /** Tiles, glue and grout for an area from the list, priced per m². */
    @Test
    public void computesTilesGlueAndGrout() {
        Tile tile = start(Tile.class);
        tile.S(null);
        TileList list = (TileList) next(tile);
        form(list, AB, "5", "2");
        resume(tile);
        type(tile, R.id.l, "30");
        type(tile, R.id.w, "20");
        type(tile, R.id.reserve, "10");
        type(tile, R.id.layer, "5");
        type(tile, R.id.price, "100");

        tile.Grout(null);
        // Grout is started from the intent the calculator stored in act_grout, spinner position 3
        // picks a seam width, and back returns the choice to the calculator.
        Grout grout = start(Grout.class, tile.act_grout);
        ((Spinner) grout.findViewById(R.id.spin_w_seam)).setSelection(3);
        grout.onBackPressed();
        back(tile, 4, grout);

        String res = text(tile, R.id.res);
        // 184 tiles: the 5 × 2 = 10 m² area over 0.3 × 0.2 = 0.06 m² per tile is 166.7, and 10 %
        // reserve makes it 183.3, rounded up. 184 × 0.06 m² × 100 gives 1104.00.
        assertTrue(res, res.contains(": 184 шт") && res.contains("1104.00")
                && res.contains("65 кг (3 ") && res.contains("2.4 кг (2 "));
    }

    /** A zero tile side gives no result; an edited and a removed piece change the area. */
    @Test
    public void listEditsAndZero() {
        Tile tile = start(Tile.class);
        tile.S(null);
        TileList list = (TileList) next(tile);
        form(list, AB, "5", "2");
        ListView lv = list.findViewById(R.id.list);
        // Clicking row 0 reopens its form, so the next form call turns 5 × 2 into 4 × 2 = 8 m².
        lv.performItemClick(null, 0, 0);
        form(list, AB, "4", "2");
        assertEquals(8, Tile.S, 0.001);
        list.add(null);
        form(list, AB, "1", "1");
        assertEquals(9, Tile.S, 0.001);
        // The context item removes the 4 × 2 piece, as S dropping from 9 to 1 shows.
        list.onContextItemSelected(new Item(lv, 0));
        assertEquals(1, Tile.S, 0.001);

        resume(tile);
        type(tile, R.id.l, "30");
        // A zero tile width gives an empty result.
        type(tile, R.id.w, "0");
        assertEquals("", text(tile, R.id.res));
    }
}
