/*
 * Robolectric tests of the mortar and concrete screens. Volumes go in through the volume list,
 * subtracted volumes lower the total, and the material amounts follow from the total and the
 * chosen options. The answers of the option screens are fed in with callOnActivityResult.
 * saveAndReopen checks that the amounts survive.
 */
package ru.obvador.foreman.calc.cement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.menu.Screens.back;
import static ru.obvador.foreman.menu.Screens.follow;
import static ru.obvador.foreman.menu.Screens.next;
import static ru.obvador.foreman.menu.Screens.open;
import static ru.obvador.foreman.menu.Screens.saveAndReopen;
import static ru.obvador.foreman.menu.Screens.text;
import static ru.obvador.foreman.menu.Screens.type;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;

@RunWith(RobolectricTestRunner.class)
public class CementTest {

    /** Fills the volume screen the list opened (or that the button opens) and hands it back. */
    public static void volume(Activity list, int button, String l, String w, String h, int pieces) {
        // pieces counts the plus clicks from 1, so 3 means two clicks.
        Activity v = button == 0 ? open(next(list)) : follow(list, button);
        type(v, R.id.l, l, R.id.w, w, R.id.h, h);
        for (int i = 1; i < pieces; i++) v.findViewById(R.id.plus).performClick();
        v.findViewById(R.id.ok).performClick();
        back(list, v);
    }

    @Test
    public void mortarForTheVolumesLessSubtractedOnes() {
        ActivityController<Solution> c = Robolectric.buildActivity(Solution.class).setup();
        Solution s = c.get();
        Activity list = follow(s, R.id.addV);
        // 2 × 5 × 0.1 × 3 pieces = 3 m3.
        volume(list, 0, "2", "5", "0.1", 3);
        volume(list, R.id.min, "2", "5", "0.3", 1);
        // Subtracting 2 × 5 × 0.3 = 3 m3, the whole volume, is refused with error_cem.
        assertEquals(s.getString(R.string.error_cem), ShadowToast.getTextOfLatestToast());
        volume(list, R.id.min, "2", "5", "0.2", 1);
        c.pause().resume();
        // 3 − 2 × 5 × 0.2 = 1 m3.
        assertEquals("Объём: 1 м3", text(s, R.id.addV));
        assertEquals("Цемент: 400 кг\nПесок: 1363.59 кг\nВода: 190 л", text(s, R.id.Cem));
        s.findViewById(R.id.m500).performClick();
        // For the same 1 m3, the m500 button lowers cement from 400 to 330 kg and raises the sand.
        assertEquals("Цемент: 330 кг\nПесок: 1408.46 кг\nВода: 190 л", text(s, R.id.Cem));
        // Delivers option values under Solution.SOLUTION before the save and reopen check.
        Shadows.shadowOf(s).callOnActivityResult(Solution.SOLUTION, Activity.RESULT_OK,
                new Intent().putExtra("SpinOldCem", 2).putExtra("SpinDSand", 0).putExtra("humidity_sand", 5));
        assertEquals(text(s, R.id.Cem), text(saveAndReopen(s, "solution"), R.id.Cem));
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, 1, 1);
        // Row 1, the 2 m3 subtraction, is replaced by 2 × 5 × 0.25 = 2.5 m3, which leaves 0.5 m3.
        volume(list, 0, "2", "5", "0.25", 1);
        c.pause().resume();
        assertEquals("Объём: 0.5 м3", text(s, R.id.addV));
    }

    @Test
    public void concreteForAVolumeWithCorrections() {
        ActivityController<Concrete> c = Robolectric.buildActivity(Concrete.class).setup();
        Concrete con = c.get();
        // A single volume of 2 × 5 × 0.1 = 1 m3.
        volume(follow(con, R.id.addV), 0, "2", "5", "0.1", 1);
        c.pause().resume();
        assertEquals("Цемент: 256.31 кг\nПесок: 696.14 кг\nЩебень: 1234.48 кг\nВода: 198.93 л", text(con, R.id.Cem));
        assertEquals(text(con, R.id.Cem), text(saveAndReopen(con, "concrete"), R.id.Cem));

        // Opens CementDop with the concrete screen's current correction values as extras.
        Activity dop = open(new Intent(con, CementDop.class).putExtra("var", 1)
                .putExtra("humidity_sand", con.humidity_sand).putExtra("humidity_gravel", con.humidity_gravel)
                .putExtra("SpinFluidity", con.SpinFluidity).putExtra("SpinDGravel", con.SpinDGravel)
                .putExtra("SpinDSand", con.SpinDSand).putExtra("armatureV", con.armatureV));
        type(dop, R.id.armatureV, "0.5", R.id.humidity_sand, "30");
        // A sand humidity of 30 is capped to 25.
        assertEquals("25", text(dop, R.id.humidity_sand));
        // After back, the result intent that CementDop set is delivered to the concrete screen
        // under request code 1.
        dop.onBackPressed();
        Shadows.shadowOf(con).callOnActivityResult(1, Activity.RESULT_OK, Shadows.shadowOf(dop).getResultIntent());
        // 0.5 m3 of rebar and wetter sand lower every amount.
        assertEquals("Цемент: 115.27 кг\nПесок: 373 кг\nЩебень: 630.08 кг\nВода: 89.46 л", text(con, R.id.Cem));
        assertTrue(text(con, R.id.dop).endsWith("Влажность песка: 25 % \nОбъём арматуры: 0.5 м3"));
        // The same result with option values added must also survive a save and reopen.
        Shadows.shadowOf(con).callOnActivityResult(1, Activity.RESULT_OK,
                Shadows.shadowOf(dop).getResultIntent().putExtra("SpinOldCem", 2).putExtra("SpinDSand", 0));
        assertEquals(text(con, R.id.Cem), text(saveAndReopen(con, "concrete"), R.id.Cem));
    }
}
