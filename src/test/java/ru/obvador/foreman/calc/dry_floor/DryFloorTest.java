package ru.obvador.foreman.calc.dry_floor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.calc.Screens.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.obvador.foreman.R;

@RunWith(RobolectricTestRunner.class)
public class DryFloorTest {

    /** Elements, screws and backfill for a floor; a layer under 35 mm gets the code's message. */
    @Test
    public void computesElementsAndBackfill() {
        DryFloor floor = start(DryFloor.class);
        type(floor, R.id.a, "3");
        type(floor, R.id.b, "4");
        type(floor, R.id.layer, "50");
        String res = text(floor, R.id.res);
        assertTrue(res, res.contains(": 12 м") && res.contains(": 14 м") && res.contains(": 17 шт")
                && res.contains(": 136 шт") && res.contains(": 8 мешк"));
        type(floor, R.id.layer, "30");
        assertEquals(floor.getString(R.string.min_dry_floor), text(floor, R.id.res));
    }
}
