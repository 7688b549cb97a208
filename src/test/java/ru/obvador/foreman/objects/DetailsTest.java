/*
 * Exercises the main-estimate screens. It creates an estimate with a new client and contractor,
 * then sets taxes, payments, markups and a note on the details screen, checking both the shown
 * labels and the stored values. addNew plays both sides of a startActivityForResult exchange: it
 * builds the started screen from its recorded intent and feeds that screen's result intent back to
 * the caller. details builds the details screen for the fixture's main estimate and returns the
 * controller so tests can pause, resume or recreate it. Several database checks follow a pause,
 * the point where the tests expect edits to be stored.
 */
package ru.obvador.foreman.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.menu.Screens.text;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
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
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.obvador.foreman.R;
import ru.obvador.foreman.menu.Screens;
import ru.obvador.foreman.Statics;
import ru.obvador.foreman.objects.db.MDMain;
import ru.obvador.foreman.objects.dialogs.DialogDetailsMain;
import ru.obvador.foreman.smeta.prefs.ContractorSmeta;
import ru.obvador.foreman.tools.filters.NF;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    @Before
    public void prefs() {
        Statics.reset();
    }

    /** Picks "new" in the list the button opens, fills the screen that starts and hands its result back. */
    static Activity addNew(Activity from, int button, Class<? extends Activity> screen, int field, String text) {
        from.findViewById(button).performClick();
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
        list.performItemClick(null, 0, 0);
        ShadowActivity s = Shadows.shadowOf(from);
        Intent open = s.getNextStartedActivityForResult().intent;
        Activity a = Robolectric.buildActivity(screen, open).setup().get();
        ((EditText) a.findViewById(field)).setText(text);
        // A client also gets an address; the first test checks that this address is stored with
        // the client.
        if (field == R.id.client) ((EditText) a.findViewById(R.id.address)).setText("ул. Садовая, 5");
        a.findViewById(R.id.ok).performClick();
        s.receiveResult(open, Activity.RESULT_OK, Shadows.shadowOf(a).getResultIntent());
        return a;
    }

    @Test
    public void aNewEstimateKeepsItsClientWithAddressAndItsContractor() {
        Objs o = new Objs();
        DialogDetailsMain d = Robolectric.buildActivity(DialogDetailsMain.class,
                new Intent().putExtra("object_id", o.object)).setup().get();
        addNew(d, R.id.client, ClientMain.class, R.id.client, "Иванов");
        addNew(d, R.id.contractor, ContractorSmeta.class, R.id.contractor, "Ромашка");
        d.findViewById(R.id.ok).performClick();

        // Index 1 is the estimate just created, after the fixture's. It is numbered 2 because the
        // fixture's estimate holds 1.
        MDMain main = o.obj.names_main(o.object).get(1);
        assertEquals(2, main.getNum());
        assertEquals("ул. Садовая, 5", o.obj.selectClient(main.getClient()).getClient_address());
        DetailsMain details = Robolectric.buildActivity(DetailsMain.class, new Intent()
                .putExtra("main_id", main.getID()).putExtra("object_id", o.object)).setup().get();
        // The details screen prefixes the client and contractor names with their labels.
        assertEquals("Заказчик: Иванов", ((TextView) details.findViewById(R.id.client)).getText().toString());
        assertEquals("Подрядчик: Ромашка", ((TextView) details.findViewById(R.id.contractor)).getText().toString());
    }

    static ActivityController<DetailsMain> details(Objs o) {
        return Robolectric.buildActivity(DetailsMain.class, new Intent()
                .putExtra("main_id", o.main).putExtra("object_id", o.object)).setup();
    }

    @Test
    public void taxesAndPaymentsMakeTheSumDue() {
        Objs o = new Objs();
        ActivityController<DetailsMain> c = details(o);
        DetailsMain details = c.get();
        // Page 1 of the pager holds the tax and payment views.
        details.mViewPager.setCurrentItem(1, false);
        details.findViewById(R.id.nds).performClick();
        ShadowLooper.idleMainLooper();
        // The tax dialog is found by the tag "DetailsMain"; after the second click it is looked up
        // again instead of reusing the first reference.
        DialogFragment taxes = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("DetailsMain");
        taxes.requireView().findViewById(R.id.nds_in_price).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(NF.fin(66.67) + " р.", text(details, R.id.nds_sum)); // 400 * 20 / 120
        details.findViewById(R.id.nds).performClick();
        ShadowLooper.idleMainLooper();
        taxes = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("DetailsMain");
        taxes.requireView().findViewById(R.id.nds_to_price).performClick();
        ShadowLooper.idleMainLooper();
        // Adding the tax on top of the price stores NDS_var 2 and raises the total from 400 to 400
        // × 1.2 = 480.
        assertEquals(2, o.obj.selectMain(o.main).getNDS_var());
        assertEquals(NF.fin(480.0) + " р.", text(details, R.id.sum_est)); // 400 and 20 %

        details.findViewById(R.id.payment).performClick();
        PayMain pay = Screens.next(details, PayMain.class);
        ((EditText) pay.findViewById(R.id.pay)).setText("100");
        pay.findViewById(R.id.ok).performClick();
        // The payment is entered on another screen, so pause and resume are needed before the sums
        // below show it.
        c.pause().resume();
        assertEquals(NF.fin(100.0) + " р.", text(details, R.id.sum_pay));
        // Due is the taxed total minus the payment: 480 − 100 = 380.
        assertEquals(NF.fin(380.0) + " р.", text(details, R.id.sum_for_pay));

        // "full" pays the rest
        details.findViewById(R.id.payment).performClick();
        pay = Screens.next(details, PayMain.class);
        ((CheckBox) pay.findViewById(R.id.full)).setChecked(true);
        pay.findViewById(R.id.ok).performClick();
        assertEquals(480, o.obj.sum_prepay(o.main), 0.001);
    }

    @Test
    public void aMarkupOnJobsRaisesTheirSumAndTheEstimateTotal() {
        Objs o = new Objs();
        // With ratio_smeta set to percent, a typed 10 means +10 %. Without it, as in the next
        // test, a typed 1.2 is a multiplier.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("ratio_smeta", "percent").commit();
        ActivityController<DetailsMain> c = details(o);
        DetailsMain details = c.get();
        ((EditText) details.findViewById(R.id.ratio_job)).setText("10"); // percent
        // Jobs 300 × 1.1 = 330.
        assertEquals(NF.fin(330.0) + " р.", text(details, R.id.sum_job2));
        ((EditText) details.findViewById(R.id.ratio_mat)).setText("-5"); // a discount
        // Materials 100 × 0.95 = 95, and the estimate total is 330 + 95 = 425.
        assertEquals(NF.fin(95.0) + " р.", text(details, R.id.sum_mat2));
        assertEquals(NF.fin(425.0) + " р.", text(details, R.id.sum));
        c.pause();
        // The ratio is stored as the multiplier 1.1, not as the percentage typed.
        assertEquals(1.1, o.obj.selectMain(o.main).getRatio_job(), 1e-9);
        assertEquals("Итого: " + NF.fin(425.0) + " р. ", o.obj.SumTitleLocal(o.main));
    }

    @Test
    public void aMarkupTypedAfterTheScreenTurnsIsSaved() {
        Objs o = new Objs();
        ActivityController<DetailsMain> c = details(o);
        // After the recreation the ratio is typed into the new instance, so the save on pause must
        // work for a recreated screen.
        c.recreate();
        ((EditText) c.get().findViewById(R.id.ratio_job)).setText("1.2"); // a multiplier
        c.pause();
        assertEquals(1.2, o.obj.selectMain(o.main).getRatio_job(), 1e-6);
    }

    @Test
    public void aNoteBeingTypedSurvivesARecalculationAndIsSavedForTheDocuments() {
        Objs o = new Objs();
        DetailsMain details = details(o).get();
        details.Note.setText("Второй этаж");
        // Changing the ratio triggers a recalculation that refreshes the views; the note typed
        // before it must stay in its field.
        details.Ratio_job.setText("1.2"); // a recalculation
        assertEquals("Второй этаж", details.Note.getText().toString());
        // Leaving for the documents page must store the note first.
        details.mSectionsPagerAdapter.page1.findViewById(R.id.add).performClick(); // documents
        ShadowLooper.idleMainLooper();
        assertEquals("Второй этаж", o.obj.selectMain(o.main).getNote());
        // Every fragment of the screen must still be resumed after the switch.
        for (Fragment f : details.getSupportFragmentManager().getFragments()) assertTrue(f.isResumed());
    }
}
