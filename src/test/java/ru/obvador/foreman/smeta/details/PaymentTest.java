/*
 * Tests payments on the EstFixture estimate, whose total is 1200. A payment entered on the Payment
 * screen is summed in the database and shown as paid and remaining in Details once it resumes.
 * Deleting it through the context menu restores both totals. A second test marks the database as
 * version 15 to check that reopening it keeps an estimate with no payments and its sums.
 */
package ru.obvador.foreman.smeta.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.ContextMenu;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.SmetaDBHelper;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    @Test
    public void paymentAddedAndDeletedPaidAndRemainingFollow() {
        long id = EstFixture.estimate(RuntimeEnvironment.getApplication());
        ActivityController<Details> details = Robolectric.buildActivity(Details.class, new Intent().putExtra("name_id", id)).setup();
        details.get().findViewById(R.id.payment).performClick();
        // The payment screen is built from the intent Details started, so it gets that estimate's
        // id.
        Intent toPayment = Shadows.shadowOf(details.get()).getNextStartedActivity();

        Payment p = Robolectric.buildActivity(Payment.class, toPayment).setup().get();
        p.full.setChecked(true);
        // Checking full fills in the whole 1200. The regex drops a trailing separator and zeros,
        // so for example "1200.00" or "1200,0" both become "1200".
        assertEquals("1200", p.pay.getText().toString().replaceAll("[.,]0+$", ""));
        p.full.setChecked(false);
        p.pay.setText("500");
        p.note.setText("Аванс");
        p.findViewById(R.id.ok).performClick();
        assertTrue(p.isFinishing());
        assertEquals(500, new DBSmeta(p).sum_prepay(id), 1e-9);

        // Pause and resume make Details reread its sums: paid 500, and left to pay 1200 − 500 =
        // 700.
        details.pause().resume();
        assertEquals("500.00 р.", details.get().Sum_pay.getText().toString());
        assertEquals("700.00 р.", details.get().Sum_for_pay.getText().toString());

        // Reopened from the same intent, the payment list holds the one saved payment.
        p = Robolectric.buildActivity(Payment.class, toPayment).setup().get();
        assertEquals(1, p.list.getAdapter().getCount());
        // Item id 1, with menu info pointing at position 0, acts on the first payment. The asserts
        // show it deletes the payment and finishes the screen.
        p.onContextItemSelected(new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        assertTrue(p.isFinishing());
        details.pause().resume();
        assertEquals("0.00 р.", details.get().Sum_pay.getText().toString());
        assertEquals("1200.00 р.", details.get().Sum_for_pay.getText().toString());
    }

    @Test
    public void anEstimateWithNoPaymentsUpgradesFromVersion15() {
        long id = EstFixture.estimate(RuntimeEnvironment.getApplication());
        // The database is opened through its helper only to lower its stored version to 15. Once
        // it is closed, the next DBSmeta open sees the older version.
        SQLiteDatabase old = new SmetaDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        old.setVersion(15); // its payments column holds the default "[]"
        old.close();
        DBSmeta db = new DBSmeta(RuntimeEnvironment.getApplication());
        assertEquals(0, db.selectPay(id).size());
        // The job sum must still be the fixture's 1000 after reopening.
        assertEquals(1000, db.SumJob(id), 1e-9);
    }
}
