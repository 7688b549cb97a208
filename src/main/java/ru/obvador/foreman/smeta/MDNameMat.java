package ru.obvador.foreman.smeta;

import java.io.Serializable;

/**
 * A list of the materials database (materials.DBMaterials, table Names): its date, name, ratio,
 * payment flag, object, client, contractor, note and archive flag. Each constructor fills only its
 * own subset of fields; the others keep 0 or null.
 */
public class MDNameMat implements Serializable {

    private long id, date;
    private String name, object, client, contractor, note;
    private float ratio;
    private int pay, archive;

    // Коэффициент списка (ratio_update)
    public MDNameMat(long id, long date, String name, float ratio, int pay) {
        this.id = id;
        this.date = date;
        this.name = name;
        this.ratio = ratio;
        this.pay = pay;
    }

    // Новый список и его данные (insertName, updateName)
    public MDNameMat(long id, long date, String name, float ratio, int pay, String object,
                     String client, String contractor, String note) {
        this(id, date, name, ratio, pay);
        this.object = object;
        this.client = client;
        this.contractor = contractor;
        this.note = note;
    }

    // Список целиком (selectName, names)
    public MDNameMat(long id, long date, String name, float ratio, int pay, String object,
                     String client, String contractor, String note, int archive) {
        this(id, date, name, ratio, pay, object, client, contractor, note);
        this.archive = archive;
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

    public float getRatio() {
        return ratio;
    }

    public int getPay() {
        return pay;
    }

    public String getObject() {
        return object;
    }

    public String getClient() {
        return client;
    }

    public String getContractor() {
        return contractor;
    }

    public String getNote() {
        return note;
    }

    public int getArchive() {
        return archive;
    }
}
