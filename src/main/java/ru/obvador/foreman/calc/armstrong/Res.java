/*
 * Recomputes the ceiling figures for a stored calculation without any views. load reads the row
 * name and the TArm through mDBConnector, copies a, b and var_cell, then runs Result, whose
 * formulas match the screen's Result. mDBConnector and tab_name must be set before load. The name
 * lookup uses tab_name, while select queries the armstrong table.
 */
package ru.obvador.foreman.calc.armstrong;

import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.calc.adapters.TypeRes;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.tools.utils.Divmod;
import ru.obvador.foreman.tools.utils.Logger;

class Res {
    DBSave mDBConnector;
    String filename = "";
    double s, a, b, p;
    int plt, pu, pr, p_1_2, p_0_6, pd, dg;
    int var_cell;
    TArm json;
    public String tab_name;
    ArrayList<TypeRes> arr = new ArrayList<>();
    public void load(long id){
        filename = mDBConnector.select(id, tab_name, "name");
        json = select(id);
        a = json.a;
        b = json.b;
        var_cell = json.var_cell;
        Result();
    }
    /**
     * There is no input check here; it uses whatever a, b and var_cell currently hold.
     */
    public void Result() {
        s = a * b;
        p = 2 * (a + b);
        pu = (int) Math.ceil(p / 3);

        if (var_cell == 0) {
            plt = (int) Math.ceil(s / 0.36); // на кв метр 1.44/4 шт

            double a2 = a - Divmod.dm(a, 3.7) * 3.7; // часть от профиля

            int pr_a = Divmod.dm(a, 3.7);
            int pr_b = Divmod.dm(b, 1.2);

            if (a2 > 1.85) {
                pr = (int) (Math.ceil(a / 3.7) * Divmod.dm(b, 1.2));
            } else {
                pr = (int) ((pr_a * pr_b) + Math.ceil(pr_b * a2 / 3.7));
            }

            p_1_2 = (int) (Divmod.dm(a, 0.6) * Math.ceil(b / 1.2));

            p_0_6 = (int) (Math.ceil(a / 0.6) * Math.ceil(b / 1.2));

        } else if (var_cell == 1) {
            plt = (int) Math.ceil(s / 0.72);

            double a2 = a - Divmod.dm(a, 3.7) * 3.7;

            int pr_a = Divmod.dm(a, 3.7);
            int pr_b = Divmod.dm(b, 1.2);

            if (a2 > 1.85) {
                pr = (int) (Math.ceil(a / 3.7) * Divmod.dm(b, 1.2));
            } else {
                pr = (int) ((pr_a * pr_b) + Math.ceil(pr_b * a2 / 3.7));
            }

            p_1_2 = (int) (Divmod.dm(a, 0.6) * Math.ceil(b / 1.2));

            p_0_6 = 0;
        }

        // pd and dg use the same truncating formulas as the screen version, for example pr = 3
        // gives pd = 10.
        pd = (int) ((pr * 3.7) / 1.1);

        dg = (int) (pd + (pu / 0.4));
        Logger.L(Divmod.dm(a, 0.6) * Math.ceil(b / 1.2));
    }
    public TArm select(long id) {
        Cursor cursor = mDBConnector.mDB.query("armstrong", null,
                "_id = ?", new String[]{String.valueOf(id)}, null,
                null, null);

        cursor.moveToFirst();

        TArm q = new Gson().fromJson(cursor.getString(
                cursor.getColumnIndex("json")), TArm.class);

        cursor.close();
        return q;
    }
}
