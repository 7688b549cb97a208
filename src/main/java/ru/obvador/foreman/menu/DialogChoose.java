/*
 * Restores backups: scans the app's backup folder on external storage, shows a checkbox for each
 * known backup file found, and copies the checked files back. onClick turns the checked boxes into
 * a list of names. Restore stores that list and the context in the rs and CTX fields, and asks for
 * confirmation through showOverwriteDialog when data would be replaced. RestoreTask then copies
 * each database file into the app's database path on a background thread, and hands a "Settings"
 * entry to RestorePrefs, which parses the backup XML into the default SharedPreferences on its own
 * thread and opens MyPreferenceActivity. RestoreTask reports the outcome with a toast and finishes
 * the activity.
 */
package ru.obvador.foreman.menu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseFragActivity;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Info;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;

public class DialogChoose extends BaseFragActivity {

    public List<String> fileList = new ArrayList<>(); //список выбранных в чекбоксах баз
    public List<String> findFile = new ArrayList<>(); //список найденных баз
    /**
     * rs and CTX are set by Restore and read later by RestoreTask, RestorePrefs and the confirm
     * dialog, so Restore must run before any of them starts.
     */
    public String[] rs;
    public File backupDir;
    public CheckBox smetaText;
    public CheckBox finText;
    public CheckBox noteText;
    public CheckBox journalText;
    public CheckBox mdJournalText;
    public CheckBox prefs;
    public TextView text;
    public Context CTX;
    /**
     * Kept in a field so the dialog's button listeners can close the dialog they belong to.
     */
    public AlertDialog mAlert;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_recovery);
        if (!StorageUtil.State(this)) finish();
        if (!new Permission().Storage(this)) finish();
        smetaText = findViewById(R.id.smeta);
        finText = findViewById(R.id.fin);
        noteText = findViewById(R.id.note);
        journalText = findViewById(R.id.journal);
        mdJournalText = findViewById(R.id.cons);
        prefs = findViewById(R.id.prefs);
        text = findViewById(R.id.text);

        // Every checkbox starts hidden and only boxes with a matching backup file are shown, so
        // the user can pick only files that were found.
        smetaText.setVisibility(View.GONE);
        finText.setVisibility(View.GONE);
        noteText.setVisibility(View.GONE);
        journalText.setVisibility(View.GONE);
        journalText.setVisibility(View.GONE);
        mdJournalText.setVisibility(View.GONE);
        prefs.setVisibility(View.GONE);

        backupDir = new File(FileUtil.Storage() + "/" + getString(R.string.app_path) + "/backup/");

        // Names are matched by substring, so "old_note.db" also shows the note box. A missing
        // folder makes listFiles return null; the resulting NullPointerException is recorded and
        // findFile stays empty.
        try {
            for (File f : backupDir.listFiles()) {
                if (f.getName().contains("smeta.db")) {
                    findFile.add(f.getName());
                    smetaText.setVisibility(View.VISIBLE);
                }
                if (f.getName().contains("finance.db")) {
                    findFile.add(f.getName());
                    finText.setVisibility(View.VISIBLE);
                }
                if (f.getName().contains("note.db")) {
                    findFile.add(f.getName());
                    noteText.setVisibility(View.VISIBLE);
                }
                if (f.getName().contains("saved_activity.db")) {
                    findFile.add(f.getName());
                    journalText.setVisibility(View.VISIBLE);
                }
                if (f.getName().contains("consumption.db")) {
                    findFile.add(f.getName());
                    mdJournalText.setVisibility(View.VISIBLE);
                }
                if (f.getName().contains("Settings")) {
                    findFile.add(f.getName());
                    prefs.setVisibility(View.VISIBLE);
                }
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (NullPointerException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // When nothing matched, the text view is made visible instead of any checkbox.
        if (findFile.size() == 0) text.setVisibility(View.VISIBLE);
    }


    /**
     * Stores the context and file names in fields that RestoreTask and RestorePrefs read later.
     * Confirmation is asked when the restore replaces current data: the settings or a database
     * that already exists.
     */
    public void Restore(Context context, final String[] restoreFile) {
        CTX = context;
        rs = restoreFile;

        // A storage or permission failure returns without a message, with CTX and rs already set.
        if (!StorageUtil.State(context)) return;
        if (!new Permission().Storage(context)) return;

        // Example: restoring only "note.db" when no note.db exists yet starts copying at once; if
        // it exists, or "Settings" is in the list, the user must confirm first.
        if (replacesData(restoreFile))
            showOverwriteDialog();
        else
            new RestoreTask().execute();

    }

    /**
     * Returns true at the first name that is "Settings" or names a database file already in the
     * app's database directory; an empty array returns false.
     */
    private boolean replacesData(String[] names) {
        for (String name : names)
            if (name.equals("Settings") || getDatabasePath(name).exists()) return true;
        return false;
    }

    public void RestorePrefs() {
        // Runs on its own thread, so the caller, RestoreTask.doInBackground, does not wait for the
        // parse or the write.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileInputStream inputStream = new FileInputStream(FileUtil.Storage()
                            + "/" + getString(R.string.app_path) + "/backup/Settings");
                    SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(CTX).edit();
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // setFeature throws for parsers that lack this feature; that failure is
                    // ignored and parsing continues with only entity expansion turned off.
                    try {
                        // запрет DOCTYPE, если парсер это поддерживает
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                    }
                    factory.setExpandEntityReferences(false);
                    Element docEle = factory
                            .newDocumentBuilder().parse(inputStream).getDocumentElement();

                    // Walks only the direct children of the root element, the layout
                    // SharedPreferences uses in its XML files, where each typed element carries
                    // its key in the name attribute.
                    Node n = docEle.getFirstChild();
                    while (null != n) {
                        if (n.getNodeType() == Node.ELEMENT_NODE) {
                            Element e = (Element) n;
                            String nodeName = e.getNodeName();
                            String name = e.getAttribute("name");
                            // string takes its value from the text content and the other types
                            // from the value attribute; element names not listed here are not
                            // written.
                            switch (nodeName) {
                                case "string":
                                    mEditor.putString(name, e.getTextContent());
                                    break;
                                case "int":
                                    mEditor.putInt(name, Integer.valueOf(e.getAttribute("value")));
                                    break;
                                case "boolean":
                                    // A boolean is true only for the exact text "true".
                                    mEditor.putBoolean(name, e.getAttribute("value").equals("true"));
                                    break;
                                case "long":
                                    mEditor.putLong(name, Long.valueOf(e.getAttribute("value")));
                                    break;
                                case "float":
                                    mEditor.putFloat(name, Float.valueOf(e.getAttribute("value")));
                                    break;
                            }
                            // old_version is overwritten after the switch with the installed
                            // version code, so the restored value never survives; a backup value
                            // above the installed code is only logged.
                            if (name.equals("old_version")) {
                                mEditor.putInt(name, Info.ver_code(CTX));
                                if (Integer.valueOf(e.getAttribute("value")) > Info.ver_code(CTX))
                                    Logger.L("old_version: " + e.getAttribute("value"));
                            }
                        }
                        n = n.getNextSibling();
                    }
                    // apply writes the edits asynchronously; the preferences screen is then opened
                    // with CLEAR_TOP.
                    mEditor.apply();
                    startActivity(new Intent(CTX, MyPreferenceActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } catch (ParserConfigurationException | IOException | SAXException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }).start();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // With all six boxes unchecked, the no-value toast shows and the screen stays
                // open.
                if (!smetaText.isChecked() & !finText.isChecked() & !noteText.isChecked()
                        & !journalText.isChecked() & !mdJournalText.isChecked() & !prefs.isChecked())
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                else {
                    // The list is rebuilt on every press, so repeated OK clicks do not pile up
                    // names. Settings is added last because RestoreTask leaves its loop on
                    // reaching Settings, and any database listed after it would be skipped.
                    fileList.clear();
                    if (smetaText.isChecked())
                        fileList.add("smeta.db");
                    if (finText.isChecked())
                        fileList.add("finance.db");
                    if (noteText.isChecked())
                        fileList.add("note.db");
                    if (journalText.isChecked())
                        fileList.add("saved_activity.db");
                    if (mdJournalText.isChecked())
                        fileList.add("consumption.db");
                    if (prefs.isChecked())
                        fileList.add("Settings");
                    Restore(this, fileList.toArray(new String[fileList.size()]));
                }
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }

    /**
     * Copies the names in rs one by one on a background thread and maps the outcome to a result
     * code: 0 for success, 1 for an IOException while copying or closing, 2 for a file that could
     * not be opened.
     */
    public class RestoreTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Built when the task object is created, so CTX must already hold a context; Restore sets
         * it before any task is made.
         */
        public final ProgressDialog progressDialog = new ProgressDialog(CTX);
        public String currentFile;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.wait));
            progressDialog.show();
        }

        @Override
        public Integer doInBackground(Void... voids) {
            try {
                for (String restoreFile : rs) {
                    // Remembered so onPostExecute can name the file that stopped the loop.
                    currentFile = restoreFile;
                    if (restoreFile.equals("Settings")) {
                        // RestorePrefs returns as soon as its thread starts, so result 0 comes
                        // back without waiting for the preferences to be written.
                        RestorePrefs();
                        break;
                    }
                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    try {
                        // Opening either stream can throw FileNotFoundException, which returns 2
                        // at once; files copied before it stay in place.
                        inputStream = new FileInputStream(FileUtil.Storage()
                                + "/" + getString(R.string.app_path) + "/backup/" + restoreFile);
                        // The backup overwrites the database file of the same name.
                        outputStream = new FileOutputStream(getDatabasePath(restoreFile));
                        byte[] buffer = new byte[1024];
                        int read;
                        // Copies in 1 KB chunks until read returns -1 at end of file; for example,
                        // a 2500-byte file takes reads of 1024, 1024 and 452 bytes.
                        while ((read = inputStream.read(buffer)) > 0)
                            outputStream.write(buffer, 0, read);
                        outputStream.flush();
                    } catch (FileNotFoundException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        return 2;
                    } finally {
                        // The nested finally closes the input even when closing the output throws.
                        try {
                            if (outputStream != null) outputStream.close();
                        } finally {
                            if (inputStream != null) inputStream.close();
                        }
                    }
                }

            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return 1;
            }
            return 0;
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.cancel();
            switch (result) {
                case 0:
                    Toast.makeText(CTX, R.string.ok_db, Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(CTX, R.string.error_read_db, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    // The missing-file message appears when the backup file is missing. If the
                    // destination could not be opened, the read error message is shown.
                    if (!new File(FileUtil.Storage() + "/" + getString(R.string.app_path) + "/backup/" + currentFile).exists())
                        Toast.makeText(CTX, "База " + currentFile + CTX.getString(R.string.file_missing), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(CTX, R.string.error_read_db, Toast.LENGTH_LONG).show();
                    break;
            }
            // The activity closes whatever the result, so a retry means opening the screen again.
            finish();
        }

    }

    /**
     * Yes dismisses the dialog and starts RestoreTask with the rs and CTX stored by Restore; No or
     * cancelling closes it without restoring.
     */
    public final void showOverwriteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DialogChoose.this);
        builder.setMessage(getString(R.string.overwrite_db));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mAlert.dismiss();
                new RestoreTask().execute();
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mAlert.cancel();
            }
        });

        builder.setCancelable(true);

        mAlert = builder.create();
        mAlert.show();
    }
}
