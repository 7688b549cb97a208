/*
 * Robolectric test of the brick screen: walls and openings go in through the wall list, then seam
 * and price give bricks, mortar and sum. The wall helper is shared with BlockTest.
 */
package ru.obvador.foreman.calc.brick;

import static org.junit.Assert.assertEquals;
import static ru.obvador.foreman.menu.Screens.back;
import static ru.obvador.foreman.menu.Screens.follow;
import static ru.obvador.foreman.menu.Screens.next;
import static ru.obvador.foreman.menu.Screens.open;
import static ru.obvador.foreman.menu.Screens.saveAndReopen;
import static ru.obvador.foreman.menu.Screens.text;
import static ru.obvador.foreman.menu.Screens.type;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;

@RunWith(RobolectricTestRunner.class)
public class BrickTest {

    /** Fills the wall screen the list has just opened and hands the wall back to the list. */
    public static void wall(Activity list, int button, String length, String height) {
        // button 0 uses the screen the list has already opened, and any other id is followed from
        // the list.
        Activity s = button == 0 ? open(next(list)) : follow(list, button);
        type(s, R.id.l, length, R.id.h, height);
        s.findViewById(R.id.ok).performClick();
        back(list, s);
    }

    @Test
    public void wallsLessOpeningsGiveBricksMortarAndPrice() {
        ActivityController<Brick> c = Robolectric.buildActivity(Brick.class).setup();
        Brick b = c.get();
        Activity walls = follow(b, R.id.SWall);
        wall(walls, 0, "5", "2.2");
        wall(walls, R.id.min, "5", "3");
        // A 5 × 3 = 15 m2 opening is larger than the 5 × 2.2 = 11 m2 wall, so it is refused with
        // error_brick.
        assertEquals(b.getString(R.string.error_brick), ShadowToast.getTextOfLatestToast());
        wall(walls, R.id.min, "1", "1");
        c.pause().resume();
        // 11 m2 of wall less the 1 m2 opening.
        assertEquals("Площадь: 10 м2", text(b, R.id.SWall));
        type(b, R.id.shov, "10", R.id.price_brick, "20");
        // 10260.00 is 513 × 20.
        assertEquals("Количество: 513 шт.\nОбъём: 1 м3\nРаствор: 0.28 м3\nСумма: 10260.00 р.", text(b, R.id.res));
        assertEquals(text(b, R.id.res), text(saveAndReopen(b, "brick"), R.id.res));
        type(b, R.id.shov, "35");
        assertEquals(b.getString(R.string.error_seam), text(b, R.id.res));
        type(b, R.id.shov, "", R.id.price_brick, "");
        // With seam and price cleared, only count and volume remain, each 1.2 times the values
        // above.
        assertEquals("Количество: 616 шт.\nОбъём: 1.2 м3", text(b, R.id.res));
        ((ListView) walls.findViewById(R.id.list)).performItemClick(null, 1, 1);
        // Row 1 is opened again and set to 5 × 2.1 = 10.5 m2, so the area becomes 11 − 10.5 = 0.5
        // m2.
        wall(walls, 0, "5", "2.1");
        c.pause().resume();
        assertEquals("Площадь: 0.5 м2", text(b, R.id.SWall));
    }
}
