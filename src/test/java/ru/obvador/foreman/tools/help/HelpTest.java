/*
 * Opens help from the menus of three screens and checks what appears. Tile and TriangleI open the
 * Help activity, whose tv and iv fields are read directly for the help text and picture. The
 * estimates' ListName opens HelpWeb instead, whose web view must load a help page from the app's
 * assets.
 */
package ru.obvador.foreman.tools.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static ru.obvador.foreman.calc.Screens.*;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import ru.obvador.foreman.R;
import ru.obvador.foreman.Statics;
import ru.obvador.foreman.calc.angle.TriangleI;
import ru.obvador.foreman.calc.tile.Tile;
import ru.obvador.foreman.smeta.est.ListName;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Before
    public void setUp() {
        Statics.reset();
    }

    /** A calculator's help shows its text and, where it names one, its picture; the estimates' help opens their page. */
    @Test
    public void helpOpensForTheScreen() {
        Tile tile = start(Tile.class);
        Shadows.shadowOf(tile).clickMenuItem(R.id.help);
        Help help = (Help) next(tile);
        assertEquals(tile.getString(R.string.tile_help), help.tv.getText().toString());
        // Tile's help has text only, so its image view stays without a drawable.
        assertNull(help.iv.getDrawable());

        // TriangleI is started with the extra var set to "a", and its help is expected to bring a
        // picture.
        TriangleI angle = start(TriangleI.class, new Intent().putExtra("var", "a"));
        Shadows.shadowOf(angle).clickMenuItem(R.id.help);
        help = (Help) next(angle);
        assertEquals(angle.getString(R.string.angle_help), help.tv.getText().toString());
        assertNotNull(help.iv.getDrawable());

        ListName list = start(ListName.class);
        Shadows.shadowOf(list).clickMenuItem(R.id.help);
        HelpWeb web = (HelpWeb) next(list);
        assertEquals("file:///android_asset/help/help_est1.html", Shadows.shadowOf(web.webView).getLastLoadedUrl());
    }
}
