/*
 * Holds one client record. The short constructor keeps only id and name and leaves address, email
 * and the three phones null; the full one chains to it and adds them.
 */
package ru.obvador.foreman.smeta.db;

import java.io.Serializable;

/**
 * A client of the Clients table; an id of -1 means none.
 */
public class MDClient implements Serializable {

    private long id;
    private String name, address, email, phone1, phone2, phone3;

    /**
     * For lists that need only id and name; an instance made here returns null from every contact
     * getter.
     */
    public MDClient(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public MDClient(long id, String name, String address, String email,
                    String phone1, String phone2, String phone3) {
        // Chaining keeps id and name set in one place.
        this(id, name);
        this.address = address;
        this.email = email;
        this.phone1 = phone1;
        this.phone2 = phone2;
        this.phone3 = phone3;
    }

    public long getClientID() {
        return id;
    }

    public String getClientName() {
        return name;
    }

    public String getClient_address() {
        return address;
    }

    public String getClient_email() {
        return email;
    }

    public String getClient_phone1() {
        return phone1;
    }

    public String getClient_phone2() {
        return phone2;
    }

    public String getClient_phone3() {
        return phone3;
    }
}
