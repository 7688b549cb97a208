/*
 * Replaces the materials table with rows read from a named CSV file in the materials price folder.
 * If storage is usable and permission is granted, the constructor opens the database and starts
 * ReadTask; otherwise it does nothing, and a missing file gets only a toast. On a worker thread,
 * readFile parses each semicolon-separated line into a map in rows and returns a status code. For
 * code 0, onPostExecute on the UI thread clears the table and inserts every row; other codes give
 * an error toast and leave the table unchanged. The database is closed at the end either way.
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
import ru.obvador.foreman.other.FileUtil;
import ru.obvador.foreman.other.Permission;
import ru.obvador.foreman.other.StorageState;

public class ImportMat_ {
    Context context;
    DBSmeta db;
    File folder, file;
    /**
     * Map for the current line; a fresh one is created for each line read.
     */
    Map row;
    /**
     * Count of lines read so far, starting at one; onPostExecute shows it when a value fails to
     * parse.
     */
    int lineNumber;
    /**
     * Holds the parsed lines until onPostExecute writes them to the table on the UI thread.
     */
    ArrayList rows = new ArrayList();
    ArrayList buffer = new ArrayList();

    public ImportMat_(Context context, String fileName) {
        this.context = context;
        if (new StorageState().State(context) && new Permission().State(context)) {
            db = new DBSmeta(context);
            // Reads from the same materials price subfolder that the materials export writes to.
            folder = new File(FileUtil.Storage() + "/PROrab/" + context.getString(R.string.price_mat));
            // fileName is used as given, so it must include the extension, for example "Base.csv".
            file = new File(folder, fileName);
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
                // The table is cleared only after the file has parsed completely, just before the
                // rows are reinserted.
                db.deleteBaseMat();
                for (int i = 0; i < rows.size(); i++) {
                    String item = ((Map) rows.get(i)).get("item").toString();
                    String text = ((Map) rows.get(i)).get("text_base").toString();
                    String unit = ((Map) rows.get(i)).get("unit").toString();
                    String value = ((Map) rows.get(i)).get("value").toString();
                    // Each value keeps the text from the file, including a decimal comma; the
                    // comma is replaced only for validation.
                    db.insertBaseMat(new MDBase(-1L, item, text, unit, value));
                }
                Toast.makeText(context, context.getString(R.string.price_upload), Toast.LENGTH_LONG).show();

            }
            // Code 1 means too few fields, code 2 means open or read failure, and code 3 means a
            // value that is not a number.
            if (result == 1)
                Toast.makeText(context, context.getString(R.string.error_format_file), Toast.LENGTH_LONG).show();
            if (result == 2)
                Toast.makeText(context, context.getString(R.string.error_read), Toast.LENGTH_LONG).show();
            // lineNumber names the line whose value failed, since it is raised before that line is
            // parsed.
            if (result == 3)
                Toast.makeText(context, context.getString(R.string.error_read)
                        + "\nСтрока: " + lineNumber, Toast.LENGTH_LONG).show();
            db.close();

        }

        //Сам импорт
        private Integer readFile() {
            BufferedReader in;
            String str;
            FileInputStream fs = null;

            try {
                fs = new FileInputStream(file);
                in = new BufferedReader(new InputStreamReader(fs, "Windows-1251"));
                lineNumber = 0;
                while ((str = in.readLine()) != null) {
                    lineNumber++;
                    // Trailing empty fields are dropped, so "a;b;c;" has only three parts and s[3]
                    // throws, giving code 1; a blank line fails the same way.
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
                // A line with fewer than four fields is logged and reported as a format error.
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
                if (fs != null) {
                    try {
                        // Only the file stream is closed here; the reader wrapped around it is not
                        // closed separately.
                        fs.close();
                    } catch (IOException e) {
                        FirebaseCrash.log("Import mat: " + e.getMessage());
                    }
                }
            }
            // Every line had four fields and a numeric value; an empty file also yields 0 and
            // leaves an empty table.
            return 0;
        }
    }
}
