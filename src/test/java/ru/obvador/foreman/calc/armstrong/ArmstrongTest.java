/*
 * Robolectric test of the suspended-ceiling parts list for a 3 × 4 m room in both cell sizes, with
 * save and reopen and the error for an empty value.
 */
package ru.obvador.foreman.calc.armstrong;

import static org.junit.Assert.assertEquals;
import static ru.obvador.foreman.menu.Screens.name;
import static ru.obvador.foreman.menu.Screens.saveAndReopen;
import static ru.obvador.foreman.menu.Screens.text;
import static ru.obvador.foreman.menu.Screens.type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;

@RunWith(RobolectricTestRunner.class)
public class ArmstrongTest {

    @Test
    public void ceilingPartsForBothCellSizes() {
        Armstrong a = Robolectric.buildActivity(Armstrong.class).setup().get();
        type(a, R.id.a, "3", R.id.b, "4");
        // 12 m2 / 0.36 m2 per plate = 33.3, rounded up to 34; the perimeter is 2 × (3 + 4) = 14 m.
        assertEquals("Площадь: 12 м2\nПериметр потолка: 14 м\nПлиты 600×600: 34 шт.\nПрофиль угловой 3 м: 5 шт.\n"
                + "Профиль несущий 3,7 м: 3 шт.\nПрофиль поперечный 1,2 м: 16 шт.\nПрофиль поперечный 0,6 м: 20 шт.\n"
                + "Подвесы: 10 шт.\nДюбель-гвоздь: 22 шт.\n", text(a, R.id.res));
        type(a, R.id.a, "2");
        assertEquals("Профиль несущий 3,7 м: 3 шт.", text(a, R.id.res).split("\n")[4]);
        type(a, R.id.a, "3");
        // Switching the cell size halves the plates to 17 and leaves no 0.6 m cross profiles.
        a.findViewById(R.id.cell_size).performClick();
        String big = text(a, R.id.res);
        assertEquals("Плиты 600×600: 17 шт.", big.split("\n")[2]);
        assertEquals("Профиль поперечный 0,6 м: 0 шт.", big.split("\n")[6]);
        assertEquals(big, text(saveAndReopen(a, "armstrong"), R.id.res));
        type(a, R.id.b, "0");
        // A zero side clears the result.
        assertEquals("", text(a, R.id.res));
        type(a, R.id.b, "4", R.id.b, "");
        Shadows.shadowOf(a).clickMenuItem(R.id.save_activity);
        name("Расчёт");
        // Saving while a side is empty is refused with error_no_value.
        assertEquals(a.getString(R.string.error_no_value), ShadowToast.getTextOfLatestToast());
    }
}
