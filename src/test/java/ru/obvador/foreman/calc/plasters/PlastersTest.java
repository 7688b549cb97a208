/*
 * Checks the plaster calculator. The typed figure alone gives no result until a wall area arrives
 * from the follow-up form. A note is written on its own screen and handed back, and the estimate
 * menu item opens the estimate list. The same item leaves the result and the note in the cache
 * under "journal".
 */
package ru.obvador.foreman.calc.plasters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.obvador.foreman.calc.Screens.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.est.ListName;
import ru.obvador.foreman.tools.MyCache;

@RunWith(RobolectricTestRunner.class)
public class PlastersTest {

    /** Plaster for the walls' area, with a note, handed to an estimate. */
    @Test
    public void computesWithNoteForEstimate() {
        Plasters plasters = start(Plasters.class);
        type(plasters, R.id.dis, "1500");
        // Without a wall area the result stays empty even though a figure is typed.
        assertEquals("", text(plasters, R.id.res));
        plasters.S(null);
        form(next(plasters), new int[]{R.id.l, R.id.h}, "8", "2.5");
        resume(plasters);
        // The form gives 8 × 2.5 = 20 m², and the 30 kg matches 20 × 1500 / 1000.
        assertTrue(text(plasters, R.id.res), text(plasters, R.id.res).endsWith(": 30 кг"));

        plasters.onClick(null);
        PlastersNotes notes = start(PlastersNotes.class, new Intent().putExtra("note", ""));
        type(notes, R.id.edit_note, "два слоя");
        notes.onBackPressed();
        // The back helper carries the notes screen's result into the plaster screen, which then
        // shows the note text.
        back(plasters, 4, notes);
        assertEquals("два слоя", text(plasters, R.id.note));

        Shadows.shadowOf(plasters).clickMenuItem(R.id.est);
        assertEquals(ListName.class.getName(),
                Shadows.shadowOf(plasters).getNextStartedActivity().getComponent().getClassName());
        // The cached "journal" string must hold both the amount and the note, so neither is lost
        // on the way to the estimate.
        String journal = new MyCache().getString("journal");
        assertTrue(journal, journal.contains("30 кг") && journal.contains("два слоя"));
    }
}
