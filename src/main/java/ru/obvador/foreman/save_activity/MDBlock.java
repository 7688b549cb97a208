/*
 * Holds one saved record with twelve string fields: table, date, name, l, w, h, seam, t_wall,
 * arr_wall, price, price_pos and object. Gson maps each field to the JSON key named in its
 * SerializedName annotation, and the getters return the stored text unchanged. Nothing is parsed,
 * so any numeric meaning is left to the code that reads these strings.
 */
package ru.obvador.foreman.save_activity;

import com.google.gson.annotations.SerializedName;

public class MDBlock {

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
    @SerializedName("seam")
    public String seam;
    @SerializedName("t_wall")
    public String t_wall;
    @SerializedName("arr_wall")
    public String arr_wall;
    @SerializedName("price")
    public String price;
    @SerializedName("price_pos")
    public String price_pos;
    @SerializedName("object")
    public String object;

    /**
     * Parameters follow field order. Since all twelve are Strings, a misplaced argument, for
     * example t_wall passed as seam, compiles without error.
     */
    public MDBlock(String table, String date, String name, String l, String w, String h, String seam, String t_wall, String arr_wall, String price, String price_pos, String object) {
        this.table = table;
        this.date = date;
        this.name = name;
        this.l = l;
        this.w = w;
        this.h = h;
        this.seam = seam;
        this.t_wall = t_wall;
        this.arr_wall = arr_wall;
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

    public String getSeam() {
        return seam;
    }

    public String getT_wall() {
        return t_wall;
    }

    public String getArr_wall() {
        return arr_wall;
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
