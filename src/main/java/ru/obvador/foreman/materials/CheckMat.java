/*
 * Static guards for the estimate screens: the ratio display mode from preferences, and
 * payment-state checks that toast when an action is blocked.
 */
package ru.obvador.foreman.materials;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class CheckMat {

    /**
     * True only when the preference is "ratio_var". The default "ratio" selects percent mode.
     */
    public static boolean ratio(Context context) {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        return (SP.getString("ratio_smeta", "ratio").equals("ratio_var"));
    }

    /**
     * Returns true, after a toast, to block edits. A fully paid estimate is checked first, then
     * any estimate with recorded advances.
     */
    public static boolean pay_check(Context context, long name_id) {
        DBMaterials dbMat = new DBMaterials(context);
        if (dbMat.selectName(name_id).getPay() == 1) {
            Toast.makeText(context, "Оплаченую смету изменять нельзя!", Toast.LENGTH_LONG).show();
        } else if (dbMat.selectPay(name_id).length() != 0) {
            Toast.makeText(context, "После аванса смету изменять нельзя!", Toast.LENGTH_LONG).show();
        } else return false;
        return true;
    }

    /**
     * Blocks deletion only when advances exist and the estimate is not marked paid, so a fully
     * paid estimate can still be deleted.
     */
    public static boolean del_check(Context context, long name_id) {
        DBMaterials dbMat = new DBMaterials(context);
        if (dbMat.selectPay(name_id).length() != 0 && dbMat.selectName(name_id).getPay() == 0) {
            Toast.makeText(context, "После аванса смету удалить нельзя!", Toast.LENGTH_LONG).show();
        } else return false;
        return true;
    }
}
