/*
 * Tests ListName, whose three pages are backed by mAdapter1, mAdapter2 and mAdapter3. Going by the
 * asserts, they hold current, paid and archived estimates. New estimates are made through
 * DialogDetails, whose result intent is handed back by calling onActivityResult directly. Row
 * actions run through the action mode with RoboMenuItem ids: archive, delete, clone, sum and copy
 * into an object. longPressFirst starts that mode on a page's first row, and row lays out a page's
 * RecyclerView so a row's view holder can be found.
 */
package ru.obvador.foreman.smeta.est;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import org.junit.Test;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDMain;
import ru.obvador.foreman.objects.db.MDNameLocal;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.smeta.details.Details;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import ru.obvador.foreman.smeta.db.MDName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.dialogs.DialogDetails;

@RunWith(RobolectricTestRunner.class)
public class ListNameTest {

    @Test
    public void newEstimateListsOnTheRecentPageAndOpens() {
        ListName list = Robolectric.buildActivity(ListName.class).setup().get();
        list.findViewById(R.id.add).performClick(); // startActivityIfNeeded: Robolectric records no intent
        // The intent is built by hand because the add click leaves none to read back.
        Intent toDetails = new Intent(list, DialogDetails.class);
        DialogDetails details = Robolectric.buildActivity(DialogDetails.class, toDetails).setup().get();
        ((EditText) details.findViewById(R.id.object)).setText("Квартира");
        ((EditText) details.findViewById(R.id.client)).setText("Иванов");
        details.findViewById(R.id.ok).performClick();
        assertTrue(details.isFinishing());
        // Handing the result back must list the estimate on the first page and open ListSmeta for
        // it.
        list.onActivityResult(0, Activity.RESULT_OK, Shadows.shadowOf(details).getResultIntent());
        Intent open = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(ListSmeta.class.getName(), open.getComponent().getClassName());
        assertEquals(1, list.mAdapter1.getCount());
        DBSmeta db = new DBSmeta(list);
        assertEquals("Квартира", db.selectName(open.getLongExtra("name_id", 0)).getName());
        // The client typed as text is stored as a client record linked to the new estimate.
        assertEquals("Иванов", db.selectClient(db.selectName(open.getLongExtra("name_id", 0)).getClientID()).getClientName());

        // the same name again is refused
        details = Robolectric.buildActivity(DialogDetails.class, toDetails).setup().get();
        ((EditText) details.findViewById(R.id.object)).setText("Квартира");
        // The second estimate with the same name is refused, so the list still counts one.
        details.findViewById(R.id.ok).performClick();
        assertEquals(list.getString(R.string.error_doc_duplicate), ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.names("").size());

        // a client picked from the ones used before is not added twice
        ((Spinner) details.findViewById(R.id.spin_client)).setSelection(0);
        // Selecting position 0 picks the client already stored, and idling lets the spinner's
        // selection listener run.
        ShadowLooper.idleMainLooper();
        ((EditText) details.findViewById(R.id.object)).setText("Квартира 2");
        details.findViewById(R.id.ok).performClick();
        long second = Shadows.shadowOf(details).getResultIntent().getLongExtra("name_id", 0);
        // Reusing the picked client must not add another client record, and the new estimate must
        // link to "Иванов".
        assertEquals(1, db.List_clients().size());
        assertEquals("Иванов", db.selectClient(db.selectName(second).getClientID()).getClientName());
    }

