/*
 * Robolectric tests of the built-in calculator and how it works with the other screens. A
 * calculator screen's menu opens it, its buttons build a formula that "=" evaluates, and a later
 * tap on an input field of the screen below takes the result. A choice in the settings can send
 * that menu item to an installed calculator app instead. Statics.reset runs before each test.
 */
package ru.obvador.foreman.calculator2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static ru.obvador.foreman.calc.Screens.*;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import ru.obvador.foreman.R;
import ru.obvador.foreman.Statics;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.calc.room.Room;

@RunWith(RobolectricTestRunner.class)
public class CalcActivityTest {

    @Before
    public void setUp() {
        Statics.reset();
    }

    /**
     * Clicks the buttons in the given order, as a user keys in a formula.
     */
    static void press(CalcActivity c, int... ids) {
        for (int id : ids) c.findViewById(id).performClick();
    }

    /** The options menu opens the calculator; "=" gives the result and a tap on a field pastes it there, once. */
    @Test
    public void computesAndPastesIntoTheTappedField() {
        Room room = start(Room.class);
        Shadows.shadowOf(room).clickMenuItem(R.id.calc);
        CalcActivity calc = (CalcActivity) next(room);
        press(calc, R.id.b1, R.id.b2, R.id.point, R.id.b5, R.id.mul, R.id.b4, R.id.eq);
        // The formula keeps the keyed text, and the result is shown apart from it.
        assertEquals("12.5*4", text(calc, R.id.formula));
        assertEquals("50", text(calc, R.id.result));

        type(room, R.id.l, "3");
        // The first tap on the field after a result replaces its 3 with 50.
        room.findViewById(R.id.l).performClick();
        assertEquals("50", text(room, R.id.l));
        type(room, R.id.l, "3");
        // A second tap leaves the typed 3, so a result is pasted only once.
        room.findViewById(R.id.l).performClick();
        assertEquals("3", text(room, R.id.l));
    }

    /** Multiplication and division go before addition; a division by zero or a broken formula shows an error; C clears. */
    @Test
    public void precedenceAndErrors() {
        CalcActivity calc = start(CalcActivity.class);
        // 2 + 3 × 4 − 6 / 4 is 2 + 12 − 1.5 = 12.5. Evaluated left to right it would be 3.5.
        press(calc, R.id.b2, R.id.plus, R.id.b3, R.id.mul, R.id.b4, R.id.minus, R.id.b6, R.id.div, R.id.b4, R.id.eq);
        assertEquals("12.5", text(calc, R.id.result));
        // Dividing by zero gives the error text.
        press(calc, R.id.clear, R.id.b1, R.id.div, R.id.b0, R.id.eq);
        assertEquals(calc.getString(R.string.calc_error), text(calc, R.id.result));
        // A formula that ends in an operator is an error too.
        press(calc, R.id.clear, R.id.b1, R.id.plus, R.id.eq);
        assertEquals(calc.getString(R.string.calc_error), text(calc, R.id.result));
        // Del removes the trailing plus, leaving 1.
        press(calc, R.id.del, R.id.eq);
        assertEquals("1", text(calc, R.id.result));
    }

    /** A calculator app picked in the settings opens from the menu instead of the built-in one. */
    @Test
    public void chosenCalculatorAppOpensInstead() {
        MyPreferenceActivity prefs = Robolectric.buildActivity(MyPreferenceActivity.class).setup().get();
        // Installs a package with a launcher activity in the shadow package manager so the
        // settings can offer it.
        ShadowPackageManager pm = Shadows.shadowOf(prefs.getPackageManager());
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.calculator";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        pm.installPackage(app);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = app.packageName;
        launcher.activityInfo.name = app.packageName + ".Main";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.packageName), launcher);

        MyPreferenceActivity.MainPreferences f = (MyPreferenceActivity.MainPreferences) prefs.getFragmentManager()
                .findFragmentById(android.R.id.content);
        // The preference's click listener is called directly, and the idle lets the chooser dialog
        // show.
        f.findPreference("calc_var").getOnPreferenceClickListener().onPreferenceClick(f.findPreference("calc_var"));
        ShadowLooper.idleMainLooper();
        Dialog choose = ShadowDialog.getLatestDialog();
        ListView list = choose.findViewById(R.id.listView);
        // The chooser has two rows, and row 1 is the installed app, as the last assertion shows.
        assertEquals(2, list.getAdapter().getCount());
        // Ticking the row's check closes the chooser and keeps the choice.
        list.getAdapter().getView(1, null, list).findViewById(R.id.check).performClick();
        assertFalse(choose.isShowing());

        Room room = start(Room.class);
        Shadows.shadowOf(room).clickMenuItem(R.id.calc);
        // The calculator menu item now starts the chosen app's launcher activity.
        assertEquals(app.packageName + ".Main", Shadows.shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }
}
