/*
 * Immutable pair of a numeric id and a title, used as one list row.
 */
package ru.obvador.foreman.notes;

public class MyData {
    private int id;
    private String title;


    public MyData(int id, String title) {
        this.id = id;
        this.title = title;

    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

}
