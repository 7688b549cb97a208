/*
 * Robolectric test of the rebar screen in both of its modes, with saving, leaving the screen and
 * clearing a field.
 */
package ru.obvador.foreman.calc.armature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static ru.obvador.foreman.menu.Screens.saveAndReopen;
import static ru.obvador.foreman.menu.Screens.text;
import static ru.obvador.foreman.menu.Screens.type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.obvador.foreman.R;

@RunWith(RobolectricTestRunner.class)
public class ArmatureTest {

    @Test
    public void barsInTonnesAndTonnesOfBarsWithPrice() {
        Armature a = Robolectric.buildActivity(Armature.class).setup().get();
        type(a, R.id.l, "11.7");
        // 1620.746 m / 11.7 m = 138.53 bars, and 138.53 × 7.219 kg is about one tonne.
        assertEquals("Кол-во: 138.53 шт.\nВес прутка: 7.219 кг\nОбщая длина: 1620.746 м", text(a, R.id.res));
        a.findViewById(R.id.check_button1).performClick();
        type(a, R.id.kol, "10", R.id.price, "100");
        // 10 bars × 7.219 kg = 0.072 t, 10 × 11.7 = 117 m, and 0.07219 t × 100 = 7.22 р.
        assertEquals("Вес: 0.072 т\nОбщая длина: 117.000 м\nСумма: 7.22 р.", text(a, R.id.res));
        assertEquals(text(a, R.id.res), text(saveAndReopen(a, "armature"), R.id.res));
        type(a, R.id.price, "200");
        // Pressing back after changing the price must not close the screen.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        type(a, R.id.l, "");
        assertEquals("", text(a, R.id.res));
    }
}
