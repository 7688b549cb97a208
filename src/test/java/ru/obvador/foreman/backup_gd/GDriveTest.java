/*
 * Robolectric tests of the Google Drive backup screen GDrive, run against a DriveServer that keeps
 * its files under a temporary folder. start points the app at the server through the "drive.root"
 * system property; stop clears the property and shuts the server down. Drive calls answer on
 * another thread, so tests poll with await, which idles the main looper until a condition holds.
 * They use settle when no call should come. onServer and lastSent read the server's folder to see
 * what arrived.
 */
package ru.obvador.foreman.backup_gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.google.android.gms.auth.api.signin.SignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import drive_server.DriveServer;
import ru.obvador.foreman.R;
import ru.obvador.foreman.Statics;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.app.MyPreferenceActivityTest;
import ru.obvador.foreman.backup.LocalBackupTest;

@RunWith(RobolectricTestRunner.class)
public class GDriveTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    DriveServer server;
    Application app;

    @Before
    public void start() throws Exception {
        app = Statics.storage();
        // The server stores what it receives under the rule's temporary folder, which JUnit
        // deletes after each test, so every test starts with an empty store.
        server = new DriveServer(tmp.getRoot(), 0);
        System.setProperty("drive.root", server.rootUrl());
    }

    @After
    public void stop() {
        System.clearProperty("drive.root");
        server.stop();
    }

    /** Runs the main thread until the Drive calls on the helper's thread have answered. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, before the final assertion fails the
        // test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Gives Drive calls that should not come the time they would take. */
    static void settle() throws InterruptedException {
        // Fifty rounds of 10 ms, about half a second, with no assertion; the caller checks
        // afterwards that nothing changed.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    File[] onServer() {
        // Only directories are counted, one per backed-up name; listFiles returns null when the
        // root can't be listed, and that becomes an empty array.
        File[] files = tmp.getRoot().listFiles(File::isDirectory);
        return files == null ? new File[0] : files;
    }

    /** GDrive opened from the settings, signed in, with its first file query answered. */
    GDrive signedIn() throws Exception {
        MyPreferenceActivity prefs = Robolectric.buildActivity(MyPreferenceActivity.class).setup().get();
        MyPreferenceActivityTest.tap(prefs, "backup_to_drive");
        GDrive drive = Robolectric.buildActivity(GDrive.class,
                Shadows.shadowOf(prefs).getNextStartedActivity()).setup().get();
        // GDrive has started the sign-in for a result by the end of setup, and that intent is run
        // in SignInActivity to get an account answer.
        Intent signIn = Shadows.shadowOf(drive).getNextStartedActivityForResult().intent;
        Activity account = Robolectric.buildActivity(SignInActivity.class, signIn).setup().get();
        // the system hands the sign-in's answer back under the request code GDrive asked with
        drive.onActivityResult(1, Activity.RESULT_OK, Shadows.shadowOf(account).getResultIntent());
        // arr is set once the first file query has answered, which backup and restore in the tests
        // rely on.
        await(() -> drive.arr != null);
        return drive;
    }

    @Test
    public void backupToDriveAndRestoreBringBackADeletedNote() throws Exception {
        LocalBackupTest.note(app, "залить фундамент");
        GDrive drive = signedIn();

        drive.findViewById(R.id.backup).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String saved = app.getString(R.string.saved);
        // The toast arrives from the helper's thread through the main looper, so it is awaited
        // rather than read once.
        await(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        // The server must hold one folder for each entry of array_list_backup.
        assertEquals(app.getResources().getStringArray(R.array.array_list_backup).length, onServer().length);

        ru.obvador.foreman.notes.DBNotes db = new ru.obvador.foreman.notes.DBNotes(app);
        db.delete(db.list_notes("").get(0).getID());
        db.close();
        // The old "saved" toast is cleared so that the later ok_db check can't match a stale one.
        ShadowToast.reset();
        // Waits until the screen's list has as many entries as there are folders on the server, so
        // restore sees the new backup.
        await(() -> drive.arr.size() == onServer().length);
        drive.findViewById(R.id.restore).performClick();
        // The confirm dialog comes only after a Drive call, so it is awaited and matched by its
        // overwrite_db message, not just by being the latest dialog.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && app.getString(R.string.overwrite_db).equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.ok_db), ShadowToast.getTextOfLatestToast());
        assertEquals(1, LocalBackupTest.notes(app));
    }

    @Test
    public void aBackupWithTheConnectionLostSaysSoAndFreesTheScreen() throws Exception {
        GDrive drive = signedIn();
        // Stopping the server after sign-in makes every Drive call of the backup fail.
        server.stop();

        drive.findViewById(R.id.backup).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String lost = app.getString(R.string.error_no_connection);
        await(() -> lost.equals(ShadowToast.getTextOfLatestToast()));
        // No dialog may stay on screen after the failure message.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutSignInNothingIsSent() {
        GDrive drive = Robolectric.buildActivity(GDrive.class).setup().get();
        // A cancelled sign-in with no data leaves GDrive without an account, so backup must report
        // err_author, finish the screen and send nothing.
        drive.onActivityResult(1, Activity.RESULT_CANCELED, null);
        drive.findViewById(R.id.backup).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.err_author), ShadowToast.getTextOfLatestToast());
        assertTrue(drive.isFinishing());
        assertEquals(0, onServer().length);
    }

    @Test
    public void savedNotesAreBackedUpLocallyAndToDriveOnlyWithTheSettingsOn() throws Exception {
        // The local copy of the notes base that auto backup writes.
        File local = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_path_backup) + "/note.db");
        Robolectric.buildActivity(SignInActivity.class).setup();
        LocalBackupTest.note(app, "off");
        // With both settings off, a save must neither upload anything nor write the local copy.
        settle();
        assertEquals(0, onServer().length);
        assertTrue(!local.exists());

        MyPreferenceActivity prefs = Robolectric.buildActivity(MyPreferenceActivity.class).setup().get();
        // Taps the two auto backup switches, the local one and then the Drive one.
        MyPreferenceActivityTest.tap(prefs, "auto_backup_");
        MyPreferenceActivityTest.tap(prefs, "auto_backup_gd");
        LocalBackupTest.note(app, "on");
        // The local copy is checked at once, with no looper idling, so it must be written during
        // the save itself.
        assertTrue(local.length() > 0);
        int names = app.getResources().getStringArray(R.array.array_list_backup).length;
        // The Drive copy arrives asynchronously, as one folder per backup name.
        await(() -> onServer().length == names);

        // at most once in ten minutes
        long sent = lastSent();
        // Sleeps a little over a second so that a new upload would show a later lastModified even
        // where file times keep only whole seconds.
        Thread.sleep(1100);
        LocalBackupTest.note(app, "again");
        settle();
        assertEquals(sent, lastSent());
    }

    long lastSent() {
        // The newest lastModified of any file in any server folder, or 0 when the server holds
        // nothing.
        long last = 0;
        for (File d : onServer())
            for (File f : d.listFiles()) last = Math.max(last, f.lastModified());
        return last;
    }
}
