/*
 * Saves armature calculations and checks that an object's journal groups them by calculator, shows
 * only that object's records, and hands an opened record to the estimate cache. The helpers build
 * on the Screens steps: saveArmature fills and saves a calculator, row reads one text of a freshly
 * built list row, tapRow clicks a row and returns the intent it started, and objectCalcs reaches
 * the journal through the object's card. Each Screens call consumes the last started intent, so
 * every tap must be followed before the next one.
 */
package ru.obvador.foreman.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.menu.Screens.follow;
import static ru.obvador.foreman.menu.Screens.name;
import static ru.obvador.foreman.menu.Screens.next;
import static ru.obvador.foreman.menu.Screens.open;
import static ru.obvador.foreman.menu.Screens.type;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.ObjectInfo;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.tools.MyCache;

/** An object's calculations, saved from its calculator menu, listed by calculator and opened for an estimate. */
@RunWith(RobolectricTestRunner.class)
public class JournalTest {

    /**
     * The calculator is started from the intent the menu sent, so any object that menu carries
     * reaches the saved record. name() takes the latest dialog, so it must come right after the
     * save click.
     */
    static void saveArmature(Activity journalCalc, String length, String name) {
        Activity a = follow(journalCalc, R.id.armature);
        type(a, R.id.l, length);
        Shadows.shadowOf(a).clickMenuItem(R.id.save_activity);
        name(name);
    }

    /**
     * Passing a null convertView makes the adapter inflate a new row, so the text read does not
     * depend on layout or reuse.
     */
    static String row(ListView list, int i, int id) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    static Intent tapRow(Activity a, ListView list, int i) {
        // The item id is taken from the adapter, so the activity receives the same id a real tap
        // would pass.
        list.performItemClick(null, i, list.getAdapter().getItemId(i));
        return next(a);
    }

    /** The object's card, its menu's РАСЧЁТЫ tapped. */
    static ActivityController<JournalName> objectCalcs(long object) {
        ObjectInfo card = Robolectric.buildActivity(ObjectInfo.class,
                new Intent().putExtra("object_id", object)).setup().get();
        ((ListView) card.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        // A controller is returned rather than the activity, so the caller can pause and resume it
        // to reload the list.
        return Robolectric.buildActivity(JournalName.class, next(card)).setup();
    }

    @Test
    public void objectJournalListsItsCalculationsByCalculatorAndOpensThem() {
        // A bare activity is used only as a context for the database.
        Activity app = Robolectric.buildActivity(Activity.class).get();
        long object = new DBObjects(app).insertObject(new MDObject(0, 0, "Дача"));
        // The second object gets no records, to check that a journal filters by object.
        long garage = new DBObjects(app).insertObject(new MDObject(0, 0, "Гараж"));
        // The object's РАСЧЁТЫ: its add button opens the calculators' menu for the object.
        ActivityController<JournalName> dacha = objectCalcs(object);
        // The journal's add button opens the calculators' menu for the dacha object, so this
        // record belongs to it.
        saveArmature(follow(dacha.get(), R.id.add), "11.7", "Ростверк");
        // JournalCalc built without an intent carries no object, so this record must not count in
        // the dacha journal.
        saveArmature(Robolectric.buildActivity(JournalCalc.class).setup().get(), "6", "Другое");
        // The list is rebuilt only on resume, so pause and resume are needed to see the records
        // saved meanwhile.
        ListView calcs = dacha.pause().resume().get().findViewById(R.id.list);
        assertEquals(1, calcs.getCount());
        assertEquals("Арматура", row(calcs, 0, R.id.item));
        // One calculator row with one record: the record with no object is left out of the count.
        assertEquals("Записей: 1", row(calcs, 0, R.id.count));
        assertEquals(0, ((ListView) objectCalcs(garage).get().findViewById(R.id.list)).getCount());
        // With no object (MenuMain's Журнал) there is no add button.
        assertEquals(View.GONE, Robolectric.buildActivity(JournalName.class).setup().get()
                .findViewById(R.id.add).getVisibility());

        // Built straight from an intent carrying both a journal extra and the object id, the way a
        // caller would start it.
        JournalName names = Robolectric.buildActivity(JournalName.class, new Intent()
                .putExtra("journal", "ListEst").putExtra("object_id", object)).setup().get();
        calcs = names.findViewById(R.id.list);

        JournalList list = open(tapRow(names, calcs, 0));
        ListView records = list.findViewById(R.id.list);
        assertEquals(1, records.getCount());
        assertEquals("Ростверк", row(records, 0, R.id.name));
        assertEquals("Объект: Дача", row(records, 0, R.id.object));
        // In the list of all records a row reused for one of no object shows no object.
        JournalList all = Robolectric.buildActivity(JournalList.class,
                new Intent().putExtra("table", names.adapter.getTable(0))).setup().get();
        // Record order is not fixed; with two records, the dacha one is at 0 if the first item has
        // an object, otherwise at 1.
        int dacha0 = all.adapter.items.get(0).getObject() != 0 ? 0 : 1;
        View reused = all.adapter.getView(dacha0, null, all.listView);
        // The dacha row's view, whose object field was shown, is reused for the other record, so
        // binding must hide that field.
        all.adapter.getView(1 - dacha0, reused, all.listView);
        assertEquals(View.GONE, reused.findViewById(R.id.object).getVisibility());

        // The record opens in a screen that finishes at once and leaves the calculator name and
        // text in the cache.
        Activity reopened = open(tapRow(list, records, 0));
        assertTrue(reopened.isFinishing());
        String[] cached = new MyCache().getJournal("journal");
        assertEquals("Арматура", cached[0]);
        // The text holds the record name, a blank line, then the result lines, with the typed
        // length 11.7 shown as the bar length.
        assertEquals("Ростверк\n\nДиаметр арматуры: 10 мм\nДлина прутка: 11.7 м\nВ 1 т = 138.53 шт.", cached[1]);
    }
}
