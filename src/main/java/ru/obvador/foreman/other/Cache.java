/*
 * Typed get and set helpers over one private SharedPreferences file named "c", opened through
 * ForemanApp.ctx, which has to be set before any Cache is built. Every write uses apply(), so the
 * in-memory values change at once and reach disk later; absent keys read as an empty string, false
 * or 0.
 */
package ru.obvador.foreman.other;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import ru.obvador.foreman.app.ForemanApp;

public class Cache {
	
	public SharedPreferences prefs;
	
	private static final String DEFAULT_STRING = "";
	private static final long DEFAULT_LONG_VALUE = 0;
	
	public Cache() {
		this.prefs = ForemanApp.ctx.getSharedPreferences("c", Context.MODE_PRIVATE);
	}
	
	public void clear() {
		prefs.edit().clear().apply();
	}

	public void remove(String key) {
		prefs.edit().remove(key).apply();
	}

	public String getString(String key) {
		return prefs.getString(key, DEFAULT_STRING);
	}

	public void setString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	/**
	 * Splitting drops trailing empty strings, so the separator that setArray writes after each
	 * item leaves no empty last element: a list [a, b] reads back as [a, b]. An absent key gives a
	 * one-element array holding an empty string.
	 */
	public String[] getArray(String key) {
		String value = prefs.getString(key, "");
		return value.split("\uffeb");
	}

	public void setArray(String key, ArrayList<String> array) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < array.size(); i++) {
			builder.append(array.get(i)).append("\uffeb");
		}
		prefs.edit().putString(key, builder.toString()).apply();
	}
	
	public Boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public void setBoolean(String key, Boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}
	
	public Long getLong(String key) {
		return prefs.getLong(key, DEFAULT_LONG_VALUE);
	}

	public void setLong(String key, Long value) {
		prefs.edit().putLong(key, value).apply();
	}
}
