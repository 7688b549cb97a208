/*
 * Uses the timber calculator to test saved results end to end. Values are typed, saved under a
 * name, and counted on the menu. The saved list then reopens them in a fresh calculator, and its
 * action mode renames and deletes them. Each change is checked against the list's own database
 * connector.
 */
package ru.obvador.foreman.save_calc;

import static org.junit.Assert.assertEquals;
import static ru.obvador.foreman.menu.Screens.back;
import static ru.obvador.foreman.menu.Screens.name;
import static ru.obvador.foreman.menu.Screens.next;
import static ru.obvador.foreman.menu.Screens.open;
import static ru.obvador.foreman.menu.Screens.text;
import static ru.obvador.foreman.menu.Screens.type;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.timber.Timber;
import ru.obvador.foreman.menu.MenuTimber;
import ru.obvador.foreman.tools.custom.CustomButton;

/** A result saved under a name is listed, reopens with its values, and is renamed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class SaveCalcTest {

    /**
     * The list is laid out 480×2000 so its rows exist. getChildAt counts laid-out children, so i
     * only works as a position while every row fits in that height.
     */
    static View row(ListSave list, int i) {
        RecyclerView rv = list.findViewById(R.id.list);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        return rv.getChildAt(i);
    }

    @Test
    public void savedResultIsListedReopenedRenamedAndDeleted() {
        Timber t = Robolectric.buildActivity(Timber.class).setup().get();
        // After reopening, only l and d are compared directly; the price is checked through the
        // result, which must equal the original calculator's res.
        type(t, R.id.l, "6", R.id.d, "20", R.id.price, "5000");
        Shadows.shadowOf(t).clickMenuItem(R.id.save_activity);
        name("Баня");

        MenuTimber menu = Robolectric.buildActivity(MenuTimber.class).setup().get();
        CustomButton timbers = menu.findViewById(R.id.timbers);
        // The menu button shows the number of saved timber results, which is 1 after one save.
        assertEquals("1", timbers.button.getText().toString());
        timbers.view.performLongClick();
        // From the long-press, next and open follow the started activities: first to a calculator,
        // then from it to the saved list.
        Timber reopened = open(next(menu));
        ListSave list = open(next(reopened));
        assertEquals("Баня", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
        row(list, 0).performClick();
        // Clicking a row hands the saved values back, so the reopened calculator must show 6, 20
        // and the same result.
        back(reopened, list);
        assertEquals("6", text(reopened, R.id.l));
        assertEquals("20", text(reopened, R.id.d));
        assertEquals(text(t, R.id.res), text(reopened, R.id.res));

        // A fresh ListSave is built from the same intent, so rename and delete run on a newly
        // loaded list.
        list = Robolectric.buildActivity(ListSave.class, list.getIntent()).setup().get();
        row(list, 0).performLongClick();
        // As the asserts show, item 1 of menu1 renames and item 2 deletes.
        list.onActionItemClicked(null, list.menu1.findItem(1));
        name("Баня у реки");
        assertEquals("Баня у реки", list.mDBConnector.getAll("timber").get(0).getName());
        row(list, 0).performLongClick();
        list.onActionItemClicked(null, list.menu1.findItem(2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.mDBConnector.getAll("timber").size());
        // Once the last row is deleted, the empty placeholder becomes visible.
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
    }
}
