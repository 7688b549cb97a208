/*
 * Carries one snapshot of the report header settings, all set through a single constructor.
 * Getters exist only for the two price-list names.
 */
package ru.obvador.foreman.smeta.db;

import java.io.Serializable;

/**
 * The report header settings (Preferences row 1): logo, names of the price lists of works and
 * materials, and the contractor's details.
 */
public class MDPrefs implements Serializable {

    /**
     * The logo array is stored as the given reference, not copied.
     */
    private byte[] logo;
    private String namePriceJob, namePriceMat, contractor, address, email, phone1, phone2, phone3,
            webSite;

    /**
     * Arguments are stored in order with no checks, so null values stay null.
     */
    public MDPrefs(byte[] logo, String namePriceJob, String namePriceMat, String contractor,
                   String address, String email, String phone1, String phone2, String phone3,
                   String webSite) {
        this.logo = logo;
        this.namePriceJob = namePriceJob;
        this.namePriceMat = namePriceMat;
        this.contractor = contractor;
        this.address = address;
        this.email = email;
        this.phone1 = phone1;
        this.phone2 = phone2;
        this.phone3 = phone3;
        this.webSite = webSite;
    }

    public String getName_price_job() {
        return namePriceJob;
    }

    public String getName_price_mat() {
        return namePriceMat;
    }
}
