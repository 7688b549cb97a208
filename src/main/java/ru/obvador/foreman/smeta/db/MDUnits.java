package ru.obvador.foreman.smeta.db;

import java.io.Serializable;

/**
 * One unit of measure of the Units table.
 */
public class MDUnits implements Serializable {

    private long id;
    private String unit;

    public MDUnits(long id, String unit) {
        this.id = id;
        this.unit = unit;
    }

    public long getID() {
        return id;
    }

    public String getUnit() {
        return unit;
    }
}
