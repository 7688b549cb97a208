/*
 * Robolectric tests for exporting an estimate as PDF, XLS, shared text, an act of completed work
 * for a date range, and a materials list. setUp mounts external storage, grants the storage
 * permissions, and makes AsyncTasks run inline on the calling thread. It then builds the
 * EstFixture estimate and opens it on the Details screen. open taps a document-menu button and
 * returns the dialog that opens; tap then presses that dialog's toggles and ok. Each test reads
 * the written file back, with iText for PDF or jxl for XLS, or reads the shared intent.
 */
package ru.obvador.foreman.smeta.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.savvi.rangedatepicker.CalendarPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import jxl.Sheet;
import jxl.Workbook;
import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.smeta.details.Details;
import ru.obvador.foreman.smeta.details.EstFixture;
import ru.obvador.foreman.smeta.est.ListSmeta;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    long id;
    /**
     * Always the Details screen built in setUp; the chooser intent in estimateAsText is read from
     * it.
     */
    Details details;
    /**
     * The screen whose menu open uses; it is Details unless a test replaces it.
     */
    FragmentActivity screen;
    File folder;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Exports then finish inside the click that starts them, so the file exists by the time
        // tap returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        id = EstFixture.estimate(app);
        screen = details = Robolectric.buildActivity(Details.class, new Intent().putExtra("name_id", id)).setup().get();
        // The fixture's exports are expected in this folder, named after the estimate.
        folder = new File(Environment.getExternalStorageDirectory(), "PROrab/Сметы/Кухня");
    }

    /** Opens the document menu of the estimate on the screen, taps the given button and returns the dialog it opens. */
    View open(int button) {
        // On Details, the document menu opens from the add button inside the pager; on any other
        // screen, it opens from the export options item.
        if (screen == details) details.findViewById(R.id.pager).findViewById(R.id.add).performClick();
        else Shadows.shadowOf(screen).clickMenuItem(R.id.export);
        ShadowLooper.idleMainLooper();
        // The menu is itself a dialog fragment; the tapped button opens a second dialog, which
        // last then returns.
        last().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        return last();
    }

    View last() {
        View v = null;
        // Keeps the last dialog fragment that has a view, so the result is the newest dialog, or
        // null when none is shown.
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment && f.getView() != null) v = f.getView();
        return v;
    }

    void tap(View dialog, int... ids) {
        // All ids are clicked before the looper is idled once, so toggles such as xls or payments
        // are set before ok's work runs.
        for (int i : ids) dialog.findViewById(i).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The text of all the pages of the PDF file, as the objects' export tests read it too. */
    public static String pdf(File f) throws Exception {
        PdfReader r = new PdfReader(f.getPath());
        StringBuilder s = new StringBuilder();
        // PdfReader numbers pages from 1, so the loop includes the last page.
        for (int p = 1; p <= r.getNumberOfPages(); p++) s.append(PdfTextExtractor.getTextFromPage(r, p));
        return s.toString();
    }

    @Test
    public void estimateToPdf() throws Exception {
        screen = Robolectric.buildActivity(ListSmeta.class, new Intent().putExtra("name_id", id)).setup().get();
        tap(open(R.id.est), R.id.ok); // from the estimate's own menu
        String text = pdf(new File(folder, "Кухня.pdf"));
        assertTrue(text.contains("1 Укладка плитки м2 10.00 100.00 1000.00"));
        assertTrue(text.contains("1 Клей шт 5.00 40.00 200.00"));
        assertTrue(text.contains("Заказчик: Иванов"));
        assertTrue(text.contains("Адрес: ул. Ленина, 1"));
        assertTrue(text.contains("Сумма по смете: 1200.00 р."));
        // The text ends with the page counter, so the estimate fits on one page.
        assertTrue(text.endsWith("1 / 1"));
    }

    @Test
    public void nothingIsWrittenWithoutTheStoragePermission() {
        // This revokes the permission granted in setUp, so the export must not create the file.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(open(R.id.est), R.id.ok);
        assertFalse(new File(folder, "Кухня.pdf").exists());
    }

    @Test
    public void paymentsAndTaxesInTheEstimate() throws Exception {
        DBSmeta db = new DBSmeta(details);
        // One advance payment of 500.
        db.insertPay(id, "[{\"note\":\"Аванс\",\"date\":1700000000000,\"value\":\"500\",\"currency\":\"р.\"}]");
        db.updateNDS(id, 2);
        View d = open(R.id.est);
        // With a payment stored, the estimate dialog shows the payments toggle.
        assertEquals(View.VISIBLE, d.findViewById(R.id.payments).getVisibility());
        tap(d, R.id.payments, R.id.ok);
        String text = pdf(new File(folder, "Кухня.pdf"));
        // 1200 + 240 tax = 1440, and 1440 − 500 paid = 940 due.
        assertTrue(text.contains("Сумма по смете: 1440.00 р."));
        assertTrue(text.contains("НДС: 240.00 р."));
        assertTrue(text.contains("Оплачено: 500.00 р."));
        assertTrue(text.contains("Всего к оплате: 940.00 р."));
    }

    @Test
    public void estimateToXls() throws Exception {
        tap(open(R.id.est), R.id.xls, R.id.ok);
        Sheet sheet = Workbook.getWorkbook(new File(folder, "Кухня.xls")).getSheet(0);
        StringBuilder cells = new StringBuilder();
        for (int r = 0; r < sheet.getRows(); r++) {
            // Cells are joined with '|' and rows with newlines, so the empty columns between name
            // and unit appear as "||||" in the expected row.
            for (int c = 0; c < sheet.getColumns(); c++) cells.append(sheet.getCell(c, r).getContents()).append('|');
            cells.append('\n');
        }
        assertTrue(cells.toString().contains("1|Укладка плитки|||||м2|10|100|1000|"));
        assertTrue(cells.toString().contains("Сумма по смете: 1200.00 р."));
    }

    @Test
    public void estimateAsText() {
        tap(open(R.id.est), R.id.send, R.id.txt, R.id.ok);
        Intent chooser = Shadows.shadowOf(details).getNextStartedActivity();
        // The shared text is in the inner intent that the chooser carries.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("1. Укладка плитки - 10.00 м2 * 100.00 р. = 1000.00 р."));
        assertTrue(text.contains("1. Клей - 5.00 шт * 40.00 р. = 200.00 р."));
        assertTrue(text.contains("Сумма по смете: 1200.00 р."));
    }

    @Test
    public void actForDateRange() throws Exception {
        DBSmeta db = new DBSmeta(details);
        // A second work, in section Полы, that is marked done outside the range.
        db.insertJob(new MDSmeta(-1, 2, "Демонтаж", 1, "шт", 300, 300, "Полы", id, 0, 0, 1, 1, "", 0, 0));
        done(db, "Укладка плитки", 2024, Calendar.MARCH, 10);
        done(db, "Демонтаж", 2024, Calendar.FEBRUARY, 1);
        View d = open(R.id.akt);
        // Turning on the date range shows the calendar picker inside the same dialog.
        tap(d, R.id.date_range);
        CalendarPickerView cal = d.findViewById(R.id.calendar_view);
        pick(cal, Calendar.MARCH, 5);
        pick(cal, Calendar.MARCH, 20);
        tap(d, R.id.get_selected_dates, R.id.ok);
        // The act's file name carries the chosen range as dd.MM.yyyy.
        String text = pdf(new File(folder, "Акт к смете(05.03.2024-20.03.2024).pdf"));
        assertTrue(text.contains("Укладка плитки м2 10.00 100.00 1000.00"));
        // Демонтаж was done on 1 February, outside 5–20 March, so the act leaves it out.
        assertFalse(text.contains("Демонтаж"));
    }

    @Test
    public void actIsRefusedWhileNothingIsDone() {
        View menu = open(R.id.akt);
        // The refused act leaves the menu dialog open, so last still returns the menu.
        assertTrue(menu.findViewById(R.id.akt) != null);
        assertEquals("Нет выполненных позиций", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Marks every Smeta row with this text as done, stamped at noon of the given day.
     */
    static void done(DBSmeta db, String text, int y, int m, int d) {
        ContentValues cv = new ContentValues();
        cv.put("check_done", 1);
        cv.put("date_done", new GregorianCalendar(y, m, d, 12, 0).getTimeInMillis());
        db.update("Smeta", cv, "text = ?", new String[]{text});
    }

    /** Taps the day of the month of 2024 in the range picker. */
    static void pick(CalendarPickerView cal, int month, int day) {
        // The adapter's items are one Calendar per month; each 2024 month matching the argument
        // gets its view built and searched for the day.
        BaseAdapter a = (BaseAdapter) cal.getAdapter();
        for (int p = 0; p < a.getCount(); p++) {
            Calendar c = (Calendar) a.getItem(p);
            if (c.get(Calendar.YEAR) == 2024 && c.get(Calendar.MONTH) == month)
                click(a.getView(p, null, cal), String.valueOf(day));
        }
    }

    /**
     * Searches the view tree depth first and clicks each TextView whose text is exactly the given
     * string.
     */
    static void click(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) click(((ViewGroup) v).getChildAt(i), text);
    }

    @Test
    public void materialsList() throws Exception {
        // The materials toggle limits the list to materials, so the fixture's work Укладка плитки
        // must not appear.
        tap(open(R.id.list), R.id.mat, R.id.ok);
        String text = pdf(new File(folder, "Кухня.pdf"));
        assertTrue(text.contains("Клей"));
        assertFalse(text.contains("Укладка плитки"));
    }
}
