/*
 * Checks the plasterboard calculators. The roof screen is opened from the room calculator's menu
 * and takes the room's area from it. Its sheet count is checked for one and two layers, and for a
 * custom sheet size entered in a dialog reached from a list. The wall and partition screens are
 * filled directly, and their sheet, screw and profile lines are checked. An empty height must
 * blank the result and make sharing show the missing-value toast.
 */
package ru.obvador.foreman.calc.gyps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.calc.Screens.*;

import android.app.Dialog;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.room.Room;

@RunWith(RobolectricTestRunner.class)
public class GypsTest {

    /** Opened from the room with its sizes: sheets for one and two layers and for a sheet size of one's own. */
    @Test
    public void roofFromRoomWithCustomSheet() {
        Room room = start(Room.class);
        type(room, R.id.l, "4");
        type(room, R.id.w, "3");
        type(room, R.id.h, "2.5");
        Shadows.shadowOf(room).clickMenuItem(R.id.calc_gyps_roof);
        GypsRoof roof = (GypsRoof) next(room);
        // 12 m² matches the room's 4 × 3, and the full text is passed as the failure message.
        assertTrue(text(roof, R.id.gkl), text(roof, R.id.gkl).startsWith("Площадь: 12 м"));
        assertTrue(text(roof, R.id.gkl).contains(": 4 лист"));
        roof.findViewById(R.id.layers).performClick();
        // The layers toggle doubles the sheet count from 4 to 8.
        assertTrue(text(roof, R.id.gkl).contains(": 8 лист"));

        roof.findViewById(R.id.gkl_size).performClick();
        ListView sizes = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Picking entry 5 opens the custom size dialog. idleMainLooper runs the posted work so
        // that the dialog fragment exists before it is looked up by the tag "GypsRoof".
        sizes.performItemClick(null, 5, 5);
        ShadowLooper.idleMainLooper();
        Dialog custom = ((DialogFragment) roof.getSupportFragmentManager().findFragmentByTag("GypsRoof")).getDialog();
        type(custom, R.id.l, "2000");
        custom.findViewById(R.id.ok).performClick();
        // The main looper runs again so that the ok click reaches the roof screen before the size
        // label is read.
        ShadowLooper.idleMainLooper();
        assertEquals("2000 x 1200 мм", text(roof, R.id.gkl_size));
        // With the 2000 mm sheet the count rises to 10.
        assertTrue(text(roof, R.id.gkl).contains(": 10 лист"));
    }

    /** Wall lining and a partition with a doorway; an empty height gives no result. */
    @Test
    public void wallAndPartition() {
        GypsWall wall = start(GypsWall.class);
        type(wall, R.id.l, "4");
        type(wall, R.id.h, "2.7");
        assertTrue(text(wall, R.id.gkl).contains(": 4 лист"));
        type(wall, R.id.l, "6");
        type(wall, R.id.h, "2.4");
        assertTrue(text(wall, R.id.gkl).contains("Шурупы-клопы: 72 шт."));
        wall.findViewById(R.id.l_prof).performClick();
        // Clicking the profile toggle switches to the 4 m guide profile, which needs 5 pieces.
        assertTrue(text(wall, R.id.gkl).contains("ПН 28×27 (4 м): 5 шт."));
        type(wall, R.id.h, "");
        assertEquals("", text(wall, R.id.gkl));

        GypsPart part = start(GypsPart.class);
        type(part, R.id.l, "3");
        type(part, R.id.h, "2.7");
        String before = text(part, R.id.gkl);
        assertTrue(before.contains(": 6 лист") && before.contains("ПН: 4 шт."));
        // plus is called directly with a null view, as the layout click would call it; it raises
        // the guide count from 4 to 5.
        part.plus(null);
        assertTrue(text(part, R.id.gkl).contains("ПН: 5 шт."));
        type(part, R.id.h, "");
        Shadows.shadowOf(part).clickMenuItem(R.id.send_text);
        // With the height cleared there is nothing to share, so the menu action only shows the
        // toast.
        assertEquals(part.getString(R.string.error_no_value), ShadowToast.getTextOfLatestToast());
    }
}
