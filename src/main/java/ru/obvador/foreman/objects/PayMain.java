package ru.obvador.foreman.objects;

import java.util.ArrayList;

import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.TPay;
import ru.obvador.foreman.smeta.details.Payment;
import ru.obvador.foreman.tools.utils.EstUtil;

/**
 * Payments of an object's estimate `main_id`, the same screen as Payment for an estimate: it lists
 * the stored payments and adds, edits or deletes them, writing the whole list back as one JSON
 * array. Only where they are kept differs: DBObjects' rows by `main_id`.
 */
public class PayMain extends Payment {
    DBObjects mDBObjects;

    @Override
    protected void open() {
        // Falls back to 0 when the caller passes no `main_id`.
        name_id = getIntent().getLongExtra("main_id", 0);
        mDBObjects = new DBObjects(PayMain.this);
    }

    @Override
    protected String cur(long id) {
        return mDBObjects.Cur(id);
    }

    @Override
    protected ArrayList<TPay> selectPay(long id) {
        return mDBObjects.selectPay(id);
    }

    @Override
    protected double sum_prepay(long id) {
        return mDBObjects.sum_prepay(id);
    }

    @Override
    protected void insertPay(long id, String payments) {
        mDBObjects.insertPay(id, payments);
    }

    @Override
    protected String taxes() {
        return EstUtil.taxes_obj(this, name_id, true, true);
    }

    @Override
    protected void closeDb() {
        mDBObjects.close();
    }
}
