/*
 * Holds one contractor record. The short constructor sets only id and name, leaving address,
 * email, phones and website null; the full one chains to it and sets all of them.
 */
package ru.obvador.foreman.smeta.db;

import java.io.Serializable;

/**
 * A contractor of the Contractors table; an id of -1 means none.
 */
public class MDContractor implements Serializable {

    private long id;
    private String name, address, email, phone1, phone2, phone3, webSite;

    /**
     * An instance made here returns null from every contact getter and from getWeb_site.
     */
    public MDContractor(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public MDContractor(long id, String name, String address, String email,
                        String phone1, String phone2, String phone3, String webSite) {
        // Chaining keeps id and name assigned in one place.
        this(id, name);
        this.address = address;
        this.email = email;
        this.phone1 = phone1;
        this.phone2 = phone2;
        this.phone3 = phone3;
        this.webSite = webSite;
    }

    public long getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public String getPhone3() {
        return phone3;
    }

    public String getWeb_site() {
        return webSite;
    }
}
