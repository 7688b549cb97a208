/*
 * Payment entry mapped by Gson from JSON keys note, date, value and currency. The amount and
 * currency are kept as strings and the date as a long. Instances are built whole by the
 * constructor and only read afterward.
 */
package ru.obvador.foreman.objects.db;

import com.google.gson.annotations.SerializedName;

public class TPay {
    @SerializedName("note")
    String note;

    @SerializedName("date")
    long date;

    @SerializedName("value")
    String value;

    @SerializedName("currency")
    String currency;

    public TPay(String note, long date, String value, String currency) {
        this.note = note;
        this.date = date;
        this.value = value;
        this.currency = currency;
    }

    public long getDate() {
        return date;
    }

    public String getValue() {
        return value;
    }

    public String getNote() {
        return note;
    }

    public String getCurrency() {
        return currency;
    }
}
