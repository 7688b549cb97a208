/*
 * Replaces the materials base with the rows of materials.csv from the PROrab folder on external
 * storage. The constructor checks storage state and permission, opens DBMaterials, and then either
 * shows a missing-file toast or starts ImportTask. ImportTask parses the whole file into rows in
 * the background. Only when parsing returns 0 does onPostExecute delete the existing base and
 * insert each row on the UI thread, so a file that fails to parse leaves the base untouched.
 * Results 0, 1 and 2 mean success, bad format and read error.
 */
package ru.obvador.foreman.materials;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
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
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.smeta.db.MDPrice;

public class ImportMat {

    DBMaterials database;

    Context context;
    /**
     * Map being filled for the current line; each finished map is appended to rows in file order.
     */
    Map row;

    File exportDir;
    File csvFile;
    /**
     * Filled by readCsv on the background thread and read in onPostExecute after it completes.
     */
    ArrayList rows = new ArrayList();
    ArrayList spareRows = new ArrayList();

    public ImportMat(Context context) {
        this.context = context;
        // Returning here leaves database null and starts nothing.
        if (!StorageUtil.State(context)) return;
        if (!new Permission().Storage(context)) return;
        database = new DBMaterials(context);
        exportDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/PROrab");
        csvFile = new File(exportDir, "materials.csv");

        if (!csvFile.exists())
            Toast.makeText(context,
                    csvFile + context.getString(R.string.file_missing),
                    Toast.LENGTH_LONG).show();
        else
            new ImportTask().execute();
    }

    final class ImportTask extends AsyncTask {

        final ProgressDialog progressDialog = new ProgressDialog(context);

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(context.getString(R.string.wait));
            progressDialog.show();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return readCsv();
        }

        @Override
        protected final void onPostExecute(Object result) {
            Integer result1 = (Integer) result;
            super.onPostExecute(result1);
            // The base is deleted first and then rebuilt row by row, so the result holds exactly
            // the file's rows, in file order.
            if (result1 == 0) {
                database.deleteBase();
                for (int i = 0; i < rows.size(); i++) {
                    String item = ((Map) rows.get(i)).get("item").toString();
                    String text = ((Map) rows.get(i)).get("text_base").toString();
                    String unit = ((Map) rows.get(i)).get("unit").toString();
                    String val = ((Map) rows.get(i)).get("value").toString();
                    database.insertBase(new MDPrice(-1, item, text, unit, val));
                }
                progressDialog.cancel();
                Toast.makeText(context,
                        context.getString(R.string.price_upload),
                        Toast.LENGTH_LONG).show();
            }

            // Format error: a line had fewer than four fields. Any rows parsed before it are
            // discarded, along with the rest of the file.
            if (result1 == 1)
                Toast.makeText(context,
                        context.getString(R.string.error_format_file),
                        Toast.LENGTH_LONG).show();

            if (result1 == 2)
                Toast.makeText(context,
                        context.getString(R.string.error_read),
                        Toast.LENGTH_LONG).show();
            // Cancels the progress dialog for every result, including both error cases.
            progressDialog.cancel();
            database.close();
        }

        /**
         * Each line is split on ";" into item, text_base, unit and value; fields after the fourth
         * are ignored. "A;Brick;pcs;10" becomes item A, unit pcs, value 10. String.split drops
         * trailing empty fields, so "A;Brick;pcs;" yields three parts and an empty line yields
         * one. Both throw ArrayIndexOutOfBoundsException and produce result 1.
         */
        private Integer readCsv() {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                        csvFile), "Windows-1251"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] RowData = line.split(";");
                    row = new HashMap();
                    row.put("item", RowData[0]);
                    row.put("text_base", RowData[1]);
                    row.put("unit", RowData[2]);
                    row.put("value", RowData[3]);
                    rows.add(row);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                FirebaseCrash.log("Import mat: " + e.getMessage());
                return 1;
            } catch (UnsupportedEncodingException e) {
                FirebaseCrash.log("Import mat: " + e.getMessage());
                return 2;
            } catch (FileNotFoundException e) {
                FirebaseCrash.log("Import mat: " + e.getMessage());
                return 2;
            } catch (IOException e) {
                FirebaseCrash.log("Import mat: " + e.getMessage());
                return 2;
            }
            return 0;
        }
    }

}
