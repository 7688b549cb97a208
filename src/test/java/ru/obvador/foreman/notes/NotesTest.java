/*
 * Tests notes end to end: writing and editing through the editor, blank text discarded, object
 * notes kept apart, deleting and exporting through the selection menu, search filtering, and a
 * backup made when the export dialog closes. Before each test settle waits for the background
 * database work of the first start. touch sends raw touch events to a laid-out row, write drives
 * the editor that NoteList started, and texts reads the stored notes back through DBNotes for
 * comparison.
 */
package ru.obvador.foreman.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;

import ru.obvador.foreman.R;
import ru.obvador.foreman.Statics;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /** Waits for the databases that the first start fills in the background (ForemanApp, LoadBaseConsf). */
    public static void settle() throws Exception {
        // The serial executor runs tasks one at a time in queue order, so once a marker's get
        // returns every task queued before it has ended; the second marker also covers tasks that
        // those tasks queued.
        for (int i = 0; i < 2; i++) {
            FutureTask<Object> marker = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            marker.get();
        }
        // Runs the main-thread callbacks the finished background tasks posted.
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void databasesMade() throws Exception {
        settle();
    }

    /** Taps (or long-presses) the row at position as a finger would. */
    static void touch(RecyclerView list, int position, boolean longPress) {
        // getChildAt counts laid-out children, which match adapter positions only while the list
        // is at its top, so callers measure and lay out the list first.
        View row = list.getChildAt(position);
        // Five pixels inside the row's corner, so the touch lands on the row.
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper by one second lets the long-press timeout expire before the
        // finger lifts.
        if (longPress) ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click or long-click work queued when the finger lifts.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the editor NoteList started, types the text and leaves it. */
    static void write(Activity list, String text) {
        // The editor must be the last screen the list started; otherwise the assertion fails.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(NoteEdit.class.getName(), next.getComponent().getClassName());
        ActivityController<NoteEdit> edit = Robolectric.buildActivity(NoteEdit.class, next).setup();
        EditText note = edit.get().findViewById(R.id.edit_note);
        note.setText(text);
        // Nothing is pressed to save: the note is stored while the editor goes through pause, stop
        // and destroy.
        edit.pause().stop().destroy();
    }

    static ArrayList<String> texts(long object) {
        DBNotes db = new DBNotes(RuntimeEnvironment.getApplication());
        ArrayList<String> r = new ArrayList<>();
        // For 0 it reads list_notes with an empty query, which the test expects to leave out notes
        // belonging to an object.
        for (MDNotes md : object == 0 ? db.list_notes("") : db.list_notes_object(object)) r.add(md.getNote());
        db.close();
        return r;
    }

    @Test
    public void writeEditDeleteAndKeepObjectNotesApart() {
        ActivityController<NoteList> c = Robolectric.buildActivity(NoteList.class, new Intent()).setup();
        NoteList list = c.get();
        list.findViewById(R.id.add).performClick();
        write(list, "Купить цемент");
        // An editor left blank stores nothing.
        list.findViewById(R.id.add).performClick();
        // Only spaces: the test expects no note from this editor.
        write(list, "  ");
        // Resuming reloads the list from the database.
        c.pause().resume();
        RecyclerView rv = list.findViewById(R.id.list);
        // Measuring and laying out creates the row views that touch needs.
        rv.measure(480, 800); rv.layout(0, 0, 480, 800);
        assertEquals(1, rv.getAdapter().getItemCount());

        touch(rv, 0, false);
        // peek leaves the intent queued; it is removed further down so later reads of this list's
        // queue start empty.
        Intent open = shadowOf(list).peekNextStartedActivity();
        ActivityController<NoteEdit> edit = Robolectric.buildActivity(NoteEdit.class, open).setup();
        EditText note = edit.get().findViewById(R.id.edit_note);
        assertEquals("Купить цемент", note.getText().toString());
        shadowOf(list).getNextStartedActivity();
        note.setText("Купить цемент М500");
        edit.pause().stop().destroy();
        // Still a single note, so leaving the editor updated the opened note instead of adding
        // one.
        assertEquals("[Купить цемент М500]", texts(0).toString());

        // A note written from an object's list belongs to that object alone.
        ActivityController<NoteList> obj = Robolectric.buildActivity(NoteList.class,
                new Intent().putExtra("object_id", 7L)).setup();
        obj.get().findViewById(R.id.add).performClick();
        write(obj.get(), "Замер окон");
        assertEquals("[Замер окон]", texts(7).toString());
        assertEquals("[Купить цемент М500]", texts(0).toString());

        // Reload and lay out again, so row 0 is the current first note before the long press.
        c.pause().resume();
        rv.measure(480, 800); rv.layout(0, 0, 480, 800);
        // The long press starts the selection that the delete action then acts on.
        touch(rv, 0, true);
        // A null action mode is passed; the delete action asks for confirmation in an AlertDialog,
        // confirmed next.
        list.onActionItemClicked(null, new RoboMenuItem(R.id.del));
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, texts(0).size());
        // Deleting the selected note left the object's note alone.
        assertEquals(1, texts(7).size());
    }

    @Test
    public void searchFiltersTheNotesAndHidesTheButton() {
        DBNotes db = new DBNotes(RuntimeEnvironment.getApplication());
        db.insert(new MDNotes(0, null, "Купить цемент", 0));
        db.insert(new MDNotes(0, null, "Позвонить электрику", 0));
        db.close();
        NoteList list = Robolectric.buildActivity(NoteList.class, new Intent()).setup().get();
        RecyclerView rv = list.findViewById(R.id.list);
        // Passing false does not submit; the list filters as the query text changes.
        list.mSearchView.setQuery("цемент", false);
        assertEquals(1, rv.getAdapter().getItemCount());
        // The add button stays hidden while the query is not empty and returns once it is cleared.
        assertEquals(View.GONE, list.add.getVisibility());
        list.mSearchView.setQuery("", false);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.add.getVisibility());
    }

    @Test
    public void theExportDialogBacksTheNotesUpWhenItCloses() {
        Application app = Statics.storage();
        DBNotes db = new DBNotes(app);
        long note = db.insert(new MDNotes(0, null, "Проверить проводку", 0));
        db.close();
        // commit writes synchronously, so auto_backup_ is set before the dialog opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_backup_", true).commit();
        DialogExportNote dlg = new DialogExportNote();
        Bundle args = new Bundle();
        // The dialog reads the ids of the notes to export from a long array under the key id.
        args.putLongArray("id", new long[]{note});
        dlg.setArguments(args);
        dlg.show(Robolectric.buildActivity(NoteList.class, new Intent()).setup().get().getSupportFragmentManager(), null);
        ShadowLooper.idleMainLooper();
        // Dismissing without OK still makes the backup file checked below.
        dlg.dismiss(); // cancelled
        ShadowLooper.idleMainLooper();
        assertTrue(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_path) + "/backup/note.db").exists());
    }

    @Test
    public void exportsSelectedNotesToPdf() throws Exception {
        Statics.storage();
        DBNotes db = new DBNotes(RuntimeEnvironment.getApplication());
        db.insert(new MDNotes(0, null, "Проверить проводку", 0));
        db.close();
        ActivityController<NoteList> c = Robolectric.buildActivity(NoteList.class, new Intent()).setup();
        RecyclerView rv = c.get().findViewById(R.id.list);
        rv.measure(480, 800); rv.layout(0, 0, 480, 800);
        // A long press selects row 0, the only note, for the export action.
        touch(rv, 0, true);
        c.get().onActionItemClicked(null, new RoboMenuItem(R.id.export));
        ShadowLooper.idleMainLooper();
        // The export dialog is found by its tag NoteList, and its name field sets the PDF file
        // name.
        DialogFragment dlg = (DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("NoteList");
        ((EditText) dlg.getView().findViewById(R.id.ET)).setText("Проводка");
        dlg.getView().findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        File pdf = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication()
                .getString(R.string.app_path) + "/Заметки/Проводка.pdf");
        // A non-zero length shows the PDF named after the typed text was written under the notes
        // folder.
        assertTrue(pdf.length() > 0);
    }
}
