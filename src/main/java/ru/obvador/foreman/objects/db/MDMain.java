/*
 * Holds one record as plain values: its own id, client, contractor and object ids, several long
 * date fields, a number, name, note, job and material ratios, pay, nds and npd options, currency
 * settings, an archive flag and a payments string. An instance is built with one of three
 * constructors that fill different subsets of the fields, and afterward it is only read through
 * getters, since no method changes a field. Fields a constructor skips keep Java defaults: 0 for
 * numbers and null for strings. Implementing Serializable lets whole instances be written with
 * Java object serialization.
 */
package ru.obvador.foreman.objects.db;

import java.io.Serializable;

public class MDMain implements Serializable {
    private long id;
    private long date;
    private long date_start;
    private long date_end;
    private int num;
    private String name;
    private double ratio_job;
    private double ratio_mat;
    private int pay;
    private int nds_var;
    private int npd_var;
    private long client;
    private long contractor_id;
    private String note;
    private int conversion;
    private double currency_rate;
    private int currency;
    private int archive;
    private String payments;
    private long object_id;

    /**
     * Fills identity, the dates, number, name, client, contractor, note and object. The ratios,
     * pay, nds and npd options, conversion, currency rate, currency and archive stay 0, and
     * payments stays null.
     */
    public MDMain(long id, long date, long date_start, long date_end, int num, String name,
                  long client, long contractor_id, String note, long object_id) {
        this.id = id;
        this.date = date;
        this.date_start = date_start;
        this.date_end = date_end;
        this.num = num;
        this.name = name;

        this.client = client;
        this.contractor_id = contractor_id;
        this.note = note;
        this.object_id = object_id;
    }

    /**
     * Sets every field, with arguments in the same order as the fields, so swapping two
     * neighbouring ints or doubles still compiles without error.
     */
    public MDMain(long id, long date, long date_start, long date_end, int num, String name,
                  double ratio_job, double ratio_mat, int pay, int nds_var, int npd_var,
                  long client, long contractor_id, String note, int conversion, double currency_rate, int currency, int archive, String payments, long object_id) {
        this.id = id;
        this.date = date;
        this.date_start = date_start;
        this.date_end = date_end;
        this.num = num;
        this.name = name;
        this.ratio_job = ratio_job;
        this.ratio_mat = ratio_mat;
        this.pay = pay;
        this.nds_var = nds_var;
        this.npd_var = npd_var;
        this.client = client;
        this.contractor_id = contractor_id;
        this.note = note;
        this.conversion = conversion;
        this.currency_rate = currency_rate;
        this.currency = currency;
        this.archive = archive;
        this.payments = payments;
        this.object_id = object_id;
    }

    /**
     * Carries only the id and the currency settings. Name, note and payments read as null, and
     * every other getter returns 0.
     */
    public MDMain(long id, int conversion, double currency_rate, int currency) {
        this.id = id;
        this.conversion = conversion;
        this.currency_rate = currency_rate;
        this.currency = currency;
    }

    public long getID() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public long getDate_start() {
        return date_start;
    }

    public long getDate_end() {
        return date_end;
    }

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public double getRatio_job() {
        return ratio_job;
    }

    public double getRatio_mat() {
        return ratio_mat;
    }

    public int getPay() {
        return pay;
    }

    /**
     * Getter names follow the field spellings, so nds_var is read through getNDS_var and npd_var
     * through getNPD_var.
     */
    public int getNDS_var() {
        return nds_var;
    }

    public int getNPD_var() {
        return npd_var;
    }

    public long getClient() {
        return client;
    }

    public long getContractor_id() {
        return contractor_id;
    }

    public String getNote() {
        return note;
    }

    public int getConversion() {
        return conversion;
    }

    public double getCurrency_rate() {
        return currency_rate;
    }

    public int getCurrency() {
        return currency;
    }

    public int getArchive() {
        return archive;
    }

    public String getPayments() {
        return payments;
    }

    public long getObject_id() {
        return object_id;
    }
}
