/*
 * Walks estimates from creation to deletion. It adds a main estimate and a named local estimate,
 * fills it from the job and material bases, renumbers, edits and removes items, and compares the
 * totals shown on screens with those the database classes compute. The helpers chain screens: each
 * click's started intent is turned into the next screen by Screens.next, so a flow like add,
 * group, entry and insert screen is one call. Most tests start from Objs, and the asserts here
 * expect its main estimate to be numbered 1 with one local estimate of 300 in jobs and 100 in
 * materials.
 */
package ru.obvador.foreman.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.menu.Screens;
import ru.obvador.foreman.Statics;
import ru.obvador.foreman.objects.adapters.ExpandableRecyclerAdapter;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDMain;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.objects.dialogs.DialogDetailsMain;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.filters.NF;

@RunWith(RobolectricTestRunner.class)
public class EstimatesTest {

    @Before
    public void prefs() {
        Statics.reset();
    }

    /** Taps row pos of the screen's list and sets up the screen it opens. */
    static <T extends Activity> T tap(Activity from, int pos, Class<T> next) {
        ListView list = from.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
        return Screens.next(from, next);
    }

    /** Types text into the name dialog the screen just showed and confirms it. */
    static void name(String text) {
        // The cast fails unless the last dialog shown is a DialogNameFrag2.
        DialogNameFrag2 dlg = (DialogNameFrag2) ShadowDialog.getLatestDialog();
        dlg.input.setText(text);
        dlg.findViewById(R.id.ok).performClick();
        // Lets main-thread work queued by the OK click finish before the caller checks results.
        ShadowLooper.idleMainLooper();
    }

