/*
 * Robolectric tests for the screens that add one line to an estimate. They cover how the line's
 * percent (as markup or discount) and the estimate's ratio combine into the sum, and that an empty
 * text is refused. They also check that a typed text can be saved to the price base, and how
 * prices behave when the estimate is shown in another currency. Each test builds the screen with
 * the extras "name_id" (the estimate) and "id" (the price-base entry). It then fills the form,
 * presses finish or next, and reads the results back through DBSmeta.
 */
package ru.obvador.foreman.smeta.est;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.db.MDPrice;

@RunWith(RobolectricTestRunner.class)
public class SmetaInsertTest {

    @Test
    public void lineDiscountAndEstimateMarkupApplyAndATypedTextGoesToThePriceBase() {
        DBSmeta db = new DBSmeta(RuntimeEnvironment.getApplication());
        long id = db.insertName(new MDName(-1L, 1L, 1L, 1L, "Дача", "Дача", -1, -1, ""));
        // Gives the estimate a ratio of 1.1, which applies on top of each line's own percent.
        db.ratio_job_update(id, 1.1);
        // The id of the first СТЕНЫ entry in the price base, used to open the insert screen.
        long price = db.list_text_job("СТЕНЫ", "").get(0).getID();
        SmetaInsert insert = Robolectric.buildActivity(SmetaInsert.class,
                new Intent().putExtra("name_id", id).putExtra("id", price)).setup().get();
        ((EditText) insert.findViewById(R.id.quantity)).setText("2");
        ((EditText) insert.findViewById(R.id.price)).setText("100");
        ((EditText) insert.findViewById(R.id.percent)).setText("10");
        // 2 × 100 = 200, plus 10 % = 220.
        assertEquals(220, insert.sum, 0.001);
        insert.findViewById(R.id.ratio_but).performClick(); // discount
        // The button switches the percent to a discount: 200 − 10 % = 180.
        assertEquals(180, insert.sum, 0.001);
        // The title applies the estimate ratio as well: 180 × 1.1 = 198.
        assertTrue(insert.getTitle().toString().contains("198"));

        EditText text = insert.findViewById(R.id.text);
        text.setText("");
        insert.findViewById(R.id.finish).performClick();
        assertEquals(insert.getString(R.string.error_no_value), ShadowToast.getTextOfLatestToast());
        // With an empty text, finish shows the error toast and saves nothing.
        assertEquals(0, db.LenJob(id));

        text.setText("Грунтовка стен");
        insert.findViewById(R.id.next).performClick();
        // After next, the dialog asks whether to also store the typed text in the price base; the
        // positive button does.
        ListSmetaTest.yes(DialogInterface.BUTTON_POSITIVE); // to the price base too
        assertTrue(db.duplicate_base_job("СТЕНЫ", "Грунтовка стен"));
        // The discount is stored as a ratio of 1 − 0.10 = 0.9.
        assertEquals(0.9, db.list_job(id).get(1).getRatio(), 0.001);
        // 2 × 100 × 0.9 × 1.1 = 198.
        assertEquals(198, db.SumJob(id), 0.001);
    }

    @Test
    public void underConversionTheLinePercentIsStoredAndThePriceBaseKeepsItsCurrency() {
        DBSmeta db = new DBSmeta(RuntimeEnvironment.getApplication());
        long id = db.insertName(new MDName(-1L, 1L, 1L, 1L, "Дача", "Дача", -1, -1, ""));
        // The price base stores prices as strings.
        db.insertPriceJob(new MDPrice(-1, "СТЕНЫ", "Шпаклёвка", "м2", "100"));
        db.currency_update(new MDName(id, 1, 2, 1)); // shown in a currency at rate 2
        SmetaInsert insert = Robolectric.buildActivity(SmetaInsert.class, new Intent().putExtra("name_id", id)
                .putExtra("id", db.list_text_job("СТЕНЫ", "Шпаклёвка").get(0).getID())).setup().get();
        // Under rate 2, the base price of 100 appears in the form as 100 / 2 = 50.
        assertEquals("50", ((EditText) insert.findViewById(R.id.price)).getText().toString());
        ((EditText) insert.findViewById(R.id.quantity)).setText("2");
        ((EditText) insert.findViewById(R.id.percent)).setText("10");
        ((EditText) insert.findViewById(R.id.text)).setText("Шпаклёвка 2");
        insert.findViewById(R.id.next).performClick();
        ListSmetaTest.yes(DialogInterface.BUTTON_POSITIVE);
        // The new base entry is saved at 50 × 2 = 100, back in the base's own currency.
        assertEquals("100", db.list_text_job("СТЕНЫ", "Шпаклёвка 2").get(0).getPrice());
        // The sum is reported in the shown currency: 2 × 50 × 1.1 = 110.
        assertEquals(110, db.SumJob(id), 0.001);
        db.currency_update(new MDName(id, 0, 2, 1)); // conversion off
        // With conversion off, the same line counts as 2 × 100 × 1.1 = 220, so the line's percent
        // was stored and not folded into the price.
        assertEquals(220, db.SumJob(id), 0.001);
    }

    @Test
    public void aPriceBaseEntryWithoutAPriceOpensUnderConversion() {
        DBSmeta db = new DBSmeta(RuntimeEnvironment.getApplication());
        long id = db.insertName(new MDName(-1L, 1L, 1L, 1L, "Дача", "Дача", -1, -1, ""));
        db.currency_update(new MDName(id, 1, 2, 1));
        db.insertBaseMat(new MDPrice(-1, "КРЕПЁЖ", "Саморезы", "шт", "")); // the price field left empty
        db.insertPriceJob(new MDPrice(-1, "СТЕНЫ", "Без цены", "м2", ""));
        SmetaMatInsert mat = Robolectric.buildActivity(SmetaMatInsert.class, new Intent().putExtra("name_id", id)
                .putExtra("id", db.list_text_mat("КРЕПЁЖ", "Саморезы").get(0).getID())).setup().get();
        // Even with conversion on, an entry whose price is empty opens with 0 in the price field,
        // both for a material and for a work.
        assertEquals("0", ((EditText) mat.findViewById(R.id.price)).getText().toString());
        SmetaInsert job = Robolectric.buildActivity(SmetaInsert.class, new Intent().putExtra("name_id", id)
                .putExtra("id", db.list_text_job("СТЕНЫ", "Без цены").get(0).getID())).setup().get();
        assertEquals("0", ((EditText) job.findViewById(R.id.price)).getText().toString());
    }
}
