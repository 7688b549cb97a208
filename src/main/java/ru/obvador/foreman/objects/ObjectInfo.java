/*
 * Shows the menu card of one object. The object's name is read once through DBObjects, which is
 * closed straight after, and set as the title. The menu entries are then listed by label, and a
 * tap starts that entry's activity class with this object's id.
 */
package ru.obvador.foreman.objects;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.objects.adapters.Enum_obj;
import ru.obvador.foreman.objects.adapters.MDMenu;
import ru.obvador.foreman.objects.db.DBObjects;

/**
 * Card of one object ("object_id"): its name as the title and the menu of Enum_obj (estimates,
 * calculations, finance, notes). Each entry opens its screen for this object.
 */
public class ObjectInfo extends BaseActivity {
    long object_id;
    ArrayList<MDMenu> menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        // Defaults to 0 when the caller passes no "object_id"; the result of selectObject is used
        // directly for the title.
        object_id = getIntent().getLongExtra("object_id", 0);
        DBObjects mDBConnector = new DBObjects(this);
        setTitle(mDBConnector.selectObject(object_id).getName());
        mDBConnector.close();

        // The same list backs both the labels and the click handler, so row n of the ListView
        // always opens menu entry n.
        menu = Enum_obj.getArray();
        ArrayList<String> names = new ArrayList<>();
        for (MDMenu item : menu)
            names.add(item.getName());
        ListView list = findViewById(R.id.listView);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.drawer_list_item, names));
        list.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, menu.get(position).getCs())
                        .putExtra("object_id", object_id)));
    }
}
