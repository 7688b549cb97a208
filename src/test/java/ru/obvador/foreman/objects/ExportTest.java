/*
 * Exports the fixture's local estimate through the screen's export menu to PDF, XLS and shared
 * text. It checks the files written to folder 1 of Дача by reading their text back. The export
 * helper walks the document chooser, the chosen document's options dialog and its OK; shown finds
 * each dialog after running the main looper. Acts carry only items marked done, and done marks an
 * item by its check and date.
 */
package ru.obvador.foreman.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.smeta.export.ExportTest.pdf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;
import ru.obvador.foreman.R;
import ru.obvador.foreman.Statics;
import ru.obvador.foreman.objects.db.MDNameLocal;
import ru.obvador.foreman.objects.export.DialogChooseObjDoc;
import ru.obvador.foreman.objects.export.DialogExpObjAkt;
import ru.obvador.foreman.objects.export.DialogExpObjEst;
import ru.obvador.foreman.objects.export.DialogExpObjList;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.tools.filters.NF;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    Objs o;
    ObjListEst est;

    @Before
    public void setUp() {
        Statics.storage();
        o = new Objs();
        est = Robolectric.buildActivity(ObjListEst.class, new Intent().putExtra("object_id", o.object)
                .putExtra("main_id", o.main).putExtra("name_id", o.local)).setup().get();
    }

    /**
     * Idles first so a pending show transaction is committed. It returns the first fragment of the
     * given type, or fails the test with the type's name.
     */
    static <T extends Fragment> T shown(FragmentActivity a, Class<T> type) {
        ShadowLooper.idleMainLooper();
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Export in the screen's menu, the document's button, then the options named, then OK. */
    View export(int doc, Class<? extends Fragment> dialog, int... options) {
        // The shadow invokes the activity's menu handler with the export item.
        Shadows.shadowOf(est).clickMenuItem(R.id.export);
        shown(est, DialogChooseObjDoc.class).requireView().findViewById(doc).performClick();
        View v = shown(est, dialog).requireView();
        // Option views are clicked in the order given, before OK.
        for (int option : options) v.findViewById(option).performClick();
        v.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        return v;
    }

    static String xls(File f) throws Exception {
        // Reads only sheet 0 and puts each cell's contents on its own line, so contains checks
        // work across cells.
        Sheet sheet = Workbook.getWorkbook(f).getSheet(0);
        StringBuilder s = new StringBuilder();
        for (int r = 0; r < sheet.getRows(); r++)
            for (jxl.Cell c : sheet.getRow(r)) s.append(c.getContents()).append('\n');
        return s.toString();
    }

    @Test
    public void theEstimateGoesToPdfXlsAndTextWithItsItemsAndTotal() throws Exception {
        export(R.id.est, DialogExpObjEst.class);
        // With no options the estimate goes to PDF under its number; the toast names the saved
        // path.
        File pdf = new File(Objs.folder("Дача", 1), "Смета №1.pdf");
        assertEquals(est.getString(R.string.saved_file_sd) + pdf, ShadowToast.getTextOfLatestToast());
        String text = pdf(pdf);
        // 400 is the estimate total, 300 in jobs plus 100 in materials.
        assertTrue(text, text.contains("Штукатурка") && text.contains("Гипс") && text.contains(NF.fin(400.0)));

        export(R.id.est, DialogExpObjEst.class, R.id.xls);
        text = xls(new File(Objs.folder("Дача", 1), "Смета №1.xls"));
        assertTrue(text, text.contains("Штукатурка") && text.contains("Гипс") && text.contains(NF.fin(400.0)));

        export(R.id.est, DialogExpObjEst.class, R.id.send, R.id.txt);
        // Sharing starts a chooser whose EXTRA_INTENT holds the send intent, and that inner intent
        // carries the text in EXTRA_TEXT.
        Intent send = Shadows.shadowOf(est).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Дача") && text.contains("Штукатурка") && text.contains(NF.fin(400.0)));
    }

    @Test
    public void theActHoldsTheDoneItemsOnlyAndTheListTheMaterials() throws Exception {
        Shadows.shadowOf(est).clickMenuItem(R.id.export);
        shown(est, DialogChooseObjDoc.class).requireView().findViewById(R.id.akt).performClick();
        // Before any item is done the act is refused with a toast.
        assertEquals(est.getString(R.string.no_done_items), ShadowToast.getTextOfLatestToast());

        long job = o.smeta.list_job(o.local).get(1).getID();
        // Both the check and the done date are set, as done below does.
        o.smeta.done_setCheck(job, "Smeta", true);
        o.smeta.updateDateDone(job, "Smeta", System.currentTimeMillis());
        export(R.id.akt, DialogExpObjAkt.class);
        File[] acts = Objs.folder("Дача", 1).listFiles((d, n) -> n.endsWith(".pdf"));
        // The folder holds exactly one PDF, the act; it has the done job's 300 and leaves out the
        // material.
        assertEquals(1, acts.length);
        String text = pdf(acts[0]);
        assertTrue(text, text.contains("Штукатурка") && text.contains(NF.fin(300.0)));
        assertFalse(text, text.contains("Гипс"));

        export(R.id.list, DialogExpObjList.class, R.id.mat);
        File list = null;
        // The list is whichever file in the folder is not the act.
        for (File f : Objs.folder("Дача", 1).listFiles()) if (!f.equals(acts[0])) list = f;
        assertNotNull(list);
        assertTrue(pdf(list).contains("Гипс"));
    }

    /** Marks row pos of the table's list of the local estimate done today. */
    void done(long local, String table, int pos) {
        // "Smeta" selects the jobs list, and any other table name selects the materials list.
        long id = (table.equals("Smeta") ? o.smeta.list_job(local) : o.smeta.list_mat(local)).get(pos).getID();
        o.smeta.done_setCheck(id, table, true);
        o.smeta.updateDateDone(id, table, System.currentTimeMillis());
    }

    @Test
    public void anActOfMaterialsPassesALocalEstimateWithDoneJobsOnly() throws Exception {
        // A second local estimate of the same main estimate, with one job and one material.
        long kitchen = o.obj.insertNameLocal(new MDNameLocal(-1, 0, "КУХНЯ", "КУХНЯ", -1, "", o.main, o.object));
        o.smeta.insertJob(new MDSmeta(-1, 1, "Кладка", 5, "м2", 40, 200, "СТЕНЫ", kitchen, 0, 0, 1, 1, "", o.main, o.object));
        o.smeta.insertMat(new MDSmeta(-1, 1, "Кирпич", 4, "шт", 25, 100, "СТЕНЫ", kitchen, 0, 0, 1, 1, "", o.main, o.object));
        done(o.local, "Smeta", 1);
        done(kitchen, "Smeta", 1);
        done(kitchen, "Materials", 1);
        // The fixture's local estimate has a done job but no done material, while КУХНЯ has both;
        // with mat chosen, the act must still list Кирпич.
        export(R.id.akt, DialogExpObjAkt.class, R.id.mat);
        File act = Objs.folder("Дача", 1).listFiles((d, n) -> n.endsWith(".pdf"))[0];
        String text = pdf(act);
        assertTrue(text, text.contains("Кирпич") && text.contains(NF.fin(100.0)));

        export(R.id.akt, DialogExpObjAkt.class, R.id.mat, R.id.xls);
        // The XLS act is written to the same folder.
        text = xls(Objs.folder("Дача", 1).listFiles((d, n) -> n.endsWith(".xls"))[0]);
        assertTrue(text, text.contains("Кирпич"));
    }
}
