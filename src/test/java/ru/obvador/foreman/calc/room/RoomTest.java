/*
 * Checks the room calculator. Typed sizes give wall, ceiling and floor figures. Openings and
 * slopes are added on list screens and show up once the room is resumed. A saved room is reopened
 * from the journal, a zero size gives no result, and a deleted wall piece stops counting toward
 * the wall area. The list screens are filled through the form helper with the field ids in FORM.
 */
package ru.obvador.foreman.calc.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.calc.Screens.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.journal.JournalObject;

@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    /**
     * The last id in FORM takes the opening's name, after the two sizes.
     */
    private static final int[] FORM = {R.id.l, R.id.h, R.id.name};

    /** Sizes give the areas and perimeters; a wall opening taken off shows up; the result is saved and reopened from the journal. */
    @Test
    public void computesSavesAndReopens() {
        Room room = start(Room.class);
        type(room, R.id.l, "4");
        type(room, R.id.w, "3");
        type(room, R.id.h, "2.5");
        String res = text(room, R.id.res);
        // Walls 35 matches 2 × (4 + 3) × 2.5, and the ceiling's 12 matches 4 × 3.
        assertTrue(res, res.contains("стен: 35 ") && res.contains("потолка: 12 ") && res.contains("пола: 14 "));

        room.walls(null);
        RoomListWall list = (RoomListWall) next(room);
        list.min(null);
        form(list, FORM, "2", "0.5", "Окно");
        assertEquals(1, ((ListView) list.findViewById(R.id.list)).getCount());
        resume(room);
        // The 2 × 0.5 opening takes 1 m² off the walls: 35 − 1 = 34, and the taken-off area is
        // shown.
        assertTrue(text(room, R.id.res).contains("стен: 34 м2\n(вычтено: 1 м2)"));
        room.slopeM2(null);
        form(next(room), FORM, "1", "0.25", "Откос");
        resume(room);

        name(room, R.id.save_activity, "Кухня");
        assertEquals(room.getString(R.string.file_written), ShadowToast.getTextOfLatestToast());

        JournalObject journal = start(JournalObject.class, new Intent().putExtra("table", "room"));
        ListView lv = journal.findViewById(R.id.listView);
        // The journal list fills through posted work, so the looper runs before its first row is
        // clicked.
        ShadowLooper.idleMainLooper();
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Activity again = next(journal);
        assertEquals("Кухня", again.getTitle().toString());
        assertEquals("4", text(again, R.id.l));
        assertTrue(text(again, R.id.res).contains("стен: 34 "));
        ((Room) again).onActivityResult(1, Activity.RESULT_OK, again.getIntent());
        assertTrue(text(again, R.id.res), text(again, R.id.res).contains("Откосы, м²: 0.25 "));
        type(again, R.id.h, "3");
        again.onBackPressed();
        // After an edit, back does not simply close the reopened room; the test only asserts that
        // it is still not finishing.
        assertFalse(again.isFinishing());
    }

    /** A zero height leaves the result empty and the menu asks for a value. */
    @Test
    public void zeroGivesNoResult() {
        Room room = start(Room.class);
        type(room, R.id.l, "4");
        type(room, R.id.w, "3");
        type(room, R.id.h, "0");
        assertEquals("", text(room, R.id.res));
        Shadows.shadowOf(room).clickMenuItem(R.id.save_activity);
        // With no result there is nothing to save, so the save item shows the missing-value toast.
        assertEquals(room.getString(R.string.error_no_value), ShadowToast.getTextOfLatestToast());
    }

    /** Once a wall piece is deleted, a piece larger than the walls left can't be taken off. */
    @Test
    public void deletedPieceNoLongerCounts() {
        Room room = start(Room.class);
        type(room, R.id.l, "4");
        type(room, R.id.w, "3");
        type(room, R.id.h, "2.5");
        room.walls(null);
        RoomListWall list = (RoomListWall) next(room);
        list.add(null);
        form(list, FORM, "2", "5", "Ниша");
        // The first row of the list, the 2 × 5 niche added just above, is removed through the
        // context menu.
        list.onContextItemSelected(new Item(list.findViewById(R.id.list), 0));
        list.min(null);
        form(list, FORM, "8", "5", "Проём");
        // The walls are 35 m², and an 8 × 5 = 40 m² piece is larger. It would fit only if the
        // deleted 10 m² niche still counted, so the error toast shows the niche is gone.
        assertEquals(room.getString(R.string.error_square_wall), ShadowToast.getTextOfLatestToast());
    }
}
