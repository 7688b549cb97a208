/*
 * Exports one estimate, found by id, into a .prb file in the app cache and passes that file to
 * FileUtil.sendFile for sharing. The constructor runs the checks and starts the inner Write task
 * at once, so creating the object is the whole call. Write shows a progress dialog and fills the
 * file in the background with the text from ShareJson.insertEst. Its result code then decides in
 * onPostExecute between sharing the file and showing an error toast.
 */
package ru.obvador.foreman.smeta.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.Writer;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;

public class ExpShareEst {

    Context ctx;
    DBSmeta mDBConnector;
    long id;
    File sdFile;

    // Экспорт файла в окружение
    public ExpShareEst(Context ctx, long i) {
        this.ctx = ctx;
        id = i;

        mDBConnector = new DBSmeta(ctx);
        // If StorageUtil.State or the storage permission check returns false, the constructor
        // returns without starting the task, so the user gets neither a file nor a message.
        if(!StorageUtil.State(ctx)) return;
        // проверка разрешения на запись
        Permission perm = new Permission();
        if (!perm.Storage(ctx)) return;
        Write wr = new Write();
        wr.execute();
    }

    class Write extends AsyncTask<Object, Object, Integer> {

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
                FileUtil.cleanCach(ctx.getCacheDir());
                String name;
                name = mDBConnector.selectName(id).getName();

                // The file name is the stored name with dots turned into dashes and slashes
                // removed, so "Flat 2.1/B" becomes "Flat 2-1B.prb". The dot in the regex is
                // escaped because a bare dot would match every character.
                File sdCard = new File(ctx.getCacheDir().getPath());

                // создаем файл в указанной директории
                sdFile = new File(sdCard,name.replaceAll("\\.","-").replaceAll("/",
                        "") + ".prb");
                // пишем с помощью объекта FileWriter
                Writer output = new BufferedWriter(new FileWriter(sdFile));
                try {
                    output.write(new ShareJson(ctx).insertEst(id));
                } finally {
                    output.close();
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException has to be caught before Exception, because Java rejects a
                // catch that an earlier, broader catch already covers. It gives code 1, and any
                // other failure gives code 2.
                e.printStackTrace();
                Logger.L(e);
                FirebaseCrashlytics.getInstance().recordException(e);
                return 1;
            } catch (Exception e){
                e.printStackTrace();
                Logger.L(e);
                FirebaseCrashlytics.getInstance().recordException(e);
                return 2;
            }
            return 0;
        }


        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            pd.cancel();
            mDBConnector.close();

            // Code 0 shares the sdFile set in doInBackground; code 1 shows the save error and code
            // 2 the format error.
            if (integer == 0) FileUtil.sendFile(ctx, sdFile, "Share");
            if (integer == 1)
                Toast.makeText(ctx, ctx.getString(R.string.error_save_sd), Toast.LENGTH_LONG).show();

            if (integer == 2)
                Toast.makeText(ctx, ctx.getString(R.string.error_format_file), Toast.LENGTH_LONG).show();
        }
    }

}
