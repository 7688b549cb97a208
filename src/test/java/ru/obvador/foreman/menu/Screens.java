package ru.obvador.foreman.menu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.obvador.foreman.R;
import ru.obvador.foreman.save_calc.DBSave;

/**
 * Test steps shared by the calculator, menu, saved-list, journal, estimates' and objects' tests:
 * tap a view, follow the screen it starts, type into fields and read a text.
 */
public class Screens {

    /** Taps the view and returns the intent of the screen it started (null if none). */
    public static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    /** The intent of the next screen the activity started. */
    public static Intent next(Activity a) {
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    /** Sets up the activity the screen started last, which must be of class next. */
    public static <T extends Activity> T next(Activity from, Class<T> next) {
        Intent i = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(next, i).setup().get();
    }

    /** Hands the result the callee set back to the caller that started it for a result. */
    public static void back(Activity caller, Activity callee) {
        Shadows.shadowOf(caller).receiveResult(callee.getIntent(), Shadows.shadowOf(callee).getResultCode(),
                Shadows.shadowOf(callee).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Starts the screen the intent names, as the caller sent it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the view and starts the screen it opens. */
    public static <T extends Activity> T follow(Activity a, int id) {
        return open(tap(a, id));
    }

    /** Types each value into the field of the id before it: type(a, R.id.x, "1", R.id.y, "2"). */
    public static void type(Activity a, Object... idText) {
        for (int i = 0; i < idText.length; i += 2)
            ((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        ShadowLooper.idleMainLooper();
    }

    /** Types the name into the open name dialog and confirms it. */
    public static void name(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.ET)).setText(name);
        d.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Saves the calculator's result under a name and opens the saved record anew, as the journal does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T saveAndReopen(T a, String table) {
        Shadows.shadowOf(a).clickMenuItem(R.id.save_activity);
        name("Расчёт");
        long id = new DBSave(a).getAll(table).get(0).getID();
        return (T) Robolectric.buildActivity(a.getClass(), new Intent().putExtra("ID", id)).setup().get();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
