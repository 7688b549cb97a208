/*
 * Robolectric tests that drive the estimate screen's add, edit, move, delete and copy flows
 * through real activities and a DBSmeta database, then check the stored rows, positions and sums.
 * Each test first inserts an estimate name and passes its id to the screens as "name_id". The
 * static helpers click a row and return the started screen, press a dialog button, or long-press a
 * row and pick from its context menu. Each helper idles the main looper, so the click handlers
 * have finished before the asserts read the database. job seeds work rows directly, bypassing the
 * insert screens.
 */
package ru.obvador.foreman.smeta.est;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.menu.Screens.next;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.db.MDSmeta;

@RunWith(RobolectricTestRunner.class)
public class ListSmetaTest {

    /** Clicks row pos of the screen's list and returns the activity it starts, set up. */
    static <T extends Activity> T open(Activity from, ListView list, int pos, Class<T> next) {
        // performItemClick needs a row view, so one is built from the adapter; this works without
        // laying the list out, and the id passed is the one the adapter reports for that position.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
        return next(from, next);
    }

    /**
     * Presses the given button (BUTTON_POSITIVE or BUTTON_NEGATIVE) on the newest alert dialog.
     * Idling the looper afterwards lets the button's handler finish before the caller asserts;
     * SmetaInsertTest uses this helper too.
     */
    static void yes(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Long-presses row pos of the list and picks item n of the context menu that opens. */
    static void contextItem(ListView list, int pos, int n) {
        // Until it is measured and laid out, a list has no child views. The tall layout gives
        // every row in these small lists a child, so with no scrolling getChildAt(pos) is adapter
        // row pos.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.getChildAt(pos).performLongClick();
        // The context menu appears as an alert dialog, so item n is picked by its index in that
        // dialog's list.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(n);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void itemsFromThePriceBaseAndTypedAreAddedEditedAndRemovedWithTheirSums() {
        // The test database starts with this estimate and the price and materials bases the
        // screens list.
        DBSmeta db = new DBSmeta(RuntimeEnvironment.getApplication());
        long id = db.insertName(new MDName(-1L, 1L, 1L, 1L, "Дача", "Дача", -1, -1, ""));
        ActivityController<ListSmeta> c = Robolectric.buildActivity(ListSmeta.class, new Intent().putExtra("name_id", id)).setup();
        ListSmeta smeta = c.get();

        // a work from the price base
        smeta.findViewById(R.id.add).performClick();
        // The add button on the works page opens ListItems; row 0 of each following list picks the
        // first section, then its first entry.
        ListItems items = next(smeta, ListItems.class);
        ListText texts = open(items, items.findViewById(R.id.list), 0, ListText.class);
        SmetaInsert insert = open(texts, texts.findViewById(R.id.list), 0, SmetaInsert.class);
        ((EditText) insert.findViewById(R.id.quantity)).setText("10");
        // The form is prefilled from the price-base entry, so the expected sum is built from that
        // price rather than from a fixed number.
        double price = Double.parseDouble(((EditText) insert.findViewById(R.id.price)).getText().toString());
        insert.findViewById(R.id.finish).performClick();
        MDSmeta job = db.list_job(id).get(1);
        // No markup is set here, so the stored sum must be exactly 10 times the form's price.
        assertEquals(10 * price, job.getSum(), 0.001);

        // a material typed by hand, over an entry of the materials base
        c.pause().resume();
        // Page 1 of the pager is materials, so the same add button now opens ListItemsMat.
        smeta.pager.setCurrentItem(1, false);
        smeta.findViewById(R.id.add).performClick();
        ListItemsMat mitems = next(smeta, ListItemsMat.class);
        ListTextMat mtexts = open(mitems, mitems.findViewById(R.id.list), 0, ListTextMat.class);
        SmetaMatInsert minsert = open(mtexts, mtexts.findViewById(R.id.list), 0, SmetaMatInsert.class);
        ((EditText) minsert.findViewById(R.id.text)).setText("Саморезы");
        ((EditText) minsert.findViewById(R.id.quantity)).setText("2");
        ((EditText) minsert.findViewById(R.id.price)).setText("15");
        minsert.findViewById(R.id.next).performClick();
        yes(DialogInterface.BUTTON_NEGATIVE); // not to the base
        // Answering the base question also ends the insert screen.
        assertTrue(minsert.isFinishing());
        assertEquals("Саморезы", db.list_mat(id).get(1).getText());
        // 2 × 15 = 30 is the whole materials sum of the estimate.
        assertEquals(30, db.SumMat(id), 0.001);

        // edit the work's quantity, price and markup; its row shows the price and the marked-up one
        c.pause().resume();
        smeta.pager.setCurrentItem(0, false);
        ListView jobs = smeta.pagerAdapter.workPage.findViewById(R.id.list);
        SmetaUpdate update = open(smeta, jobs, 1, SmetaUpdate.class);
        ((EditText) update.findViewById(R.id.quantity)).setText("8");
        ((EditText) update.findViewById(R.id.price)).setText("300");
        ((EditText) update.findViewById(R.id.percent)).setText("10");
        update.findViewById(R.id.finish).performClick();
        c.pause().resume();
        // 8 × 300 = 2400, and the 10 % markup gives 2640.
        assertEquals(2640, db.SumJob(id), 0.001);
        assertTrue(smeta.getTitle().toString().contains("2640"));
        // After the resume, the row view is rebuilt from the adapter so it shows the updated
        // values; 300 + 10 % = 330.
        TextView row = jobs.getAdapter().getView(1, null, jobs).findViewById(R.id.price);
        assertEquals("Цена: 300.00 р.  + 10 % = 330.00 р.", row.getText().toString());

        // remove it
        contextItem(jobs, 1, 0); // Удалить
        yes(DialogInterface.BUTTON_POSITIVE);
        // LenJob counts only work rows, so 0 means the one work row is gone.
        assertEquals(0, db.LenJob(id));
    }

    /**
     * Puts the row in section СТЕНЫ, which sits at section position 1.
     */
    static void job(DBSmeta db, long name, int pos, String text, double price) {
        job(db, name, "СТЕНЫ", 1, pos, text, price);
    }

    static void job(DBSmeta db, long name, String item, int itemPos, int pos, String text, double price) {
        // Seeded rows count at their price in SumJob; for example, the copy test expects 50 + 200
        // = 250.
        db.insertJob(new MDSmeta(-1, pos, text, 1, "м2", price, price, item, name, 0, 0, itemPos, 1, "", 0, 0));
    }

    @Test
    public void sectionsMoveAndRowsAndSectionsDeleteWithTheRestRenumbered() {
        DBSmeta db = new DBSmeta(RuntimeEnvironment.getApplication());
        long id = db.insertName(new MDName(-1L, 1L, 1L, 1L, "Дача", "Дача", -1, -1, ""));
        job(db, id, "СТЕНЫ", 1, 1, "Первая", 100);
        job(db, id, "СТЕНЫ", 1, 2, "Вторая", 200);
        job(db, id, "ПОЛЫ", 2, 1, "Стяжка", 300);
        ListSmeta smeta = Robolectric.buildActivity(ListSmeta.class, new Intent().putExtra("name_id", id)).setup().get();
        ListView jobs = smeta.pagerAdapter.workPage.findViewById(R.id.list);

        contextItem(jobs, 4, 1); // the header of ПОЛЫ: Переместить
        smeta.mDialog.findViewById(R.id.up).performClick();
        // After the move, ПОЛЫ's header and its row Стяжка come before СТЕНЫ.
        assertEquals("ПОЛЫ", db.list_job(id).get(0).getItem());
        assertEquals("Стяжка", db.list_job(id).get(1).getText());

        contextItem(jobs, 4, 0); // Первая: Удалить
        yes(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Вторая", db.list_job(id).get(4).getText());
        // The row left in СТЕНЫ is renumbered from position 2 to position 1.
        assertEquals(1, db.list_job(id).get(4).getPosition());

        // After the move, ПОЛЫ's header is row 0. Deleting the header takes Стяжка with it, so one
        // work row remains: Вторая at 200.
        contextItem(jobs, 0, 0); // the header of ПОЛЫ: Удалить
        yes(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, db.LenJob(id));
        assertEquals(1, db.LenChild("Smeta", id, "СТЕНЫ"));
        assertEquals(200, db.SumJob(id), 0.001);
    }

    @Test
    public void rowsMoveUpAndAreCopiedToAnotherEstimate() {
        DBSmeta db = new DBSmeta(RuntimeEnvironment.getApplication());
        long id = db.insertName(new MDName(-1L, 1L, 1L, 1L, "Дача", "Дача", -1, -1, ""));
        long other = db.insertName(new MDName(-1L, 1L, 1L, 1L, "Офис", "Офис", -1, -1, ""));
        job(db, id, 1, "Первая", 100);
        job(db, id, 2, "Вторая", 200);
        job(db, other, 1, "Своя", 50);
        ListSmeta smeta = Robolectric.buildActivity(ListSmeta.class, new Intent().putExtra("name_id", id)).setup().get();
        ListView jobs = smeta.pagerAdapter.workPage.findViewById(R.id.list);

        // Row 2 is Вторая; moving it up swaps it with Первая.
        contextItem(jobs, 2, 1); // Переместить
        smeta.mDialog.findViewById(R.id.up).performClick();
        assertEquals("Вторая", db.list_job(id).get(1).getText());
        assertEquals("Первая", db.list_job(id).get(2).getText());

        contextItem(jobs, 1, 3); // Копировать в…
        // A second dialog lists the estimates to copy into.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Офис
        // Copying leaves the source estimate's two rows in place.
        assertEquals(2, db.LenJob(id));
        assertEquals("Вторая", db.list_job(other).get(2).getText());
        // The copy is appended after Своя, at position 2.
        assertEquals(2, db.list_job(other).get(2).getPosition());
        assertEquals(250, db.SumJob(other), 0.001);
    }

    @Test
    public void theSortScreenMovesTheChosenSection() {
        DBSmeta db = new DBSmeta(RuntimeEnvironment.getApplication());
        long id = db.insertName(new MDName(-1L, 1L, 1L, 1L, "Дача", "Дача", -1, -1, ""));
        job(db, id, "СТЕНЫ", 1, 1, "Первая", 100);
        job(db, id, "ПОЛЫ", 2, 1, "Стяжка", 300);
        ActivityController<ListSmetaSort> c = Robolectric.buildActivity(ListSmetaSort.class, new Intent()
                .putExtra("name_id", id).putExtra("Id", -1L).putExtra("pos_id", 3)).setup(); // the header of ПОЛЫ
        // The screen is recreated before up is called, so the move must use the section chosen by
        // the extras that the recreated screen reads again. up is called directly, with no view.
        c.recreate().get().up(null);
        assertEquals("ПОЛЫ", db.list_job(id).get(0).getItem());
    }
}
