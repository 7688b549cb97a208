package ru.obvador.foreman.smeta.db;

import java.io.Serializable;

/**
 * One entry of the price base of works (Base) or materials (Base_materials): its group (items),
 * text, unit and price, the price kept as text as the table stores it. An id of -1 marks a new
 * entry. Fields a constructor does not set stay 0 or null.
 */
public class MDPrice implements Serializable {

    private long id;
    private String items, text, measure, price;
    private int posText;

    public MDPrice(long id, String items, String text, String measure, String price) {
        this.id = id;
        this.items = items;
        this.text = text;
        this.measure = measure;
        this.price = price;
    }

    // Заголовок раздела в списке ценника
    public MDPrice(String items) {
        this.items = items;
    }

    // Позиция раздела в списке ценника
    public MDPrice(String text, String measure, String price) {
        this.text = text;
        this.measure = measure;
        this.price = price;
    }

    public long getID() {
        return id;
    }

    public String getItems() {
        return items;
    }

    public String getText() {
        return text;
    }

    public String getMeasure() {
        return measure;
    }

    public String getPrice() {
        return price;
    }

    public int getPos_text() {
        return posText;
    }
}
