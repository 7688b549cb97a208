/*
 * Holds one saved record entirely as strings: its table, date, name, the values l, d, kol, rb,
 * price and price_pos, and object, with read-only getters. The SerializedName annotations fix the
 * JSON keys Gson uses for each field. Renaming a Java field therefore keeps its key, while editing
 * an annotation changes the stored format.
 */
package ru.obvador.foreman.save_activity;

import com.google.gson.annotations.SerializedName;

public class MDArmature {

    @SerializedName("table")
    public String table;
    @SerializedName("date")
    public String date;
    @SerializedName("name")
    public String name;
    @SerializedName("l")
    public String l;
    @SerializedName("d")
    public String d;
    @SerializedName("kol")
    public String kol;
    @SerializedName("rb")
    public String rb;
    @SerializedName("price")
    public String price;
    @SerializedName("price_pos")
    public String price_pos;
    @SerializedName("object")
    public String object;

    /**
     * Every parameter is a String taken in field order, so swapping two arguments such as l and d
     * still compiles and silently stores the values under the wrong keys.
     */
    public MDArmature(String table, String date, String name, String l, String d, String kol, String rb, String price, String price_pos, String object) {
        this.table = table;
        this.date = date;
        this.name = name;
        this.l = l;
        this.d = d;
        this.kol = kol;
        this.rb = rb;
        this.price = price;
        this.price_pos = price_pos;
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

    public String getD() {
        return d;
    }

    public String getKol() {
        return kol;
    }

    public String getRb() {
        return rb;
    }

    public String getPrice() {
        return price;
    }

    public String getPrice_pos() {
        return price_pos;
    }

    public String getObject() {
        return object;
    }

}
