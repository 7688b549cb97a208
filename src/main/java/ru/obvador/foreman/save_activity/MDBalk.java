/*
 * Holds one saved record as plain strings: table, date, name, l, w, h, kol, rb, price, price_pos
 * and object, each exposed by a getter. Each field is tied to a fixed JSON key through Gson's
 * SerializedName. No value is parsed or checked here, so numbers stay as the text the caller
 * passed.
 */
package ru.obvador.foreman.save_activity;

import com.google.gson.annotations.SerializedName;

public class MDBalk {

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
    @SerializedName("h")
    public String h;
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
     * Eleven String parameters in declaration order; the compiler cannot catch a swap such as w
     * with h, so callers must follow this order exactly.
     */
    public MDBalk(String table, String date, String name, String l, String w, String h, String kol, String rb, String price, String price_pos, String object) {
        this.table = table;
        this.date = date;
        this.name = name;
        this.l = l;
        this.w = w;
        this.h = h;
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

    public String getW() {
        return w;
    }

    public String getH() {
        return h;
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
