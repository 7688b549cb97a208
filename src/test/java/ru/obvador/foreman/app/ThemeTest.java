/*
 * Checks that choosing the light theme in the settings reaches a screen that is already open. The
 * test opens Tile in the default dark theme, fires the THEME preference's change listener as the
 * list dialog would, then checks that Tile was rebuilt light, that the summary shows the choice
 * and that the settings screen finishes and starts itself again. light() reads the isLightTheme
 * attribute of an activity's theme.
 */
package ru.obvador.foreman.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.ListPreference;
import android.util.TypedValue;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import ru.obvador.foreman.Statics;
import ru.obvador.foreman.calc.tile.Tile;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    @Before
    public void setUp() {
        // Points the static preference holders at this test's application before the screens are
        // built.
        Statics.reset();
    }

    static boolean light(Activity a) {
        TypedValue v = new TypedValue();
        // resolveAttribute is false when the theme lacks the attribute, so a missing attribute
        // counts as dark; otherwise any nonzero data means light.
        return a.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, v, true) && v.data != 0;
    }

    /** The theme picked in the settings is saved, rebuilds the open screen in it and the settings screen reopens. */
    @Test
    public void chosenThemeRebuildsOpenScreens() {
        ActivityController<Tile> tile = Robolectric.buildActivity(Tile.class).setup();
        // The default theme is dark.
        assertFalse(light(tile.get()));
        MyPreferenceActivity prefs = Robolectric.buildActivity(MyPreferenceActivity.class).setup().get();
        ListPreference theme = (ListPreference) ((MyPreferenceActivity.MainPreferences) prefs.getFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference("THEME");
        // Kept to compare after the change: a different object means the screen was rebuilt, not
        // restyled in place.
        Activity before = tile.get();
        // as the list dialog does when an entry is picked
        if (theme.getOnPreferenceChangeListener().onPreferenceChange(theme, "LIGHT")) theme.setValue("LIGHT");
        ShadowLooper.idleMainLooper();

        // The controller now holds a different activity, so the screen was recreated.
        assertNotSame(before, tile.get());
        assertTrue(light(tile.get()));
        assertEquals("LIGHT", theme.getSummary());
        // Finishing and the started intent below show that the settings screen restarts in the new
        // theme.
        assertTrue(prefs.isFinishing());
        assertEquals(MyPreferenceActivity.class.getName(),
                Shadows.shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
    }
}
