/*
 * Builds the app's folder paths on shared storage, hands text and files to other apps, copies and
 * deletes folder trees and restores preferences from an XML backup. Sending and opening share
 * three helpers: uri turns a File into a content URI of the app's FileProvider, mime picks its
 * type from the extension, and start wraps the intent in a chooser and shows a toast when no app
 * can take it. The path methods read strings through ForemanApp.ctx, so that context must be set
 * before they are called. setPrefsXML gathers every value in one editor and writes them only at
 * the end.
 */
package ru.obvador.foreman.tools.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;

/**
 * Files of the app: its folder on the shared storage, sending and opening files through other
 * apps (FileProvider "package.provider"), copying and deleting folders, settings from a backup.
 */
public class FileUtil {

    /**
     * The shared storage root; the app's folder is Storage()/app_path.
     */
    public static String Storage() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static void makeDir() {
        // The full path is Storage()/app_path/calculation; mkdirs makes both levels in one call
        // when neither exists yet.
        File dir = new File(Storage() + "/" + ForemanApp.ctx.getString(R.string.app_path) + "/"
                + ForemanApp.ctx.getString(R.string.calculation));
        // An existing folder is left as it is.
        if (!dir.exists()) dir.mkdirs();
    }

    /**
     * Makes the folder that the file goes into.
     */
    public static void createDir(File file) {
        // The parent is null for a bare name with no folder part, so nothing is made then.
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
    }

    public static File logo() {
        // The logo sits directly in the app's folder, beside the calculation folder, not inside
        // it.
        return new File(Storage() + "/" + ForemanApp.ctx.getString(R.string.app_path) + "/logo.png");
    }

    static Uri uri(Context context, File file) {
        // The authority is the package name plus ".provider", so it has to match the authority of
        // the FileProvider the app declares; FileProvider throws IllegalArgumentException for a
        // file outside the paths it is set up to share.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    static String mime(File file) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return type == null ? "*/*" : type;
    }

