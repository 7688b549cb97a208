/*
 * Robolectric tests of the material consumption screens. ListItemsCons lists categories, a
 * category opens ListTextCons with its rates, and a rate opens Consumption, which multiplies a
 * typed quantity by the rate. Rates and categories are added, edited and deleted through dialog
 * fragments and context menus, and stored in DBConsumption, which a test reads back after a
 * delete. NotesTest.settle runs before each test, and FinanceTest.contextMenu drives the context
 * menus.
 */
package ru.obvador.foreman.consumption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.finance.FinanceTest;
import ru.obvador.foreman.notes.NotesTest;
import ru.obvador.foreman.tools.filters.NF;

@RunWith(RobolectricTestRunner.class)
public class ConsumptionTest {

    @Before
    public void baseLoaded() throws Exception {
        NotesTest.settle();
    }

    /**
     * Builds the adapter's view for the position afresh and reads its R.id.Text, so no layout pass
     * is needed.
     */
    static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.Text)).getText().toString();
    }

    /**
     * Clicks the row with the adapter's own id and returns the intent the activity started, so the
     * next screen can be built from it.
     */
    static Intent open(Activity from, ListView list, int position) {
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        return shadowOf(from).getNextStartedActivity();
    }

    /** Fills the rate dialog that the screen shows and confirms it. */
    static void rate(ListTextCons host, String name, String cons) {
        // Idling lets the dialog fragment attach and create its view. It must be the host's first
        // fragment.
        ShadowLooper.idleMainLooper();
        View v = ((DialogFragment) host.getSupportFragmentManager()
                .getFragments().get(0)).requireView();
        // A null name leaves the name as the dialog shows it, as in an edit that changes only the
        // rate.
        if (name != null) ((EditText) v.findViewById(R.id.name)).setText(name);
        ((EditText) v.findViewById(R.id.cons)).setText(cons);
        v.findViewById(R.id.ok).performClick();
        // Idling again runs what the ok click posted before the caller checks the list.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void browseEditAddAndCompute() {
        ListItemsCons items = Robolectric.buildActivity(ListItemsCons.class, new Intent()).setup().get();
        ListView categories = items.findViewById(R.id.list);
        // A fresh base holds seven categories, and the first is tile glue.
        assertEquals(7, categories.getAdapter().getCount());
        assertEquals("Плиточный клей", row(categories, 0));

        ListTextCons rates = Robolectric.buildActivity(ListTextCons.class, open(items, categories, 0)).setup().get();
        ListView list = rates.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        // Rows are numbered from 1, so row 1 shows "2.".
        assertEquals("2. Плитка до 30х30 см, зубчатый шпатель 8 мм", row(list, 1));

        // 12 m2 of tiles up to 30x30 take 3.5 kg of glue each.
        Consumption calc = Robolectric.buildActivity(Consumption.class, open(rates, list, 1)).setup().get();
        ((EditText) calc.findViewById(R.id.quantity)).setText("12");
        // The unit comes from the chosen rate, here m².
        assertEquals("м2", ((TextView) calc.findViewById(R.id.unit)).getText().toString());
        assertEquals(calc.getString(R.string.cons_result, NF.fin(42), "кг"),
                ((TextView) calc.findViewById(R.id.result)).getText().toString());

        // Context item 0 edits the rate. The new rate 4 keeps the row's name.
        FinanceTest.contextMenu(list, 1, 0);
        rate(rates, null, "4");
        rates.findViewById(R.id.add).performClick();
        // A rate that is no number, a second point typed before "0.", is refused as an empty one.
        rate(rates, "Мозаика, шпатель 3 мм", ".0.");
        assertTrue(ShadowToast.showedToast(rates.getString(R.string.error_no_value)));
        // The refused rate adds no row.
        assertEquals(3, list.getAdapter().getCount());
        rates.findViewById(R.id.add).performClick();
        rate(rates, "Мозаика, шпатель 3 мм", "1.5");
        assertEquals(4, list.getAdapter().getCount());
        // A new rate goes last and is numbered after the others.
        assertEquals("4. Мозаика, шпатель 3 мм", row(list, 3));
        calc = Robolectric.buildActivity(Consumption.class, open(rates, list, 1)).setup().get();
        ((EditText) calc.findViewById(R.id.quantity)).setText("12");
        // The edited rate gives 12 × 4 = 48 kg.
        assertEquals(calc.getString(R.string.cons_result, NF.fin(48), "кг"),
                ((TextView) calc.findViewById(R.id.result)).getText().toString());
    }

    @Test
    public void aNewCategoryAsksForItsFirstRateAndADeletedOneTakesItsRates() {
        ListItemsCons items = Robolectric.buildActivity(ListItemsCons.class, new Intent()).setup().get();
        ListView categories = items.findViewById(R.id.list);
        items.findViewById(R.id.add).performClick();
        ShadowLooper.idleMainLooper();
        View v = ((DialogFragment) items.getSupportFragmentManager().getFragments().get(0)).requireView();
        v.findViewById(R.id.ok).performClick();
        // Ok with an empty name is refused with the no-value toast, and the same dialog view stays
        // for a second try.
        assertEquals(items.getString(R.string.error_no_value), ShadowToast.getTextOfLatestToast());
        ((EditText) v.findViewById(R.id.name)).setText("Герметик");
        v.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        // The named category becomes an eighth row, at position 7.
        assertEquals(8, categories.getAdapter().getCount());

        ListTextCons rates = Robolectric.buildActivity(ListTextCons.class, open(items, categories, 7)).setup().get();
        // Opening the empty category shows the rate dialog at once, so rate fills it without any
        // add click.
        rate(rates, "Шов 10х10 мм", "0.12");
        ListView list = rates.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        Consumption calc = Robolectric.buildActivity(Consumption.class, open(rates, list, 0)).setup().get();
        EditText quantity = calc.findViewById(R.id.quantity);
        quantity.setText("10");
        // 10 × 0.12 kg = 1.2 kg.
        assertEquals(calc.getString(R.string.cons_result, NF.fin(1.2), "кг"),
                ((TextView) calc.findViewById(R.id.result)).getText().toString());
        // What is no number clears the result.
        quantity.setText("10 м");
        assertEquals("", ((TextView) calc.findViewById(R.id.result)).getText().toString());

        long id = categories.getAdapter().getItemId(7);
        // Context item 1 deletes the category once the confirmation's positive button is pressed.
        FinanceTest.contextMenu(categories, 7, 1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(7, categories.getAdapter().getCount());
        DBConsumption db = new DBConsumption(items);
        // The deleted category's rates are gone from the base too, searched by its former id.
        assertEquals(0, db.base_search(id, "").size());
        db.close();
    }
}
