/*
 * Tests the price base for works and materials through its screens: ListItemsPrice for sections,
 * ListTextPrice for the positions in a section, and the editors Price and Base. addEditDelete
 * enters the first section from the estimates' menu, then adds a position, changes its price and
 * deletes it. After each step it checks both the adapter and DBSmeta. The two last tests run it
 * for works and for materials. The first test creates a new section, whose name is carried into
 * the first price's editor, and then deletes "СТЕНЫ" together with its works.
 */
package ru.obvador.foreman.smeta.price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.menu.Screens.next;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.est.ListName;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;

@RunWith(RobolectricTestRunner.class)
public class PriceBaseTest {

    /**
     * A RecyclerView makes no view holders until it is measured and laid out, so the list gets a
     * 480x4000 area first; findViewHolderForAdapterPosition is then non-null for rows that fit in
     * it.
     */
    static void tap(Activity a, int pos, boolean longPress) {
        RecyclerView rv = a.findViewById(R.id.list);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 4000);
        View row = rv.findViewHolderForAdapterPosition(pos).itemView;
        // When a row has an inner view with id root_view, the click goes to that view instead of
        // the row's outer view.
        if (row.findViewById(R.id.root_view) != null) row = row.findViewById(R.id.root_view);
        if (longPress) row.performLongClick(); else row.performClick();
    }

    /**
     * Sets text, unit "шт" and price, and presses OK; the editor must be finishing afterwards,
     * which means the input was accepted.
     */
    static void edit(Activity editor, String text, String price) {
        ((EditText) editor.findViewById(R.id.text)).setText(text);
        ((EditText) editor.findViewById(R.id.measure)).setText("шт");
        ((EditText) editor.findViewById(R.id.price)).setText(price);
        editor.findViewById(R.id.ok).performClick();
        assertTrue(editor.isFinishing());
    }

    /** From the estimates' menu into a section of the base (works or materials): add, edit, delete. */
    private void addEditDelete(int menuItem, Class<? extends Activity> editor, boolean works) {
        ListName list = Robolectric.buildActivity(ListName.class).setup().get();
        Shadows.shadowOf(list).clickMenuItem(menuItem);
        ListItemsPrice sections = next(list, ListItemsPrice.class);
        // The section at position 0 is used, whatever it is.
        tap(sections, 0, false);
        Intent toTexts = Shadows.shadowOf(sections).getNextStartedActivity();
        ActivityController<ListTextPrice> c = Robolectric.buildActivity(ListTextPrice.class, toTexts).setup();
        ListTextPrice texts = c.get();
        // The section name arrives in the "item" extra and keys every database query below.
        String section = toTexts.getStringExtra("item");
        DBSmeta db = new DBSmeta(list);
        // The baseline comes from the database with an empty filter, from the works or the
        // materials table depending on works.
        int before = works ? db.list_text_job(section, "").size() : db.list_text_mat(section, "").size();

        texts.findViewById(R.id.add).performClick();
        edit(next(texts, editor), "Новая позиция", "77");
        // The list is taken through resume again, after which the new position must be in the
        // adapter.
        c.pause().resume();
        assertEquals(before + 1, texts.mAdapter.getItemCount());
        // The "Новая" filter finds the added row; get(0) assumes it is the only match.
        MDPrice added = (works ? db.list_text_job(section, "Новая") : db.list_text_mat(section, "Новая")).get(0);
        assertEquals("77", added.getPrice());

        // The row is found in the adapter by ID, because the test does not fix where the new
        // position lands in the list.
        int pos = 0;
        while (texts.mAdapter.getItem(pos).getID() != added.getID()) pos++;
        tap(texts, pos, false);
        edit(next(texts, editor), "Новая позиция", "88");
        // The stored price is read back by ID, through selectPRICE for works and selectBASE for
        // materials.
        assertEquals("88", (works ? db.selectPRICE(added.getID()) : db.selectBASE(added.getID())).getPrice());

        c.pause().resume();
        // A long press starts the action mode, and the action with id 1 is clicked; the asserts
        // below expect it to remove the position after confirmation.
        tap(texts, pos, true);
        texts.onActionItemClicked(null, new RoboMenuItem(1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, texts.mAdapter.getItemCount());
        assertFalse((works ? db.list_text_job(section, "") : db.list_text_mat(section, "")).stream().anyMatch(p -> p.getID() == added.getID()));
    }

    @Test
    public void aNewSectionGetsItsFirstPriceAndASectionIsDeletedWhole() {
        // The "price" extra set to true opens the sections of the works base, which the checks
        // below read.
        ActivityController<ListItemsPrice> c = Robolectric.buildActivity(ListItemsPrice.class,
                new Intent().putExtra("price", true)).setup();
        ListItemsPrice sections = c.get();
        DBSmeta db = new DBSmeta(sections);
        sections.findViewById(R.id.add).performClick();
        DialogNameFrag2 name = (DialogNameFrag2) ShadowDialog.getLatestDialog();
        name.input.setText("КРОВЛЯ");
        name.findViewById(R.id.ok).performClick();
        // After the new section's name is confirmed, the works editor opens with that name already
        // in its item field.
        Price editor = next(sections, Price.class);
        assertEquals("КРОВЛЯ", ((TextView) editor.findViewById(R.id.item)).getText().toString());
        edit(editor, "Монтаж кровли", "900");
        assertEquals("900", db.list_text_job("КРОВЛЯ", "").get(0).getPrice());

        c.pause().resume();
        // "СТЕНЫ" must already exist in the base, and the list must show sections in the order
        // listItemsJob returns them, for pos to point at its row.
        int pos = db.listItemsJob().indexOf("СТЕНЫ");
        tap(sections, pos, true);
        sections.onActionItemClicked(null, new RoboMenuItem(2)); // Удалить
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting a section removes its works as well as its name.
        assertTrue(db.list_text_job("СТЕНЫ", "").isEmpty());
        assertFalse(db.listItemsJob().contains("СТЕНЫ"));
    }

    @Test
    public void workPricesAreAddedEditedAndDeleted() {
        addEditDelete(R.id.edit_price, Price.class, true);
    }

    @Test
    public void materialPricesAreAddedEditedAndDeleted() {
        addEditDelete(R.id.edit_base, Base.class, false);
    }
}
