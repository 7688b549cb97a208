/*
 * Robolectric test that reaches each tank calculator through follow on its MenuVol button. Sizes
 * are typed in millimetres and the V field shows volumes in m³ and litres. A level beyond the
 * tank's height gives an error text instead of volumes.
 */
package ru.obvador.foreman.calc.volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.menu.Screens.follow;
import static ru.obvador.foreman.menu.Screens.text;
import static ru.obvador.foreman.menu.Screens.type;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.obvador.foreman.R;
import ru.obvador.foreman.menu.MenuVol;

/** The three tanks MenuVol opens: full volume, then the fluid and free volume for a level. */
@RunWith(RobolectricTestRunner.class)
public class VolumeTest {

    @Test
    public void tanksGiveVolumeFluidAndFreeSpace() {
        MenuVol menu = Robolectric.buildActivity(MenuVol.class).setup().get();
        Activity p = follow(menu, R.id.vol_p);
        type(p, R.id.l, "2000", R.id.w, "1000", R.id.h, "1000");
        // 2000 × 1000 × 1000 mm is 2 m³ on a 2 m² floor.
        assertEquals("Объём бочки: 2 м3 (2000 л)\nПлощадь дна: 2 м2", text(p, R.id.V));
        type(p, R.id.x, "500");
        // A 500 mm level is half the 1000 mm height, so it splits the volume into 1 m³ of fluid
        // and 1 m³ free.
        assertEquals("Объём бочки: 2 м3 (2000 л)\nОбъём жидкости: 1 м3 (1000 л)\nСвободный объём: 1 м3 (1000 л)\nПлощадь дна: 2 м2", text(p, R.id.V));
        type(p, R.id.x, "1500");
        assertEquals(p.getString(R.string.error_volume), text(p, R.id.V));

        Activity b = follow(menu, R.id.vol_b);
        type(b, R.id.d, "1000", R.id.l, "1000", R.id.h, "500");
        // A 1000 mm diameter and 1000 mm length give π × 0.5² × 1 = 0.785 m³. A 500 mm level is
        // half of that, 0.393 m³, and the 0.79 m² bottom is the circle's area.
        assertEquals("Объём бочки: 0.785 м3 (785.4 л)\nОбъём жидкости: 0.393 м3 (392.7 л)\nСвободный объём: 0.393 м3 (392.7 л)\nПлощадь дна: 0.79 м2", text(b, R.id.V));

        Activity c = follow(menu, R.id.vol_c);
        type(c, R.id.d, "1000", R.id.l, "1000");
        assertEquals("Объём цистерны: 0.785 м3 (785.4 л)", text(c, R.id.V));
        type(c, R.id.h, "500");
        // With the level at half the diameter, half the cistern's volume is fluid.
        assertEquals("Объём цистерны: 0.785 м3 (785.4 л)\nОбъём жидкости: 0.393 м3 (392.7 л)\nСвободный объём: 0.393 м3 (392.7 л)", text(c, R.id.V));
        type(c, R.id.h, "1000");
        // A level equal to the diameter makes the whole 0.785 m³ fluid.
        assertTrue(text(c, R.id.V), text(c, R.id.V).contains("Объём жидкости: 0.785 м3 (785.4 л)"));
        type(c, R.id.d, "");
        // An empty diameter clears the output.
        assertEquals("", text(c, R.id.V));
    }
}
