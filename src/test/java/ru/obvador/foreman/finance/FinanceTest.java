/*
 * Robolectric tests of the finance lists. ListNameFin pages named lists, current ones on page 1
 * and archived ones on page 2. Each list opens ListFin, where income and expense entries are
 * added, edited and deleted, and the balance and page totals follow them. A list made from an
 * object's card shows only on that object's pages, and exports go under the object's folder. DBFin
 * and DBObjects are written directly to set up cases and read back to check deletes.
 */
package ru.obvador.foreman.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ru.obvador.foreman.R;
import ru.obvador.foreman.Statics;
import ru.obvador.foreman.menu.Screens;
import ru.obvador.foreman.notes.NotesTest;
import ru.obvador.foreman.objects.ObjectInfo;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.tools.filters.NF;

@RunWith(RobolectricTestRunner.class)
public class FinanceTest {

    @Before
    public void databasesMade() throws Exception {
        // Runs NotesTest.settle before each test, the same setup ConsumptionTest uses.
        NotesTest.settle();
    }

    /** Long-presses the row and picks the context menu item at index, as the user does. */
    public static void contextMenu(ListView list, int row, int index) {
        // Measuring and laying out the list gives it child views, which getChildAt needs. 480 ×
        // 800 leaves room for the rows the tests use.
        list.measure(480, 800); list.layout(0, 0, 480, 800);
        list.showContextMenuForChild(list.getChildAt(row));
        // The context menu appears as an alert dialog, so the latest one is taken, and the idle
        // runs the chosen action.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, index, index);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idles first so the pages exist, then returns the list of the fragment whose section argument
     * matches and whose view is made. The tests use section 1 for current lists and 2 for the
     * archive.
     */
    static ListView page(ListNameFin a, int section) {
        ShadowLooper.idleMainLooper();
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.requireArguments().getInt(PagerFragNameFin.ARG_SECTION_NUMBER) == section && f.getView() != null)
                return f.getView().findViewById(R.id.list);
        // A missing page fails the test rather than returning null.
        throw new AssertionError("no page " + section);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Adds one entry through the add dialog, choosing income or expense with the radio button,
     * then the note and sum. The date is left as the dialog sets it.
     */
    static void entry(ListFin fin, boolean income, String note, String sum) {
        fin.findViewById(R.id.add).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(income ? R.id.rb_profit : R.id.rb_expense).performClick();
        ((EditText) d.findViewById(R.id.note)).setText(note);
        ((EditText) d.findViewById(R.id.sum)).setText(sum);
        d.findViewById(R.id.ok).performClick();
    }

    @Test
    public void incomeAndExpenseMoveTheBalanceAndThePageTotals() {
        ActivityController<ListNameFin> names = Robolectric.buildActivity(ListNameFin.class, new Intent()).setup();
        names.get().findViewById(R.id.add).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.ET)).setText("Дача");
        name.findViewById(R.id.ok).performClick();
        // Saving a new list name opens its ListFin at once, and that intent is taken next.
        Intent open = shadowOf(names.get()).getNextStartedActivity();
        ActivityController<ListFin> c = Robolectric.buildActivity(ListFin.class, open).setup();
        ListFin fin = c.get();
        assertEquals("Дача", fin.getTitle().toString());

