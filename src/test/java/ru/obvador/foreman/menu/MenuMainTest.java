/*
 * Tests the main menu: the version preference stored on a fresh install, a news dialog shown once
 * after an update, one screen per button, button visibility re-read from the settings, and the
 * options menu. setUp fetches the default shared preferences before each test. Tests write those
 * preferences before building MenuMain, or before a pause and resume, so the menu reads the new
 * values.
 */
package ru.obvador.foreman.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.obvador.foreman.R;
import ru.obvador.foreman.Statics;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.calculator2.view.CalcActivity;
import ru.obvador.foreman.consumption.ListItemsCons;
import ru.obvador.foreman.file_manager.FileManager;
import ru.obvador.foreman.finance.ListNameFin;
import ru.obvador.foreman.journal.JournalName;
import ru.obvador.foreman.notes.NoteList;
import ru.obvador.foreman.objects.ListObjects;
import ru.obvador.foreman.smeta.est.ListName;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuMainTest {
    /**
     * Default shared preferences of the test application, the same store the app and MenuMain
     * read.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() {
        Statics.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void newInstallStoresTheVersionAndShowsNoNews() {
        // The application's start has already stored 2 under old_version before any screen opens,
        // so a fresh install shows no news.
        assertEquals(2, prefs.getInt("old_version", 0));
        Robolectric.buildActivity(MenuMain.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void afterAnUpdateTheNewsShowOnceAndOkStoresTheVersion() {
        // An older stored value, then a second run of the app's onCreate, makes it build
        // ForemanApp.note from the first entry of R.array.news.
        prefs.edit().putInt("old_version", 1).apply();
        ((ForemanApp) RuntimeEnvironment.getApplication()).onCreate();
        String news = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.news)[0];
        assertEquals(news, ForemanApp.note.toString());

        Robolectric.buildActivity(MenuMain.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(news, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the button, so the stored version is
        // checked only after it has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, prefs.getInt("old_version", 0));

        // Clears the record of the last dialog, so the null check below sees only what the next
        // start shows.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MenuMain.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void eachButtonOpensItsScreen() {
        // The journal button is hidden unless view_journal is true, so it is turned on before the
        // menu is built.
        prefs.edit().putBoolean("view_journal", true).apply();
        MenuMain menu = Robolectric.buildActivity(MenuMain.class).setup().get();
        // The two arrays are paired by index: the button at ids[i] must start screens[i], so both
        // keep the same order and length.
        int[] ids = {R.id.smeta, R.id.square, R.id.objects, R.id.journal, R.id.comp, R.id.notes,
                R.id.dis_mat, R.id.finance, R.id.files};
        Class<?>[] screens = {ListName.class, MenuSquare.class, ListObjects.class, JournalName.class,
                MenuCalc.class, NoteList.class, ListItemsCons.class, ListNameFin.class, FileManager.class};
        for (int i = 0; i < ids.length; i++) {
            menu.findViewById(ids[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen its own click started.
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Each screen is also set up from the menu's intent, to check it starts with what the
            // menu sends; asSubclass fails if the class is not an Activity.
            assertNotNull(Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), next)
                    .setup().get());
        }
    }

    @Test
    public void buttonsFollowTheSettingsOnResume() {
        ActivityController<MenuMain> c = Robolectric.buildActivity(MenuMain.class).setup();
        MenuMain menu = c.get();
        // With default settings the journal button is hidden and the estimates button is shown.
        assertEquals(View.GONE, menu.findViewById(R.id.journal).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.smeta).getVisibility());
        prefs.edit().putBoolean("view_journal", true).putBoolean("estimate_vis_disable", true).apply();
        // The same menu instance is paused and resumed rather than recreated, showing that
        // visibility is applied on resume.
        c.pause().resume();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.journal).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.smeta).getVisibility());
    }

    @Test
    public void settingsAndTheCalculatorOpenFromTheOptionsMenu() {
        MenuMain menu = Robolectric.buildActivity(MenuMain.class).setup().get();
        // A RoboMenuItem carrying only the id is enough, because the menu item is chosen by its
        // id.
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.pref));
        assertEquals(MyPreferenceActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.calc));
        assertEquals(CalcActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
