/*
 * Holds one record as plain values: ids of itself, its main record and its object, a date, name,
 * object text, client id, contractor text, note, job and material ratios, pay, currency settings,
 * an archive flag, two visibility flags for the ratios and a payments string. Four constructors
 * fill different subsets of the fields, and nothing changes them afterward. Fields a constructor
 * skips keep 0 or null. Implementing Serializable lets instances be written with Java object
 * serialization.
 */
package ru.obvador.foreman.objects.db;

import java.io.Serializable;

public class MDNameLocal implements Serializable {
    private long id;
    private long date;
    private String name;
    private double ratio;
    private double ratio_mat;
    private int pay;
    private String object;
    private long client;
    private String contractor;
    private String note;
    private int conversion;
    private double currency_rate;
    private int currency;
    private int archive;
    private int ratio_job_vis;
    private int ratio_mat_vis;
    private String payments;
    private long main_id;
    private long object_id;

    /**
     * Fills id, date, name, object, client and note, and stores mid as main_id and oid as
     * object_id. Ratios, pay, currency settings, archive and both visibility flags stay 0, while
     * contractor and payments stay null.
     */
    public MDNameLocal(long id, long date, String name, String object, long client, String note, long mid, long oid) {
        this.id = id;
        this.date = date;
        this.name = name;
        this.object = object;
        this.client = client;
        this.note = note;
        this.main_id = mid;
        this.object_id = oid;
    }

    /**
     * Sets every field, with arguments in field order. The job ratio arrives as ratio, and the
     * last argument becomes object_id.
     */
    public MDNameLocal(long id, long date, String name, double ratio, double ratio_mat, int pay, String object, long client, String contractor,
                       String note, int conversion, double currency_rate, int currency, int archive, int ratio_job_vis, int ratio_mat_vis,
                       String payments, long main_id, long oid) {
        this.id = id;
        this.date = date;
        this.name = name;
        this.ratio = ratio;
        this.ratio_mat = ratio_mat;
        this.pay = pay;
        this.object = object;
        this.client = client;
        this.contractor = contractor;
        this.note = note;
        this.conversion = conversion;
        this.currency_rate = currency_rate;
        this.currency = currency;
        this.archive = archive;
        this.ratio_job_vis = ratio_job_vis;
        this.ratio_mat_vis = ratio_mat_vis;
        this.payments = payments;
        this.main_id = main_id;
        this.object_id = oid;
    }

    /**
     * Sets only id, name and object text. Every other getter returns 0 or null, including getDate,
     * getMain_id and getObject_id.
     */
    public MDNameLocal(long id, String name, String object) {
        this.id = id;
        this.name = name;
        this.object = object;
    }

    /**
     * currency_rate arrives as a float and is widened to double, so a rate of 0.1f is stored as
     * 0.10000000149011612 rather than 0.1.
     */
    public MDNameLocal(long id, int conversion, float currency_rate, int currency) {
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

    public String getName() {
        return name;
    }

    /**
     * Reads the field named ratio, which holds the job ratio.
     */
    public double getRatio_job() {
        return ratio;
    }

    public double getRatio_mat() {
        return ratio_mat;
    }

    public int getPay() {
        return pay;
    }

    public String getObject() {
        return object;
    }

    public long getClient() {
        return client;
    }

    public String getContractor() {
        return contractor;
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

    public int getRatio_job_vis() {
        return ratio_job_vis;
    }

    public int getRatio_mat_vis() {
        return ratio_mat_vis;
    }

    public String getPayments() {
        return payments;
    }

    public long getMain_id() {
        return main_id;
    }

    public long getObject_id() {
        return object_id;
    }
}
