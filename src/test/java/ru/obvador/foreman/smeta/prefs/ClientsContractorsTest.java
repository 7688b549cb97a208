/*
 * Drives the client and the contractor screens along the same path. addAndRename goes from the
 * estimates list's menu to a list screen and adds a card through its editor. It then opens that
 * card from the list and renames it. The method is run once for each kind, with its menu item,
 * list class, card class and input field id. Because row 0 must be the new name and the count must
 * be 1 after the rename, each list has to start empty.
 */
package ru.obvador.foreman.smeta.prefs;

import static org.junit.Assert.assertEquals;
import static ru.obvador.foreman.menu.Screens.next;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.est.ListName;

@RunWith(RobolectricTestRunner.class)
public class ClientsContractorsTest {

    /** Adds a card from the list screen opened by the estimates' menu, then renames it. */
    private static void addAndRename(int menuItem, Class<? extends Activity> listClass,
                                     Class<? extends Activity> card, int field, String name) {
        ListName estimates = Robolectric.buildActivity(ListName.class).setup().get();
        Shadows.shadowOf(estimates).clickMenuItem(menuItem);
        // The menu click only records the intent it started, so the list activity is built from
        // that intent to receive the same extras.
        Intent toList = Shadows.shadowOf(estimates).getNextStartedActivity();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(listClass, toList).setup();
        Activity list = c.get();
        list.findViewById(R.id.add).performClick();
        Activity edit = next(list, card);
        ((EditText) edit.findViewById(field)).setText(name);
        edit.findViewById(R.id.ok).performClick();
        // Pausing and resuming runs the list's resume path again, and the new card is expected in
        // the adapter after that.
        c.pause().resume();
        ListView rows = list.findViewById(R.id.list);
        assertEquals(name, rows.getAdapter().getItem(0));

        // Clicking row 0 opens the existing card for editing rather than a blank one.
        rows.performItemClick(null, 0, 0);
        edit = next(list, card);
        ((EditText) edit.findViewById(field)).setText(name + " 2");
        edit.findViewById(R.id.ok).performClick();
        c.pause().resume();
        // A count of 1 shows the rename changed the card in place instead of adding a second one.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(name + " 2", rows.getAdapter().getItem(0));
    }

    @Test
    public void clientsAndContractorsAreAddedAndEdited() {
        // For clients the menu item and the name field share the id R.id.client, and likewise
        // R.id.contractor for contractors.
        addAndRename(R.id.client, ClientList.class, ClientSmeta.class, R.id.client, "Иванов");
        addAndRename(R.id.contractor, ContractorList.class, ContractorSmeta.class, R.id.contractor, "СтройКо");
    }
}
