package ru.obvador.foreman.smeta;

import java.io.Serializable;

/**
 * Serializable estimate row. Each constructor fills only its own subset of fields. Every other
 * field keeps its default of 0, 0f or null, so getters can return those defaults.
 */
public class MDSmeta implements Serializable {
	private long id;
	private int position;
	private String text;
	private String quantity;
	private String measure;
	private float price;
	private float sum;
	private String item;
	private long nameId;
	private int count;
	private float sumItem;
	private int checkDone;
	private float priceOther;
    private int visible;
    private int itemPos;

	/**
	 * Only this constructor sets item and itemPos together with the row data. count and visible
	 * stay 0.
	 */
	public MDSmeta(long id, int position, String text, String quantity,
			String measure, float price, float sum, String item, long nameId, int checkDone, float priceOther, int itemPos) {
				this.id = id;
				this.position = position;
				this.text = text;
				this.quantity = quantity;
				this.measure = measure;
				this.price = price;
				this.sum = sum;
                this.item = item;
				this.nameId = nameId;
				this.checkDone = checkDone;
				this.priceOther = priceOther;
                this.itemPos = itemPos;
			}
	public MDSmeta(long id, int position, String text, String quantity,
			String measure, float price, float sum, long nameId, int count, int checkDone, float priceOther) {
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
		this.priceOther = priceOther;
	}
    /**
     * Same as the previous constructor, but it also stores visible. item and itemPos stay null and
     * 0.
     */
    public MDSmeta(long id, int position, String text, String quantity,
                   String measure, float price, float sum, long nameId, int count, int checkDone, float priceOther, int visible) {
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
        this.priceOther = priceOther;
        this.visible = visible;
    }
	public MDSmeta(long id, int position, long nameId) {
		this.id = id;
		this.position = position;
		this.nameId = nameId;
	}
	public MDSmeta(long id, int checkDone) {
		this.id = id;
		this.checkDone = checkDone;
	}
    /**
     * Row that carries only item, visibility and item position. Text, price and sums stay 0 or
     * null.
     */
    public MDSmeta(long id, String item, int visible, int itemPos) {
        this.id = id;
        this.item = item;
        this.visible = visible;
        this.itemPos = itemPos;
    }
	public MDSmeta(String item) {
		this.item = item;
	}
	
	/**
	 * Carries only a per-item total. getID returns 0 and every text getter returns null.
	 */
	public MDSmeta(float sumItem) {
		this.sumItem = sumItem;
	}
	




	public long getID() {
		return id;
	}

	public int getPosition() {
		return position;
	}

	public String getText() {
		return text;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getMeasure() {
		return measure;
	}

	public float getPrice() {
		return price;
	}

	public float getSum() {
		return sum;
	}

	public String getItem() {
		return item;
	}

	public long getNameId() {
		return nameId;
	}

	/**
	 * count is stored as an int and widened to long here.
	 */
	public long getCount() {
		return count;
	}
	/**
	 * id is the only field that can change after construction.
	 */
	public void setId(long id) {
		this.id = id;
	}
	
	public float getSumItem() {
		return sumItem;
	}
	public int getCheck_done() {
		return checkDone;
	}
	
	public float getPrice_other() {
		return priceOther;
	}

    public int getVisible() {
        return visible;
    }

    public int getItem_pos() {
        return itemPos;
    }
}
