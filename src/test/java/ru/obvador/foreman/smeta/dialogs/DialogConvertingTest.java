/*
 * Tests currency conversion as opened from Details, on estimate "Дача" with one job of 2 м2 × 500
 * = 1000. A second estimate, "Офис", with its own currency values is added after Details opens, to
 * show that only the open estimate is converted. details() fills the id and db fields that the
 * test reads afterwards.
 */
package ru.obvador.foreman.smeta.dialogs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.smeta.details.Details;

/** The currency conversion as the estimate's details open it. */
@RunWith(RobolectricTestRunner.class)
public class DialogConvertingTest {

    private long id;
    private DBSmeta db;

    /**
     * Must run first in a test, because it sets the id and db fields that the checks use.
     */
    private Details details() {
        db = new DBSmeta(RuntimeEnvironment.getApplication());
        id = db.insertName(new MDName(-1L, 1L, 1L, 1L, "Дача", "Дача", -1, -1, ""));
        db.insertJob(new MDSmeta(-1, 1, "Штукатурка", 2, "м2", 500, 1000, "СТЕНЫ", id, 0, 0, 1, 1, "", 0, 0));
        return Robolectric.buildActivity(Details.class, new Intent().putExtra("name_id", id)).setup().get();
    }

    /**
     * Idles so the pending fragment transaction commits, then finds the dialog by the tag
     * "Details".
     */
    private static DialogFragment shown(Details details) {
        ShadowLooper.idleMainLooper();
        return (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("Details");
    }

    @Test
    public void conversionPricesTheEstimateInTheOtherCurrencyAndLeavesTheOthers() {
        Details details = details();
        long other = db.insertName(new MDName(-1L, 1L, 1L, 1L, "Офис", "Офис", -1, -1, ""));
        db.insertJob(new MDSmeta(-1, 1, "Покраска", 1, "м2", 400, 400, "СТЕНЫ", other, 0, 100, 1, 1, "", 0, 0));
        // The other estimate gets its own currency values, and its job sum must still read 100
        // after this estimate is converted.
        db.currency_update(new MDName(other, 1, 4, 1));
        details.findViewById(R.id.convert).performClick();
        DialogFragment convert = shown(details);
        ((EditText) convert.requireView().findViewById(R.id.ET)).setText("2");
        ((Spinner) convert.requireView().findViewById(R.id.spinner_currency)).setSelection(2); // €
        // At a rate of 2 the price drops from 500 to 250 and the sum from 1000 to 500. The
        // estimate is flagged as converted, with € as its currency.
        convert.requireView().findViewById(R.id.ok).performClick();
        assertEquals(1, db.selectName(id).getConversion());
        assertEquals(250, db.list_job(id).get(1).getPrice(), 0.001);
        assertEquals(500, db.SumJob(id), 0.001);
        assertEquals(100, db.SumJob(other), 0.001);
        assertEquals("€", db.Cur(id));

        // opened again, the dialog shows the estimate's currency
        details.findViewById(R.id.convert).performClick();
        details.findViewById(R.id.convert).performClick();
        Spinner currency = shown(details).requireView().findViewById(R.id.spinner_currency);
        // On reopening, the currency spinner must preselect position 2, the € chosen before.
        assertEquals(2, currency.getSelectedItemPosition());
    }
}
