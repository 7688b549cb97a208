/*
 * Serializable value holding an id, a table name and a count, set once in the constructor and read
 * only through getters.
 */
package ru.obvador.foreman.journal;

import java.io.Serializable;

public class MyDataJournal implements Serializable {
    private long id;
    private String table;
    private long count;

    public MyDataJournal(long id,String table,long count) {
        this.id = id;
        this.table = table;
        this.count = count;
    }

    public long getId() { return id; }

    public String getTable() { return table; }

    public long getCount() { return count; }
}
