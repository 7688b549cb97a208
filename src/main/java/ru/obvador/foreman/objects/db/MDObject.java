package ru.obvador.foreman.objects.db;

import java.io.Serializable;

/**
 * One construction object: a name, its creation date and the archive flag (0 current, 1 archived).
 */
public class MDObject implements Serializable {
    private long id;
    private long date;
    private String name;
    private int archive;

    /**
     * The archive flag stays 0; updateObjectName does not write it.
     */
    public MDObject(long id, long date, String name) {
        this.id = id;
        this.date = date;
        this.name = name;
    }

    public MDObject(long id, long date, String name, int archive) {
        this(id, date, name);
        this.archive = archive;
    }

    public long getID() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public int getArchive() {
        return archive;
    }
}
