/*
 * Robolectric tests of two timber calculators, sawn planks on Balk and round logs on Timber. Each
 * one turns a volume into a piece count or, after check_button1, a piece count into a volume, and
 * then prices it. Each also round-trips its fields through save and reopen.
 */
package ru.obvador.foreman.calc.timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.menu.Screens.saveAndReopen;
import static ru.obvador.foreman.menu.Screens.text;
import static ru.obvador.foreman.menu.Screens.type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.MyCache;

@RunWith(RobolectricTestRunner.class)
public class TimberTest {

    @Test
    public void plankPiecesInAVolumeAndVolumeOfPieces() {
        Balk a = Robolectric.buildActivity(Balk.class).setup().get();
        // One 6 m × 0.15 m × 0.05 m plank is 0.045 m³, so 1 m³ holds 22.2 planks, shown rounded up
        // as 23. The price is per m³, so the sum for 1 m³ is 10000.
        type(a, R.id.l, "6000", R.id.w, "150", R.id.h, "50", R.id.price, "10000");
        assertEquals("Кол-во: 23 шт.\nСумма: 10000.00 р.", text(a, R.id.res));
        a.findViewById(R.id.check_button1).performClick();
        type(a, R.id.kol, "10");
        // 10 planks are 0.45 m³, which at 10000 per m³ costs 4500.
        assertEquals("Объём: 0.45 м3\nСумма: 4500.00 р.", text(a, R.id.res));
        assertEquals(text(a, R.id.res), text(saveAndReopen(a, "balk"), R.id.res));
        // The estimate menu item writes a journal entry, and element 1 of the journal ends with
        // the count, volume, price and sum.
        Shadows.shadowOf(a).clickMenuItem(R.id.est);
        assertTrue(new MyCache().getJournal("journal")[1].endsWith("В 10 шт. = 0.45 куб.м.\nЦена за куб.м.: 10000 р.\nСумма: 4500.00 р."));
        // Emptying a side clears the result.
        type(a, R.id.w, "");
        assertEquals("", text(a, R.id.res));
    }

    /** A volume that holds a whole number of pieces needs no extra piece. */
    @Test
    public void exactVolumeOfPlanks() {
        Balk a = Robolectric.buildActivity(Balk.class).setup().get();
        type(a, R.id.l, "6000", R.id.w, "150", R.id.h, "50", R.id.kol, "0.09");
        // 0.09 / 0.045 is exactly 2, so no plank is added on top.
        assertEquals("Кол-во: 2 шт.", text(a, R.id.res));
    }

    @Test
    public void roundLogsInAVolumeAndVolumeOfLogs() {
        Timber a = Robolectric.buildActivity(Timber.class).setup().get();
        type(a, R.id.l, "6", R.id.d, "20", R.id.price, "5000");
        // The expected figures fit 0.1884 m³ per 6 m log of 20 cm diameter. 1 / 0.1884 gives 5.31
        // logs, kept fractional, and the sum is the per-m³ price for 1 m³.
        assertEquals("Количество: 5.31 шт.\nСумма: 5,000 р.", text(a, R.id.res));
        a.findViewById(R.id.check_button1).performClick();
        a.findViewById(R.id.price_button).performClick();
        type(a, R.id.kol, "10");
        // 10 logs are 1.884 m³. The sum 50,000 is 10 × 5000, so after price_button the price
        // counts per log.
        assertEquals("Объём: 1.884 м3\nСумма: 50,000 р.", text(a, R.id.res));
        assertEquals(text(a, R.id.res), text(saveAndReopen(a, "timber"), R.id.res));
        type(a, R.id.d, "30");
        // With the diameter changed after the save, back does not finish the screen.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // A zero diameter clears the result.
        type(a, R.id.d, "0");
        assertEquals("", text(a, R.id.res));
    }
}
