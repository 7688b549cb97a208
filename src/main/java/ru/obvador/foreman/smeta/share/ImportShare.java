/*
 * Imports a shared file, given by its content Uri, either as an object or as an estimate, after
 * the user confirms. The constructor opens the stream, runs the storage and permission checks, and
 * starts the inner Write task. Write reads the whole stream into the json field, rejects files
 * made by a newer app version, and records in type whether the file holds an object. On success
 * onPostExecute calls Dialog, and the Yes button there hands json to ShareJson.loadObj or
 * ShareJson.loadEst according to type. Any other result code shows a toast.
 */
package ru.obvador.foreman.smeta.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.utils.Info;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;

public class ImportShare {

    String json;

    Activity ctx;
    InputStream is;
    private AlertDialog alert;
    private int type;

    public ImportShare(Activity context, Uri uri) {
        ctx = context;
        // Получаем данные файла
        try {
            is = context.getContentResolver().openInputStream(uri);

        } catch (FileNotFoundException e) {
            // If the Uri cannot be opened, the exception is only recorded and the constructor
            // returns, so the user sees nothing.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return;
        }
        // When a check fails, the stream opened above is closed here, because the task that would
        // otherwise close it never starts.
        if(!StorageUtil.State(ctx)) { closeStream(); return; }
        // проверка разрешения на чтение
        Permission perm = new Permission();
        if (!perm.Storage(ctx)) { closeStream(); return; }
        Write wr = new Write();
        wr.execute();
    }

    class Write extends AsyncTask<Object, Integer, Integer>  {

        final ProgressDialog pd = new ProgressDialog(ctx);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage(ctx.getString(R.string.wait));
            pd.show();
        }



        @Override
        protected Integer doInBackground(Object... params) {
            try {
                // Извлекаем данные
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;
                // Lines are joined without their breaks. In valid JSON, line breaks only appear as
                // whitespace between tokens, so the joined text still parses.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                is.close();

                // A file whose app_version is above Info.ver_code returns code 4 before its type
                // is read. A missing app_version, or text that is not a JSON object, throws
                // JSONException and gives code 3. Type becomes 0 when an "object" array is
                // present; any other content is treated as an estimate (type 1).
                json = sb.toString();
                // проверяем версию программы
                if (new JSONObject(json).getInt("app_version") > Info.ver_code(ctx)) return 4;
                type = new JSONObject(json).optJSONArray("object") != null ? 0 : 1;

            }catch (ArrayIndexOutOfBoundsException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return 1;
            } catch (UnsupportedEncodingException e) {
                // UnsupportedEncodingException and FileNotFoundException are both subclasses of
                // IOException, so they have to precede the IOException catch. Both map to code 2,
                // the read error.
                FirebaseCrashlytics.getInstance().recordException(e);
                return 2;
            } catch (FileNotFoundException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return 2;
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return 3;
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                return 3;
            } finally {
                // closeStream runs on every path, including the early return with code 4.
                closeStream();
            }
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            pd.setMessage(String.valueOf(values[0]));
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            pd.cancel();
            // Only code 0 asks the user before loading. Code 1 shows the format error, 2 the read
            // error, 3 the unknown file type, and 4 the version error.
            if (integer == 0) Dialog();// запрос на загрузку файла
            if (integer == 1) {
                Toast.makeText(ctx, ctx.getString(R.string.error_format_file), Toast.LENGTH_LONG).show();
            }
            if (integer == 2)
                Toast.makeText(ctx, ctx.getString(R.string.error_read), Toast.LENGTH_LONG).show();
            if (integer == 3)
                Toast.makeText(ctx, ctx.getString(R.string.error_no_type_file), Toast.LENGTH_LONG).show();
            if (integer == 4)
                Toast.makeText(ctx, ctx.getString(R.string.error_version_app),Toast.LENGTH_LONG).show();
        }
    }

    private void closeStream() {
        try {
            if (is != null) is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void Dialog() {
        AlertDialog.Builder build = new AlertDialog.Builder(ctx);
        build.setMessage(type == 0 ? ctx.getString(R.string.mess_load_object)
                : ctx.getString(R.string.mess_load_est));
        // alert is assigned before show(), so the button lambdas always find it set. Yes loads the
        // json already read, using the type chosen in doInBackground.
        build.setPositiveButton(R.string.yes, (dialog, which) -> {
            if (type == 0) new ShareJson(ctx).loadObj(json);
            else new ShareJson(ctx).loadEst(json);
            alert.dismiss();
        });
        build.setNegativeButton(R.string.no, (dialog, which) -> alert.cancel());
        // Being cancelable lets the back button close the dialog without loading anything.
        build.setCancelable(true);
        alert = build.create();
        alert.show();

    }
}
