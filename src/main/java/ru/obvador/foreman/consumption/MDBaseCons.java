package ru.obvador.foreman.consumption;

/**
 * A row of consumption.db: either a category of materials (id, name, unit of its rates) or a
 * consumption rate of the category name_id (material name, amount per unit, its unit).
 */
public class MDBaseCons {
    private long id;
    private String items;
    private String unit;
    private long name_id;
    private String name;
    private float cons;
    private String note;
    private String out_unit;

    public MDBaseCons(long id, String items, String unit) {
        this.id = id;
        this.items = items;
        this.unit = unit;
    }

    /**
     * A rate without its own unit; it takes the unit of its category.
     */
    public MDBaseCons(long id, long name_id, String name, float cons, String note) {
        this(id, name_id, name, cons, note, null);
    }

    public MDBaseCons(long id, long name_id, String name, float cons, String note, String out_unit) {
        this.id = id;
        this.name_id = name_id;
        this.name = name;
        this.cons = cons;
        this.note = note;
        this.out_unit = out_unit;
    }

    public long getID() {
        return id;
    }

    public String getItems() {
        return items;
    }

    public String getUnit() {
        return unit;
    }

    public long getName_id() {
        return name_id;
    }

    public String getName() {
        return name;
    }

    public float getCons() {
        return cons;
    }

    public String getNote() {
        return note;
    }

    public String getOut_unit() {
        return out_unit;
    }
}
