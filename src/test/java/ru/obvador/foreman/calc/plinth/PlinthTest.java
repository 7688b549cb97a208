/*
 * Checks the skirting calculator opened from the room calculator's menu. The room's floor
 * perimeter is carried in, whole pieces of the typed length are counted and priced, and a zero
 * length blanks the result.
 */
package ru.obvador.foreman.calc.plinth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.calc.Screens.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.room.Room;

@RunWith(RobolectricTestRunner.class)
public class PlinthTest {

    /** Opened from the room with its floor perimeter, it counts whole pieces and their price. */
    @Test
    public void countsPiecesForRoomPerimeter() {
        Room room = start(Room.class);
        type(room, R.id.l, "4");
        type(room, R.id.w, "3");
        type(room, R.id.h, "2.5");
        Shadows.shadowOf(room).clickMenuItem(R.id.calc_plinth_floor);
        Plinth plinth = (Plinth) next(room);
        // 14 is 2 × (4 + 3) for the room's sides.
        assertEquals("14", text(plinth, R.id.per));
        type(plinth, R.id.dl_plin, "3");
        type(plinth, R.id.price, "100");
        // 14 m in 3 m pieces needs 4.67, rounded up to 5 whole pieces, and at 100 each the sum is
        // 500.00.
        assertTrue(text(plinth, R.id.res), text(plinth, R.id.res).endsWith(": 5 шт.\nСумма: 500.00 р."));
        type(plinth, R.id.dl_plin, "0");
        // A zero piece length gives an empty result rather than a division result.
        assertEquals("", text(plinth, R.id.res));
    }
}
