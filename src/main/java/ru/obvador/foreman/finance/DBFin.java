/*
 * Keeps one writable connection to two tables: TAB_NAME_FIN holds the lists, each with an archive
 * flag and an optional object id, and TAB_FIN holds the entries, each tied to a list by NAME_ID
 * and carrying a copy of that list's object. Reads build a where clause with ? placeholders, run
 * it, and turn each cursor row into a MyDataFin through name() for lists or entry() for entries.
 * Totals and the text export are built on top of list_out. The connection stays open until
 * close(), which needs it open to check whether any row was ever inserted.
 */
package ru.obvador.foreman.finance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.backup.AutoBackup;
import ru.obvador.foreman.tools.filters.NF;

import static ru.obvador.foreman.finance.FinDBHelper.ARCHIVE;
import static ru.obvador.foreman.finance.FinDBHelper.DATE;
import static ru.obvador.foreman.finance.FinDBHelper.DATE_;
import static ru.obvador.foreman.finance.FinDBHelper.ID;
import static ru.obvador.foreman.finance.FinDBHelper.NAME;
import static ru.obvador.foreman.finance.FinDBHelper.NAME_ID;
import static ru.obvador.foreman.finance.FinDBHelper.NOTE;
import static ru.obvador.foreman.finance.FinDBHelper.OBJECT;
import static ru.obvador.foreman.finance.FinDBHelper.POS;
import static ru.obvador.foreman.finance.FinDBHelper.SUM;
import static ru.obvador.foreman.finance.FinDBHelper.TAB_FIN;
import static ru.obvador.foreman.finance.FinDBHelper.TAB_NAME_FIN;
import static ru.obvador.foreman.finance.FinDBHelper.TAG;

/**
 * The finance database: finance lists (Names) and their incomes (position 1) and expenses
 * (position 0). Opens a writable connection when constructed; close() also makes a backup.
 */
public class DBFin {
    public Context ctx;
    /**
     * Opened once in the constructor, used by every method and closed only by close().
     */
    public SQLiteDatabase mDB;

    public DBFin(Context ctx) {
        this.ctx = ctx;
        mDB = new FinDBHelper(ctx).getWritableDatabase();
    }

    /**
     * Lists not tied to an object: the active ones here, the archived ones in names_archive.
     */
    public ArrayList<MyDataFin> names() {
        // This clause has no placeholders, so the argument array is null.
        return names(ARCHIVE + " = 0 AND " + OBJECT + " IS NULL", null);
    }

    public ArrayList<MyDataFin> names_archive() {
        return names(ARCHIVE + " = 1 AND " + OBJECT + " IS NULL", null);
    }

    public ArrayList<MyDataFin> names_object(long object) {
        // There is no archive filter here, so both active and archived lists of the object come
        // back.
        return names(OBJECT + " = ?", new String[]{String.valueOf(object)});
    }

    public ArrayList<MyDataFin> names_object(long object, int archive) {
        return names(OBJECT + " = ? AND " + ARCHIVE + " = ?",
                new String[]{String.valueOf(object), String.valueOf(archive)});
    }

    private ArrayList<MyDataFin> names(String where, String[] args) {
        ArrayList<MyDataFin> list = new ArrayList<>();
        // Sorting by ID descending puts the most recently inserted list first.
        Cursor c = mDB.query(TAB_NAME_FIN, null, where, args, null, null, ID + " desc");
        while (c.moveToNext())
            list.add(name(c));
        c.close();
        return list;
    }

    private MyDataFin name(Cursor c) {
        // Columns are looked up by name, so their order in the table does not matter.
        return new MyDataFin(c.getLong(c.getColumnIndex(ID)), c.getString(c.getColumnIndex(NAME)),
                c.getLong(c.getColumnIndex(OBJECT)), c.getInt(c.getColumnIndex(ARCHIVE)));
    }

