/*
 * Imports a semicolon-separated price list, chosen by file name inside the price_job subfolder of
 * PROrab, into the base table through DBSmeta. The constructor checks storage state and
 * permission, resolves the file and starts ImportTask when it exists. The task parses lines in the
 * background and reports each line count to its progress dialog. On the UI thread it replaces the
 * base only after a clean parse, then toasts the outcome and closes the database. The Integer
 * result code and lineNumber are the state passed from parsing to reporting.
 */
package ru.obvador.foreman.smeta;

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

public class ImportPrice_ {

    Context context;
    DBSmeta db;
    File priceFile, priceDir;

    /**
     * Rows parsed by ImportTask, one map per line with keys item, text_base, unit and value,
     * consumed by onPostExecute once parsing has returned.
     */
    ArrayList<Map<String, Object>> rows = new ArrayList<>();
    ArrayList<Long> pendingItems = new ArrayList<>();

    Map<String, Object> currentRow;

    /**
     * Lines read so far; because it is incremented before each line is parsed, after a failure it
     * names that line.
     */
    int lineNumber;

    public ImportPrice_(Context context, String string) {

        this.context = context;

        // Without available storage or permission the object does nothing further: db is never
        // created and no task starts.
        if (!new StorageState().State(context) || !new Permission().State(context)) return;

        db = new DBSmeta(context);

        // The folder name comes from the price_job string resource, and the caller's string is the
        // file name inside that folder.
        priceDir = new File(FileUtil.Storage() + "/PROrab/" + context.getString(R.string.price_job));
        priceFile = new File(priceDir, string);
        if (!priceFile.exists())
            Toast.makeText(context, priceFile + context.getString(R.string.file_missing), Toast.LENGTH_LONG).show();
        else new ImportTask().execute();

    }

    /**
     * The Integer progress type carries the running line count from parseFile to onProgressUpdate.
     */
    final class ImportTask extends AsyncTask<File, Integer, Integer> {

        final ProgressDialog progress = new ProgressDialog(context);

        @Override
        protected Integer doInBackground(File... params) {
            return parseFile();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progress.cancel();

            // Only code 0 touches the database: deleteBase clears it and each parsed row is
            // reinserted with id -1; values keep their original text, so 7,80 is stored with its
            // comma.
            if (result == 0) {
                db.deleteBase();
                for (int i = 0; i < rows.size(); i++) {
                    String item = rows.get(i).get("item").toString();
                    String textBase = rows.get(i).get("text_base").toString();
                    String unit = rows.get(i).get("unit").toString();
                    String value = rows.get(i).get("value").toString();
                    db.insertBase(new MDBase(-1, item, textBase, unit, value));
                }

                Toast.makeText(context, context.getString(R.string.price_upload), Toast.LENGTH_LONG).show();
            }
            if (result == 1)
                Toast.makeText(context, context.getString(R.string.error_format_file), Toast.LENGTH_LONG).show();
            if (result == 2)
                Toast.makeText(context, context.getString(R.string.error_read), Toast.LENGTH_LONG).show();
            // Code 3 appends the failing line, e.g. Строка: 12 when the twelfth line's value is
            // not numeric.
            if (result == 3) {
                String error = context.getString(R.string.error_read) + "\n" + "Строка: " + lineNumber;
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }

            // Runs for every result, closing the connection opened in the constructor.
            db.close();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Replaces the wait message with the bare line count, e.g. 250 after 250 lines;
            // AsyncTask delivers these calls on the UI thread.
            progress.setMessage(String.valueOf(values[0]));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage(context.getString(R.string.wait));
            progress.show();
        }

        private Integer parseFile() {
            BufferedReader price = null;
            try {
                // Bytes are decoded as Windows-1251; a missing file and an unsupported charset
                // both return code 2.
                price = new BufferedReader(new InputStreamReader(new FileInputStream(priceFile), "Windows-1251"));


                String newLine;
                String[] temp;
                lineNumber = 0;

                while ((newLine = price.readLine()) != null) {

                    lineNumber++;
                    // split drops trailing empty fields, so a line ending in an empty value has
                    // only three parts and temp[3] throws, giving code 1.
                    temp = newLine.split(";");

                    currentRow = new HashMap<>();
                    currentRow.put("item", temp[0]);
                    currentRow.put("text_base", temp[1]);
                    currentRow.put("unit", temp[2]);
                    currentRow.put("value", temp[3]);

                    // validates that the value column is a number
                    float f = Float.parseFloat(temp[3].replace(",", "."));

                    // Reached only once the value parsed, so one bad line ends the import before
                    // anything is stored.
                    rows.add(currentRow);

                    // show the current line number in the progress dialog
                    publishProgress(lineNumber);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                FirebaseCrash.log("Import price: " + e.getMessage());
                // Code 1 marks a format error: fewer than four fields on some line.
                return 1;
            } catch (UnsupportedEncodingException | FileNotFoundException e) {
                FirebaseCrash.log("Import price: " + e.getMessage());
                return 2;
            } catch (IOException e) {
                FirebaseCrash.log("Import price: " + e.getMessage());
                return 2;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // Code 3 marks a value that is not a number after the comma is replaced by a dot,
                // e.g. 1,5 passes but 1 500 fails.
                return 3;
            } finally {
                // Closing runs after every return in the try and catch blocks; an error while
                // closing is swallowed because the outcome code is already set.
                if (price != null) {
                    try {
                        price.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return 0;
        }
    }
}
