/*
 * Tests writing the works price base to a CSV file under external storage, reading it back, and
 * the loader's failure paths. setUp mounts storage, grants the storage permissions and makes
 * AsyncTask run inline. It also resets "Base" to two known works, so each test starts from those
 * two rows. The export test goes through the menu dialog and compares the file's Windows-1251
 * bytes; it then empties the base and loads the file back through ChoosePrice1. The other tests
 * delete the only file, feed bad lines and point the loader at a folder, and in each failure the
 * two rows remain.
 */
package ru.obvador.foreman.smeta.price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.est.ListName;

@RunWith(RobolectricTestRunner.class)
public class PriceExportImportTest {
    DBSmeta db;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // With AsyncTask work run on the calling thread, loading and export finish before
        // idleMainLooper returns, so the asserts see the result at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new DBSmeta(app);
        // Clearing Base before the two inserts makes the expected CSV exactly these two lines.
        db.delete("Base", null, null);
        // Prices are text with a decimal comma, such as "350,5", and the export writes them
        // unchanged.
        db.insertPriceJob(new MDPrice(-1, "ПОЛЫ", "Стяжка пола", "м2", "350,5"));
        db.insertPriceJob(new MDPrice(-1, "СТЕНЫ", "Штукатурка", "м2", "420"));
    }

    @Test
    public void priceBaseExportedAndImportedBack() throws Exception {

        ListName list = Robolectric.buildActivity(ListName.class).setup().get();
        Shadows.shadowOf(list).clickMenuItem(R.id.export_price);
        ShadowLooper.idleMainLooper();
        View d = null;
        // The export dialog is taken as the DialogFragment in the fragment manager; if there were
        // several, the last one would win.
        for (Fragment f : list.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment) d = f.getView();
        ((android.widget.EditText) d.findViewById(R.id.ET)).setText("Мой прайс");
        d.findViewById(R.id.txt).performClick();
        d.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        // The file's name is the text typed into the dialog plus ".csv", placed in "PROrab/Прайс
        // работ".
        File csv = new File(Environment.getExternalStorageDirectory(), "PROrab/Прайс работ/Мой прайс.csv");
        // Each row is section;text;unit;price, and "\n" follows every line, the last one included.
        assertEquals("ПОЛЫ;Стяжка пола;м2;350,5\nСТЕНЫ;Штукатурка;м2;420\n",
                new String(Files.readAllBytes(csv.toPath()), Charset.forName("Windows-1251")));

        // Emptying Base proves that the rows present after loading come from the file.
        db.delete("Base", null, null);
        ChoosePrice1 choose = Robolectric.buildActivity(ChoosePrice1.class, new Intent().putExtra("price", true)).setup().get();
        RecyclerView rv = choose.findViewById(R.id.list);
        // Row 0 is expected to be the file that was just written.
        View row = rv.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        float x = row.getX() + 5, y = row.getY() + 5;
        // A short press is built from DOWN and UP events 50 ms apart and dispatched to the
        // RecyclerView itself, instead of clicking the row view.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming loads the file; the last assert shows that the file's name is also stored as
        // the works price's name.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("ПОЛЫ;Стяжка пола;м2;350,5\nСТЕНЫ;Штукатурка;м2;420\n",
                db.listCsv("Base", db.listItemsJob()).toString());
        assertEquals("Мой прайс", db.Prefs_info().getName_price_job());
    }

    @Test
    public void deletingTheLastPriceFileShowsTheEmptyHint() throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "PROrab/Прайс работ/Один.csv");
        f.getParentFile().mkdirs();
        // An empty file is enough for it to appear in the list.
        f.createNewFile();
        ChoosePrice1 choose = Robolectric.buildActivity(ChoosePrice1.class, new Intent().putExtra("price", true)).setup().get();
        RecyclerView rv = choose.findViewById(R.id.list);
        View row = rv.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        float x = row.getX() + 5, y = row.getY() + 5;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The looper is idled past the long-press timeout, plus a 100 ms margin, while DOWN is
        // held, so the long press fires before UP.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        choose.onActionItemClicked(null, new RoboMenuItem(R.id.del));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // With no price file left, the empty hint becomes visible.
        assertEquals(View.VISIBLE, choose.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void badLineNamesItsRowAndKeepsTheBase() throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "PROrab/Прайс работ/plohoy.csv");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), "ДВЕРИ;Установка;шт;1 250,50\nДВЕРИ;Демонтаж;шт;сто\n".getBytes("Windows-1251"));
        new LoadPriceJob(RuntimeEnvironment.getApplication(), "plohoy.csv");
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Строка: 2"));
        // Only the two sections from setUp are left; a third, "ДВЕРИ", would mean the good first
        // line had been kept.
        assertEquals(2, db.listItemsJob().size());

        Files.write(f.toPath(), "ДВЕРИ;Установка;шт;1 250,50\nдвери;Демонтаж\n".getBytes("Windows-1251"));
        new LoadPriceJob(RuntimeEnvironment.getApplication(), "plohoy.csv");
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Строка: 2"));
        assertEquals(2, db.listItemsJob().size());
    }

    @Test
    public void unreadableFileKeepsTheBase() {
        // A folder with a price file's name exists but cannot be opened as a file.
        new File(Environment.getExternalStorageDirectory(), "PROrab/Прайс работ/Папка.csv").mkdirs();
        new LoadPriceJob(RuntimeEnvironment.getApplication(), "Папка.csv");
        ShadowLooper.idleMainLooper();
        // The toast must be exactly "Ошибка чтения", and the two rows from setUp remain.
        assertEquals("Ошибка чтения", ShadowToast.getTextOfLatestToast());
        assertEquals(2, db.listItemsJob().size());
    }
}