    @Test
    public void archiveMovesTheEstimateAndDeleteRemovesIt() {
        DBSmeta db = new DBSmeta(RuntimeEnvironment.getApplication());
        long a = db.insertName(new MDName(-1L, 1L, 1L, 1L, "Дача", "Дача", -1, -1, ""));
        db.insertName(new MDName(-1L, 2L, 2L, 2L, "Офис", "Офис", -1, -1, ""));
        // Marking "Дача" as paid puts it on page two, while "Офис" stays on page one.
        db.pay_update(a, 1);
        ListName list = Robolectric.buildActivity(ListName.class).setup().get();
        assertEquals(1, list.mAdapter1.getCount());
        assertEquals(1, list.mAdapter2.getCount());

        // Pager item 1 shows page2. Archiving its only row empties it and moves "Дача" to the
        // third adapter.
        list.mViewPager.setCurrentItem(1, false);
        longPressFirst(list.page2);
        list.onActionItemClicked(null, new RoboMenuItem(R.id.archive));
        assertEquals(0, list.mAdapter2.getCount());
        assertEquals("Дача", list.mAdapter3.getItem(0).getName());

        list.mViewPager.setCurrentItem(0, false);
        longPressFirst(list.page1);
        list.onActionItemClicked(null, new RoboMenuItem(R.id.del));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.mAdapter1.getCount());
        // After "Офис" is deleted, only the archived "Дача" is left across the current, paid and
        // archived lists.
        assertEquals(1, db.names_archive("").size() + db.names("").size() + db.names_pay("").size());
    }

    @Test
    public void markedPaidInTheDetailsTheEstimateMovesToThePaidPage() {
        DBSmeta db = new DBSmeta(RuntimeEnvironment.getApplication());
        long id = db.insertName(new MDName(-1L, 1L, 1L, 1L, "Дача", "Дача", -1, -1, ""));
        ListSmeta smeta = Robolectric.buildActivity(ListSmeta.class, new Intent().putExtra("name_id", id)).setup().get();
        Shadows.shadowOf(smeta).clickMenuItem(R.id.details);
        Details details = Robolectric.buildActivity(Details.class, Shadows.shadowOf(smeta).getNextStartedActivity()).setup().get();
        // Clicking the paid check in Details is enough for a fresh ListName to move the estimate
        // off the first page onto the paid one.
        details.findViewById(R.id.pay_check).performClick();

        ListName list = Robolectric.buildActivity(ListName.class).setup().get();
        assertEquals(0, list.mAdapter1.getCount());
        assertEquals("Дача", list.mAdapter2.getItem(0).getName());
    }

    @Test
    public void copyOfAnEstimateTakesItsRows() {
        DBSmeta db = new DBSmeta(RuntimeEnvironment.getApplication());
        long a = db.insertName(new MDName(-1L, 1L, 1L, 1L, "Дача", "Дача", -1, -1, ""));
        ListSmetaTest.job(db, a, 1, "Штукатурка", 450);
        ListName list = Robolectric.buildActivity(ListName.class).setup().get();
        longPressFirst(list.page1);
        // After clone, the new name is typed in DialogDetails. Its result is handed back with
        // request code 1, where a new estimate uses 0.
        list.onActionItemClicked(null, new RoboMenuItem(R.id.clone));
        DialogDetails details = Robolectric.buildActivity(DialogDetails.class, new Intent(list, DialogDetails.class)).setup().get();
        ((EditText) details.findViewById(R.id.object)).setText("Дача копия");
        details.findViewById(R.id.ok).performClick();
        list.onActivityResult(1, Activity.RESULT_OK, Shadows.shadowOf(details).getResultIntent());
        assertEquals(2, list.mAdapter1.getCount());
        long copy = Shadows.shadowOf(details).getResultIntent().getLongExtra("name_id", 0);
        // The copy holds the source's job at list index 1, with the same 450 sum.
        assertEquals("Штукатурка", db.list_job(copy).get(1).getText());
        assertEquals(450, db.SumJob(copy), 0.001);
    }

    @Test
    public void aCopyStartedBeforeTheListIsRecreatedTakesItsRows() {
        DBSmeta db = new DBSmeta(RuntimeEnvironment.getApplication());
        long a = db.insertName(new MDName(-1L, 1L, 1L, 1L, "Дача", "Дача", -1, -1, ""));
        ListSmetaTest.job(db, a, 1, "Штукатурка", 450);
        ActivityController<ListName> c = Robolectric.buildActivity(ListName.class).setup();
        longPressFirst(c.get().page1);
        c.get().onActionItemClicked(null, new RoboMenuItem(R.id.clone));
        // The clone's source is chosen before the recreate, so the copy can only take its rows if
        // that choice carries over to the new instance.
        c.recreate(); // e.g. turned while the new name is typed
        DialogDetails details = Robolectric.buildActivity(DialogDetails.class, new Intent(c.get(), DialogDetails.class)).setup().get();
        ((EditText) details.findViewById(R.id.object)).setText("Дача копия");
        details.findViewById(R.id.ok).performClick();
        c.get().onActivityResult(1, Activity.RESULT_OK, Shadows.shadowOf(details).getResultIntent());
        long copy = Shadows.shadowOf(details).getResultIntent().getLongExtra("name_id", 0);
        // The copy's 450 job sum proves the source's rows were copied.
        assertEquals(450, db.SumJob(copy), 0.001);
    }

    @Test
    public void searchFiltersThePagesAndTheSumAddsTheSelectedEstimates() {
        DBSmeta db = new DBSmeta(RuntimeEnvironment.getApplication());
        long a = db.insertName(new MDName(-1L, 1L, 1L, 1L, "Дача", "Дача", -1, -1, ""));
        long b = db.insertName(new MDName(-1L, 2L, 2L, 2L, "Офис", "Офис", -1, -1, ""));
        ListSmetaTest.job(db, a, 1, "Штукатурка", 450);
        ListSmetaTest.job(db, b, 1, "Покраска", 50);
        ListName list = Robolectric.buildActivity(ListName.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The query "Оф" leaves only "Офис" and hides the add button, and clearing it brings both
        // estimates back.
        list.mSearchView.setQuery("Оф", false);
        assertEquals(1, list.mAdapter1.getCount());
        assertEquals(View.GONE, list.add.getVisibility());
        list.mSearchView.setQuery("", false);
        assertEquals(2, list.mAdapter1.getCount());

        longPressFirst(list.page1);
        // With the action mode started by the long-press, clicking row 1 also selects it. auto_sum
        // then titles its dialog with 450 + 50 = 500.00.
        row(list.page1, 1).performClick();
        list.onActionItemClicked(null, new RoboMenuItem(R.id.auto_sum));
        assertTrue(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().endsWith(": 500.00"));
    }

    @Test
    public void anEstimateIsCopiedIntoAnObject() {
        DBSmeta db = new DBSmeta(RuntimeEnvironment.getApplication());
        long a = db.insertName(new MDName(-1L, 1L, 1L, 1L, "Дача", "Дача", -1, -1, ""));
        ListSmetaTest.job(db, a, 1, "Штукатурка", 450);
        DBObjects objects = new DBObjects(RuntimeEnvironment.getApplication());
        long obj = objects.insertObject(new MDObject(-1, 1L, "Дом"));
        long main = objects.insertMain(new MDMain(-1, 1L, 1L, 1L, 1, "Смета 1", -1, -1, "", obj));
        ListName list = Robolectric.buildActivity(ListName.class).setup().get();
        longPressFirst(list.page1);
        list.onActionItemClicked(null, new RoboMenuItem(R.id.copy_to_obj));
        ShadowLooper.idleMainLooper();
        // The copy dialog is tagged "ListName", and confirming it copies the estimate into the
        // object's one main estimate.
        DialogFragment copy = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("ListName");
        copy.requireView().findViewById(R.id.ok).performClick();
        ArrayList<MDNameLocal> inObject = objects.names_local(main);
        assertEquals(1, inObject.size());
        // Exactly one local estimate of main is made, and it carries the 450 job sum.
        assertEquals(450, db.SumJob(inObject.get(0).getID()), 0.001);
        assertEquals(1, list.mAdapter1.getCount()); // the copy is not among the loose estimates
    }

    private static void longPressFirst(View page) {
        row(page, 0).performLongClick();
    }

    /**
     * The RecyclerView is measured and laid out 480×800. findViewHolderForAdapterPosition returns
     * null for a position that is not laid out, so pos must fall within that height.
     */
    private static View row(View page, int pos) {
        RecyclerView rv = page.findViewById(R.id.list);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }
}
