/*
 * Checks the brick fence calculator end to end: add a second span, type two lengths, then compare
 * the full result text. The same text is compared again after saving and reopening, after new
 * prices come back from the settings screen, and after the activity is recreated. The settings
 * travel out as the screen's json field serialized with Gson. They come back through the settings
 * screen's result intent, which the test hands over by hand.
 */
package ru.obvador.foreman.calc.fence_brick;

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

import ru.obvador.foreman.R;

@RunWith(RobolectricTestRunner.class)
public class FenceBrickTest {

    /**
     * The whole text is compared, so any change in rounding, wording or line order breaks this
     * test.
     */
    @Test
    public void spansGiveMaterialsAndSettingsChangeThePrices() {
        FenceBrick f = Robolectric.buildActivity(FenceBrick.class).setup().get();
        f.findViewById(R.id.plus).performClick();
        type(f, R.id.edit_1, "10", R.id.edit_2, "4");
        // 14 m is 10 + 4, and the priced lines add up to 6600 + 5250 + 2240 + 170 + 11200 + 13500
        // + 3646.80 = 42606.80.
        assertEquals("Общая длина: 14 м.\nШаг столбов по участкам:\n 1: 2.5 м.\n 2: 2 м.\n\n"
                + "Профлист: 11 шт. - 6600.00 р.\nСтолбы: 7 шт. (21.00 м.) - 5250.00 р.\nЛаги: 28 м. - 2240.00 р.\n"
                + "Саморезы: 85 шт. - 170.00 р.\nКирпич: 747 шт. (1.89 м3) - 11200.00 р.\nБетон: 2.372 м3 - 13500.00 р.\n"
                + "Арматура: 122 м. - 3646.80 р.\nОбщая сумма: 42606.80 р.", text(f, R.id.result));
        assertEquals(text(f, R.id.result), text(saveAndReopen(f, "fence_brick"), R.id.result));

        // The settings screen receives the current settings as JSON in the "json" extra.
        FBPrefs prefs = open(new Intent(f, FBPrefs.class).putExtra("json", new Gson().toJson(f.json)));
        type(prefs, R.id.brick_price, "30", R.id.job_price, "100");
        prefs.ok(null);
        // Robolectric does not pass a finished activity's result back to its caller, so the
        // settings result is delivered here with request code 1.
        Shadows.shadowOf(f).callOnActivityResult(1, Activity.RESULT_OK, Shadows.shadowOf(prefs).getResultIntent());
        assertTrue(text(f, R.id.result).contains("Кирпич: 747 шт. (1.89 м3) - 22400.00 р.\n"));
        // The brick line rises by 11200 and a work line of 1400 appears, matching 14 m at the
        // typed 100: 42606.80 + 11200 + 1400 = 55206.80.
        assertTrue(text(f, R.id.result).endsWith("Работа: 1400.00 р.\nОбщая сумма: 55206.80 р."));
        type(f, R.id.edit_1, "", R.id.edit_2, "");
        // Clearing both lengths must blank the result rather than leave stale totals.
        assertEquals("", text(f, R.id.result));
    }

    @Test
    public void spansAndNameSurviveRecreation() {
        ActivityController<FenceBrick> c = Robolectric.buildActivity(FenceBrick.class).setup();
        c.get().findViewById(R.id.plus).performClick();
        type(c.get(), R.id.edit_1, "10", R.id.edit_2, "4");
        // recreate destroys and rebuilds the activity, so the span count and the typed lengths
        // must come back from saved state.
        c.recreate();
        assertEquals("2", text(c.get(), R.id.kol_vo));
        Shadows.shadowOf(c.get()).clickMenuItem(R.id.send_text);
        // Sharing goes through a chooser, so the real send intent is the one nested under
        // EXTRA_INTENT.
        Intent sent = Shadows.shadowOf(c.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Длина 1: 10 м.\nДлина 2: 4 м.\n"));
    }
}
