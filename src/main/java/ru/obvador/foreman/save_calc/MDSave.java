package ru.obvador.foreman.save_calc;

import java.io.Serializable;

/**
 * One saved calculation: its row id, date, name and the object it belongs to (0 for none).
 */
public class MDSave implements Serializable {

    private long id;
    private String date;
    private String name;
    private long object;

    public MDSave(long id, String date, String name, long object) {
        this.id = id;
        this.date = date;
        this.name = name;
        this.object = object;
    }

    public long getID() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public long getObject() {
        return object;
    }
}
