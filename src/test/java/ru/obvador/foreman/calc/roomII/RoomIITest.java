/*
 * Robolectric tests of the RoomII room calculator and its list screens. Each test starts the
 * calculator, taps a button that opens a list screen, fills that screen's form through the shared
 * Screens helpers, and then resumes the calculator so its fields show the totals. The roof pieces
 * are read back from the static RoomListRoofII.arr_roof, so the last test can check rows directly
 * after the list screen has been recreated.
 */
package ru.obvador.foreman.calc.roomII;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.calc.Screens.*;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;

@RunWith(RobolectricTestRunner.class)
public class RoomIITest {

    /** Walls are summed from their pieces, a piece larger than the walls can't be taken off, and the text lists them. */
    @Test
    public void sumsPiecesAndSendsText() {
        RoomII room = start(RoomII.class);
        room.walls(null);
        RoomListWallII walls = (RoomListWallII) next(room);
        form(walls, new int[]{R.id.l, R.id.h, R.id.name}, "4", "2.5", "Стена");
        walls.min(null);
        // A 5 × 3 = 15 m² piece is larger than the 4 × 2.5 = 10 m² wall, so it is refused with a
        // toast and the wall total stays 10.
        form(walls, new int[]{R.id.l, R.id.h}, "5", "3");
        assertEquals(room.getString(R.string.error_square_wall), ShadowToast.getTextOfLatestToast());
        // The calculator is resumed so it reads the edited lists back before its fields are
        // checked.
        resume(room);
        assertEquals("Площадь стен: 10 м2", text(room, R.id.wall));
        String sent = sent(room, R.id.send_text);
        assertTrue(sent, sent.contains("Стена"));

        room.per_roof(null);
        form(next(room), new int[]{R.id.l, R.id.name}, "14", "Потолок");
        resume(room);
        assertEquals("Периметр потолка: 14 м", text(room, R.id.per_roof));
    }

    /** Slope areas alone are a result that can be saved. */
    @Test
    public void slopeAreasAloneSave() {
        RoomII room = start(RoomII.class);
        room.slopeM2(null);
        form(next(room), new int[]{R.id.l, R.id.h}, "1", "0.25");
        resume(room);
        name(room, R.id.save_activity, "Откосы");
        assertEquals(room.getString(R.string.file_written), ShadowToast.getTextOfLatestToast());
    }

    /** An edit saved after the list screen is recreated replaces the row that was opened. */
    @Test
    public void editAfterRecreationKeepsItsRow() {
        RoomII room = start(RoomII.class);
        room.roof(null);
        // The list screen is built from the intent the calculator started, and its controller is
        // kept so the screen can be recreated later.
        ActivityController<RoomListRoofII> c = Robolectric.buildActivity(RoomListRoofII.class,
                Shadows.shadowOf(room).getNextStartedActivity()).setup();
        form(c.get(), new int[]{R.id.l, R.id.h, R.id.name}, "4", "3", "Потолок");
        c.get().add(null);
        form(c.get(), new int[]{R.id.l, R.id.h, R.id.name}, "1", "1", "Ниша");
        ((ListView) c.get().findViewById(R.id.list)).performItemClick(null, 1, 1);
        Activity editor = next(c.get());
        // The list screen is recreated between opening and saving the edit, and the saved name
        // must still land in row 1.
        c.recreate();
        type(editor, R.id.name, "Короб");
        editor.findViewById(R.id.ok).performClick();
        // After recreation, c.get() is the new list instance, so the editor's result goes back to
        // it and not to the one that opened the editor.
        back(c.get(), 7, editor);
        assertEquals("Потолок", RoomListRoofII.arr_roof.get(0).getName());
        assertEquals("Короб", RoomListRoofII.arr_roof.get(1).getName());
    }
}
