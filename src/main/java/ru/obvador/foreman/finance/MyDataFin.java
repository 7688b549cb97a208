package ru.obvador.foreman.finance;

/**
 * A row of finance.db: either a finance list of the Names table (id, name, object, archive) or an
 * entry of the Finance table (position 1 for an income, 0 for an expense, note, sum, date).
 */
public class MyDataFin {
    private long id;
    private String name;
    private long object;
    private int archive;
    private int pos;
    private String note;
    private double sum;
    private String date;
    private long date_l;
    private long name_id;

    public MyDataFin(long id, String name, long object) {
        this.id = id;
        this.name = name;
        this.object = object;
    }

    public MyDataFin(long id, String name, long object, int archive) {
        this(id, name, object);
        this.archive = archive;
    }

    public MyDataFin(long id, long name_id, int pos, String note, double sum, String date, long date_l) {
        this.id = id;
        this.name_id = name_id;
        this.pos = pos;
        this.note = note;
        this.sum = sum;
        this.date = date;
        this.date_l = date_l;
    }

    public long getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getObject() {
        return object;
    }

    public int getArchive() {
        return archive;
    }

    public int getPos() {
        return pos;
    }

    public String getNote() {
        return note;
    }

    public double getSum() {
        return sum;
    }

    public String getDate() {
        return date;
    }

    public long getDate_l() {
        return date_l;
    }

    public long getName_id() {
        return name_id;
    }
}
