/*
 * Fills the materials database from the bundled materials.csv asset on a background thread, so the
 * constructor returns at once. Each usable line becomes one price record inserted with id -1, and
 * the database is closed when reading stops. A read failure is passed as message 0 to a handler,
 * which shows an error toast on the thread that built this object.
 */
package ru.obvador.foreman.materials;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.MDPrice;

public class LoadMat {
    Handler handler;
    DBMaterials database;

    public LoadMat(final Context context) {
        database = new DBMaterials(context);
        // The no-argument Handler constructor binds to the Looper of the thread running this
        // constructor, so LoadMat must be built on a thread that has one, such as the UI thread;
        // the toast is then shown there and not on the worker thread.
        handler = new ErrorToastHandler(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The asset is read as Windows-1251 text. A line without four ';'-separated
                // fields (items, text, measure, price) is skipped; any extra fields are
                // ignored.
                try (BufferedReader r = new BufferedReader(new InputStreamReader(context.getAssets().open("materials.csv"), "Windows-1251"))) {
                    String s;
                    while ((s = r.readLine()) != null) {
                        String[] row = s.split(";");
                        if (row.length < 4) {
                            continue;
                        }
                        String items = row[0];
                        String text = row[1];
                        String measure = row[2];
                        String price = row[3];
                        database.insertBase(new MDPrice(-1L, items, text, measure, price));
                    }
                } catch (IOException e1) {
                    // Message 0 is the only code ErrorToastHandler acts on; rows inserted before
                    // the failure stay in the database.
                    handler.sendEmptyMessage(0);
                    e1.printStackTrace();
                }
                // Reached after a normal end of the file or a caught IOException, so the database
                // opened in the constructor is closed once the worker is done with it.
                database.close();
            }
        }).start();
    }

    /**
     * Static, so it holds no reference to a LoadMat; it keeps only the Context it needs for the
     * toast.
     */
    final static class ErrorToastHandler extends Handler {
        Context context;

        public ErrorToastHandler(Context context) {
            this.context = context;
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(context, R.string.error_read_db, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
