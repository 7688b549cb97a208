package ru.obvador.foreman.calc.insulant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.calc.Screens.*;

import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.obvador.foreman.R;

@RunWith(RobolectricTestRunner.class)
public class InsulantTest {

    private static final int[] AB = {R.id.l, R.id.h};

    /** Foam boards for the walls in one layer, primed in two; thicker boards set in the settings screen stay for the next start. */
    @Test
    public void ppsWithItsSettings() {
        PpsInsulant pps = start(PpsInsulant.class);
        pps.S(null);
        form(next(pps), AB, "4", "2.5");
        resume(pps);
        String res = text(pps, R.id.res);
        assertTrue(res, res.startsWith(pps.getString(R.string.quant_ins) + ": 14 шт.")
                && res.contains(pps.getString(R.string.grunt) + ": 2.4 л"));

        pps.pref(null);
        PpsPrefs prefs = start(PpsPrefs.class, new Intent().putExtra("json", new Gson().toJson(pps.json)));
        type(prefs, R.id.h, "100");
        prefs.onBackPressed();
        back(pps, 0, prefs);
        assertTrue(text(pps, R.id.pref), text(pps, R.id.pref).endsWith(": 100 мм"));
        name(pps, R.id.save_activity, "Фасад");
        assertTrue(text(start(PpsInsulant.class), R.id.pref).endsWith(": 100 мм"));

        // A saved record opened by its ID outlives a rotation.
        PpsInsulant reopened = Robolectric.buildActivity(PpsInsulant.class, new Intent().putExtra("ID", 1L))
                .setup().recreate().get();
        assertEquals(text(pps, R.id.res), text(reopened, R.id.res));
    }

    /** Mineral wool in two layers, packed and priced by the pack, saved and reopened; an empty thickness gives no result. */
    @Test
    public void softInTwoLayers() {
        SoftInsulant soft = start(SoftInsulant.class);
        soft.S(null);
        form(next(soft), AB, "4", "2.5");
        resume(soft);
        soft.plus(null);
        type(soft, R.id.quant_pack, "8");
        type(soft, R.id.price, "500");
        String res = text(soft, R.id.res);
        assertTrue(res, res.contains(": 34 шт.") && res.contains(": 5 шт.") && res.contains(": 100 мм")
                && res.endsWith("2500.00 р."));
        name(soft, R.id.save_activity, "Мансарда");
        assertEquals(res, text(start(SoftInsulant.class, new Intent().putExtra("ID", 1L)), R.id.res));
        type(soft, R.id.h, "");
        assertTrue(text(soft, R.id.res).isEmpty());

        // A "-" row of 1 × 2 edited to 4 × 2 leaves 2 of the 10.
        InsulantListWall list = start(InsulantListWall.class);
        list.min(null);
        form(list, AB, "1", "2");
        list.listView.performItemClick(null, 1, 1);
        form(list, AB, "4", "2");
        assertEquals(2, SoftInsulant.S, 0.001);
    }
}
