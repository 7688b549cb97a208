/*
 * Robolectric test of the ceiling panel screen, driven through the calc Screens helpers: typed
 * sizes give the area and panel counts, while a long room and an empty send both give errors.
 */
package ru.obvador.foreman.calc.ceiling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.calc.Screens.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;

@RunWith(RobolectricTestRunner.class)
public class CeilingTest {

    /** Panels of 3 m waste less for a 1.4 m ceiling; a ceiling over 4 m gets the code's message. */
    @Test
    public void computesPanels() {
        Ceiling ceiling = start(Ceiling.class);
        assertEquals(ceiling.getString(R.string.ceiling), ceiling.getTitle().toString());
        // 1.4 × 2 gives the 2.8 m2 checked below.
        type(ceiling, R.id.l_room, "1.4");
        type(ceiling, R.id.w_room, "2");
        type(ceiling, R.id.w_pan, "250");
        String res = text(ceiling, R.id.res);
        assertTrue(res, res.contains(": 2.8 м") && res.contains(": 4 шт. по 3 м"));
        // The wider room adds a line of 5 pieces of 0.2 m.
        type(ceiling, R.id.w_room, "2.3");
        res = text(ceiling, R.id.res);
        assertTrue(res, res.contains(": 5 шт. по 0.2 м"));
        // A length of 5 m clears the result and raises error_ceiling_roof.
        type(ceiling, R.id.l_room, "5");
        assertEquals("", text(ceiling, R.id.res));
        assertEquals(ceiling.getString(R.string.error_ceiling_roof), ShadowToast.getTextOfLatestToast());
        // With no result, sending the text is refused with error_no_value.
        Shadows.shadowOf(ceiling).clickMenuItem(R.id.send_text);
        assertEquals(ceiling.getString(R.string.error_no_value), ShadowToast.getTextOfLatestToast());
    }
}
