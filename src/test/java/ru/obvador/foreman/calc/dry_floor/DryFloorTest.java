/*
 * Drives the dry floor calculator through the shared screen helpers. Typing sizes refills the
 * result field, and the send helper returns the text that would be shared. The save helper takes a
 * file name and writes a PDF. Each test starts a fresh activity under Robolectric, so the typed
 * values are its only input.
 */
package ru.obvador.foreman.calc.dry_floor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.calc.Screens.*;

import android.Manifest;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.obvador.foreman.R;

@RunWith(RobolectricTestRunner.class)
public class DryFloorTest {

    /** Elements, screws and backfill for a floor; a layer under 35 mm gets the code's message. */
    @Test
    public void computesElementsAndBackfill() {
        DryFloor floor = start(DryFloor.class);
        type(floor, R.id.a, "3");
        type(floor, R.id.b, "4");
        type(floor, R.id.layer, "50");
        String res = text(floor, R.id.res);
        // The asserted 12 and 14 match 3 × 4 and 2 × (3 + 4) for the typed sides. The whole result
        // is passed as the failure message, so a broken run shows every line.
        assertTrue(res, res.contains(": 12 м") && res.contains(": 14 м") && res.contains(": 17 шт")
                && res.contains(": 136 шт") && res.contains(": 8 мешк"));
        type(floor, R.id.layer, "30");
        // A layer of 30 mm replaces the whole result with the message, not just appends it.
        assertEquals(floor.getString(R.string.min_dry_floor), text(floor, R.id.res));
        String shared = sent(floor, R.id.send_text);
        // The shared text must not carry the 17 pieces left over from the 50 mm run once the layer
        // falls below the limit.
        assertFalse(shared, shared.contains(": 17 шт"));
    }

    /** The result is written to a PDF file under the calculator's folder. */
    @Test
    public void savesPdf() {
        // Storage must read as mounted and the write permission must be granted, or there is
        // nowhere to write the file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DryFloor floor = start(DryFloor.class);
        type(floor, R.id.a, "3");
        type(floor, R.id.b, "4");
        type(floor, R.id.layer, "50");
        // Running AsyncTask work on the calling thread lets the save finish before the length
        // check below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        name(floor, R.id.save_pdf, "Пол");
        // The expected path joins the app folder, the calculation folder, the calculator's name
        // and the typed file name, so renaming any of those strings moves the file.
        File pdf = new File(Environment.getExternalStorageDirectory(), floor.getString(R.string.app_path) + "/"
                + floor.getString(R.string.calculation) + "/" + floor.getString(R.string.dry_floor) + "/Пол.pdf");
        assertTrue(pdf.getPath(), pdf.length() > 0);
    }
}
