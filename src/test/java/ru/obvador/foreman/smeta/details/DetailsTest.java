/*
 * Tests the estimate details screen on the EstFixture estimate, where work 1000 plus material 200
 * gives 1200. It picks a client and a contractor, then sets the work ratio, tax mode, start date
 * and note. It checks that these reach DBSmeta by the time the activity is destroyed and are shown
 * again on reopen. Other tests cover tax included in the price, and renaming: an existing name is
 * refused, and a free one also moves the estimate's folder.
 */
package ru.obvador.foreman.smeta.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDClient;
import ru.obvador.foreman.smeta.db.MDContractor;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    @Test
    public void detailsAreSavedAndShownTotalsFollow() {
        long id = EstFixture.estimate(RuntimeEnvironment.getApplication());
        DBSmeta db = new DBSmeta(RuntimeEnvironment.getApplication());
        long petrov = db.insertClient(new MDClient(-1, "Петров", "", "", "", "", ""));
        long sidorov = db.insertContractor(new MDContractor(-1, "ИП Сидоров"));
        ActivityController<Details> c = Robolectric.buildActivity(Details.class, new Intent().putExtra("name_id", id)).setup();
        Details a = c.get();
        assertEquals("Заказчик: Иванов", a.Client.getText().toString());
        // The starting sum is 1000 work plus 200 material, shown as 1200.00 р.
        assertEquals("1200.00 р.", a.Sum.getText().toString());
        // The finance page fits 320 dp when its labels wrap. Robolectric's default graphics
        // measure a letter as one pixel, so the table's own rule is checked.
        assertTrue(((TableLayout) a.Sum.getParent().getParent()).isColumnShrinkable(0));

        a.Client.performClick();
        // Clicking the client text opens its list, and pick clicks the row whose id is the new
        // client.
        pick(a.list_client, petrov);
        assertEquals("Заказчик: Петров", a.Client.getText().toString());
        a.Contractor.performClick();
        pick(a.list_contr, sidorov);
        assertEquals("Подрядчик: ИП Сидоров", a.Contractor.getText().toString());

        // A ratio of 0.9 scales the work from 1000 to 900, so the sum becomes 900 + 200 = 1100.
        a.Ratio_job.setText("0.9");
        assertEquals("900.00 р.", a.Sum_job1.getText().toString());
        assertEquals("1100.00 р.", a.Sum.getText().toString());

        a.findViewById(R.id.nds).performClick();
        // The tax dialog is a DialogFragment tagged "Details", and the looper must idle so its
        // transaction is committed before findFragmentByTag.
        ShadowLooper.idleMainLooper();
        DialogFragment taxes = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Details");
        ((RadioButton) taxes.requireView().findViewById(R.id.nds_to_price)).setChecked(true);
        ShadowLooper.idleMainLooper();
        // With tax added to the price, 20 % of 1100 is 220, and the estimate total becomes 1100 +
        // 220 = 1320.
        assertEquals("220.00 р.", a.Nds_sum.getText().toString());
        assertEquals("1320.00 р.", a.Sum_est.getText().toString());

        a.Date_start.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, Calendar.MARCH, 15);
        // The date is set through the picker's own buttons, and the text shows it as
        // day.month.year.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Дата начала: 15.03.2024", a.Date_start.getText().toString());

        a.Note.setText("Второй этаж");
        a.Ratio_mat.setText("1"); // a recalculation keeps the note being typed
        assertEquals("Второй этаж", a.Note.getText().toString());
        // Clicking add on the documents page must already have saved the typed note, as the
        // database check right after shows.
        a.mSectionsPagerAdapter.page1.findViewById(R.id.add).performClick(); // documents
        ShadowLooper.idleMainLooper();
        assertEquals("Второй этаж", db.selectName(id).getNote());
        for (Fragment f : a.getSupportFragmentManager().getFragments()) assertTrue(f.isResumed());
        // Pause, stop and destroy run the whole shutdown path, after which every edited value must
        // be in the database.
        c.pause().stop().destroy();
        MDName saved = db.selectName(id);
        assertEquals(petrov, saved.getClientID());
        assertEquals(sidorov, saved.getContractor_id());
        assertEquals("Второй этаж", saved.getNote());
        assertEquals(0.9, saved.getRatio_job(), 1e-6);
        // 2 is the stored value for the tax-added-to-price choice made above.
        assertEquals(2, saved.getNDS_var());
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(saved.getDate_start());
        assertEquals(15, start.get(Calendar.DAY_OF_MONTH));

        // A new Details for the same id must rebuild its texts from saved data. With nothing paid,
        // the amount to pay equals the 1320 total.
        Details again = Robolectric.buildActivity(Details.class, new Intent().putExtra("name_id", id)).setup().get();
        assertEquals("Второй этаж", again.Note.getText().toString());
        assertEquals("1320.00 р.", again.Sum_est.getText().toString());
        assertEquals("1320.00 р.", again.Sum_for_pay.getText().toString());
    }

    @Test
    public void taxIncludedInThePriceIsItsShareOfTheSum() {
        long id = EstFixture.estimate(RuntimeEnvironment.getApplication());
        Details a = Robolectric.buildActivity(Details.class, new Intent().putExtra("name_id", id)).setup().get();
        a.findViewById(R.id.nds).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment taxes = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Details");
        ((RadioButton) taxes.requireView().findViewById(R.id.nds_in_price)).setChecked(true);
        ShadowLooper.idleMainLooper();
        // 1200 with 20 % inside holds 1200 * 20 / 120 = 200
        assertEquals("200.00 р.", a.Nds_sum.getText().toString());
        // The total stays 1200 because the tax is already inside it.
        assertEquals("1200.00 р.", a.Sum_est.getText().toString());
    }

    @Test
    public void renameRefusesADuplicateAndMovesTheFolder() {
        long id = EstFixture.estimate(RuntimeEnvironment.getApplication());
        DBSmeta db = new DBSmeta(RuntimeEnvironment.getApplication());
        long t = System.currentTimeMillis();
        // A second estimate named "Ванная" makes that name a duplicate.
        db.insertName(new MDName(-1L, t, t, t, "Ванная", "Ванная", -1, -1, ""));
        // The folder "Кухня" is created under external storage so the rename can be seen moving
        // it.
        File folder = new File(Environment.getExternalStorageDirectory(), "PROrab/Сметы/Кухня");
        folder.mkdirs();
        Details a = Robolectric.buildActivity(Details.class, new Intent().putExtra("name_id", id)).setup().get();

        rename(a, "Ванная");
        // A duplicate name is refused with a toast, and neither the database nor the folder
        // changes.
        assertEquals("Такой документ уже есть", ShadowToast.getTextOfLatestToast());
        assertEquals("Кухня", db.selectName(id).getName());
        assertTrue(folder.exists());

        // A free name updates the database and the shown name, and renames the folder to a sibling
        // called "Кухня-2".
        rename(a, "Кухня-2");
        assertEquals("Кухня-2", db.selectName(id).getName());
        assertEquals("Кухня-2", a.Name.getText().toString());
        assertFalse(folder.exists());
        assertTrue(new File(folder.getParent(), "Кухня-2").isDirectory());
    }

    /**
     * The scan starts at position 1, so row 0 is never picked. Every row whose id matches is
     * clicked, with a null view passed to the item-click listener.
     */
    static void pick(ListView list, long id) {
        for (int i = 1; i < list.getCount(); i++)
            if (list.getItemIdAtPosition(i) == id) list.performItemClick(null, i, id);
    }

    /**
     * Opens the name dialog from the name text, types the name and confirms, then idles so the
     * dialog's posted work ends before the caller asserts.
     */
    static void rename(Details a, String name) {
        a.Name.performClick();
        DialogNameFrag2 d = (DialogNameFrag2) ShadowDialog.getLatestDialog();
        d.input.setText(name);
        d.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
    }
}
