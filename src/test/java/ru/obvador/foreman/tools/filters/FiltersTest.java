package ru.obvador.foreman.tools.filters;

import static org.junit.Assert.assertEquals;
import static ru.obvador.foreman.calc.Screens.*;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.obvador.foreman.R;
import ru.obvador.foreman.Statics;
import ru.obvador.foreman.calc.dry_floor.DryFloor;
import ru.obvador.foreman.calc.room.Room;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    @Before
    public void setUp() {
        Statics.reset();
    }

    /** Types the keys one at a time, as the keyboard does, into an emptied field. */
    static String keys(Activity a, int id, String keys) {
        EditText e = a.findViewById(id);
        e.setText("");
        for (char c : keys.toCharArray()) e.getText().insert(e.getSelectionEnd(), String.valueOf(c));
        return e.getText().toString();
    }

    /** Metre fields take a point and two decimals, at most seven whole digits, no signs; millimetre fields whole numbers. */
    @Test
    public void fieldsKeepTheirFormat() {
        Room room = start(Room.class);
        assertEquals("0.5", keys(room, R.id.l, ".5"));
        assertEquals("2.75", keys(room, R.id.l, "2.758"));
        assertEquals("1234567", keys(room, R.id.l, "12345678"));
        assertEquals("12", keys(room, R.id.l, "-12"));

        DryFloor floor = start(DryFloor.class);
        assertEquals("505", keys(floor, R.id.layer, "50.5"));
        assertEquals("1234567", keys(floor, R.id.layer, "123456789"));
    }

    /** Shown numbers use a point and no grouping, rounded half up: money to two places, quantities to three. */
    @Test
    public void numbersAreShownWithAPoint() {
        assertEquals("1234.57", NF.num(1234.565));
        assertEquals("1234.50", NF.fin(1234.5));
        assertEquals("0.063", NFV.num(0.0625));
        assertEquals("2.5", DF.num(2.50));
        assertEquals(12.35, BigD.d(12.345), 0);
    }
}
