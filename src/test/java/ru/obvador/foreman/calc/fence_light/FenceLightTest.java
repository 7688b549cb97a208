/*
 * Checks the light fence calculator with the same flow as the brick fence: add a span, type two
 * lengths and compare the exact result, both directly and after saving and reopening. Prices are
 * then changed on the settings screen, and its result intent is fed back by hand. An empty
 * required price must be refused with a toast. Removing a span and clearing a length shrink and
 * then blank the result, and the span lengths must survive a recreate into the shared text.
 */
package ru.obvador.foreman.calc.fence_light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.menu.Screens.open;
import static ru.obvador.foreman.menu.Screens.saveAndReopen;
import static ru.obvador.foreman.menu.Screens.text;
import static ru.obvador.foreman.menu.Screens.type;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;

@RunWith(RobolectricTestRunner.class)
public class FenceLightTest {

    @Test
    public void spansGiveMaterialsAndSettingsChangeThePrices() {
        FenceLight f = Robolectric.buildActivity(FenceLight.class).setup().get();
        f.findViewById(R.id.plus).performClick();
        type(f, R.id.edit_1, "10", R.id.edit_2, "4");
        // The priced lines add up to 7800 + 5250 + 2240 + 188 + 4500 = 19978.00.
        assertEquals("Общая длина: 14 м.\nШаг столбов по участкам:\n 1: 2.5 м.\n 2: 2 м.\n\n"
                + "Профлист: 13 шт. - 7800.00 р.\nСтолбы: 7 шт. (21.00 м.) - 5250.00 р.\nЛаги: 28 м. - 2240.00 р.\n"
                + "Саморезы: 94 шт. - 188.00 р.\nБетон: 0.21 м3 - 4500.00 р.\nОбщая сумма: 19978.00 р.", text(f, R.id.result));
        assertEquals(text(f, R.id.result), text(saveAndReopen(f, "fence_light"), R.id.result));

        FLPrefs prefs = open(new Intent(f, FLPrefs.class).putExtra("json", new Gson().toJson(f.json)));
        type(prefs, R.id.prof_l_price, "1000", R.id.job_price, "");
        // With the work price empty, ok only shows the missing-value toast, so the screen is
        // filled and ok is called a second time.
        prefs.ok(null);
        assertEquals(f.getString(R.string.error_no_value), ShadowToast.getTextOfLatestToast());
        type(prefs, R.id.job_price, "100");
        prefs.ok(null);
        // The settings result is delivered by hand with request code 1, because Robolectric does
        // not route it.
        Shadows.shadowOf(f).callOnActivityResult(1, Activity.RESULT_OK, Shadows.shadowOf(prefs).getResultIntent());
        assertTrue(text(f, R.id.result).contains("Профлист: 13 шт. - 13000.00 р.\n"));
        // The sheet line goes from 7800 to 13 × 1000 = 13000 and a work line of 1400 is added:
        // 19978 + 5200 + 1400 = 26578.00.
        assertTrue(text(f, R.id.result).endsWith("Работа: 1400.00 р.\nОбщая сумма: 26578.00 р."));

        f.findViewById(R.id.minus).performClick();
        // After minus only the first span's 10 m remains in the total.
        assertTrue(text(f, R.id.result).startsWith("Общая длина: 10 м.\n"));
        type(f, R.id.edit_1, "");
        // With the only remaining length cleared, no result text is left.
        assertEquals("", text(f, R.id.result));
    }

    @Test
    public void spansAndNameSurviveRecreation() {
        ActivityController<FenceLight> c = Robolectric.buildActivity(FenceLight.class).setup();
        c.get().findViewById(R.id.plus).performClick();
        type(c.get(), R.id.edit_1, "10", R.id.edit_2, "4");
        c.recreate();
        Shadows.shadowOf(c.get()).clickMenuItem(R.id.send_text);
        Intent sent = Shadows.shadowOf(c.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text begins with a newline before the lengths, and startsWith pins that
        // leading blank line as well.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("\nДлина 1: 10 м.\nДлина 2: 4 м.\n"));
    }
}
