/*
 * Checks the loose material calculator. A base volume is entered on a follow-up screen through the
 * cement test's volume helper. The calculator then shows the base area and the mass of that
 * volume. Switching on tamping and typing a factor raises the mass and adds the volume to order.
 * Saving and reopening must reproduce the same text.
 */
package ru.obvador.foreman.calc.loose_material;

import static org.junit.Assert.assertEquals;
import static ru.obvador.foreman.calc.cement.CementTest.volume;
import static ru.obvador.foreman.menu.Screens.follow;
import static ru.obvador.foreman.menu.Screens.saveAndReopen;
import static ru.obvador.foreman.menu.Screens.text;
import static ru.obvador.foreman.menu.Screens.type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.obvador.foreman.R;

@RunWith(RobolectricTestRunner.class)
public class LooseTest {

    @Test
    public void massOfTheVolumeAndVolumeToOrderWhenTamped() {
        ActivityController<Loose> c = Robolectric.buildActivity(Loose.class).setup();
        Loose l = c.get();
        // Enters 2 × 5 × 0.1 on the volume screen, so the base area is 10 m² and the volume is 1
        // m³.
        volume(follow(l, R.id.addV), 0, "2", "5", "0.1", 1);
        // Pausing and resuming lets the calculator pick up the volume entered on the other screen
        // before its result is read.
        c.pause().resume();
        assertEquals("Площадь основания: 10 м2\nОбъёмная масса: 1500 кг", text(l, R.id.Result));
        l.findViewById(R.id.rammer).performClick();
        type(l, R.id.koef, "1.2");
        // With a factor of 1.2, the mass 1500 becomes 1800 and the 1 m³ becomes 1.2 m³.
        assertEquals("Площадь основания: 10 м2\nОбъёмная масса: 1800 кг\nОбъём с учётом уплотнения: 1.2 м3", text(l, R.id.Result));
        assertEquals(text(l, R.id.Result), text(saveAndReopen(l, "loose_materials"), R.id.Result));
    }
}
