/*
 * Robolectric test of the file manager reached from the main menu. Before the test, external
 * storage is mounted, write permission is granted, and an empty pdf and xls are created under
 * PROrab/Кухня. The test opens that folder, deletes one file and renames the other through the
 * long-press menu, and checks both the list and the files on disk.
 */
package ru.obvador.foreman.file_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.Statics;
import ru.obvador.foreman.menu.MenuMain;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    /**
     * The created folder, kept so the test can check the files on disk.
     */
    File folder;

    @Before
    public void exports() throws Exception {
        Statics.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Files go under the emulated external storage root.
        folder = new File(Environment.getExternalStorageDirectory(), "PROrab/Кухня");
        folder.mkdirs();
        // The asserts fail if either file already exists, since createNewFile then returns false.
        assertTrue(new File(folder, "Кухня.pdf").createNewFile());
        assertTrue(new File(folder, "Кухня.xls").createNewFile());
    }

    /**
     * Reads every adapter item as a String, in list order, so tests compare names and find rows by
     * name.
     */
    static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add((String) list.getAdapter().getItem(i));
        return names;
    }

    /**
     * Calls the long-click listener directly with the row of the name. The name must be shown, or
     * the index is −1.
     */
    static void longPress(ListView list, String name) {
        int i = shown(list).indexOf(name);
        list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theFilesFromTheMainMenuListDeleteAndRename() {
        MenuMain menu = Robolectric.buildActivity(MenuMain.class).setup().get();
        menu.findViewById(R.id.files).performClick();
        FileManager fm = Robolectric.buildActivity(FileManager.class,
                Shadows.shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView list = fm.getListView();
        // The folder's row is looked up by name rather than taken from a fixed position.
        int at = shown(list).indexOf("Кухня");
        list.performItemClick(null, at, at);
        // Inside a folder the list starts with ".." for the parent, then the files.
        assertEquals(List.of("..", "Кухня.pdf", "Кухня.xls"), shown(list));

        longPress(list, "Кухня.pdf");
        // Menu item 2 deletes, and the confirm dialog's positive button removes the file.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("..", "Кухня.xls"), shown(list));
        // The file is gone from disk, not only from the list.
        assertFalse(new File(folder, "Кухня.pdf").exists());

        longPress(list, "Кухня.xls");
        // Menu item 1 renames through a dialog whose view is an EditText.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(rename).getView()).setText("Смета кухни.xls");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("..", "Смета кухни.xls"), shown(list));
        assertTrue(new File(folder, "Смета кухни.xls").exists());
    }
}
