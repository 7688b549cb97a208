package ru.obvador.foreman.objects.db;

import java.io.Serializable;

/**
 * One photo report of an object's estimate: its date, category (an index into report_cat) and
 * note. The photos themselves live in the report's folder (ReportPath).
 */
public class MDReportMain implements Serializable {
    private long id;
    private long date;
    private int items;
    private String note;
    private long main_id;
    private long object_id;

    /**
     * Read back from the list: main_id and object_id stay 0.
     */
    public MDReportMain(long id, long date, int items, String note) {
        this.id = id;
        this.date = date;
        this.items = items;
        this.note = note;
    }

    /**
     * A new report, not yet stored: its id is -1.
     */
    public MDReportMain(long date, int items, String note, long main_id, long object_id) {
        this(-1, date, items, note, main_id, object_id);
    }

    public MDReportMain(long id, long date, int items, String note, long main_id, long object_id) {
        this(id, date, items, note);
        this.main_id = main_id;
        this.object_id = object_id;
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

    public long getMain_id() {
        return main_id;
    }

    public long getObject_id() {
        return object_id;
    }
}
