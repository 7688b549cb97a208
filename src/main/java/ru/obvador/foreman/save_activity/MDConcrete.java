/*
 * Holds one saved record as strings: table, date, name, type, mark, arr_v, correction and object,
 * with getters in a different order from the fields. Gson reads and writes each field under the
 * key in its SerializedName annotation. No values are converted or checked.
 */
package ru.obvador.foreman.save_activity;

import com.google.gson.annotations.SerializedName;

public class MDConcrete {

    @SerializedName("table")
    public String table;
    @SerializedName("date")
    public String date;
    @SerializedName("name")
    public String name;
    @SerializedName("type")
    public String type;
    @SerializedName("mark")
    public String mark;
    @SerializedName("arr_v")
    public String arr_v;
    @SerializedName("correction")
    public String correction;
    @SerializedName("object")
    public String object;

    /**
     * Parameters follow field order, not getter order; as every one is a String, a wrong order
     * still compiles.
     */
    public MDConcrete(String table, String date, String name, String type, String mark, String arr_v, String correction, String object) {
        this.table = table;
        this.date = date;
        this.name = name;
        this.type = type;
        this.mark = mark;
        this.arr_v = arr_v;
        this.correction = correction;
        this.object = object;
    }

    public String getTable() {
        return table;
    }

    public String getType() {
        return type;
    }

    public String getMark() {
        return mark;
    }

    public String getArr_v() {
        return arr_v;
    }

    public String getCorrection() {
        return correction;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getObject() {
        return object;
    }
}
