package ru.obvador.foreman.calc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives the calculator screens in the tests: starts them, types into their fields, runs the
 * screens they open and hands the results back, and saves through the name dialog.
 */
public final class Screens {

    private static final Map<Activity, ActivityController<?>> RUNNING = new HashMap<>();

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        RUNNING.put(c.get(), c);
        return c.get();
    }

    /** Pauses and resumes a, as when the user comes back to it from a screen it opened. */
    public static void resume(Activity a) {
        RUNNING.get(a).pause().resume();
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent());
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Starts the screen that a opened last, with the intent it was given. */
    public static Activity next(Activity a) {
        Intent intent = Shadows.shadowOf(a).getNextStartedActivity();
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result that child set back to parent, which started child for a result. */
    public static void back(Activity parent, Activity child) {
        Shadows.shadowOf(parent).receiveResult(child.getIntent(),
                Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Hands child's result back to parent under requestCode, for screens that parent opened with
     * startActivityIfNeeded, which Robolectric doesn't record.
     */
    public static void back(Activity parent, int requestCode, Activity child) {
        try {
            Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            m.setAccessible(true);
            m.invoke(parent, requestCode, Shadows.shadowOf(child).getResultCode(),
                    Shadows.shadowOf(child).getResultIntent());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Fills the entry form that parent opened (RoomS and the like) and hands its result back. */
    public static void form(Activity parent, int[] ids, String... values) {
        Activity child = next(parent);
        for (int i = 0; i < ids.length; i++) type(child, ids[i], values[i]);
        child.findViewById(ru.obvador.foreman.R.id.ok).performClick();
        back(parent, child);
    }

    /** Chooses a menu item that shares text and returns the text handed on. */
    public static String sent(Activity a, int menuItem) {
        Shadows.shadowOf(a).clickMenuItem(menuItem);
        Intent chooser = Shadows.shadowOf(a).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Chooses a menu item that opens the name dialog, types the name and confirms. */
    public static void name(Activity a, int menuItem, String name) {
        Shadows.shadowOf(a).clickMenuItem(menuItem);
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(ru.obvador.foreman.R.id.ET)).setText(name);
        d.findViewById(ru.obvador.foreman.R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The "delete" item (id 1) of a list's context menu, for the row at position. */
    public static class Item extends RoboMenuItem {
        private final ContextMenu.ContextMenuInfo info;

        public Item(ListView list, int position) {
            super(1);
            info = new AdapterView.AdapterContextMenuInfo(list, position, 0);
        }

        @Override
        public ContextMenu.ContextMenuInfo getMenuInfo() {
            return info;
        }
    }
}
