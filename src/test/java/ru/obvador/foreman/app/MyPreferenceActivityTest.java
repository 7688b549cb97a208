/*
 * Drives the settings screen as a user would and checks that other screens follow it. tap finds a
 * preference's row in the fragment's list or in the latest dialog's list and clicks it; choose
 * picks an entry of the latest alert dialog, such as the one a list preference opens. The main
 * menu is built first and stays alive so the test can see it react to the changed settings.
 */
package ru.obvador.foreman.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.obvador.foreman.R;
import ru.obvador.foreman.Statics;
import ru.obvador.foreman.menu.MenuMain;
import ru.obvador.foreman.smeta.prefs.Units;
import ru.obvador.foreman.tools.utils.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class MyPreferenceActivityTest {

    @Before
    public void freshPrefs() {
        // Each test gets a new application, so the static preference holders are pointed at this
        // one before anything runs.
        Statics.reset();
    }

    /** Taps the preference of this key in the settings list, or in the open sub-screen. */
    public static void tap(MyPreferenceActivity activity, String key) {
        // The settings activity keeps its preference fragment in android.R.id.content.
        PreferenceFragment f = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        Preference p = f.findPreference(key);
        // A nested preference screen opens its sub-screen in a dialog, so the dialog's list is
        // searched after the fragment's own.
        for (View root : new View[]{f.getView(), ShadowDialog.getLatestDialog() == null ? null
                : ShadowDialog.getLatestDialog().getWindow().getDecorView()}) {
            ListView list = root == null ? null : root.findViewById(android.R.id.list);
            ListAdapter a = list == null ? null : list.getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++)
                if (a.getItem(i) == p) {
                    // No row view is passed; the position and item id are enough for the list's
                    // click listener.
                    list.performItemClick(null, i, a.getItemId(i));
                    ShadowLooper.idleMainLooper();
                    return;
                }
        }
        throw new AssertionError("no preference on screen: " + key);
    }

    /** Picks entry i of the list that a list preference opens. */
    public static void choose(int i) {
        // The latest alert dialog is the list a preference tap has just opened; entry i is picked
        // as if tapped.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void currencyUnitsThemeAndMainMenuFollowTheSettings() {
        ActivityController<MenuMain> menu = Robolectric.buildActivity(MenuMain.class).setup();
        MyPreferenceActivity prefs = Robolectric.buildActivity(MyPreferenceActivity.class).setup().get();

        tap(prefs, "currency");
        choose(1);
        // Choosing entry 1 should make PrefsUtil.currency() give the second item of
        // R.array.currency.
        String currency = prefs.getResources().getStringArray(R.array.currency)[1];
        assertEquals(currency, PrefsUtil.currency());

        tap(prefs, "smeta");
        // units_price sits inside the smeta sub-screen, which the previous tap opened in a dialog.
        tap(prefs, "units_price");
        assertEquals(Units.class.getName(),
                Shadows.shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());

        tap(prefs, "view_journal");
        tap(prefs, "estimate_vis_disable");
        // The menu is paused and resumed before the checks, so the changed settings are read back
        // through its resume.
        menu.pause().resume();
        assertEquals(View.VISIBLE, menu.get().findViewById(R.id.journal).getVisibility());
        assertEquals(View.GONE, menu.get().findViewById(R.id.smeta).getVisibility());

        tap(prefs, "THEME");
        choose(1);
        assertTrue(ThemeWrapper.isLight());
        // the open menu is rebuilt in the light theme; the settings screen starts itself again
        assertEquals(R.style.AppThemeLight, (int) Shadows.shadowOf(menu.get()).callGetThemeResId());
        Intent again = Shadows.shadowOf(prefs).getNextStartedActivity();
        assertEquals(MyPreferenceActivity.class.getName(), again.getComponent().getClassName());
    }
}
