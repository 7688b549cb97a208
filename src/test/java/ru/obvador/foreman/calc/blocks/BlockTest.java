/*
 * Robolectric test of the block screen: one 5 × 2 m wall plus seam and price give the count,
 * volume, mortar and sum, which must survive a save and reopen.
 */
package ru.obvador.foreman.calc.blocks;

import static org.junit.Assert.assertEquals;
import static ru.obvador.foreman.calc.brick.BrickTest.wall;
import static ru.obvador.foreman.menu.Screens.follow;
import static ru.obvador.foreman.menu.Screens.saveAndReopen;
import static ru.obvador.foreman.menu.Screens.text;
import static ru.obvador.foreman.menu.Screens.type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.obvador.foreman.R;

@RunWith(RobolectricTestRunner.class)
public class BlockTest {

    @Test
    public void wallsGiveBlocksMortarAndPrice() {
        ActivityController<Block> c = Robolectric.buildActivity(Block.class).setup();
        Block b = c.get();
        wall(follow(b, R.id.SWall), 0, "5", "2");
        // Pauses and resumes the screen as when the user returns from the wall list, after which
        // the added wall shows up in the result.
        c.pause().resume();
        type(b, R.id.shov, "10", R.id.price_brick, "20");
        // 2540.00 is 127 blocks × 20.
        assertEquals("Количество: 127 шт.\nОбъём: 1.77 м3\nРаствор: 0.17 м3\nСумма: 2540.00 р.", text(b, R.id.res));
        assertEquals(text(b, R.id.res), text(saveAndReopen(b, "blocks"), R.id.res));
        type(b, R.id.shov, "31");
        // A seam of 31 is refused with error_seam.
        assertEquals(b.getString(R.string.error_seam), text(b, R.id.res));
    }
}
