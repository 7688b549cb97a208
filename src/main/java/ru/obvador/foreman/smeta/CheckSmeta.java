/*
 * Static checks run before an estimate is changed or deleted, each showing a toast when it blocks.
 * The pay checks open their own DBSmeta and close it before returning. pay_check blocks when
 * getPay() is 1 or selectPay is non-empty, while del_check blocks only when selectPay is non-empty
 * and getPay() is 0. ratio_var returns true when the "ratio_smeta" preference is "ratio" or unset.
 */
package ru.obvador.foreman.smeta;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class CheckSmeta {

    public static boolean ratio_var(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        final String ratio_smeta = preferences.getString("ratio_smeta", "ratio");
        return ratio_smeta.equals("ratio");
    }

    public static boolean pay_check(Context ctx, long id) {
        DBSmeta db = new DBSmeta(ctx);
        boolean b = false;
        // When getPay() is 1, this branch wins, so only its message is shown even if selectPay is
        // also non-empty.
        if (db.selectName(id).getPay() == 1) {
            Toast.makeText(ctx, "Оплаченую смету изменять нельзя!", Toast.LENGTH_LONG).show();
            b = true;
        } else if (db.selectPay(id).length() != 0) {
            Toast.makeText(ctx, "После аванса смету изменять нельзя!", Toast.LENGTH_LONG).show();
            b = true;
        }
        db.close();
        return b;
    }

    public static boolean del_check(Context ctx, long id) {
        DBSmeta db = new DBSmeta(ctx);
        boolean b = false;
        // A row with getPay() of 1 passes even when selectPay is non-empty.
        if (db.selectPay(id).length() != 0 && db.selectName(id).getPay() == 0) {
            Toast.makeText(ctx, "После аванса смету удалить нельзя!", Toast.LENGTH_LONG).show();
            b = true;
        }
        db.close();
        return b;
    }
}
