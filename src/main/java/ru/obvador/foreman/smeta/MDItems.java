/*
 * Serializable holder for a name with an id and an optional position. Each constructor sets only
 * its own fields, so the rest keep 0 or null.
 */
package ru.obvador.foreman.smeta;

import java.io.Serializable;

public class MDItems implements Serializable {

	private long id;
	private String items;
	private int posItem;

    // Объект
    public MDItems(long id, String items) {
		this.id = id;
		this.items = items;
	}

    // Объект и позиция
    public MDItems(long id, String items, int posItem) {
		this.id = id;
		this.items = items;
		this.posItem = posItem;
	}

    // Название объекта
    public MDItems(String items) {
		this.items = items;
	}

	public long getID(){
		return id;
	}

	public String getItems() {
		return items;
	}

    /**
     * Returns 0 unless the three-argument constructor was used.
     */
    public int getPos_item(){
        return posItem;
    }
}
