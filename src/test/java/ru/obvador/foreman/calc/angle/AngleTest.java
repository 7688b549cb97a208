/*
 * Robolectric test of both triangle screens reached through TriangleVar, checking the angles,
 * area, perimeter and the error for impossible input.
 */
package ru.obvador.foreman.calc.angle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.menu.Screens.follow;
import static ru.obvador.foreman.menu.Screens.text;
import static ru.obvador.foreman.menu.Screens.type;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.obvador.foreman.R;
import ru.obvador.foreman.menu.MenuSquare;

/** The triangle solver as MenuSquare and TriangleVar open it: three sides, or two sides and their angle. */
@RunWith(RobolectricTestRunner.class)
public class AngleTest {

    @Test
    public void threeSidesOrTwoSidesAndAngleSolveTheTriangle() {
        Activity var = follow(Robolectric.buildActivity(MenuSquare.class).setup().get(), R.id.angle);
        Activity a = follow(var, R.id.a);
        type(a, R.id.a, "3000", R.id.b, "4000", R.id.c, "5000");
        // Sides are typed in millimetres: 3-4-5 gives 53.13°, the angle whose cosine is 3/5, and a
        // right angle between the two shorter sides.
        assertEquals("53.13", text(a, R.id.angle_a));
        assertEquals("90", text(a, R.id.angle_c));
        assertEquals("Площадь: 6 м2\nПериметр: 12 м", text(a, R.id.text));
        // 3 + 4 is less than 8, so no triangle exists.
        type(a, R.id.c, "8000");
        assertEquals(a.getString(R.string.error_triangle), text(a, R.id.text));
        type(a, R.id.a, "100", R.id.b, "100", R.id.c, "100");
        // An equilateral triangle of side 0.1 m has area √3/4 × 0.01 ≈ 0.0043, shown as 0.004 m2.
        assertEquals("Площадь: 0.004 м2\nПериметр: 0.3 м", text(a, R.id.text));

        Activity b = follow(var, R.id.b);
        type(b, R.id.a, "3000", R.id.b, "4000", R.id.angle_c, "90");
        // A right angle between sides of 3000 and 4000 gives a third side of 5000, shown with a
        // grouping comma.
        assertEquals("5,000", text(b, R.id.c));
        assertTrue(text(b, R.id.text).startsWith("Площадь: 6 м2"));
        // An angle of 180° leaves no triangle.
        type(b, R.id.angle_c, "180");
        assertEquals(a.getString(R.string.error_triangle), text(b, R.id.text));
    }
}
