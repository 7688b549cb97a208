/*
 * Drives an estimate's report screens under Robolectric. A report is opened from the estimate's
 * details and given one photo through a faked gallery pick. The tests then check the database, the
 * files on disk and the details list. The photo is an 8×8 PNG written to the activity's cache
 * directory, so the returned Uri points at a real file. Further tests check that the picked photo
 * survives recreation, and that a new report whose only photo is deleted is never saved.
 */
package ru.obvador.foreman.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import ru.obvador.foreman.R;
import ru.obvador.foreman.Statics;
import ru.obvador.foreman.objects.db.MDReportMain;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Before
    public void prefs() {
        // Static state is reset before each test so values left by an earlier test cannot change
        // this one's results.
        Statics.reset();
        Robolectric.setupContentProvider(PicassoProvider.class); // as the system does at the start
    }

    @Test
    public void aPhotoFromTheGalleryMakesAReportThatIsListedAndDeletedWithItsFolder() throws IOException {
        Objs o = new Objs();
        ActivityController<DetailsMain> c = Robolectric.buildActivity(DetailsMain.class, new Intent()
                .putExtra("main_id", o.main).putExtra("object_id", o.object)).setup();
        DetailsMain details = c.get();
        // The pager is moved to item 2 before page3's add button is clicked, so that page's views
        // are in place.
        details.mViewPager.setCurrentItem(2, false);
        details.mSectionsPagerAdapter.page3.findViewById(R.id.add).performClick();
        // The add click only records an intent, and the report screen is built from that recorded
        // intent so it gets the same extras the details screen passed.
        ActivityController<ReportsMain> r = Robolectric.buildActivity(ReportsMain.class,
                Shadows.shadowOf(details).getNextStartedActivity()).setup();
        ReportsMain report = r.get();

        File picture = new File(report.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        report.findViewById(R.id.add_photo).performClick();
        // Clicking the dialog's image view starts the gallery pick, which Robolectric records
        // instead of running.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.image).performClick();
        ShadowActivity s = Shadows.shadowOf(report);
        Intent pick = s.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The recorded pick is answered with RESULT_OK and the cache file's Uri, the way a gallery
        // app returns a choice.
        s.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // In this flow the report is saved when the screen is left by back, which is why the
        // database is read only after this call.
        report.onBackPressed();

        MDReportMain saved = o.obj.list_reports(o.main).get(0);
        // The report's folder must hold exactly one file, the photo, and must sit inside the
        // folder of estimate №1 of object "Дача".
        File folder = new ReportPath().Fl(details, o.object, o.main, saved.getID());
        assertEquals(1, folder.listFiles().length);
        assertTrue(folder.getParentFile().equals(Objs.folder("Дача", 1)));

        // Pausing and resuming the details screen makes it reload, so the new report shows in its
        // list.
        c.pause().resume();
        ListView list = details.mSectionsPagerAdapter.page3.findViewById(R.id.list);
        assertEquals("1 Фото", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.note)).getText().toString());
        // Pending main-thread work runs before the first row is long-pressed.
        ShadowLooper.idleMainLooper();
        list.getChildAt(0).performLongClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Удалить
        ShadowLooper.idleMainLooper();
        // Confirming the delete must remove both the report's row in the database and its folder
        // with the photo.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(o.obj.list_reports(o.main).isEmpty());
        assertFalse(folder.exists());
    }

    @Test
    public void thePhotosOfANewReportStayWhenTheScreenTurns() throws IOException {
        ActivityController<ReportsMain> r = newReportWithAPhoto(new Objs());

        // Two seconds of idle let delayed main-thread work finish first, so recreate tests what
        // the screen saved and not work still queued.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        r.recreate();
        // The new activity instance must still show the one picked photo in its card list.
        assertEquals(1, ((RecyclerView) r.get().findViewById(R.id.card_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aNewReportWhoseOnlyPhotoIsDeletedIsNotSaved() throws IOException {
        Objs o = new Objs();
        ActivityController<ReportsMain> r = newReportWithAPhoto(o);

        // Long-pressing the only photo card asks for confirmation, and the positive button deletes
        // it.
        Objs.row(r.get().findViewById(R.id.card_recycler_view), 0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // With no photos left, leaving by back must not create a report row.
        r.get().onBackPressed();
        assertTrue(o.obj.list_reports(o.main).isEmpty());
    }

    /** Opens a new report of o's estimate and picks one photo for it from the gallery. */
    private static ActivityController<ReportsMain> newReportWithAPhoto(Objs o) throws IOException {
        // The report screen is opened straight from an intent carrying the estimate and object
        // ids, without going through the details screen.
        ActivityController<ReportsMain> r = Robolectric.buildActivity(ReportsMain.class, new Intent()
                .putExtra("main_id", o.main).putExtra("object_id", o.object)).setup();
        File picture = new File(r.get().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        r.get().findViewById(R.id.add_photo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.image).performClick();
        ShadowActivity s = Shadows.shadowOf(r.get());
        // This is the same gallery round trip as the first test, but the pick intent's action is
        // not checked here.
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return r;
    }
}
