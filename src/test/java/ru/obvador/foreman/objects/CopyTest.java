/*
 * Drives the local-estimate list through a long press, the copy-to-number dialog and the clone
 * action, then checks the database totals of the target and source main estimates. Two more main
 * estimates, numbered 2 and 10, are inserted beside the fixture's own so the dialog's spinner has
 * more than one choice. The copy is aimed at number 2 by its label. The dialog first refuses an
 * empty name with a toast and then copies under the typed name. The clone that follows relies on
 * the row still being selected.
 */
package ru.obvador.foreman.objects;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.Statics;
import ru.obvador.foreman.objects.db.MDMain;
import ru.obvador.foreman.objects.dialogs.DialogCopyToNum;

@RunWith(RobolectricTestRunner.class)
public class CopyTest {

    @Before
    public void prefs() {
        Statics.reset();
    }

    /** Holds a finger on row pos of the list until the long press. */
    static void longPress(RecyclerView list, int pos) {
        View row = Objs.row(list, pos);
        float x = row.getX() + 5, y = row.getY() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, MILLISECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aLocalEstimateIsCopiedWithItsItemsToAnotherEstimateOfTheObjectAndCloned() {
        Objs o = new Objs();
        // second keeps the id of the main estimate numbered 2, the copy's target; the one numbered
        // 10 only adds another spinner entry.
        long second = o.obj.insertMain(new MDMain(-1, 0, 0, 0, 2, "", -1, -1, "", o.object));
        o.obj.insertMain(new MDMain(-1, 0, 0, 0, 10, "", -1, -1, "", o.object));
        ListLocalS locals = Robolectric.buildActivity(ListLocalS.class, new Intent()
                .putExtra("object_id", o.object).putExtra("main_id", o.main)).setup().get();
        RecyclerView list = locals.findViewById(R.id.list);

        longPress(list, 0);
        // The long press starts the selection mode whose menu1 holds copy_to_num; the action is
        // invoked directly instead of through a toolbar click.
        locals.onActionItemClicked(null, locals.menu1.findItem(R.id.copy_to_num));
        // Lets the fragment transaction commit so findFragmentByTag("Copy") finds the dialog.
        ShadowLooper.idleMainLooper();
        View dialog = ((DialogCopyToNum) locals.getSupportFragmentManager().findFragmentByTag("Copy")).requireView();
        Spinner mains = dialog.findViewById(R.id.main);
        // Matching on the label "2" keeps the test independent of the spinner's order.
        for (int i = 0; i < mains.getCount(); i++)
            if (mains.getItemAtPosition(i).equals("2")) mains.setSelection(i); // №2
        // Spinner selection callbacks are posted, so this idle lets them run before the name is
        // typed.
        ShadowLooper.idleMainLooper();
        ((EditText) dialog.findViewById(R.id.text)).setText("");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(locals.getString(R.string.error_no_value), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.text)).setText("КУХНЯ");
        dialog.findViewById(R.id.ok).performClick();
        // The copied local estimate carries the typed name into estimate second, with the same job
        // and material sums, 300 and 100, that the fixture's local estimate is expected to hold.
        assertEquals("КУХНЯ", o.obj.names_local(second).get(0).getName());
        assertEquals(300, o.obj.SumJobMain(second), 0.001);
        assertEquals(100, o.obj.SumMatMain(second), 0.001);

        // the row stays selected after the copy
        locals.onActionItemClicked(null, locals.menu1.findItem(R.id.clone));
        // The clone asks for its name through the name dialog. Afterwards the source main estimate
        // holds two local estimates, and its totals double from 300 and 100 to 600 and 200.
        EstimatesTest.name("СПАЛЬНЯ");
        assertEquals(2, o.obj.names_local(o.main).size());
        assertEquals(600, o.obj.SumJobMain(o.main), 0.001);
        assertEquals(200, o.obj.SumMatMain(o.main), 0.001);
    }
}
