/*
 * Imports a job price list from a semicolon-separated Windows-1251 text file into the Base table.
 * The constructor checks storage and permission, locates the file in the app's price folder, and
 * starts the Write task only if the file exists. The background step parses every line into
 * arr_list and returns a status code, with str_row tracking the line in progress. On the main
 * thread, onPostExecute replaces the table with the parsed rows or shows an error naming the
 * failing line.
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

public class LoadPriceJob {

    /**
     * Filled by doInBackground and read by onPostExecute; each map holds the keys item, text_base,
     * unit and value.
     */
    ArrayList<Map<String, Object>> arr_list = new ArrayList<>();
    Map<String, Object> row;
    int str_row;
    File sdPath, sdFile;
    DBSmeta mDBConnector;
    Context ctx;

    public LoadPriceJob(Context context, String filename) {
        ctx = context;
        // Leaves silently if storage is unavailable or permission is missing; then no task runs.
        if (!StorageUtil.State(context)) return;
        if (!new Permission().Storage(context)) return;
        sdPath =
                new File(FileUtil.Storage() + "/" + context.getString(R.string.app_path) + "/"
                        + context.getString(R.string.price_job));
        sdFile = new File(sdPath, filename);
        if (!sdFile.exists()) {
            Toast.makeText(context, sdFile + context.getString(R.string.file_missing), Toast.LENGTH_LONG).show();
        } else new Write().execute();

    }

    class Write extends AsyncTask<Object, Integer, Integer> {
        private ProgressDialog progress;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //progress bar
            progress = new ProgressDialog(ctx);
            progress.setIndeterminate(true);
            progress.setMessage(ctx.getString(R.string.loading_wait));
            progress.show();
        }

        @Override
        protected Integer doInBackground(Object... objects) {

            BufferedReader in = null;
            try {
                in = new BufferedReader(new InputStreamReader(
                        new FileInputStream(sdFile),
                        "Windows-1251"));
                String str;

                // Line counter starting at 1; an exception leaves it on the failing line, which
                // the error messages report.
                str_row = 1;
                while ((str = in.readLine()) != null) {
                    // Needs at least four fields; String.split drops trailing empty strings, so
                    // "A;Text;m2;" gives only three tokens and returns code 1.
                    String[] tokens = str.split(";");
                    row = new HashMap<>();
                    row.put("item", tokens[0]);
                    row.put("text_base", tokens[1]);
                    row.put("unit", tokens[2]);
                    // Normalises the sum, e.g. "1 250,50" becomes "1250.50".
                    String value = tokens[3].replaceAll(" ", "").replaceAll(",", ".");
                    row.put("value", value);
                    // The row is stored before the number check, so after a NumberFormatException
                    // the bad row is the last entry, at index str_row - 1.
                    arr_list.add(row);
                    // проверка, что сумма — число
                    Float.parseFloat(value);
                    str_row += 1;
                }

            } catch (ArrayIndexOutOfBoundsException e) {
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
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progress.setMessage(String.format("%s... %s %s",
                    ctx.getString(R.string.loading),
                    values[0], ctx.getString(R.string.percent)));
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Only a fully parsed file is written: the Base table is dropped and recreated, so the
            // previous job prices are replaced, not merged.
            if (integer == 0) {
                DBSmeta mDBConnector = new DBSmeta(ctx);
                mDBConnector.mDB.execSQL("DROP TABLE IF EXISTS Base");
                mDBConnector.mDB.execSQL("CREATE TABLE Base (_id INTEGER PRIMARY KEY AUTOINCREMENT, item TEXT, text TEXT, measure TEXT, price TEXT); ");

                for (int i = 0; i < arr_list.size(); i++) {
                    // Group names are stored upper-cased; id -1 marks each row as a new record to
                    // insert.
                    String item = String.valueOf(arr_list.get(i).get("item")).toUpperCase();
                    String text = String.valueOf(arr_list.get(i).get("text_base"));
                    String unit = String.valueOf(arr_list.get(i).get("unit"));
                    String value = String.valueOf(arr_list.get(i).get("value"));

                    mDBConnector.insertPriceJob(new MDPrice(
                            (long) -1,
                            item,
                            text,
                            unit,
                            value
                    ));
                }
                mDBConnector.close();

                ViewUtils.toastLong(ctx, ctx.getString(R.string.price_upload));
            }

            if (integer == 1) {
                ViewUtils.toastLong(ctx, String.format("%s\n%s: %s",
                        ctx.getString(R.string.error_format_file),
                        ctx.getString(R.string.row),
                        str_row));
            }
            if (integer == 2) {
                ViewUtils.toastLong(ctx,
                        ctx.getString(R.string.error_read));
            }

            // Quotes the offending value, taken from the last stored row at index str_row - 1.
            if (integer == 3) {
                ViewUtils.toastLong(ctx, String.format("%s\n%s: %s \n%s: %s",
                        ctx.getString(R.string.error_read),
                        ctx.getString(R.string.row),
                        str_row,
                        ctx.getString(R.string.error_write_sum),
                        arr_list.get(str_row - 1).get("value")));
            }

            // Dismisses the progress dialog after every outcome, success or error.
            progress.cancel();
        }
    }


}