    public MyDataFin selectName(long id) {
        Cursor c = mDB.query(TAB_NAME_FIN, null, ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        // Gives null when no list has this id; insertFin checks for that.
        MyDataFin md = c.moveToFirst() ? name(c) : null;
        c.close();
        return md;
    }

    public long insertNameFin(MyDataFin md) {
        ContentValues cv = new ContentValues();
        cv.put(NAME, md.getName());
        // A new list always starts out active.
        cv.put(ARCHIVE, 0);
        // Object 0 means a list of no object and is stored as NULL, as names() expects.
        cv.put(OBJECT, md.getObject() == 0 ? null : md.getObject());
        return mDB.insert(TAB_NAME_FIN, null, cv);
    }

    public void updateNameFin(MyDataFin md) {
        ContentValues cv = new ContentValues();
        cv.put(NAME, md.getName());
        // Only the name changes; the object and the archive flag stay as they were.
        mDB.update(TAB_NAME_FIN, cv, ID + " = ?", new String[]{String.valueOf(md.getID())});
    }

    public void archive_update(long id, int archive) {
        ContentValues cv = new ContentValues();
        cv.put(ARCHIVE, archive);
        mDB.update(TAB_NAME_FIN, cv, ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Deletes the list with all its entries.
     */
    public void deleteNameFin(long id) {
        // The list's entries are removed by their NAME_ID before the list row itself.
        mDB.delete(TAB_FIN, NAME_ID + " = ?", new String[]{String.valueOf(id)});
        mDB.delete(TAB_NAME_FIN, ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Deletes the lists of an object with all their entries.
     */
    public void deleteObjFin(long object) {
        String obj = String.valueOf(object);
        // An entry matches either by its own OBJECT or by belonging to one of the object's lists.
        // An entry saved with OBJECT NULL, for example because selectName found no list at insert
        // time, is still caught by the subquery. That subquery needs the list rows, so this delete
        // must run before the next one.
        mDB.delete(TAB_FIN, OBJECT + " = ? OR " + NAME_ID + " IN (SELECT " + ID + " FROM "
                + TAB_NAME_FIN + " WHERE " + OBJECT + " = ?)", new String[]{obj, obj});
        mDB.delete(TAB_NAME_FIN, OBJECT + " = ?", new String[]{obj});
    }

    /**
     * Entries of a list, oldest first: all of them for pos -1, else the incomes (1) or expenses (0).
     */
    public ArrayList<MyDataFin> list_out(long name_id, int pos) {
        ArrayList<MyDataFin> list = new ArrayList<>();
        // For pos -1 the clause is "NAME_ID = ?" with one argument; for pos 1 it becomes "NAME_ID
        // = ? AND POS = ?" with the arguments {name_id, "1"}.
        String where = NAME_ID + " = ?" + (pos < 0 ? "" : " AND " + POS + " = ?");
        String[] args = pos < 0 ? new String[]{String.valueOf(name_id)}
                : new String[]{String.valueOf(name_id), String.valueOf(pos)};
        // Sorting by DATE_ and then ID keeps entries of the same date in the order they were
        // inserted.
        Cursor c = mDB.query(TAB_FIN, null, where, args, null, null, DATE_ + ", " + ID);
        while (c.moveToNext())
            list.add(entry(c));
        c.close();
        return list;
    }

    private MyDataFin entry(Cursor c) {
        // POS is stored as text; only "1" reads as an income, and any other value, null included,
        // reads as an expense.
        return new MyDataFin(c.getLong(c.getColumnIndex(ID)), c.getLong(c.getColumnIndex(NAME_ID)),
                "1".equals(c.getString(c.getColumnIndex(POS))) ? 1 : 0,
                c.getString(c.getColumnIndex(NOTE)), c.getDouble(c.getColumnIndex(SUM)),
                c.getString(c.getColumnIndex(DATE)), c.getLong(c.getColumnIndex(DATE_)));
    }

    public MyDataFin selectFin(long id) {
        Cursor c = mDB.query(TAB_FIN, null, ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        MyDataFin md = c.moveToFirst() ? entry(c) : null;
        c.close();
        return md;
    }

    private ContentValues values(MyDataFin md) {
        ContentValues cv = new ContentValues();
        cv.put(POS, String.valueOf(md.getPos()));
        // The label is fixed in the current language when the row is written, and any pos other
        // than 1 is labelled an expense.
        cv.put(TAG, ctx.getString(md.getPos() == 1 ? R.string.title_profit : R.string.title_expense));
        cv.put(NOTE, md.getNote());
        cv.put(SUM, md.getSum());
        cv.put(DATE, md.getDate());
        cv.put(DATE_, md.getDate_l());
        return cv;
    }

    /**
     * Adds an entry to the list md.getName_id(); it takes the list's object.
     */
    public long insertFin(MyDataFin md) {
        ContentValues cv = values(md);
        // NAME_ID and OBJECT are set only on insert, so updateFin cannot move an entry to another
        // list.
        cv.put(NAME_ID, md.getName_id());
        MyDataFin name = selectName(md.getName_id());
        // A missing list or an object of 0 stores NULL, which matches how insertNameFin stores
        // lists.
        cv.put(OBJECT, name == null || name.getObject() == 0 ? null : name.getObject());
        return mDB.insert(TAB_FIN, null, cv);
    }

    public void updateFin(MyDataFin md) {
        mDB.update(TAB_FIN, values(md), ID + " = ?", new String[]{String.valueOf(md.getID())});
    }

    public void deleteFin(long id) {
        mDB.delete(TAB_FIN, ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Total of the incomes (pos 1) or expenses (pos 0) of a list, added up exactly.
     */
    public BigDecimal SumSort(long name_id, int pos) {
        BigDecimal sum = BigDecimal.ZERO;
        for (MyDataFin md : list_out(name_id, pos))
            sum = sum.add(BigDecimal.valueOf(md.getSum()));
        return sum;
    }

    /**
     * Balance of a list: incomes less expenses.
     */
    public double Sum(long name_id) {
        // For example, incomes of 1000.5 and expenses of 200.25 give 800.25.
        return SumSort(name_id, 1).subtract(SumSort(name_id, 0)).doubleValue();
    }

    /**
     * The list as text: its name, then the incomes and the expenses with their totals.
     */
    public String Str(long name_id) {
        StringBuilder sb = new StringBuilder(selectName(name_id).getName()).append("\n");
        // Incomes come first, then expenses, each section followed by its own total.
        int[] pos = {1, 0};
        for (int p : pos) {
            sb.append("\n").append(ctx.getString(p == 1 ? R.string.profits : R.string.expenses)).append(":\n");
            for (MyDataFin md : list_out(name_id, p))
                sb.append(md.getDate()).append("  ").append(md.getNote()).append("  ")
                        .append(NF.fin(md.getSum())).append("\n");
            // SumSort queries the entries again instead of reusing the rows just printed.
            sb.append(ctx.getString(R.string.total_)).append(" ")
                    .append(NF.fin(SumSort(name_id, p).doubleValue())).append("\n");
        }
        return sb.append("\n").toString();
    }

    /**
     * sqlite_sequence gets a row only after the first insert, so this is true for a database
     * that never held a list.
     */
    public boolean empty_base() {
        Cursor c = mDB.rawQuery("select seq from sqlite_sequence", null);
        // moveToFirst is false only when the table has no rows.
        boolean n = !c.moveToFirst();
        c.close();
        return n;
    }

    public synchronized void close() {
        // The backup check must run before mDB is closed, because empty_base queries it.
        if (!empty_base())
            new AutoBackup(ctx, FinDBHelper.DATABASE_NAME);
        if (mDB != null)
            mDB.close();
    }
}
