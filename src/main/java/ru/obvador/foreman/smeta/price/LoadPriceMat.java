/*
 * Imports a semicolon-separated materials price list from a file in the app's storage folder into
 * the Base_materials table. The constructor checks storage and permission, finds the file and
 * starts the Write task. doInBackground parses each line into a map in arr_list, then
 * onPostExecute, on the UI thread, either rebuilds the table from that list or shows an error. The
 * list and the str_row counter are outer-object fields that both phases share.
 */
package ru.obvador.foreman.smeta.price;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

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
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class LoadPriceMat {

    File sdPath, sdFile;

    Context ctx;
    Map<String, Object> row;
    ArrayList<Map<String, Object>> arr_list = new ArrayList<>();
    /**
     * 1-based number of the line being parsed; after a failure it still points at the failing
     * line, which the error toasts report.
     */
    int str_row;

    public LoadPriceMat(Context context, String name) {
        ctx = context;

        // If either check fails, the constructor returns here, so no task starts and nothing is
        // loaded.
        if (!StorageUtil.State(context)) return;

        if (!new Permission().Storage(context)) return;

        // Path is <storage>/<app_path>/<price_mat>/name, and both folder names come from string
        // resources.
        sdPath = new File(FileUtil.Storage() + "/" + ctx.getString(R.string.app_path) + "/"
                + ctx.getString(R.string.price_mat));

        sdFile = new File(sdPath, name);

        // A missing file shows its full path followed by the file_missing text and stops before
        // any background work.
        if (!sdFile.exists()) {
            Toast.makeText(ctx, sdFile + ctx.getString(R.string.file_missing), Toast.LENGTH_LONG).show();
            return;
        }

        new Write().execute();
    }

    /**
     * Result codes: 0 means every line parsed, 1 a line with fewer than four fields, 2 the file
     * could not be opened or read, and 3 a price that is not a number.
     */
    class Write extends AsyncTask<Object, Integer, Integer> {

        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(ctx);
            progress.setIndeterminate(true);
            progress.setMessage(ctx.getString(R.string.loading_wait));
            progress.show();
        }

        @Override
        protected Integer doInBackground(Object... args) {
            String value;

            String str;
            String[] total;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                        new FileInputStream(sdFile), "Windows-1251"))) {

                str_row = 1;

                while ((str = in.readLine()) != null) {
                    // Fields are item;text;unit;price, and any extra fields are ignored. split
                    // drops trailing empty strings, so "A1;Brick;pc;" gives three fields, total[3]
                    // throws, and the load ends with code 1.
                    total = str.split(";");

                    row = new HashMap<>();
                    row.put("item", total[0]);
                    row.put("text_base", total[1]);
                    row.put("unit", total[2]);

                    // Ordinary spaces are removed and a decimal comma becomes a point, so "1
                    // 250,50" is stored as "1250.50".
                    value = total[3].replaceAll(" ", "").replaceAll(",", ".");

                    row.put("value", value);

                    // The row is added before the number check, so on code 3 the bad value is
                    // still at index str_row - 1 for the error message.
                    arr_list.add(row);

                    // validates the price column
                    Float.parseFloat(value);

                    str_row++;
                }

            } catch (ArrayIndexOutOfBoundsException e) {
                // Any failure abandons the whole file: rows already collected are never written,
                // because only code 0 touches the database.
                FirebaseCrashlytics.getInstance().recordException(e);
                return 1;
            } catch (UnsupportedEncodingException | FileNotFoundException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return 2;
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return 2;
            } catch (NumberFormatException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return 3;
            }
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer a) {
            super.onPostExecute(a);
            // The table is dropped and recreated before the inserts, so the file fully replaces
            // any materials loaded earlier instead of merging with them.
            if (a == 0) {

                DBSmeta dbHelper = new DBSmeta(ctx);
                dbHelper.mDB.execSQL("DROP TABLE IF EXISTS Base_materials");
                dbHelper.mDB.execSQL("CREATE TABLE Base_materials (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "item TEXT, text TEXT, measure TEXT, price TEXT); ");
                int i = 0;
                String item, text, measure, price;
                while (i < arr_list.size()) {
                    item = String.valueOf(arr_list.get(i).get("item")).toUpperCase();
                    text = String.valueOf(arr_list.get(i).get("text_base"));
                    measure = String.valueOf(arr_list.get(i).get("unit"));
                    price = String.valueOf(arr_list.get(i).get("value"));

                    MDPrice insertData = new MDPrice(-1L, item, text, measure, price);
                    dbHelper.insertBaseMat(insertData);

                    i++;
                }
                dbHelper.close();
                ViewUtils.toastLong(ctx, ctx.getString(R.string.price_upload));

            }
            if (a == 1)
                ViewUtils.toastLong(ctx, String.format("%s\n%s: %s",
                        ctx.getString(R.string.error_format_file),
                        ctx.getString(R.string.row),
                        str_row));
            if (a == 2)
                ViewUtils.toastLong(ctx, ctx.getString(R.string.error_read));

            if (a == 3)
                ViewUtils.toastLong(ctx, String.format("%s\n%s: %s \n%s: %s",
                        ctx.getString(R.string.error_read),
                        ctx.getString(R.string.row),
                        str_row,
                        ctx.getString(R.string.error_write_sum),
                        arr_list.get(str_row - 1).get("value")));

            progress.cancel();
        }
    }
}
