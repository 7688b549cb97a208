/*
 * Tests renaming a job section from ListItems. A name already in use, "ОБЩИЕ РАБОТЫ", is refused.
 * A new name renames the section in the section list, in the estimate's job rows and in the price
 * texts. rename picks context item 0 on a row and types into the DialogNameFrag2 that opens.
 */
package ru.obvador.foreman.smeta.est;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;

@RunWith(RobolectricTestRunner.class)
public class ListItemsTest {

    private static void rename(ListView sections, int pos, String name) {
        ListSmetaTest.contextItem(sections, pos, 0); // Переименовать
        DialogNameFrag2 dialog = (DialogNameFrag2) ShadowDialog.getLatestDialog();
        dialog.input.setText(name);
        dialog.findViewById(R.id.ok).performClick();
    }

    @Test
    public void aRenamedSectionIsRenamedInTheEstimatesAndAnExistingNameIsRefused() {
        DBSmeta db = new DBSmeta(RuntimeEnvironment.getApplication());
        long id = db.insertName(new MDName(-1L, 1L, 1L, 1L, "Дача", "Дача", -1, -1, ""));
        // The estimate's one job is expected to sit in "СТЕНЫ", so the rename has a row in the
        // estimate to reach.
        ListSmetaTest.job(db, id, 1, "Штукатурка", 450);
        ListItems items = Robolectric.buildActivity(ListItems.class,
                new Intent().putExtra("base_name", "Base").putExtra("name_id", id)).setup().get();
        ListView sections = items.findViewById(R.id.list);
        // The row position comes from listItemsJob, so the test relies on the ListView showing
        // sections in that order.
        int walls = db.listItemsJob().indexOf("СТЕНЫ");

        rename(sections, walls, "ОБЩИЕ РАБОТЫ");
        assertEquals(items.getString(R.string.error_section_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(db.listItemsJob().contains("СТЕНЫ"));

        rename(sections, walls, "ОТДЕЛКА СТЕН");
        assertTrue(db.listItemsJob().contains("ОТДЕЛКА СТЕН"));
        assertEquals("ОТДЕЛКА СТЕН", db.list_job(id).get(0).getItem());
        // No price texts remain under the old section name.
        assertTrue(db.list_text_job("СТЕНЫ", "").isEmpty());
    }
}