    /** Adds the first entry of the first group of the open page's base with the quantity typed. */
    static void add(ObjListEst est, int page, Class<? extends Activity> groups, Class<? extends Activity> entries,
                    Class<? extends Activity> insertScreen, String quantity) {
        // Page 0 is jobs and page 1 is materials, as the two calls in the first test show; both
        // taps pick position 0, the first group and then its first entry.
        est.pager.setCurrentItem(page, false);
        est.findViewById(R.id.add).performClick();
        Activity insert = tap(tap(Screens.next(est, groups), 0, entries), 0, insertScreen);
        ((EditText) insert.findViewById(R.id.quantity)).setText(quantity);
        insert.findViewById(R.id.finish).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void mainAndLocalEstimatesAreAddedWithTheirItemsAndTotals() {
        DBObjects db = new DBObjects(RuntimeEnvironment.getApplication());
        // This test builds its object directly with no estimates, so the whole creation path runs
        // instead of starting from Objs.
        long object = db.insertObject(new MDObject(-1, 0, "Дача"));
        ActivityController<ListMain> c = Robolectric.buildActivity(ListMain.class,
                new Intent().putExtra("object_id", object)).setup();
        ListMain mains = c.get();

        mains.findViewById(R.id.add).performClick();
        DialogDetailsMain details = Screens.next(mains, DialogDetailsMain.class);
        details.findViewById(R.id.ok).performClick();
        // Confirming the new-estimate dialog goes straight on to the local-estimate list of that
        // estimate.
        ListLocalS locals = Screens.next(details, ListLocalS.class);
        long main = db.names_main(object).get(0).getID();
        // The estimate list only shows the new estimate after resuming, which also hides the empty
        // placeholder.
        c.pause().resume();
        assertEquals(View.GONE, mains.findViewById(R.id.empty).getVisibility());
        // The first estimate of an object is numbered 1.
        assertEquals(1, db.selectMain(main).getNum());

        locals.findViewById(R.id.add).performClick();
        name("КОМНАТА");
        // The name dialog starts the estimate screen; building it from that started intent passes
        // on the extras, and the subtitle check shows the name arrives.
        ActivityController<ObjListEst> e = Robolectric.buildActivity(ObjListEst.class,
                Shadows.shadowOf(locals).getNextStartedActivity()).setup();
        ObjListEst est = e.get();
        assertEquals("КОМНАТА", est.getSupportActionBar().getSubtitle().toString());

        // The base prices are not fixed by the test, so it only asserts positive sums and then
        // compares the screens with the sums DBSmeta reports.
        add(est, 0, ObjListItems.class, ObjListText.class, ObjSmetaInsert.class, "10");
        add(est, 1, ObjListItemsMat.class, ObjListTextMat.class, ObjSmetaMatInsert.class, "2");
        DBSmeta smeta = new DBSmeta(est);
        long local = est.nameId;
        double job = smeta.SumJob(local), mat = smeta.SumMat(local);
        assertTrue(job > 0 && mat > 0);

        e.pause().resume();
        // The title, refreshed on resume, contains the material sum.
        assertTrue(est.getTitle().toString().contains(NF.fin(mat)));
        c.pause().resume();
        TextView total = Objs.row(mains.findViewById(R.id.list), 0).findViewById(R.id.total);
        // The main list row shows job + material. DBObjects' main sums must match DBSmeta's local
        // sums because this main estimate has only one local estimate.
        assertTrue(total.getText().toString().contains(NF.fin(job + mat)));
        assertEquals(job + mat, db.SumJobMain(main) + db.SumMatMain(main), 0.001);
    }

    @Test
    public void estimateNumbersAreUniqueAndAnEstimateGoesWithItsFolder() {
        Objs o = new Objs();
        // The folder of Дача estimate 1 exists beforehand so the renumbering has a folder to move.
        assertTrue(Objs.folder("Дача", 1).mkdirs());
        DialogDetailsMain d = Robolectric.buildActivity(DialogDetailsMain.class,
                new Intent().putExtra("object_id", o.object)).setup().get();
        // A new estimate is offered number 2, the next after the fixture's 1.
        assertEquals("2", ((TextView) d.findViewById(R.id.num)).getText().toString());
        d.findViewById(R.id.edit).performClick();
        name("1");
        // Number 1 already belongs to the fixture's estimate, so it is refused with the duplicate
        // toast.
        assertEquals(d.getString(R.string.error_doc_duplicate), ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.edit).performClick();
        name("5");
        // The free number 5 is accepted into the dialog; the dialog is never confirmed, so nothing
        // is stored.
        assertEquals("5", ((TextView) d.findViewById(R.id.num)).getText().toString());

        DetailsMain details = Robolectric.buildActivity(DetailsMain.class, new Intent()
                .putExtra("main_id", o.main).putExtra("object_id", o.object)).setup().get();
        details.findViewById(R.id.edit).performClick();
        name("3");
        assertEquals(3, o.obj.selectMain(o.main).getNum());
        // The renumbered estimate's folder follows it to number 3.
        assertTrue(Objs.folder("Дача", 3).isDirectory());

        ListMain mains = Robolectric.buildActivity(ListMain.class, new Intent().putExtra("object_id", o.object)).setup().get();
        Objs.row(mains.findViewById(R.id.list), 0).performLongClick();
        mains.onActionItemClicked(null, mains.menu1.findItem(R.id.auto_sum));
        // auto_sum only opens a dialog here; it is left open while the deletion goes on.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        mains.onActionItemClicked(null, mains.menu1.findItem(R.id.del));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(o.obj.names_main(o.object).isEmpty());
        // Confirming the deletion removes the estimate and its folder.
        assertFalse(Objs.folder("Дача", 3).exists());
    }

    @Test
    public void aDiscountTypedBeforeTheScreenTurnsIsSavedAsADiscount() {
        Objs o = new Objs();
        ObjListEst est = Robolectric.buildActivity(ObjListEst.class, new Intent().putExtra("object_id", o.object)
                .putExtra("main_id", o.main).putExtra("name_id", o.local)).setup().get();
        est.findViewById(R.id.add).performClick();
        ListView entries = tap(Screens.next(est, ObjListItems.class), 0, ObjListText.class).findViewById(R.id.list);
        // A null view still fires the listener. The insert screen is then built through a
        // controller from the started intent so it can be recreated.
        entries.performItemClick(null, 0, entries.getAdapter().getItemId(0));
        ActivityController<ObjSmetaInsert> c = Robolectric.buildActivity(ObjSmetaInsert.class,
                Shadows.shadowOf((Activity) entries.getContext()).getNextStartedActivity()).setup();
        Screens.type(c.get(), R.id.quantity, "2", R.id.price, "100", R.id.percent, "10");
        c.get().findViewById(R.id.ratio_but).performClick(); // a discount
        c.recreate();
        c.get().findViewById(R.id.finish).performClick();
        // The fixture's 300 plus 2 × 100 less 10 % = 180 gives 480. Had the recreation lost the
        // discount toggle, a 10 % markup would give 220 and a total of 520.
        assertEquals(300 + 180, o.smeta.SumJob(o.local), 0.001);
    }

    @Test
    public void aNumberAnotherEstimateHoldsIsNotSaved() {
        Objs o = new Objs();
        // Number 2 is taken by this extra estimate.
        o.obj.insertMain(new MDMain(-1, 0, 0, 0, 2, "", -1, -1, "", o.object));
        ActivityController<DetailsMain> c = DetailsTest.details(o);
        c.get().findViewById(R.id.edit).performClick();
        name("2");
        assertEquals(c.get().getString(R.string.error_doc_duplicate), ShadowToast.getTextOfLatestToast());
        c.pause();
        // After the refused number, pausing stores nothing new; the estimate keeps number 1.
        assertEquals(1, o.obj.selectMain(o.main).getNum());
    }

    @Test
    public void theMaterialsPageShowsTheMaterialsAndTheirGroupSum() {
        Objs o = new Objs();
        ListEst est = Robolectric.buildActivity(ListEst.class, new Intent().putExtra("object_id", o.object)
                .putExtra("main_id", o.main).putExtra("name_id", o.local)).setup().get();
        // Group 0 of the materials adapter shows its sum, 100, with the screen's currency.
        TextView sum = est.matAdapter.getGroupView(0, true, null, null).findViewById(R.id.Sum);
        assertEquals(NF.fin(100.0) + " " + est.currency, sum.getText().toString());
        ListEst2 est2 = Robolectric.buildActivity(ListEst2.class, new Intent().putExtra("object_id", o.object)
                .putExtra("main_id", o.main).putExtra("name_id", o.local)).setup().get();
        RecyclerView mats = est2.mSectionsPagerAdapter.page2.findViewById(R.id.expandableRecycler);
        // Position 1 holds the first material, after the group row at position 0.
        assertEquals("Гипс", ((ExpandableRecyclerAdapter) mats.getAdapter()).getItem(1).getText());
    }

    @Test
    public void itemsAreEditedAndRemovedWithTheirTotals() {
        Objs o = new Objs();
        ActivityController<ObjListEst> c = Robolectric.buildActivity(ObjListEst.class, new Intent()
                .putExtra("object_id", o.object).putExtra("main_id", o.main).putExtra("name_id", o.local)).setup();
        ObjListEst est = c.get();
        ListView jobs = est.pagerAdapter.jobPage.findViewById(R.id.list);
        // Position 1 holds the job row; position 2, read below, holds the group total.
        jobs.performItemClick(null, 1, jobs.getAdapter().getItemId(1));
        ObjSmetaUpdate update = Screens.next(est, ObjSmetaUpdate.class);
        ((EditText) update.findViewById(R.id.quantity)).setText("8");
        ((EditText) update.findViewById(R.id.price)).setText("330");
        update.findViewById(R.id.finish).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // not to the price
        ShadowLooper.idleMainLooper();
        // The job sum becomes 8 × 330 = 2640.
        assertEquals(2640, o.smeta.SumJob(o.local), 0.001);
        // The group total's label is styled over its first 17 characters; the whole sum stays white.
        c.pause().resume();
        Spanned total = (Spanned) ((TextView) jobs.getAdapter().getView(2, null, jobs).findViewById(R.id.id)).getText();
        // sum is the index just past the leading space, where the figure starts. If indexOf finds
        // nothing it returns −1, sum becomes 0 and the next assertion fails.
        int sum = total.toString().indexOf(" " + NF.fin(2640.0) + " р.") + 1;
        assertTrue(total.toString(), sum > 0);
        // Each style span must end at or before the start of the figure.
        for (CharacterStyle span : total.getSpans(0, total.length(), CharacterStyle.class))
            assertTrue(total.toString(), total.getSpanEnd(span) <= sum);

        est.pager.setCurrentItem(1, false);
        ListView mats = est.pagerAdapter.materialPage.findViewById(R.id.list);
        ShadowLooper.idleMainLooper();
        // getChildAt needs laid-out rows, hence the idle first; child 1 is the material row.
        mats.getChildAt(1).performLongClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Удалить
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        c.pause().resume();
        // With its only material removed the local estimate's material sum is 0, and the main
        // total is the 2640 of jobs alone.
        assertEquals(0, o.smeta.SumMat(o.local), 0.001);
        assertEquals("Итого: " + NF.fin(2640.0) + " р. ", o.obj.SumTitleLocal(o.main));
    }
}
