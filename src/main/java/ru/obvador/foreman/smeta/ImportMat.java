/*
 * Replaces the materials table with rows read from materials.csv in the PROrab folder. The
 * constructor checks storage and permission, then either shows a missing-file toast or starts
 * ReadTask. On a background thread, readFile parses each semicolon-separated line into a map in
 * rows and returns a status code. onPostExecute, on the UI thread, clears and refills the table
 * only for code 0, so a file that fails on any line leaves the table as it was. For other codes it
 * shows an error toast, and in all cases it then closes the database.
 */
package ru.obvador.foreman.smeta;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDBase;
import ru.obvador.foreman.smeta.db.SmetaDBHelper;

public class ImportMat {
    Context context;
    DBSmeta db;
    File folder, file;
    /**
     * Map for the line being parsed, replaced with a new one on each line.
     */
    Map row;
    /**
     * One-based count of lines read; written on the worker thread and read in onPostExecute to
     * show which line held a bad number.
     */
    int lineNumber;
    /**
     * Parsed lines in file order, filled by readFile and inserted into the table in onPostExecute.
     */
    ArrayList rows = new ArrayList();
    ArrayList buffer = new ArrayList();

    public ImportMat(Context context) {
        this.context = context;
        if (StorageUtil.State(context) && new Permission().Storage(context)) {
            db = new DBSmeta(context);
            folder = new File(FileUtil.Storage() + "/PROrab");
            // The import always reads this fixed file name from the PROrab folder.
            file = new File(folder, "materials.csv");
            if (!file.exists())
                Toast.makeText(context, file + context.getString(R.string.file_missing), Toast.LENGTH_LONG).show();
            else new ReadTask().execute();//Запуск чтения файла
        }
    }

    @SuppressLint("StaticFieldLeak")
    final class ReadTask extends AsyncTask<Object, Integer, Integer> {
        final ProgressDialog progress = new ProgressDialog(context);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage(context.getString(R.string.wait));
            progress.show();
        }

        @Override
        protected Integer doInBackground(Object... arg0) {
            return readFile();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progress.cancel();
            if (result == 0) {
                // A null where clause deletes every row of the materials table; this runs only
                // after the whole file has parsed.
                db.delete(SmetaDBHelper.TAB_BASE_MAT, null, null);
                for (int i = 0; i < rows.size(); i++) {
                    String item = ((Map) rows.get(i)).get("item").toString();
                    String text = ((Map) rows.get(i)).get("text_base").toString();
                    String unit = ((Map) rows.get(i)).get("unit").toString();
                    String value = ((Map) rows.get(i)).get("value").toString();
                    // The value is stored as the original text, so a decimal comma such as "12,5"
                    // is kept as written.
                    db.insertBaseMat(new MDBase(-1L, item, text, unit, value));
                }
                Toast.makeText(context, context.getString(R.string.price_upload), Toast.LENGTH_LONG).show();

            }
            // Code 1 means a line had fewer than four fields, code 2 means the file could not be
            // opened or read, and code 3 means a value was not a number.
            if (result == 1)
                Toast.makeText(context, context.getString(R.string.error_format_file), Toast.LENGTH_LONG).show();
            if (result == 2)
                Toast.makeText(context, context.getString(R.string.error_read), Toast.LENGTH_LONG).show();
            // lineNumber is raised before parsing, so it names the failing line; for example a bad
            // value on the third line shows 3.
            if (result == 3)
                Toast.makeText(context, context.getString(R.string.error_read)
                        + "\nСтрока: " + lineNumber, Toast.LENGTH_LONG).show();
            db.close();

        }

        //Сам импорт
        private Integer readFile() {
            BufferedReader in = null;
            FileInputStream fs = null;
            String str;

            try {
                fs = new FileInputStream(file);
                in = new BufferedReader(new InputStreamReader(fs, "Windows-1251"));
                lineNumber = 0;
                while ((str = in.readLine()) != null) {
                    lineNumber++;
                    // split drops trailing empty strings, so "a;b;c;" gives three parts and s[3]
                    // throws, which returns 1; a blank line fails the same way, and fields after
                    // the fourth are ignored.
                    String[] s = str.split(";");
                    row = new HashMap();
                    row.put("item", s[0]);
                    row.put("text_base", s[1]);
                    row.put("unit", s[2]);
                    row.put("value", s[3]);
                    // Validates that the value column is a number
                    Float.parseFloat(s[3].replace(",", "."));
                    rows.add(row);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // Reports a line with too few fields to the crash log and returns the format-error
                // code.
                FirebaseCrash.log("Import mat: " + e.getMessage());
                return 1;
            } catch (UnsupportedEncodingException | FileNotFoundException e) {
                FirebaseCrash.log("Import mat: " + e.getMessage());
                return 2;
            } catch (IOException e) {
                FirebaseCrash.log("Import mat: " + e.getMessage());
                return 2;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return 3;
            } finally {
                try {
                    // Closing the reader also closes the stream under it; the stream is closed
                    // directly only when the reader was never created.
                    if (in != null) in.close();
                    else if (fs != null) fs.close();
                } catch (IOException ignored) {
                }
            }
            // Reached only when every line had four fields and a numeric value; an empty file also
            // returns 0 and leaves the table empty.
            return 0;
        }
    }
}
