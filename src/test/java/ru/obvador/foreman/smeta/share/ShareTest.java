/*
 * Tests sharing estimates and objects as files and importing them back. Before each test,
 * storage() gets the application from Statics.storage(). items adds one job and one material, and
 * rows reads the jobs and materials matching a column as text lines. id looks up a row's _id by
 * name, and importSent opens an exported file in MenuMain with ACTION_VIEW and accepts the dialog.
 * The round-trip tests compare the original's rows with those of the imported copy, found under
 * its name with "#". The other tests check ids remapped from another install's JSON, and files
 * refused for a newer version or a foreign format.
 */
package ru.obvador.foreman.smeta.share;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.Statics;
import ru.obvador.foreman.menu.MenuMain;
import ru.obvador.foreman.objects.ListObjects;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDMain;
import ru.obvador.foreman.objects.db.MDNameLocal;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.smeta.est.ListName;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    Application app;

    @Before
    public void storage() throws Exception {
        app = Statics.storage();
    }

    /** A job and a material of the estimate nameId, which lies in main and object (0 for none). */
    static void items(DBSmeta db, long nameId, long main, long object) {
        // Sums equal quantity times price: 10 × 100 = 1000 for the job and 5 × 40 = 200 for the
        // material.
        db.insertJob(new MDSmeta(-1, 1, "Укладка плитки", 10, "м2", 100, 1000, "Полы", nameId, 0, 0, 1, 1, "", main, object));
        db.insertMat(new MDSmeta(-1, 1, "Клей", 5, "шт", 40, 200, "Плитка", nameId, 0, 0, 1, 1, "", main, object));
    }

    /** The jobs and materials whose column col is id, as text. */
    static List<String> rows(String col, long id) {
        DBSmeta db = new DBSmeta(RuntimeEnvironment.getApplication());
        List<String> rows = new ArrayList<>();
        for (String tab : new String[]{"Smeta", "Materials"}) {
            // Table and column are joined into the SQL and only the id is bound; the callers pass
            // fixed names.
            Cursor c = db.mDB.rawQuery("SELECT text, quantity, measure, price, sum, item FROM " + tab
                    + " WHERE " + col + " = ? ORDER BY _id", new String[]{String.valueOf(id)});
            while (c.moveToNext())
                rows.add(tab + ": " + c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " "
                        + c.getString(3) + " " + c.getString(4) + " " + c.getString(5));
            c.close();
        }
        db.close();
        return rows;
    }

    static long id(String tab, String name) {
        DBSmeta db = new DBSmeta(RuntimeEnvironment.getApplication());
        Cursor c = db.mDB.rawQuery("SELECT _id FROM " + tab + " WHERE name = ?", new String[]{name});
        // When no row has the name, -1 is returned.
        long id = c.moveToFirst() ? c.getLong(0) : -1;
        c.close();
        db.close();
        return id;
    }

    /**
     * The share file that the export handed to the chooser, opened in the app as its filter does:
     * by its path, which the filter takes too (reading the provider's stream under Java 17 needs
     * --add-opens java.base/java.io=ALL-UNNAMED).
     */
    static void importSent(Activity exporter) {
        Intent chooser = Shadows.shadowOf(exporter).getNextStartedActivity();
        Uri sent = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the last path segment of the provider URI is kept, and it is resolved as a file in
        // getCacheDir().
        Uri file = Uri.fromFile(new File(exporter.getCacheDir(), sent.getLastPathSegment()));
        Robolectric.buildActivity(MenuMain.class, new Intent(Intent.ACTION_VIEW, file)).setup();
        ShadowLooper.idleMainLooper();
        // Accepting the import confirmation dialog, then idling, completes the import.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anEstimateComesBackFromItsShareFileWithTheSameItems() {
        DBSmeta db = new DBSmeta(app);
        // One fixed time is used for every date field.
        long t = 1700000000000L;
        long id = db.insertName(new MDName(-1L, t, t, t, "Кухня", "Кухня", 0, 0, ""));
        items(db, id, 0, 0);
        db.close();
        ListName list = Robolectric.buildActivity(ListName.class).setup().get();
        new ExpShareEst(list, id);
        ShadowLooper.idleMainLooper();
        importSent(list);
        // The copy is looked up as "Кухня#", and its jobs and materials must match the original's
        // line for line.
        assertEquals(rows("name_id", id), rows("name_id", id("Names", "Кухня#")));
    }

    @Test
    public void anObjectComesBackFromItsShareFileWithTheSameItems() {
        DBObjects objects = new DBObjects(app);
        long t = 1700000000000L;
        long obj = objects.insertObject(new MDObject(-1, t, "Дом"));
        long main = objects.insertMain(new MDMain(-1, t, t, t, 1, "Ремонт", 0, 0, "", obj));
        long est = objects.insertNameLocal(new MDNameLocal(-1, t, "Кухня", "Дом", 0, "", main, obj));
        objects.close();
        DBSmeta db = new DBSmeta(app);
        items(db, est, main, obj);
        db.close();
        ListObjects list = Robolectric.buildActivity(ListObjects.class).setup().get();
        new ExpShareObj(list, obj);
        ShadowLooper.idleMainLooper();
        importSent(list);
        long copy = id("Objects", "Дом#");
        // Both the job and the material must be tied to the copied object.
        assertEquals(2, rows("object", copy).size());
        assertEquals(rows("object", obj), rows("object", copy));
    }

    @Test
    public void anObjectWhoseEstimateTakesTheOldIdOfTheNextKeepsEachJobOnce() throws Exception {
        DBSmeta db = new DBSmeta(app);
        long t = 1700000000000L;
        db.insertName(new MDName(-1L, t, t, t, "Ванная", "Ванная", 0, 0, ""));
        db.close();
        // Another install's object: "Кухня" (id 1) comes in as id 2, the old id of "Зал".
        String json = "{\"app_version\": 1, \"object\": [{\"_id\": \"7\", \"name\": \"Дом\"}],"
                + " \"est_main\": [{\"_id\": \"3\", \"object\": \"7\"}], \"est_names\": ["
                + "{\"_id\": \"1\", \"name\": \"Кухня\", \"main_id\": \"3\"}, {\"_id\": \"2\", \"name\": \"Зал\", \"main_id\": \"3\"}],"
                + " \"est_job\": [{\"_id\": \"1\", \"text\": \"Плитка\", \"name_id\": \"1\"}, {\"_id\": \"2\", \"text\": \"Обои\", \"name_id\": \"2\"}]}";
        File f = new File(app.getCacheDir(), "Дом.prb");
        Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(MenuMain.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(f))).setup();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Each estimate must end with exactly one job, so "Плитка" and "Обои" each follow their
        // own estimate even though "Кухня" arrives on the id that "Зал" held in the file.
        assertEquals(1, rows("name_id", id("Names", "Кухня")).size());
        assertEquals(1, rows("name_id", id("Names", "Зал")).size());
    }

    @Test
    public void aFileOfANewerVersionOrOfAnotherKindIsRefused() throws Exception {
        // The first case declares an app_version above the app's and expects the version error;
        // the second is semicolon-separated text rather than JSON and expects the wrong-type
        // error.
        String[][] cases = {{"{\"app_version\": 100000, \"estimate\": []}", app.getString(R.string.error_version_app)},
                {"Кухня;10;м2", app.getString(R.string.error_no_type_file)}};
        for (String[] c : cases) {
            File f = new File(app.getCacheDir(), "Кухня.prb");
            Files.write(f.toPath(), c[0].getBytes(StandardCharsets.UTF_8));
            Robolectric.buildActivity(MenuMain.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(f))).setup();
            ShadowLooper.idleMainLooper();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // Neither refused file adds an estimate named "Кухня".
        assertEquals(-1, id("Names", "Кухня"));
    }
}
