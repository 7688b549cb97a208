/*
 * Holds one saved record as strings: table, date, name, l, w, w_pan, w_vst and object, with one
 * getter per field. Unlike the other records in this package, it has no price or price_pos fields.
 * SerializedName pins each field's JSON key for Gson.
 */
package ru.obvador.foreman.save_activity;

import com.google.gson.annotations.SerializedName;

public class MDCeil {

    @SerializedName("table")
    public String table;
    @SerializedName("date")
    public String date;
    @SerializedName("name")
    public String name;
    @SerializedName("l")
    public String l;
    @SerializedName("w")
    public String w;
    @SerializedName("w_pan")
    public String w_pan;
    @SerializedName("w_vst")
    public String w_vst;

    @SerializedName("object")
    public String object;

    /**
     * Argument order must match the field order; all eight parameters are Strings, so the compiler
     * cannot flag a swap.
     */
    public MDCeil(String table, String date, String name, String l, String w, String w_pan, String w_vst, String object) {
        this.table = table;
        this.date = date;
        this.name = name;
        this.l = l;
        this.w = w;
        this.w_pan = w_pan;
        this.w_vst = w_vst;
        this.object = object;
    }

    public String getTable() {
        return table;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getL() {
        return l;
    }

    public String getW() {
        return w;
    }

    public String getW_pan() {
        return w_pan;
    }

    public String getW_vst() {
        return w_vst;
    }

    public String getObject() {
        return object;
    }

}
