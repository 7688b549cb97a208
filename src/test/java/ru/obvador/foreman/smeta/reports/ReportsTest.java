/*
 * Tests photo reports of an estimate. In the first test a report is added from the reports page of
 * the Details pager. A photo is then picked from a faked gallery and saved as a JPEG file. Back in
 * the estimate, the report is listed and reopens with the same file, and a confirmed long press on
 * the photo deletes it from disk and from the grid. The second test checks only that insertThumb
 * adds one row to Report_images. reportsPage finds that page among the pager's children.
 */
package ru.obvador.foreman.smeta.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDImages;
import ru.obvador.foreman.smeta.details.Details;
import ru.obvador.foreman.smeta.details.EstFixture;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    @Test
    public void photoAttachedListedAndDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Android creates the manifest's providers at the start, Robolectric only on first use.
        Robolectric.setupContentProvider(PicassoProvider.class, "ru.obvador.foreman.com.squareup.picasso");
        long id = EstFixture.estimate(app);
        ActivityController<Details> details = Robolectric.buildActivity(Details.class, new Intent().putExtra("name_id", id)).setup();
        ViewPager pager = details.get().findViewById(R.id.pager);
        // Selecting page 2 and idling lets the pager create that page's views; reportsPage then
        // finds it by its list, not by child index, since a ViewPager's child order need not
        // follow page order.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        ListView reportList = reportsPage(pager).findViewById(R.id.list);
        reportsPage(pager).findViewById(R.id.add).performClick();
        // Add starts the Reports activity, and that activity is built from the recorded intent.
        Intent toReport = Shadows.shadowOf(details.get()).getNextStartedActivity();

        ActivityController<Reports> rc = Robolectric.buildActivity(Reports.class, toReport).setup();
        Reports r = rc.get();
        r.findViewById(R.id.add_photo).performClick();
        // The add_photo button shows the activity's choice dialog before any image is picked.
        assertTrue(r.dialog.isShowing());
        Uri image = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The image URI is registered with the shadow ContentResolver to return a 4x4 PNG, so the
        // activity reads real image bytes with no gallery present.
        Shadows.shadowOf(r.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        // The gallery's answer to the pick that the dialog's "image" button starts (PICK_PHOTO = 4).
        r.onActivityResult(4, Activity.RESULT_OK, new Intent().setData(image));
        ShadowLooper.idleMainLooper();
        assertEquals(1, r.filesArray.length);
        File photo = r.filesArray[0];
        // The picked PNG is stored as a non-empty ".jpg" file, the only one in filesArray.
        assertTrue(photo.getName().endsWith(".jpg") && photo.length() > 0);
        assertEquals(1, ((RecyclerView) r.findViewById(R.id.card_recycler_view)).getAdapter().getItemCount());
        r.onBackPressed();
        rc.destroy();

        // reportList, found before Reports opened, still belongs to the page; pausing and resuming
        // Details must refill it with the new report.
        details.pause().resume();
        assertEquals(1, reportList.getCount());
        // Clicking the row with its own item id opens the same report again, with the same photo
        // file.
        reportList.performItemClick(null, 0, reportList.getItemIdAtPosition(0));
        r = Robolectric.buildActivity(Reports.class, Shadows.shadowOf(details.get()).getNextStartedActivity()).setup().get();
        assertEquals(photo, r.filesArray[0]);
        RecyclerView grid = r.findViewById(R.id.card_recycler_view);
        // The grid is measured and laid out at 400x400 so that its first child view exists to be
        // long-pressed.
        grid.measure(400, 400);
        grid.layout(0, 0, 400, 400);
        grid.getChildAt(0).performLongClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming deletes the file on disk and empties the adapter.
        assertFalse(photo.exists());
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void thumbnailKeptInReportImages() {
        DBSmeta db = new DBSmeta(RuntimeEnvironment.getApplication());
        db.insertThumb(new MDImages(0, 5, new byte[]{1, 2}, "content://media/external/images/media/7", 3));
        // Rows are counted straight through db.mDB, so the check does not go through any read
        // method of DBSmeta; the expected 1 needs an empty table at the start.
        assertEquals(1, DatabaseUtils.queryNumEntries(db.mDB, "Report_images"));
    }

    /**
     * Returns the first pager child that contains a view with id list, or null if no such page has
     * been created yet.
     */
    static View reportsPage(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).findViewById(R.id.list) != null) return pager.getChildAt(i);
        return null;
    }
}
