/*
 * Guards actions on an estimate given by ID. Each method opens its own DBSmeta and queries it.
 * When the action must be blocked, it shows a long toast and returns true; otherwise it returns
 * false. The database is closed before each return.
 */
package ru.obvador.foreman.smeta.prefs;

import android.content.Context;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;

public class CheckSmeta {

    public static boolean del_check(Context context, long ID){
        DBSmeta db = new DBSmeta(context);
        // Если по смете ранее произведена выплата и предпринята попытака ее удалить
        if (db.selectPay(ID).size() != 0 && !db.pay(ID)){
            Toast.makeText(context, R.string.error_del_smeta, Toast.LENGTH_LONG).show();
            db.close();
            return true;
        } else {
            db.close();
            return false;
        }
    }

    public static boolean pay_check(Context context, long ID){
        DBSmeta db = new DBSmeta(context);

        // Если смета проведена
        if (db.pay(ID)) {
            Toast.makeText(context, R.string.error_smeta_edit, Toast.LENGTH_LONG).show();
            db.close();
            return true;
        } else if (db.selectPay(ID).size() != 0) {
            Toast.makeText(context, R.string.error_smeta_edit2, Toast.LENGTH_LONG).show();
            db.close();
            return true;
        } else {
            db.close();
            return false;
        }
    }


}
