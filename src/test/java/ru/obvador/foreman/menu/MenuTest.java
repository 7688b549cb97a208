/*
 * Opens each calculators' menu the way the main menu does, taps every child of its button
 * container in order, sets up each started screen and compares the joined class names with the
 * expected list. A second test puts saved rows in DBSave, then checks the number shown on a
 * submenu button and the screen a long press starts. openAll uses the given id only to find its
 * parent, so every sibling in that container is tapped and must start a screen.
 */
package ru.obvador.foreman.menu;

import static org.junit.Assert.assertEquals;
import static ru.obvador.foreman.menu.Screens.follow;
import static ru.obvador.foreman.menu.Screens.open;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.cement.Solution;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.tools.custom.CustomButton;

/** The calculators' menus, as the main menu opens them, start every screen they list. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /** Taps every button of the menu in order, starts the screen each opens and names them. */
    static String openAll(Activity menu, int layoutId) {
        StringBuilder names = new StringBuilder();
        // The given button only locates the container; all of the container's children are tapped,
        // not just that one.
        ViewGroup list = (ViewGroup) menu.findViewById(layoutId).getParent();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // A CustomButton takes the tap on its view member, the same part the second test
            // long-presses; any other child is clicked directly.
            if (v instanceof CustomButton) ((CustomButton) v).view.performClick();
            else v.performClick();
            // Idling runs clicks that post their work, so the started intent exists before it is
            // read.
            ShadowLooper.idleMainLooper();
            // A child that starts nothing leaves next null, and open then fails with a
            // NullPointerException.
            Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
            names.append(open(next).getClass().getSimpleName());
            // Appending the var extra tells apart screens of one class opened with different
            // values; a class X started with var 3 reads X3.
            if (next.hasExtra("var")) names.append(next.getIntExtra("var", 0));
            names.append(' ');
        }
        // trim drops the space left after the last name.
        return names.toString().trim();
    }

    @Test
    public void menusOpenEveryScreenTheyList() {
        MenuMain main = Robolectric.buildActivity(MenuMain.class).setup().get();
        // The submenus below are followed from this calculators' menu; only the areas menu is
        // reached from the main menu.
        Activity calc = follow(main, R.id.comp);
        assertEquals("Room RoomII MenuCement MenuFoundation Brick Block MenuInsulant Loose GypsRoof GypsWall GypsPart"
                + " Tile Wallpaper Ceiling Laminate Linoleum Plinth Panels DryFloor MenuTimber Plasters Armature"
                + " FenceLight FenceBrick Armstrong MenuVol", openAll(calc, R.id.room1));
        assertEquals("Parallelogram Triangle Circle Half_circle Bevel Card House Oriel TriangleVar",
                openAll(follow(main, R.id.square), R.id.parallelogram));
        assertEquals("Foundation1 Foundation2 Foundation3 Foundation4 Foundation5 Foundation6",
                openAll(follow(calc, R.id.foundtion), R.id.f1));
        assertEquals("Solution Concrete", openAll(follow(calc, R.id.cement), R.id.solution));
        assertEquals("PpsInsulant SoftInsulant", openAll(follow(calc, R.id.insulant), R.id.pps));
        assertEquals("Balk Timber", openAll(follow(calc, R.id.timber), R.id.balk));
        assertEquals("VolC VolB VolP", openAll(follow(calc, R.id.volume), R.id.vol_c));
    }

    @Test
    public void subMenuButtonCountsSavedResultsAndLongTapAsksForTheSavedList() {
        // A plain activity is enough as the database context.
        DBSave db = new DBSave(Robolectric.buildActivity(Activity.class).get());
        ContentValues cv = new ContentValues();
        cv.put("name", "Стяжка");
        // Two identical rows in the solution table, so the solution button should show 2.
        db.insert("solution", cv);
        db.insert("solution", cv);
        // The menu is built after the inserts, so its counts reflect them when it is set up.
        MenuCement menu = Robolectric.buildActivity(MenuCement.class).setup().get();
        CustomButton solution = menu.findViewById(R.id.solution);
        assertEquals("2", solution.button.getText().toString());
        // A button whose table has no rows shows an empty text rather than 0.
        assertEquals("", ((CustomButton) menu.findViewById(R.id.concrete)).button.getText().toString());

        solution.view.performLongClick();
        Intent calc = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(Solution.class.getName(), calc.getComponent().getClassName());
        // The long press starts Solution with menu set to 1, the request for its saved list.
        assertEquals(1, calc.getIntExtra("menu", 0));
    }
}