    static void start(Context context, Intent intent) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a context that is not an
            // activity, such as the application context.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.send))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.app_no_found, Toast.LENGTH_LONG).show();
        }
    }

    public static void sendText(Context context, String text, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, intent);
    }

    public static void sendFile(Context context, File file, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime(file));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_STREAM, uri(context, file));
        // Without the read grant the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }

    /**
     * Sends several files at once with a text; null entries are skipped.
     */
    public static void sendList(Context context, String text, File[] files, String subject) {
        ArrayList<Uri> uris = new ArrayList<>();
        // Files missing from the disk are skipped as well as null entries, so a stale list never
        // puts a dead URI in the intent.
        for (File f : files)
            if (f != null && f.exists()) uris.add(uri(context, f));
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }

    /**
     * Sends the files of a folder (a photo report) with its note.
     */
    public static void sendFileList(Context context, String note, File dir, String subject) {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is missing or is not a folder; the note is then sent with
        // no files attached.
        sendList(context, note, files == null ? new File[0] : files, subject);
    }

    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri(context, file), mime(file));
        // The read grant lets the viewer open the content URI, and NEW_TASK lets a non-activity
        // context start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.app_no_found, Toast.LENGTH_LONG).show();
        }
    }

    public static boolean deleteDirectory(File dir) {
        // For a plain file listFiles gives null, so it is deleted at once; a folder's children go
        // first because File.delete only removes an empty folder. The result is that of the last
        // delete only, so a child that stayed behind makes it false.
        File[] files = dir.listFiles();
        if (files != null)
            for (File f : files) deleteDirectory(f);
        return dir.delete();
    }

    public static boolean deleteFileOrDirectory(File file) {
        // deleteDirectory already handles both plain files and folders.
        return deleteDirectory(file);
    }

    /**
     * Empties the folder and keeps it.
     */
    public static void cleanCach(File dir) {
        File[] files = dir.listFiles();
        // Only the children are deleted, never dir itself.
        if (files != null)
            for (File f : files) deleteDirectory(f);
    }

    /**
     * Copies a file or a folder with all it holds to dst and tells whether all of it was copied;
     * only then does the caller delete the source.
     */
    public static boolean directoryMove(File src, File dst) {
        try {
            // Folders are walked recursively, one call per entry, rebuilding the same tree under
            // dst.
            if (src.isDirectory()) {
                if (!dst.exists()) dst.mkdirs();
                String[] names = src.list();
                boolean copied = true;
                if (names != null)
                    for (String n : names) copied &= directoryMove(new File(src, n), new File(dst, n));
                return copied;
            }
            // The parent folder must exist before FileOutputStream can create the file.
            createDir(dst);
            // Both streams close even when a read or write fails; FileOutputStream overwrites a
            // dst that already exists.
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(dst)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            // Any IOException in this subtree is recorded and gives false, which the calling level
            // folds into its own result.
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Time of the newest file in the folder (or of the file), as dd.MM.yyyy  HH:mm.
     */
    public static String getLastMod(File dir) {
        // The folder's own time is the starting value; only its direct children are compared, not
        // deeper levels. A missing path gives 0, the start of the epoch.
        long last = dir.lastModified();
        File[] files = dir.listFiles();
        if (files != null)
            for (File f : files) last = Math.max(last, f.lastModified());
        return PrefsUtil.sdf_date_min().format(new Date(last));
    }

    /**
     * A backup from the version that kept materials in their own base (materials.db) is too old
     * to restore over the current bases.
     */
    public static boolean check_base(File dir) {
        return new File(dir, "materials.db").exists();
    }

    /**
     * An empty backup base file is skipped on restore.
     */
    public static boolean check_base_empty(File dir, String base) {
        // File.length gives 0 for a missing file too, so a base that is absent counts as empty.
        return new File(dir, base).length() == 0;
    }

    /**
     * Loads a saved preferences file (the XML that Android keeps them in) into the app's
     * preferences, over the values there.
     */
    public static void setPrefsXML(InputStream input) {
        // Values collect in this editor and are written only by apply below; a parse error jumps
        // past apply, so nothing from a broken file is stored.
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(ForemanApp.ctx).edit();
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(input, "UTF-8");
            String setName = null;
            Set<String> set = null;
            for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                // The end of a set is checked before the START_TAG filter, which would otherwise
                // skip end tags; only here does the finished set get stored under its name.
                if (ev == XmlPullParser.END_TAG && p.getName().equals("set") && setName != null) {
                    ed.putStringSet(setName, set);
                    setName = null;
                }
                if (ev != XmlPullParser.START_TAG) continue;
                // Scalars carry name and value attributes, as in <int name="k" value="5"/>;
                // strings keep their value as element text, and a set holds unnamed string
                // elements.
                String tag = p.getName(), name = p.getAttributeValue(null, "name"),
                        value = p.getAttributeValue(null, "value");
                switch (tag) {
                    case "string":
                        // Inside a set the string has no name and its text joins the set; nextText
                        // moves the parser to the string's end tag.
                        if (setName != null) set.add(p.nextText());
                        else ed.putString(name, p.nextText());
                        break;
                    case "boolean":
                        // Boolean.parseBoolean gives false for anything other than "true" in any
                        // case, never an error.
                        ed.putBoolean(name, Boolean.parseBoolean(value));
                        break;
                    case "int":
                        // A bad number throws NumberFormatException, caught below, so the whole
                        // restore is dropped.
                        ed.putInt(name, Integer.parseInt(value));
                        break;
                    case "long":
                        ed.putLong(name, Long.parseLong(value));
                        break;
                    case "float":
                        ed.putFloat(name, Float.parseFloat(value));
                        break;
                    case "set":
                        setName = name;
                        set = new HashSet<>();
                        // Other tags, such as the root map, match no case and are passed over.
                        break;
                }
            }
            ed.apply();
            input.close();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The text counts as valid when it parses either as an object or as an array: "{}" and "[1]"
     * give true, "abc" gives false.
     */
    public static boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException | NullPointerException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException | NullPointerException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * The JSON object without the given key.
     */
    public static String remJson(String json, String key) {
        try {
            JSONObject o = new JSONObject(json);
            // Removing a key that is not there leaves the object unchanged.
            o.remove(key);
            return o.toString();
        } catch (JSONException e) {
            // Text that is not a JSON object comes back exactly as given.
            return json;
        }
    }

    public static long[] ArrToMass(List<Long> list) {
        long[] mass = new long[list.size()];
        // Each element is unboxed, so a null entry throws NullPointerException.
        for (int i = 0; i < mass.length; i++) mass[i] = list.get(i);
        return mass;
    }
}
