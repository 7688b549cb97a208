package ru.obvador.foreman.smeta.db;

import java.io.Serializable;

/**
 * Serializable estimate row. Each constructor fills only its own subset of fields. Every other
 * field keeps its default of 0, 0f or null, so getters can return those defaults.
 * In the lists built by DBSmeta the tag tells the row kind: "item" (group header), "element"
 * (a job or material row) or "sum" (group subtotal).
 */
public class MDSmeta implements Serializable {
	private long id;
	private int position;
	private String text;
	private double quantity;
	private String measure;
	private double price;
	private double sum;
	private String item;
	private long nameId;
	private int count;
	private double sumItem;
	private int checkDone;
	private double priceOther;
    private int visible;
    private int itemPos;
	private long dateDone, mainId, objectId;
	private double ratio;
	private String note, tag;

	/**
	 * Only this constructor sets item and itemPos together with the row data. count and visible
	 * stay 0.
	 */
	public MDSmeta(long id, int position, String text, double quantity,
			String measure, double price, double sum, String item, long nameId, int checkDone, double priceOther, int itemPos) {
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
	/**
	 * A row as written to the database: the row data with its ratio, note and the main estimate
	 * and object it belongs to (0 for none).
	 */
	public MDSmeta(long id, int position, String text, double quantity,
			String measure, double price, double sum, String item, long nameId, int checkDone, double priceOther, int itemPos,
			double ratio, String note, long mainId, long objectId) {
		this(id, position, text, quantity, measure, price, sum, item, nameId, checkDone, priceOther, itemPos);
		this.ratio = ratio;
		this.note = note;
		this.mainId = mainId;
		this.objectId = objectId;
	}
	/**
	 * A row as read for the object's grouped lists, with its done date and visibility.
	 */
	public MDSmeta(long id, int position, String text, double quantity,
			String measure, double price, double sum, String item, long nameId, int checkDone, long dateDone,
			double priceOther, int itemPos, int visible, double ratio, String note) {
		this(id, position, text, quantity, measure, price, sum, item, nameId, checkDone, priceOther, itemPos);
		this.dateDone = dateDone;
		this.visible = visible;
		this.ratio = ratio;
		this.note = note;
	}
	/**
	 * An "element" row of a list: count is its number in the list.
	 */
	public MDSmeta(long id, int position, String text, double quantity,
			String measure, double price, double sum, long nameId, int count, int checkDone, long dateDone,
			double priceOther, int visible, double ratio, String note, String tag) {
		this(id, position, text, quantity, measure, price, sum, nameId, count, checkDone, priceOther, visible);
		this.dateDone = dateDone;
		this.ratio = ratio;
		this.note = note;
		this.tag = tag;
	}
	/**
	 * The fields an edit changes (DBSmeta.updateJob).
	 */
	public MDSmeta(long id, String text, double quantity, String measure, double price, double sum,
			double priceOther, double ratio, String note) {
		this.id = id;
		this.text = text;
		this.quantity = quantity;
		this.measure = measure;
		this.price = price;
		this.sum = sum;
		this.priceOther = priceOther;
		this.ratio = ratio;
		this.note = note;
	}
	public MDSmeta(long id, int position, String text, double quantity,
			String measure, double price, double sum, long nameId, int count, int checkDone, double priceOther) {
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
    public MDSmeta(long id, int position, String text, double quantity,
                   String measure, double price, double sum, long nameId, int count, int checkDone, double priceOther, int visible) {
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
	/**
	 * A group header ("item").
	 */
	public MDSmeta(long id, String item, int visible, int itemPos, String tag) {
		this(id, item, visible, itemPos);
		this.tag = tag;
	}
	/**
	 * A group header with its total.
	 */
	public MDSmeta(long id, String item, int visible, int itemPos, double sumItem, String tag) {
		this(id, item, visible, itemPos, tag);
		this.sumItem = sumItem;
	}
	public MDSmeta(String item) {
		this.item = item;
	}
	
	/**
	 * Carries only a per-item total. getID returns 0 and every text getter returns null.
	 */
	public MDSmeta(double sumItem) {
		this.sumItem = sumItem;
	}

	/**
	 * A group subtotal ("sum").
	 */
	public MDSmeta(double sumItem, String tag) {
		this(sumItem);
		this.tag = tag;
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

	public double getQuantity() {
		return quantity;
	}

	public String getMeasure() {
		return measure;
	}

	public double getPrice() {
		return price;
	}

	public double getSum() {
		return sum;
	}

	public String getItem() {
		return item;
	}

	public long getNameId() {
		return nameId;
	}

	public long getName_id() {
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
	
	public double getSumItem() {
		return sumItem;
	}
	public int getCheck_done() {
		return checkDone;
	}
	
	public double getPrice_other() {
		return priceOther;
	}

    public int getVisible() {
        return visible;
    }

    public int getItem_pos() {
        return itemPos;
    }

	public long getDate_done() {
		return dateDone;
	}

	public double getRatio() {
		return ratio;
	}

	public String getNote() {
		return note;
	}

	public long getMain_id() {
		return mainId;
	}

	public long getObject_id() {
		return objectId;
	}

	public String getTag() {
		return tag;
	}
}
