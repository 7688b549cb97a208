/*
 * Checks the laminate calculator, which takes room and board sizes in millimetres. It asserts the
 * area and count lines and the visibility of the scheme button. It also checks the text of the
 * laying scheme screen for two room lengths, that the sum leaves the shared text once the price is
 * cleared, the toast on a missing size, and that boards that are too narrow give no result.
 */
package ru.obvador.foreman.calc.laminate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.calc.Screens.*;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;

@RunWith(RobolectricTestRunner.class)
public class LaminateTest {

    /** Rows and boards for a room in mm, and the laying scheme it opens; boards under 80 mm give nothing. */
    @Test
    public void computesBoardsAndScheme() {
        Laminate lam = start(Laminate.class);
        type(lam, R.id.l_room, "4000");
        type(lam, R.id.w_room, "3000");
        type(lam, R.id.l_pan, "1380");
        type(lam, R.id.w_pan, "193");
        String res = text(lam, R.id.result);
        // 12 m² is 4000 × 3000 mm. The 16 that follows matches 3000 / 193 rounded up.
        assertTrue(res, res.contains(": 12 м") && res.contains(": 16\n"));
        assertEquals(View.VISIBLE, lam.findViewById(R.id.schema).getVisibility());
        lam.Scheme(null);
        Laminate_outline scheme = (Laminate_outline) next(lam);
        // The scheme text is compared exactly, including the comma grouping of four-digit lengths
        // and the closing "мм".
        assertEquals("2 целых + 1,222\n690 + 2 целых + 532 мм", text(scheme, R.id.result));
        type(lam, R.id.l_room, "3027");
        lam.Scheme(null);
        // A room of 3027 mm gives a scheme of five lines.
        assertEquals("2 целых + 249\n498 + 1 целых + 1,131\n1,131 + 1 целых + 498\n249 + 2 целых\n747 + 1 целых + 882 мм", text(next(lam), R.id.result));
        type(lam, R.id.price, "500");
        type(lam, R.id.price, "");
        // A price that has been cleared must drop the sum line from the shared text.
        assertFalse(sent(lam, R.id.send_text).contains(lam.getString(R.string.sum)));
        type(lam, R.id.l_room, "");
        Shadows.shadowOf(lam).clickMenuItem(R.id.send_text);
        // With a room size empty, sharing shows the missing-value toast instead of sending.
        assertEquals(lam.getString(R.string.error_no_value), ShadowToast.getTextOfLatestToast());
        // Five rows in the first layout (a 100 mm end piece) take two whole boards each and six cut ones.
        type(lam, R.id.l_room, "3118");
        type(lam, R.id.w_room, "518");
        type(lam, R.id.l_pan, "1000");
        type(lam, R.id.w_pan, "100");
        assertTrue(text(lam, R.id.result), text(lam, R.id.result).contains(lam.getString(R.string.laminate) + ": 16 шт."));
        type(lam, R.id.l_room, "3027");
        type(lam, R.id.w_pan, "70");
        // With boards 70 mm wide the result is empty.
        assertEquals("", text(lam, R.id.result));
    }
}
