/*
 * Tests copying a price text from section "СТЕНЫ" to another section. Copying into the same
 * section is refused with a toast and leaves the count unchanged; copying into "ПОТОЛКИ" adds the
 * text there. copy long-presses the first row, picks context item 1, and fills the name dialog
 * tagged "ListText".
 */
package ru.obvador.foreman.smeta.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.est.ListText;

@RunWith(RobolectricTestRunner.class)
public class DialogCopyJobTest {

    /**
     * The list is laid out 4000 px tall so its first row exists. That row is the one the test
     * expects to be the first text of list_text_job.
     */
    private static void copy(ListText texts, String section) {
        ListView list = texts.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.getChildAt(0).performLongClick();
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Копировать в…
        ShadowLooper.idleMainLooper();
        DialogFragment d = (DialogFragment) texts.getSupportFragmentManager().findFragmentByTag("ListText");
        ((EditText) d.requireView().findViewById(R.id.item)).setText(section);
        d.requireView().findViewById(R.id.ok).performClick();
    }

    @Test
    public void aPriceIsCopiedToAnotherSectionButNotTwiceIntoOne() {
        DBSmeta db = new DBSmeta(RuntimeEnvironment.getApplication());
        // The section's text count is taken before any copy, so the refused copy can be shown to
        // add nothing.
        int walls = db.list_text_job("СТЕНЫ", "").size();
        long id = db.insertName(new MDName(-1L, 1L, 1L, 1L, "Дача", "Дача", -1, -1, ""));
        ListText texts = Robolectric.buildActivity(ListText.class,
                new Intent().putExtra("item", "СТЕНЫ").putExtra("name_id", id)).setup().get();
        String text = db.list_text_job("СТЕНЫ", "").get(0).getText();

        copy(texts, "СТЕНЫ");
        assertEquals(texts.getString(R.string.error_item_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(walls, db.list_text_job("СТЕНЫ", "").size());

        copy(texts, "ПОТОЛКИ");
        // duplicate_base_job returning true shows the text now exists in "ПОТОЛКИ".
        assertTrue(db.duplicate_base_job("ПОТОЛКИ", text));
    }
}
