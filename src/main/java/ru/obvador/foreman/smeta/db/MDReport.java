package ru.obvador.foreman.smeta.db;

import java.io.Serializable;

/**
 * A photo report of an estimate: its date, category (items, an index in R.array.report_cat), note
 * and the estimate it belongs to.
 */
public class MDReport implements Serializable {

    private long id, date, nameId;
    private int items;
    private String note;

    public MDReport(long id, long date, int items, String note, long nameId) {
        this(date, items, note, nameId);
        this.id = id;
    }

    public MDReport(long date, int items, String note, long nameId) {
        this.date = date;
        this.items = items;
        this.note = note;
        this.nameId = nameId;
    }

    public long getID() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public int getItems() {
        return items;
    }

    public String getNote() {
        return note;
    }

    public long getNameId() {
        return nameId;
    }
}
