package ru.obvador.foreman.journal;

import java.io.Serializable;

/**
 * One line of the journal: a calculator's name, how many results it saved and the table they
 * stand in.
 */
public class MDItem implements Serializable {

    private long id;
    private String item;
    private int count;
    private String table;

    public MDItem(long id, String item, int count, String table) {
        this.id = id;
        this.item = item;
        this.count = count;
        this.table = table;
    }

    public long getID() {
        return id;
    }

    public String getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public String getTable() {
        return table;
    }
}
