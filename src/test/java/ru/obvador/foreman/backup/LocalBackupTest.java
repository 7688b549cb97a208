/*
 * Robolectric tests of the local backup. Notes are written through DBNotes, and a backup is made
 * and restored through LocalBackup, opened from the settings screen. Each outcome is read from the
 * latest toast and from the note count. The static note and notes helpers are also called by the
 * Drive tests. Before every test the Application is taken from Statics.storage().
 */
package ru.obvador.foreman.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import ru.obvador.foreman.R;
import ru.obvador.foreman.Statics;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.app.MyPreferenceActivityTest;
import ru.obvador.foreman.notes.DBNotes;
import ru.obvador.foreman.notes.MDNotes;

@RunWith(RobolectricTestRunner.class)
public class LocalBackupTest {
    Application app;

    @Before
    public void storage() throws Exception {
        app = Statics.storage();
    }

    /**
     * Opens its own DBNotes for a single insert and closes it again, so callers never hold a
     * connection; 0 is passed as the new note's id.
     */
    public static void note(Application app, String text) {
        DBNotes db = new DBNotes(app);
        db.insert(new MDNotes(0, null, text));
        db.close();
    }

    /**
     * Opens and closes its own DBNotes around a list_notes call with an empty filter string and
     * returns the size of the list.
     */
    public static int notes(Application app) {
        DBNotes db = new DBNotes(app);
        int n = db.list_notes("").size();
        db.close();
        return n;
    }

    @Test
    public void theBackupFromSettingsBringsBackNotesDeletedAfterIt() {
        note(app, "купить цемент");
        MyPreferenceActivity prefs = Robolectric.buildActivity(MyPreferenceActivity.class).setup().get();
        // Tapping the "backup" preference only starts LocalBackup, so the intent is taken from the
        // shadow and the activity is built from it.
        MyPreferenceActivityTest.tap(prefs, "backup");
        Intent started = Shadows.shadowOf(prefs).getNextStartedActivity();
        LocalBackup backup = Robolectric.buildActivity(LocalBackup.class, started).setup().get();
        backup.findViewById(R.id.backup).performClick();
        // The save runs through the main looper, which must be idled before the toast and the file
        // can be checked.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_path_backup));
        assertTrue(new File(folder, "note.db").length() > 0);
        // the texts stand out from the window's background
        Drawable back = backup.getWindow().getDecorView().getBackground();
        // Each of the three texts must differ from the window colour by more than 0.5 in luminance
        // on the 0 to 1 scale; a background that is not a plain ColorDrawable fails as well.
        for (int id : new int[]{R.id.account_name, R.id.Text, R.id.auto_save})
            assertTrue(back instanceof ColorDrawable && Math.abs(Color.luminance(((ColorDrawable) back).getColor())
                    - Color.luminance(((TextView) backup.findViewById(id)).getCurrentTextColor())) > 0.5);

        DBNotes db = new DBNotes(app);
        // Deleting the only note brings the count to 0, so the 1 after restore can only come from
        // the backup file.
        db.delete(db.list_notes("").get(0).getID());
        db.close();
        assertEquals(0, notes(app));

        backup.findViewById(R.id.restore).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Restore asks first, and only the positive button of the latest dialog goes on to bring
        // the file back.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.ok_db), ShadowToast.getTextOfLatestToast());
        assertEquals(1, notes(app));
    }

    @Test
    public void aBackupOfTheVersionWithTheMaterialsBaseIsNotRestored() throws Exception {
        note(app, "новая заметка");
        File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_path_backup));
        folder.mkdirs();
        // Fills the backup folder with three files, materials.db among them, whose content is just
        // the text "SQLite format 2".
        for (String old : new String[]{"smeta.db", "note.db", "materials.db"})
            Files.write(new File(folder, old).toPath(), "SQLite format 2".getBytes());
        MyPreferenceActivity prefs = Robolectric.buildActivity(MyPreferenceActivity.class).setup().get();
        MyPreferenceActivityTest.tap(prefs, "restore");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The restore must stop with error_base_old and keep the note saved above, so the count
        // stays at 1.
        assertEquals(app.getString(R.string.error_base_old), ShadowToast.getTextOfLatestToast());
        assertEquals(1, notes(app));
    }
}
