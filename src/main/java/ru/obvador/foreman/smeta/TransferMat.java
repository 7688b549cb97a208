/*
 * Runs a one-time migration that copies material estimates from DBMaterials into DBSmeta on a
 * background AsyncTask. The constructor starts the task only when preference "new_mod" is 0 and
 * "old_version" is nonzero. The task copies each name, then that name's lines linked to the newly
 * inserted name, then the base materials. Afterwards it closes both databases and sets "new_mod"
 * to 1 so the migration is not started again.
 */
package ru.obvador.foreman.smeta;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import ru.obvador.foreman.materials.DBMaterials;

public class TransferMat {
    Context context;
    DBSmeta dbSmeta;
    DBMaterials dbMaterials;
    SharedPreferences prefs;

    public TransferMat(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getInt("new_mod", 0) == 0 & prefs.getInt("old_version", 0) != 0) {
            new MaterialTransferTask().execute();
        }
    }

    /**
     * doInBackground runs transfer off the main thread; onPostExecute runs on the main thread once
     * it returns.
     */
    final class MaterialTransferTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return transfer();
        }

        @Override
        protected final void onPostExecute(Object o) {
            // o is 0 when every copy finished and 1 after a caught exception.
            super.onPostExecute((Integer) o);
            dbSmeta.close();
            dbMaterials.close();
            prefs.edit().putInt("new_mod", 1).apply();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        private Integer transfer() {
            try {
                dbSmeta = new DBSmeta(context);
                dbMaterials = new DBMaterials(context);
                for (int i = 0; i < dbMaterials.names_trans().size(); i++) {
                    MDNameMat md = dbMaterials.names_trans().get(i);
                    dbSmeta.insertName(md);
                    // Last() is read right after insertName and used as the new name's id. Source
                    // lines are still looked up by the old md.getID().
                    long last = dbSmeta.Last();
                    for (int m = 0; m < dbMaterials.list_trans(md.getID()).size(); m++) {
                        // The constructor arguments are, in order, id, position, text, quantity,
                        // measure, price, sum, item, name id, check flag, other price and a final
                        // value. The id is -1, and the check flag, other price and final value are
                        // all 0.
                        MDSmeta mat = new MDSmeta(-1,
                                dbMaterials.list_trans(md.getID()).get(m).getPosition(),
                                dbMaterials.list_trans(md.getID()).get(m).getText(),
                                dbMaterials.list_trans(md.getID()).get(m).getQuantity(),
                                dbMaterials.list_trans(md.getID()).get(m).getMeasure(),
                                dbMaterials.list_trans(md.getID()).get(m).getPrice(),
                                dbMaterials.list_trans(md.getID()).get(m).getSum(),
                                dbMaterials.list_trans(md.getID()).get(m).getItem(),
                                last, 0, 0, 0);
                        dbSmeta.insertMat(mat);
                        Log.d("dddd", "Transfer mat " + mat.getText());
                    }
                }
                // Base materials are copied separately and are not tied to any name.
                for (int i = 0; i < dbMaterials.base_trans().size(); i++) {
                    MDBaseMat md = dbMaterials.base_trans().get(i);
                    dbSmeta.insertBaseMat(md);
                }
                return 0;
            } catch (Exception e) {
                FirebaseCrash.logcat(Log.ERROR, String.valueOf(e), "TransferMat");
                return 1;
            }
        }
    }
}
