package ru.obvador.foreman.calc.linoleum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.calc.Screens.*;
import static ru.obvador.foreman.menu.Screens.saveAndReopen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.obvador.foreman.R;

@RunWith(RobolectricTestRunner.class)
public class LinoleumTest {

    /** The roll is the next half metre of width, priced by its area, and the text sent lists it. */
    @Test
    public void computesRollAndSendsIt() {
        Linoleum lin = start(Linoleum.class);
        type(lin, R.id.a, "3.2");
        type(lin, R.id.b, "4");
        type(lin, R.id.price, "100");
        String res = text(lin, R.id.result);
        assertTrue(res, res.contains("3.5 x 4.1") && res.contains(": 14.35 м") && res.endsWith("1435.00 р."));
        String sent = sent(lin, R.id.send_text);
        assertTrue(sent, sent.contains("3.5 x 4.1") && sent.contains("14.35"));
        assertFalse(sent, sent.contains("null"));
        type(lin, R.id.a, "6");
        assertTrue(text(lin, R.id.result).startsWith("Ширина комнаты больше"));
        // Side B reads the width from the second field; a saved record comes back the same way.
        lin.findViewById(R.id.check_button).performClick();
        type(lin, R.id.a, "4");
        type(lin, R.id.b, "3.2");
        assertEquals(text(lin, R.id.result), text(saveAndReopen(lin, "linoleum"), R.id.result));
    }
}
