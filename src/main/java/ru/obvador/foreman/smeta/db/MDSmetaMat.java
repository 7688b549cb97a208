/*
 * Serializable value holder for one material line, tied to a parent record through nameId. Text,
 * quantity, measure and price are kept as strings, and sum and sumItem as floats. Each constructor
 * fills only some fields and leaves the rest at Java defaults (0, 0f or null), so what a getter
 * returns depends on which constructor built the object.
 */
package ru.obvador.foreman.smeta.db;

import java.io.Serializable;

public class MDSmetaMat implements Serializable {

    public long id, nameId;
    public int position, checkDone, count;
    public String text, quantity, measure, price, item;
    public float sum, sumItem;


    /**
     * Full form with count; item stays null.
     */
    public MDSmetaMat(long id, int position, String text, String quantity, String measure, String price, float sum, long nameId, int count, int checkDone) {
        this.id = id;
        this.position = position;
        this.text = text;
        this.quantity = quantity;
        this.measure = measure;
        this.price = price;
        this.sum = sum;
        this.nameId = nameId;
        this.count = count;
        this.checkDone = checkDone;
    }
    /**
     * Order-only form: text, price, sums and checkDone stay at their defaults.
     */
    public MDSmetaMat(long id, int pos, long nameId) {
        this.id = id;
        position = pos;
        this.nameId = nameId;

    }

    public MDSmetaMat(long id, int checkDone) {
        this.id = id;
        this.checkDone = checkDone;
    }

    /**
     * Like the first form but with item and without count, which stays 0.
     */
    public MDSmetaMat(long id, int position, String text, String quantity, String measure, String price, float sum, String item, long names_id, int checkDone) {
        this.id = id;
        this.position = position;
        this.text = text;
        this.quantity = quantity;
        this.measure = measure;
        this.price = price;
        this.sum = sum;
        this.item = item;
        this.nameId = names_id;
        this.checkDone = checkDone;

    }
    public MDSmetaMat(String item) {

        this.item = item;
    }

    /**
     * Holds only a per-item total; every other field stays at its default.
     */
    public MDSmetaMat(float sum_item) {
        sumItem = sum_item;

    }

    public int getCheck_done() {
        return checkDone;
    }

    /**
     * Widens the int count to long.
     */
    public long getCount() {
        return count;
    }

    public long getID() {
        return id;
    }

    public String getItem() {
        return item;
    }

    public String getMeasure() {
        return measure;
    }

    public long getNameId() {
        return nameId;
    }

    public int getPosition() {
        return position;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public float getSum() {
        return sum;
    }

    public float getSumItem() {
        return sumItem;
    }

    public String getText() {

        return text;
    }

}
