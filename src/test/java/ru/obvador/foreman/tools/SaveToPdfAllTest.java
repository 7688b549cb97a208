/*
 * Saves a Room calculator's result as a PDF under Robolectric and checks what follows. With
 * storage mounted and the permission granted, the test checks the first page's text and the toast
 * naming the file's path; with either one missing, it checks the error toast or the permission
 * request, and that no file exists. setUp resets Statics and runs AsyncTasks inline. room() fills
 * the same dimensions for both tests, and pdf() builds the path the save is expected to write to.
 */
package ru.obvador.foreman.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.calc.Screens.*;

import android.Manifest;
import android.os.Environment;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ru.obvador.foreman.R;
import ru.obvador.foreman.Statics;
import ru.obvador.foreman.calc.room.Room;

@RunWith(RobolectricTestRunner.class)
public class SaveToPdfAllTest {

    @Before
    public void setUp() {
        Statics.reset();
        // Runnable::run makes each AsyncTask execute on the calling thread, so the save finishes
        // before the assertions read the file or the toast.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Length 4, width 3 and height 2.5 give walls of 2 × (4 + 3) × 2.5 = 35, the figure the PDF
     * text is checked for.
     */
    static Room room() {
        Room room = start(Room.class);
        type(room, R.id.l, "4");
        type(room, R.id.w, "3");
        type(room, R.id.h, "2.5");
        return room;
    }

    static File pdf(Room room, String name) {
        return new File(Environment.getExternalStorageDirectory(), room.getString(R.string.app_path) + "/"
                + room.getString(R.string.calculation) + "/" + room.getString(R.string.square_room1) + "/" + name + ".pdf");
    }

    /** The room's result, with a ceiling perimeter added and taken off, is written to a readable PDF under the app's folder. */
    @Test
    public void writesAReadablePdf() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A write needs both of these steps; noStorageNoFile shows the save stopping when either
        // one is missing.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Room room = room();
        room.per_roof(null);
        android.app.Activity list = next(room);
        list.findViewById(R.id.add).performClick();
        form(list, new int[]{R.id.l, R.id.name}, "2", "Ниша");
        list.findViewById(R.id.min).performClick();
        form(list, new int[]{R.id.l, R.id.name}, "0.5", "Дверь");
        resume(room);

        name(room, R.id.save_pdf, "Кухня");
        File pdf = pdf(room, "Кухня");
        // Only page 1 is extracted, so every checked string must appear on the first page.
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        assertTrue(text, text.contains(room.getString(R.string.square_room1)) && text.contains("стен: 35"));
        assertTrue(text, text.contains("Ниша\n2 м. - 1 шт.") && text.contains("Дверь\n0.5 м. - 1 шт."));
        assertEquals(room.getString(R.string.saved_file_sd) + pdf, ShadowToast.getTextOfLatestToast());
    }

    /** Without mounted storage, or without the storage permission, nothing is written. */
    @Test
    public void noStorageNoFile() {
        // With storage unmounted, the save shows the error_storage toast before any permission is
        // asked for.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Room room = room();
        name(room, R.id.save_pdf, "Кухня");
        assertEquals(room.getString(R.string.error_storage), ShadowToast.getTextOfLatestToast());

        // Storage is mounted now, but the permission was never granted, so the save asks for
        // WRITE_EXTERNAL_STORAGE instead of writing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        name(room, R.id.save_pdf, "Кухня");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Shadows.shadowOf(room).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(pdf(room, "Кухня").exists());
    }
}
