/*
 * Exercises the Units screen against its database. The test adds a unit through the name dialog
 * and then tries to add it again. It renames the unit by tapping its row, and deletes it by long
 * press and confirmation. The count taken at the start is the baseline, so the test works over
 * whatever units already exist.
 */
package ru.obvador.foreman.smeta.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;

@RunWith(RobolectricTestRunner.class)
public class UnitsTest {

    /**
     * Fills and confirms the most recent dialog, which must be the DialogNameFrag2 opened by the
     * click just before.
     */
    private static void type(String unit) {
        DialogNameFrag2 dialog = (DialogNameFrag2) ShadowDialog.getLatestDialog();
        dialog.input.setText(unit);
        dialog.findViewById(R.id.ok).performClick();
    }

    @Test
    public void unitsAreAddedRenamedAndDeletedAndATakenNameIsRefused() {
        Units units = Robolectric.buildActivity(Units.class).setup().get();
        // A separate DBSmeta on the activity's context reads the same tables, so each step is
        // checked in storage as well as in the list.
        DBSmeta db = new DBSmeta(units);
        ListView list = units.findViewById(R.id.list);
        int count = list.getAdapter().getCount();

        units.findViewById(R.id.add).performClick();
        type("м3");
        assertTrue(db.list_units().contains("м3"));
        units.findViewById(R.id.add).performClick();
        type("м3");
        // The duplicate is refused with the error toast, and the list has grown by one only, from
        // the first add.
        assertEquals(units.getString(R.string.error_item_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(count + 1, list.getAdapter().getCount());

        // The row is picked by the unit's index in db.list_units(), which relies on the list
        // showing units in that same order.
        int pos = db.list_units().indexOf("м3");
        list.performItemClick(null, pos, 0);
        type("куб.м");
        assertTrue(db.list_units().contains("куб.м"));
        assertFalse(db.list_units().contains("м3"));

        // The long-click listener is called directly with a null view, since only the position is
        // used here.
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the posted deletion finish before the count is compared with
        // the baseline.
        ShadowLooper.idleMainLooper();
        assertEquals(count, list.getAdapter().getCount());
    }
}
