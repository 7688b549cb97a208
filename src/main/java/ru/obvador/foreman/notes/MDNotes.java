package ru.obvador.foreman.notes;

/**
 * One note: id, date of writing, text and the object it belongs to (0 for a note of no object).
 */
public class MDNotes {
    private long id;
    private String date;
    private String note;
    private long object_id;

    public MDNotes(long id, String date, String note, long object_id) {
        this.id = id;
        this.date = date;
        this.note = note;
        this.object_id = object_id;
    }

    public MDNotes(long id, String date, String note) {
        this(id, date, note, 0);
    }

    public long getID() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getNote() {
        return note;
    }

    public long getObject_id() {
        return object_id;
    }
}
