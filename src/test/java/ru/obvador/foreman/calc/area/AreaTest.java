/*
 * A fresh MenuSquare is built before each test, and every area screen is opened from it by its
 * button id.
 */
package ru.obvador.foreman.calc.area;

import static org.junit.Assert.assertEquals;
import static ru.obvador.foreman.menu.Screens.follow;
import static ru.obvador.foreman.menu.Screens.text;
import static ru.obvador.foreman.menu.Screens.type;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.obvador.foreman.R;
import ru.obvador.foreman.menu.MenuSquare;

/** Each area screen as MenuSquare opens it: typed sizes give area and perimeter, an empty field clears. */
@RunWith(RobolectricTestRunner.class)
public class AreaTest {
    MenuSquare menu;

    @Before
    public void setUp() {
        menu = Robolectric.buildActivity(MenuSquare.class).setup().get();
    }

    @Test
    public void parallelogram() {
        Activity a = follow(menu, R.id.parallelogram);
        type(a, R.id.a, "4", R.id.b, "2", R.id.c, "3");
        // 9 equals (4 + 2) / 2 × 3.
        assertEquals("Площадь: 9 м2", text(a, R.id.S));
        type(a, R.id.c, "");
        assertEquals("", text(a, R.id.S));
    }

    @Test
    public void triangle() {
        Activity a = follow(menu, R.id.triangle);
        type(a, R.id.a, "3", R.id.b, "4", R.id.c, "5");
        // The 3-4-5 right triangle: 3 × 4 / 2 = 6 m2 and 3 + 4 + 5 = 12 m.
        assertEquals("Площадь: 6 м2\nПериметр: 12 м", text(a, R.id.text));
        type(a, R.id.c, "7");
        // 3 + 4 equals 7, so a flat triangle also counts as an error.
        assertEquals(a.getString(R.string.error_triangle), text(a, R.id.text));
        type(a, R.id.a, "0.1", R.id.b, "0.1", R.id.c, "0.05");
        // A valid but tiny triangle, about 0.0024 m2 by Heron's formula, gives error_small instead
        // of an area.
        assertEquals(a.getString(R.string.error_small), text(a, R.id.text));
    }

    @Test
    public void circle() {
        Activity a = follow(menu, R.id.circle);
        type(a, R.id.r, "1");
        // π × 1² ≈ 3.14 and 2π ≈ 6.28.
        assertEquals("Площадь: 3.14 м2\nДлина окружности: 6.28 м", text(a, R.id.S));
        type(a, R.id.r, "0");
        // A radius of 0 clears the result just as an empty field does.
        assertEquals("", text(a, R.id.S));
    }

    @Test
    public void segment() {
        Activity a = follow(menu, R.id.half_circle);
        type(a, R.id.l, "2", R.id.h, "1");
        // A chord of 2 with a height of 1 is a half circle of radius 1: area π/2, arc π, and a
        // perimeter of arc plus chord, 5.14.
        assertEquals("Площадь: 1.57 м2\nДлина дуги: 3.14 м\nРадиус: 1 м\nПериметр: 5.14 м", text(a, R.id.S));
        type(a, R.id.h, "3");
        // A height of 3 for a chord of 2 is refused with error_horde.
        assertEquals(a.getString(R.string.error_horde), text(a, R.id.S));
    }

    @Test
    public void bevelCardHouseOriel() {
        Activity a = follow(menu, R.id.bevel);
        type(a, R.id.a, "4", R.id.b, "2", R.id.c, "3");
        // The perimeter 12.61 is 4 + 2 + 3 plus √(3² + 2²) ≈ 3.61.
        assertEquals("Площадь: 9 м2\nПериметр: 12.61 м", text(a, R.id.text));
        a = follow(menu, R.id.card);
        type(a, R.id.a, "4", R.id.b, "3", R.id.c, "2", R.id.d, "1");
        assertEquals("Площадь: 10 м2\nПериметр: 12.83 м", text(a, R.id.S));
        a = follow(menu, R.id.house);
        type(a, R.id.a, "4", R.id.b, "3", R.id.c, "4", R.id.d, "4");
        // 18.93 is 4 × 3 plus an equilateral triangle of side 4 (≈ 6.93), and 18 is 4 + 3 + 3 + 4
        // + 4.
        assertEquals("Площадь: 18.93 м2\nПериметр: 18 м", text(a, R.id.S));
        a = follow(menu, R.id.oriel);
        type(a, R.id.a, "4", R.id.b, "2", R.id.c, "2", R.id.d, "3");
        assertEquals("Площадь: 11 м2\nПериметр: 12.83 м", text(a, R.id.S));
    }
}
