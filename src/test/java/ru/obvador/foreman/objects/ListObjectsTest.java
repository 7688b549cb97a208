/*
 * Tests the object list: creating an object through the name dialog and refusing a duplicate name.
 * It also covers renaming with the object's folder, archiving, deleting, and searching across the
 * current and archived pages. nameDialog stands in for the started dialog: it builds DialogNameObj
 * from a hand-made intent, confirms it and returns the result intent. The test passes that intent
 * to onActivityResult itself, with request code 0 for a new object and 1 for a rename.
 */
package ru.obvador.foreman.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ru.obvador.foreman.R;
import ru.obvador.foreman.menu.Screens;
import ru.obvador.foreman.Statics;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.objects.dialogs.DialogNameObj;

@RunWith(RobolectricTestRunner.class)
public class ListObjectsTest {

    @Before
    public void prefs() {
        Statics.reset();
    }

    /** The name dialog that ListObjects opens with startActivityIfNeeded, typed in and confirmed. */
    static Intent nameDialog(Intent open, String name) {
        // Asserting RESULT_OK makes a refused name fail here instead of in a later check.
        DialogNameObj dlg = Robolectric.buildActivity(DialogNameObj.class, open).setup().get();
        ((EditText) dlg.findViewById(R.id.ET)).setText(name);
        dlg.findViewById(R.id.ok).performClick();
        ShadowActivity s = Shadows.shadowOf(dlg);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        return s.getResultIntent();
    }

    @Test
    public void anObjectIsCreatedOnceByNameAndOpensItsCard() {
        ListObjects list = Robolectric.buildActivity(ListObjects.class).setup().get();
        list.findViewById(R.id.add).performClick();
        // The intent started by the add click is not used; the test builds the dialog intent with
        // the new extra itself.
        list.onActivityResult(0, Activity.RESULT_OK,
                nameDialog(new Intent(list, DialogNameObj.class).putExtra("new", ""), "Дача"));

        // Storing a new object opens its card, titled with the name.
        ObjectInfo card = Screens.next(list, ObjectInfo.class);
        assertEquals("Дача", card.getTitle().toString());
        ListView menu = card.findViewById(R.id.listView);
        // Item 0 of the card's menu opens the estimate list, also titled with the object's name.
        menu.performItemClick(null, 0, 0);
        ListMain estimates = Screens.next(card, ListMain.class);
        assertEquals("Дача", estimates.getTitle().toString());
        assertEquals(1, list.mAdapter1.getItemCount());

        // the same name again is refused
        list.onActivityResult(0, Activity.RESULT_OK,
                nameDialog(new Intent(list, DialogNameObj.class).putExtra("new", ""), "Дача"));
        // A second Дача is refused with a toast, and no second object is stored.
        assertEquals(list.getString(R.string.error_object_duplicate), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new DBObjects(list).objects("").size());
    }

    @Test
    public void anObjectIsRenamedWithItsFolderArchivedAndDeleted() {
        Objs o = new Objs();
        File folder = Objs.folder("Дача", 1);
        // Folder 1 of Дача is made beforehand so the rename has a folder to carry to the new name.
        assertTrue(folder.mkdirs());
        ListObjects list = Robolectric.buildActivity(ListObjects.class).setup().get();
        RecyclerView current = list.mSectionsPagerAdapter.page1.findViewById(R.id.list);

        Objs.row(current, 0).performLongClick();
        list.onActionItemClicked(null, list.menu1.findItem(R.id.rename));
        // The rename intent carries the old name and the object's id.
        list.onActivityResult(1, Activity.RESULT_OK, nameDialog(new Intent(list, DialogNameObj.class)
                .putExtra("filename", "Дача").putExtra("id", o.object), "Дом"));
        assertEquals("Дом", o.obj.selectObject(o.object).getName());
        assertTrue(Objs.folder("Дом", 1).isDirectory());

        Objs.row(current, 0).performLongClick();
        list.onActionItemClicked(null, list.menu1.findItem(R.id.archive));
        // Archiving moves the row from the current list to the archive.
        assertEquals(0, list.mAdapter1.getItemCount());
        assertEquals(1, list.mAdapter2.getItemCount());

        list.mViewPager.setCurrentItem(1, false);
        Objs.row(list.mSectionsPagerAdapter.page2.findViewById(R.id.list), 0).performLongClick();
        list.onActionItemClicked(null, list.menu1.findItem(R.id.del));
        // Confirming the deletion on the archive page removes the object from both queries and
        // removes its folder.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.mAdapter2.getItemCount());
        assertTrue(o.obj.objects("").isEmpty() && o.obj.object_archive("").isEmpty());
        assertFalse(Objs.folder("Дом", 1).exists());
    }

    @Test
    public void theSearchNarrowsBothLists() {
        DBObjects db = new DBObjects(RuntimeEnvironment.getApplication());
        db.insertObject(new MDObject(-1, 0, "Дача"));
        // Дом is archived right after insertion, leaving Дача and Офис current.
        db.archive_update(db.insertObject(new MDObject(-1, 0, "Дом")), 1);
        db.insertObject(new MDObject(-1, 0, "Офис"));
        ListObjects list = Robolectric.buildActivity(ListObjects.class).setup().get();
        ShadowLooper.idleMainLooper();
        // "Д" keeps Дача among the current objects and Дом in the archive, and it hides the add
        // button while a query is set.
        list.mSearchView.setQuery("Д", false);
        assertEquals(1, list.mAdapter1.getItemCount());
        assertEquals(1, list.mAdapter2.getItemCount());
        assertEquals(View.GONE, list.add.getVisibility());
        list.mSearchView.setQuery("", false);
        // Clearing the query brings back both current objects.
        assertEquals(2, list.mAdapter1.getItemCount());
    }
}
