package ru.obvador.foreman.objects;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDMain;
import ru.obvador.foreman.objects.db.MDNameLocal;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.tools.utils.FileUtil;

/**
 * What the objects' tests share: the object "Дача" with its estimate №1 and the local estimate
 * "КОМНАТА" (a job 10 м2 × 30 = 300 and a material 2 × 50 = 100), its folder and a list's rows.
 */
final class Objs {
    final DBObjects obj;
    final DBSmeta smeta;
    final long object, main, local;

    Objs() {
        Context ctx = RuntimeEnvironment.getApplication();
        obj = new DBObjects(ctx);
        smeta = new DBSmeta(ctx);
        object = obj.insertObject(new MDObject(-1, 0, "Дача"));
        main = obj.insertMain(new MDMain(-1, 0, 0, 0, 1, "", -1, -1, "", object));
        local = obj.insertNameLocal(new MDNameLocal(-1, 0, "КОМНАТА", "КОМНАТА", -1, "", main, object));
        smeta.insertJob(new MDSmeta(-1, 1, "Штукатурка", 10, "м2", 30, 300, "СТЕНЫ", local, 0, 0, 1, 1, "", main, object));
        smeta.insertMat(new MDSmeta(-1, 1, "Гипс", 2, "меш", 50, 100, "СТЕНЫ", local, 0, 0, 1, 1, "", main, object));
    }

    /** The folder of the object's estimate №num, where its documents and reports go. */
    static File folder(String object, int num) {
        return new File(FileUtil.Storage() + "/PROrab/Объекты/" + object + "/Сметы/Смета №" + num);
    }

    /** Row pos of a laid-out RecyclerView. */
    static View row(RecyclerView list, int pos) {
        ShadowLooper.idleMainLooper();
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }
}
