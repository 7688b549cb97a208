/*
 * Holds one image record, its bytes, URL, timestamp and two ids, set once by the constructor and
 * only read afterwards; being Serializable, it can travel through Java object serialization.
 */
package ru.obvador.foreman.smeta.db;

import java.io.Serializable;

/**
 * This constructor never sets items or text, so getItems and getText return null.
 */
public class MDImages implements Serializable{
	private long id, date, nameId;
	private byte[] img;
	private String url, items, text;

	public MDImages(long id, long date, byte[] img, String url,
			long nameId) {
		super();
		this.id = id;
		this.date = date;
		this.img = img;
		this.url = url;
		this.nameId = nameId;
	}

	public long getID() {
		return id;
	}

	public long getDate() {
		return date;
	}

	public String getItems() {
		return items;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Hands out the stored array itself, so a caller's edits change this record.
	 */
	public byte[] getImg() {
		return img;
	}

	public long getNameId() {
		return nameId;
	}

}
