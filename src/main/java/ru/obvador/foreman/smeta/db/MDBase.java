package ru.obvador.foreman.smeta.db;

/**
 * A price base entry as the import and copy code builds it; the same data as MDPrice.
 */
public class MDBase extends MDPrice {

    public MDBase(long id, String items, String text, String measure, String price) {
        super(id, items, text, measure, price);
    }
}
