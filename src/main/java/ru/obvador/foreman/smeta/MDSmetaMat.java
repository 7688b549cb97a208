/*
 * Serializable row of a materials estimate. Each constructor fills its own subset of fields and
 * leaves every other field at 0, 0f or null, so a getter can return a default instead of data.
 * Quantity, measure and price are kept as text, while the sums are float.
 */
package ru.obvador.foreman.smeta;

import java.io.Serializable;

public class MDSmetaMat implements Serializable {
	private long id;
	private int position;
	private String text;
	private String quantity;
	private String measure;
	private String price;
	private float sum;
	private String item;
	private long nameId;
	private int count;
	private float sumItem;
	private int checkDone;

	/**
	 * Full row with its group name in item. Count is not set here and stays 0.
	 */
	public MDSmetaMat(long id, int position, String text, String quantity,
				   String measure, String price, float sum, String item, long nameId, int checkDone) {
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
	}

	/**
	 * Full row numbered by count. Item is not set here and stays null.
	 */
	public MDSmetaMat(long id, int position, String text, String quantity,
			String measure, String price, float sum, long nameId, int count, int checkDone) {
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
	 * Only what a reorder needs: the row, its new position and its nameId.
	 */
	public MDSmetaMat(long id, int position, long nameId) {
		this.id = id;
		this.position = position;
		this.nameId = nameId;
	}
	/**
	 * Only what a done-mark change needs. Every text and amount field stays null or 0.
	 */
	public MDSmetaMat(long id, int checkDone) {
		this.id = id;
		this.checkDone = checkDone;
	}
	/**
	 * Group name only. Id is 0, so it cannot be told apart by getID.
	 */
	public MDSmetaMat(String item) {
		this.item = item;
	}
	
	/**
	 * Group total only. This is the only constructor that sets sumItem.
	 */
	public MDSmetaMat(float sumItem) {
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

	public String getPrice() {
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
	 * Widens the int count to long.
	 */
	public long getCount() {
		return count;
	}

	public float getSumItem() {
		return sumItem;
	}
	public int getCheck_done() {
		return checkDone;
	}
}
