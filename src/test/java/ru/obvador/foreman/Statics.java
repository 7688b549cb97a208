package ru.obvador.foreman;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

/**
 * Robolectric starts a new application for each test but keeps the static fields of the app's
 * classes, and some of them hold the preferences of the application they first met. reset() points
 * them at the current test's application; call it in @Before of a test that sets preferences or
 * sends broadcasts. storage() does that too for the tests that write files.
 */
public final class Statics {
    private Statics() {
    }

    public static void reset() {
        Context ctx = RuntimeEnvironment.getApplication();
        Object prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        set("ru.obvador.foreman.tools.utils.PrefsUtil", "prefs", prefs);
        set("ru.obvador.foreman.tools.utils.EstUtil", "prefs", prefs);
        set("ru.obvador.foreman.calc.insulant.TypPps", "pref", prefs);
        set("ru.obvador.foreman.calc.volume.Text", "c", ctx);
        // one LocalBroadcastManager a process: drop the one that keeps earlier tests' screens
        set("androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance", null);
    }

    /**
     * reset(), with the external storage mounted and writable and AsyncTasks run at once, as the
     * backups, shares and exports need. Returns the application.
     */
    public static Application storage() {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return app;
    }

    private static void set(String type, String name, Object value) {
        try {
            Field f = Class.forName(type).getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