        entry(fin, true, "Аванс", "1000");
        // The expense gets an earlier date through the picker, so it comes first in the list.
        fin.findViewById(R.id.add).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.date).performClick();
        Intent pick = shadowOf(fin).getNextStartedActivity();
        DatePickerFin picker = Robolectric.buildActivity(DatePickerFin.class, pick).setup().get();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2024, 2, 15);
        picker.onBackPressed();
        // Back leaves the picked date as the picker's result, and receiveResult passes it to the
        // list, whose open dialog shows it.
        shadowOf(fin).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("15.03.2024", text(d.getWindow().getDecorView(), R.id.date).substring(0, 10));
        ((EditText) d.findViewById(R.id.note)).setText("Брус");
        ((EditText) d.findViewById(R.id.sum)).setText("250,5");
        d.findViewById(R.id.ok).performClick();

        ListView list = fin.findViewById(R.id.list);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Брус", text(first, R.id.note));
        // Expenses show their sum with a minus sign.
        assertEquals("-" + NF.fin(250.5), text(first, R.id.sum));
        // The balance is 1000 − 250.5 = 749.5.
        assertEquals(fin.getString(R.string.balance_, NF.fin(749.5), "р."), text(fin.getWindow().getDecorView(), R.id.total));

        // Deleting the income leaves the expense alone in the balance.
        contextMenu(list, 1, 1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        // Without the income, only −250.5 is left.
        assertEquals(fin.getString(R.string.balance_, NF.fin(-250.5), "р."), text(fin.getWindow().getDecorView(), R.id.total));
        // The list screen is destroyed before the pages are checked, as when the user leaves it.
        c.pause().stop().destroy();

        // Back on the pages the list shows the same totals; archived, it moves to the second page.
        names.pause().resume();
        // After the pause and resume, page 1 shows the list with its changed totals.
        ListView current = page(names.get(), 1);
        View row = current.getAdapter().getView(0, null, current);
        assertEquals(fin.getString(R.string.expense_text, NF.fin(250.5), "р."), text(row, R.id.expense));
        assertEquals(fin.getString(R.string.balance_, NF.fin(-250.5), "р."), text(row, R.id.total));
        // Context item 1 on a list row archives it.
        contextMenu(current, 0, 1);
        assertEquals(0, page(names.get(), 1).getAdapter().getCount());
        ListView archive = page(names.get(), 2);
        assertEquals(1, archive.getAdapter().getCount());
        assertEquals("Дача", text(archive.getAdapter().getView(0, null, archive), R.id.name_fin));

        // A list made in an object's ФИНАНСЫ is the object's: not on the pages of no object nor
        // of another object; archived, it moves to the object's second page.
        DBObjects objects = new DBObjects(fin);
        // insertObject returns the new object's id, which opens its card.
        long dacha = objects.insertObject(new MDObject(-1, 0, "Дача"));
        long garage = objects.insertObject(new MDObject(-1, 0, "Гараж"));
        ListNameFin forDacha = objectFinance(dacha);
        forDacha.findViewById(R.id.add).performClick();
        // Screens.name fills the name dialog that the add click opened. The list's ListFin then
        // opens and gets one expense.
        Screens.name("Материалы");
        entry(Screens.next(forDacha, ListFin.class), false, "Цемент", "1200");
        // The card is opened again so its pages are built after the entry exists.
        forDacha = objectFinance(dacha);
        current = page(forDacha, 1);
        assertEquals(1, current.getAdapter().getCount());
        row = current.getAdapter().getView(0, null, current);
        assertEquals("Материалы", text(row, R.id.name_fin));
        assertEquals(fin.getString(R.string.expense_text, NF.fin(1200), "р."), text(row, R.id.expense));
        // The list does not appear on the pages with no object or on another object's pages.
        assertEquals(0, page(Robolectric.buildActivity(ListNameFin.class).setup().get(), 1).getAdapter().getCount());
        assertEquals(0, page(objectFinance(garage), 1).getAdapter().getCount());
        contextMenu(current, 0, 1);
        assertEquals(0, page(forDacha, 1).getAdapter().getCount());
        assertEquals(1, page(forDacha, 2).getAdapter().getCount());
    }

    /** The object's card, its menu's ФИНАНСЫ tapped. */
    static ListNameFin objectFinance(long object) {
        // Row 2 of the card's menu is ФИНАНСЫ, which starts ListNameFin for the object, and
        // Screens.next builds that started activity.
        ObjectInfo card = Robolectric.buildActivity(ObjectInfo.class,
                new Intent().putExtra("object_id", object)).setup().get();
        ((ListView) card.findViewById(R.id.listView)).performItemClick(null, 2, 2);
        return Screens.next(card, ListNameFin.class);
    }

    @Test
    public void aTapEditsInPlaceABadSumIsRefusedAndADeletedListTakesItsEntries() {
        // The list is made in the base directly, and its id opens ListFin through the name_id
        // extra.
        DBFin db = new DBFin(RuntimeEnvironment.getApplication());
        long id = db.insertNameFin(new MyDataFin(-1, "Гараж", 0));
        db.close();
        ListFin fin = Robolectric.buildActivity(ListFin.class, new Intent().putExtra("name_id", id)).setup().get();
        entry(fin, true, "Аванс", "");
        // An empty sum is refused with a toast and the dialog stays open, so the same dialog takes
        // the corrected sum.
        assertEquals(fin.getString(R.string.error_no_value), ShadowToast.getTextOfLatestToast());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.sum)).setText("300");
        d.findViewById(R.id.ok).performClick();

        ListView list = fin.findViewById(R.id.list);
        // A tap on a row refills the same dialog with that entry. Saving 450 replaces the entry,
        // so the count stays 1.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        assertEquals("300", ((EditText) d.findViewById(R.id.sum)).getText().toString());
        ((EditText) d.findViewById(R.id.sum)).setText("450");
        d.findViewById(R.id.ok).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(fin.getString(R.string.balance_, NF.fin(450), "р."), text(fin.getWindow().getDecorView(), R.id.total));

        ActivityController<ListNameFin> names = Robolectric.buildActivity(ListNameFin.class, new Intent()).setup();
        // Context item 3 deletes the whole list once the confirmation is pressed.
        contextMenu(page(names.get(), 1), 0, 3);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, page(names.get(), 1).getAdapter().getCount());
        db = new DBFin(RuntimeEnvironment.getApplication());
        // list_out for the deleted list's id returns no entries.
        assertEquals(0, db.list_out(id, -1).size());
        db.close();
    }

    @Test
    public void exportsAListToPdfAndXls() {
        Statics.storage();
        DBFin db = new DBFin(RuntimeEnvironment.getApplication());
        long id = db.insertNameFin(new MyDataFin(-1, "Баня", 0));
        db.insertFin(new MyDataFin(0, id, 1, "Аванс", 500, "01.02.2024  10:00", 0));
        db.close();
        ListFin fin = Robolectric.buildActivity(ListFin.class, new Intent().putExtra("name_id", id)).setup().get();
        File folder = new File(Environment.getExternalStorageDirectory(), "PROrab/Финансы");
        // Each pass opens the export menu, picks a format in the Details dialog fragment and
        // confirms, so both files are written.
        for (int format : new int[]{R.id.pdf, R.id.xls}) {
            shadowOf(fin).clickMenuItem(R.id.export);
            ShadowLooper.idleMainLooper();
            DialogFragment dlg = (DialogFragment) fin.getSupportFragmentManager().findFragmentByTag("Details");
            ((RadioButton) dlg.requireView().findViewById(format)).setChecked(true);
            dlg.requireView().findViewById(R.id.ok).performClick();
            ShadowLooper.idleMainLooper();
        }
        // The files are named after the list, sit under PROrab/Финансы, and must not be empty.
        assertTrue(new File(folder, "Баня.pdf").length() > 0);
        assertTrue(new File(folder, "Баня.xls").length() > 0);

        // An object's list, exported from its ФИНАНСЫ, goes under the object's folder.
        long object = new DBObjects(fin).insertObject(new MDObject(-1, 0, "Дача"));
        db = new DBFin(fin);
        db.insertNameFin(new MyDataFin(-1, "Кровля", object));
        db.close();
        ListNameFin names = objectFinance(object);
        // Context item 2 on an object's list row exports it.
        contextMenu(page(names, 1), 0, 2);
        DialogFragment dlg = (DialogFragment) names.getSupportFragmentManager().findFragmentByTag("Details");
        ((RadioButton) dlg.requireView().findViewById(R.id.pdf)).setChecked(true);
        dlg.requireView().findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        // An object's export goes under PROrab/Объекты, then the object's name, then Финансы.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PROrab/Объекты/Дача/Финансы/Кровля.pdf").length() > 0);
    }
}
