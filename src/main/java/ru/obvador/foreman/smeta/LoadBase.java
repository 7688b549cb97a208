/*
 * Loads the materials price list from the bundled materials.csv asset into the estimate database
 * as soon as a LoadBase is constructed. The constructor starts an AsyncTask whose background step
 * creates the database helper and inserts one record per row. Its completion step runs on the UI
 * thread, closes that helper and shows a toast if the asset is missing.
 */
package ru.obvador.foreman.smeta;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDBase;

public class LoadBase {
    /**
     * Assigned in loadMaterials on the background thread and closed in onPostExecute, so it is set
     * only after the task has run.
     */
    DBSmeta smetaDb;
    Context context;

    public LoadBase(Context context) {
        this.context = context;
        new LoadMaterialsTask().execute();
    }

    final class LoadMaterialsTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected final Integer doInBackground(Void... params) {
            return loadMaterials();
        }

        @Override
        protected final void onPostExecute(Integer result) {
            super.onPostExecute(result);
            smetaDb.close();
            // Only code 1 (missing asset) is shown to the user; code 2 read errors are only
            // printed.
            if (result == 1) {
                Toast.makeText(context, R.string.error_read_db, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();

        }

        // Returns 0 on success, 1 if the asset is missing, 2 on other read errors
        private Integer loadMaterials() {
            smetaDb = new DBSmeta(context);

            BufferedReader br = null;
            try {
                InputStream is = context.getAssets().open("materials.csv");
                // Rows are decoded as Windows-1251; each holds code, name, unit and price in
                // columns 0 to 3, and the price is stored as raw text.
                br = new BufferedReader(new InputStreamReader(is, "Windows-1251"));
                String line;
                String code;
                String name;
                String unit;
                String price;
                while ((line = br.readLine()) != null) {

                    String[] parts = line.split(";");
                    code = parts[0];
                    name = parts[1];
                    unit = parts[2];
                    price = parts[3];

                    smetaDb.insertBaseMat(new MDBase(-1, code, name, unit, price));


                }
                Logger.L("load price");

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return 1;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return 2;
            } catch (IOException e) {
                e.printStackTrace();
                return 2;
            } finally {
                // Closing the reader also closes the asset stream it wraps.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return 0;
        }
    }
}
