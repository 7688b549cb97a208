/*
 * Checks the foundation calculators reached from the foundation menu. Each shape is opened by a
 * menu button and filled with the same six sizes, and its concrete volume and other figures are
 * asserted. The tests also cover the price total, saving and reopening, handing the volume to the
 * concrete screen, and the message shown when one size is too large.
 */
package ru.obvador.foreman.calc.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.menu.Screens.follow;
import static ru.obvador.foreman.menu.Screens.next;
import static ru.obvador.foreman.menu.Screens.open;
import static ru.obvador.foreman.menu.Screens.saveAndReopen;
import static ru.obvador.foreman.menu.Screens.text;
import static ru.obvador.foreman.menu.Screens.type;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import ru.obvador.foreman.R;
import ru.obvador.foreman.menu.MenuFoundation;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    /**
     * Follows a menu button to its calculator and fills the same six fields, so every shape is
     * checked against identical sizes. It returns the new activity for the assertions.
     */
    static Activity shape(MenuFoundation menu, int button) {
        Activity f = follow(menu, button);
        type(f, R.id.a, "10", R.id.b, "8", R.id.c, "2", R.id.h, "50", R.id.w, "40", R.id.w1, "30");
        return f;
    }

    @Test
    public void stripAndSlabFoundationsGiveConcreteAndLoad() {
        MenuFoundation menu = Robolectric.buildActivity(MenuFoundation.class).setup().get();
        Activity f = shape(menu, R.id.f1);
        assertEquals("Объём бетона: 6.88 м3\nВес бетона: 16.17 т\nВнешний периметр: 36 м\nПлощадь подошвы: 13.76 м2\n"
                + "Нагрузка на грунт: 0.12 кг/см2\nПлощадь боковой поверхности: 18 м2", text(f, R.id.result));
        type(f, R.id.price, "3000");
        // 20640.00 is 6.88 m³ × 3000.
        assertTrue(text(f, R.id.result).endsWith("Сумма: 20640.00 р."));
        assertEquals(text(f, R.id.result), text(saveAndReopen(f, "foundation"), R.id.result));
        type(f, R.id.w, "");
        // Emptying one size blanks the whole result.
        assertEquals("", text(f, R.id.result));

        f = shape(menu, R.id.f3);
        assertTrue(text(f, R.id.result).startsWith("Объём бетона: 8.56 м3\n"));
        Shadows.shadowOf(f).clickMenuItem(R.id.calc_conc);
        assertEquals("Объём: 8.56 м3", text(open(next(f)), R.id.addV));
        // These calls open new screens, but f still refers to the screen opened at the f3 button,
        // and that screen is edited below.
        assertTrue(text(shape(menu, R.id.f5), R.id.result).startsWith("Объём бетона: 2.88 м3\n"));
        assertTrue(text(shape(menu, R.id.f6), R.id.result).startsWith("Объём бетона: 40 м3\n"));
        type(f, R.id.c, "7.5");
        // For this size the result is only the side's label and the error line, with no figures.
        assertEquals(f.getString(R.string.side_c) + "\n" + f.getString(R.string.error_big), text(f, R.id.result));
    }
}
