/*
 * Builds the share database from the objects whose ids are given and passes it to
 * FileUtil.sendFile. The constructor runs the storage-state check and then the permission check,
 * and only when both succeed does it start ExportTask. The background step calls del() on
 * DBHelperShare and then exportObject for each id. The UI-thread step cancels the wait dialog and
 * either sends share.db as Share.db or shows a format-error toast. The flow is the same as the
 * estimate export; only the per-id call differs.
 */
package ru.obvador.foreman.smeta.share;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;

public class ExportShareObj {
    public Context context;
    public long[] ids;
    public DBHelperShare db;

    public ExportShareObj(Context context, long[] ids) {
        this.context = context;
        this.ids = ids;
        if (!StorageUtil.State(context)) return;
        if (!new Permission().Storage(context)) return;
        // The task and its dialog are built from the context stored above, so context must be set
        // first.
        new ExportTask().execute();
    }

    @SuppressLint("StaticFieldLeak")
    public class ExportTask extends AsyncTask<Object, Object, Integer> {
        public final ProgressDialog progressDialog = new ProgressDialog(context);

        @Override
        public Integer doInBackground(Object... params) {
            try {
                db = new DBHelperShare(context);
                // The share database is cleared once, then each id is exported in array order;
                // with no ids only the clearing happens.
                db.del();
                for (long id : ids) db.exportObject(id);
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                // Result 1 covers every exception in this block; 0 means every id was exported and
                // the helper was closed.
                return 1;
            }
            return 0;
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.cancel();
            if (result == 0) FileUtil.sendFile(context, context.getDatabasePath("share.db"), "Share.db");
            if (result == 1) Toast.makeText(context, context.getString(R.string.error_format_file), Toast.LENGTH_LONG).show();
            db.close();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(context.getString(R.string.wait));
            progressDialog.show();
        }
    }
}
