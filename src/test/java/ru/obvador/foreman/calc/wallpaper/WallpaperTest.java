/*
 * Robolectric test of the wallpaper calculator. The perimeter, wall height and pattern repeat
 * typed on Wallpaper give rolls and strips. A roll size can be replaced through WallpaperCustom,
 * whose result back sets the size shown in wp_list.
 */
package ru.obvador.foreman.calc.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.calc.Screens.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.obvador.foreman.R;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /** Rolls and strips for a pattern repeat, then for a roll size of one's own; walls over 10 m get the code's message. */
    @Test
    public void computesRollsAndCustomSize() {
        Wallpaper wp = start(Wallpaper.class);
        type(wp, R.id.p, "12");
        type(wp, R.id.h, "2.5");
        type(wp, R.id.step, "64");
        String res = text(wp, R.id.res);
        // 23 strips is 12 m over the 0.53 m roll width, 22.6, rounded up. Each strip is 2.56 m,
        // four 0.64 m repeats, the least that covers 2.5 m.
        assertTrue(res, res.contains(": 8 ") && res.contains("(23 ") && res.contains(": 2.56 м"));
        assertTrue(res, res.contains(": 0.53 \u0445 4.88 м"));

        wp.Dialog(null);
        // Row 5 of the roll-size list opens the custom size screen, which starts filled with the
        // current width.
        wp.list.performItemClick(null, 5, 5);
        WallpaperCustom custom = start(WallpaperCustom.class, wp.custom);
        assertEquals("0.53", text(custom, R.id.w));
        type(custom, R.id.w, "1.06");
        type(custom, R.id.l, "25");
        custom.findViewById(R.id.ok).performClick();
        back(wp, 0, custom);
        assertEquals("1.06 x 25 м", text(wp, R.id.wp_list));
        // A 25 m roll holds nine 2.56 m strips, and 12 m / 1.06 m needs 12 strips, so 2 rolls.
        assertTrue(text(wp, R.id.res).contains(": 2 "));

        type(wp, R.id.h, "11");
        assertEquals(wp.getString(R.string.error_h_wall), text(wp, R.id.res));
    }
}
