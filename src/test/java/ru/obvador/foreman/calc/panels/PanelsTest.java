/*
 * Checks the wall panel calculator. The wall area comes from a follow-up form and the panel sizes
 * are typed in. The price is applied per square metre and then per piece, and an empty width
 * blanks the result.
 */
package ru.obvador.foreman.calc.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.calc.Screens.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.obvador.foreman.R;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

    /** Panels for the area, priced per m² and then per piece; an empty width gives no result. */
    @Test
    public void computesPanelsAndPrice() {
        Panels panels = start(Panels.class);
        panels.S(null);
        form(next(panels), new int[]{R.id.l, R.id.h}, "4", "2.5");
        resume(panels);
        type(panels, R.id.l, "2700");
        type(panels, R.id.w, "250");
        type(panels, R.id.price, "300");
        // The form's 4 × 2.5 gives 10 m², so at 300 per m² the sum is 3000.00 for the 15 panels.
        assertTrue(text(panels, R.id.res).endsWith(": 15 шт.\nСумма: 3000.00 р."));
        panels.findViewById(R.id.price_button).performClick();
        // After the price button the 300 is charged per panel: 15 × 300 = 4500.00.
        assertTrue(text(panels, R.id.res).endsWith(": 15 шт.\nСумма: 4500.00 р."));
        type(panels, R.id.w, "");
        assertEquals("", text(panels, R.id.res));
    }
}
