/*
 * run chooses an activity, builds it through Robolectric and calls show, then goes through the tap
 * ids, clicking each one and switching to any activity the click starts. show drains the main
 * looper, prints the screen's texts through the recursive texts and idName, and saves a
 * screenshot. The shot counter is the only state shared between calls, and it numbers the
 * screenshots in the order the screens appeared.
 */
package ru.obvador.foreman;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the program under Robolectric: the launcher activity of the manifest (or the one named by
 * -Dactivity=...), prints the texts on screen, saves a screenshot to target/screens/ and taps the
 * views whose id names -Dtap=a,b,c gives, in order, following each screen that a tap opens.
 * Run: mvn -B test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false [-Dtap=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    /**
     * Prefix of each screenshot name, so the files sort in the order taken: 0-X.png, 1-Y.png.
     */
    private int shot;

    @Test
    public void run() throws Exception {
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) name = launcher();
        // Robolectric makes no provider of the manifest by itself: Picasso's loads the photos.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // The class name is used with the app's package so the intent names the same component the
        // activity is built from.
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("ru.obvador.foreman", name);
        // setup() drives the activity through create, start, resume and on to visible, so its
        // views are laid out before show reads them.
        Activity activity = Robolectric.buildActivity(
                Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        show(activity);
        // With no tap property the split gives one empty string, which the check below skips.
        for (String id : System.getProperty("tap", "").split(",")) {
            if (id.trim().isEmpty()) continue;
            Dialog dialog = ShadowDialog.getLatestDialog();
            // An open dialog has a window of its own, so its views are searched first; the
            // activity is the fallback.
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                    : activity.getWindow().getDecorView();
            int res = activity.getResources().getIdentifier(id.trim(), "id", activity.getPackageName());
            // Ids missing from the app are looked up among the platform's own, so an AlertDialog
            // button such as "button1" can be tapped.
            if (res == 0) res = activity.getResources().getIdentifier(id.trim(), "id", "android");
            View v = root.findViewById(res);
            if (v == null) v = activity.findViewById(res);
            System.out.println("== tap " + id + (v == null ? ": no such view" : ""));
            if (v == null) continue;
            v.performClick();
            // Idling runs the work the click posted before checking for a newly started activity.
            ShadowLooper.idleMainLooper();
            // Only an intent naming an explicit component is followed; the new activity replaces
            // the old one for later taps and screenshots.
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            show(activity);
        }
    }

    private static String launcher() throws Exception {
        // The manifest is read by a path relative to the working directory, so the test has to run
        // from the module folder.
        String m = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        // Group 1 is the activity's name and group 2 its body; the lazy parts keep each match
        // inside one activity, and (?<!/)> skips self-closing tags, which have no body and so no
        // launcher filter.
        Matcher a = Pattern.compile("<activity\\s[^>]*?android:name=\"([^\"]+)\"[^>]*?(?<!/)>(.*?)</activity>",
                Pattern.DOTALL).matcher(m);
        while (a.find())
            if (a.group(2).contains("android.intent.category.LAUNCHER"))
                return a.group(1).startsWith(".") ? "ru.obvador.foreman" + a.group(1) : a.group(1);
        throw new IllegalStateException("no launcher activity in the manifest");
    }

    private void show(Activity activity) throws Exception {
        // Draining the looper first lets pending layout and posted work finish before texts are
        // read.
        ShadowLooper.idleMainLooper();
        System.out.println("== screen " + activity.getClass().getName() + ": " + activity.getTitle());
        View decor = activity.getWindow().getDecorView();
        texts(decor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            texts(dialog.getWindow().getDecorView());
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // Width and height are at least 1 because Bitmap.createBitmap rejects zero, which a decor
        // not yet laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        // Only the activity's window is drawn; an open dialog shows in the printed texts but not
        // in the screenshot.
        decor.draw(new Canvas(bitmap));
        File file = new File(dir, (shot++) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + file);
    }

    private static void texts(View v) {
        // Invisible and gone views are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Views without an id (View.NO_ID is -1) are printed with no name prefix.
            String id = v.getId() > 0 ? idName(v) : "";
            System.out.println("  " + id + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
    }

    private static String idName(View v) {
        try {
            return "[" + v.getResources().getResourceEntryName(v.getId()) + "] ";
        } catch (Exception e) {
            return "";
        }
    }
}
