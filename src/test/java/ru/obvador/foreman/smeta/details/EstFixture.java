package ru.obvador.foreman.smeta.details;

import android.content.Context;

import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDClient;
import ru.obvador.foreman.smeta.db.MDContractor;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.db.MDSmeta;

/**
 * An estimate "Кухня" of client "Иванов" (ул. Ленина, 1) and contractor "ООО Ремонт": work
 * 10 м2 * 100 = 1000 in group "Полы", material 5 шт * 40 = 200 in group "Плитка".
 */
public class EstFixture {
    public static long estimate(Context ctx) {
        DBSmeta db = new DBSmeta(ctx);
        long client = db.insertClient(new MDClient(-1, "Иванов", "ул. Ленина, 1", "", "", "", ""));
        long contr = db.insertContractor(new MDContractor(-1, "ООО Ремонт", "ул. Мира, 2", "", "", "", "", ""));
        long t = 1700000000000L;
        long id = db.insertName(new MDName(-1L, t, t, t, "Кухня", "Кухня", client, contr, ""));
        db.insertJob(new MDSmeta(-1, 1, "Укладка плитки", 10, "м2", 100, 1000, "Полы", id, 0, 0, 1, 1, "", 0, 0));
        db.insertMat(new MDSmeta(-1, 1, "Клей", 5, "шт", 40, 200, "Плитка", id, 0, 0, 1, 1, "", 0, 0));
        db.close();
        return id;
    }
}
