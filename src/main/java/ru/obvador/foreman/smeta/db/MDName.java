/*
 * Holds one estimate record. Each of the four constructors fills the fields that its query or
 * update needs. Only the full constructor sets the ratio visibility flags, payments and objectId.
 * The currency constructor leaves every name, date and party field at null or 0.
 */
package ru.obvador.foreman.smeta.db;

import java.io.Serializable;

/**
 * An estimate of the Names table. Each constructor fills only its own subset of fields; the others
 * keep 0 or null. CLIENT and CONTRACTOR_ID of -1 mean none; pay 1 marks it paid, archive 1
 * archived; conversion 1 switches the totals to price_other with the currency at index currency of
 * R.array.currency.
 */
public class MDName implements Serializable {

    private long id, date, dateStart, dateEnd, clientId, contractorId, objectId, mainId;
    private String name, object, note, payments, contractor;
    private float ratioJob, ratioMat, currencyRate;
    private int pay, nds, npd, conversion, archive, currency, ratioJobVis, ratioMatVis;

    // Смета целиком (selectName)
    public MDName(long id, long date, long dateStart, long dateEnd, String name, float ratioJob,
                  float ratioMat, int pay, int nds, int npd, String object, long clientId,
                  long contractorId, String note, int conversion, float currencyRate, int currency,
                  int archive, int ratioJobVis, int ratioMatVis, String payments, long objectId) {
        // Chains to the details constructor for the id, dates, name, object, client, contractor
        // and note, then sets the rest; each parameter goes to the field of the matching name.
        this(id, date, dateStart, dateEnd, name, object, clientId, contractorId, note);
        this.ratioJob = ratioJob;
        this.ratioMat = ratioMat;
        this.pay = pay;
        this.nds = nds;
        this.npd = npd;
        this.conversion = conversion;
        this.currencyRate = currencyRate;
        this.currency = currency;
        this.archive = archive;
        this.ratioJobVis = ratioJobVis;
        this.ratioMatVis = ratioMatVis;
        this.payments = payments;
        this.objectId = objectId;
    }

    // Данные сметы (updateDetails)
    public MDName(long id, long date, long dateStart, long dateEnd, String name, String object,
                  long clientId, long contractorId, String note) {
        // Ratios, pay, taxes, currency, archive and payments stay at 0 or null here, so getters
        // for them return defaults on such an instance.
        this.id = id;
        this.date = date;
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
        this.name = name;
        this.object = object;
        this.clientId = clientId;
        this.contractorId = contractorId;
        this.note = note;
    }

    // Строка списка смет
    public MDName(long id, long date, String name, float ratioJob, float ratioMat, int pay,
                  long clientId, long contractorId) {
        // A row of the list: dateStart, dateEnd, object and note stay 0 or null.
        this.id = id;
        this.date = date;
        this.name = name;
        this.ratioJob = ratioJob;
        this.ratioMat = ratioMat;
        this.pay = pay;
        this.clientId = clientId;
        this.contractorId = contractorId;
    }

    // Валюта сметы (currency_update, selectNameCur)
    public MDName(long id, int conversion, float currencyRate, int currency) {
        // Only the id and the currency settings are set; getName returns null and getDate returns
        // 0 on such an instance.
        this.id = id;
        this.conversion = conversion;
        this.currencyRate = currencyRate;
        this.currency = currency;
    }

    public long getID() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public long getDate_start() {
        return dateStart;
    }

    public long getDate_end() {
        return dateEnd;
    }

    public String getName() {
        return name;
    }

    public float getRatio_job() {
        return ratioJob;
    }

    public float getRatio_mat() {
        return ratioMat;
    }

    public int getPay() {
        return pay;
    }

    /**
     * The value is returned as stored; no mapping is done here.
     */
    public int getNDS_var() {
        return nds;
    }

    public int getNPD_var() {
        return npd;
    }

    public String getObject() {
        return object;
    }

    public long getClientID() {
        return clientId;
    }

    public long getContractor_id() {
        return contractorId;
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

    /**
     * Read together with getConversion and getCurrency; a conversion of 0 leaves the rate unused
     * by this class.
     */
    public float getCurrency_rate() {
        return currencyRate;
    }

    public int getCurrency() {
        return currency;
    }

    public int getArchive() {
        return archive;
    }

    public int getRatio_job_vis() {
        return ratioJobVis;
    }

    public int getRatio_mat_vis() {
        return ratioMatVis;
    }

    public String getPayments() {
        return payments;
    }


    public long getMain_id() {
        return mainId;
    }
}
