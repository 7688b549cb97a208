/*
 * Extends the estimate materials list for an object's estimate by wrapping its row tap and
 * handling one extra context item. The parent's setup must run first so that the list and its
 * click listener already exist to be wrapped. The "edit" extra of this screen's intent decides
 * which path a tap takes.
 */
package ru.obvador.foreman.objects;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.dialogs.DialogCopyMat;
import ru.obvador.foreman.smeta.est.ListTextMat;

/**
 * ListTextMat for an estimate of an object: a tap on a material opens ObjSmetaMatInsert (in edit
 * mode the base editor, as in ListTextMat), and "copy to" opens the objects' DialogCopyMat, which
 * refreshes this list.
 */
public class ObjListTextMat extends ListTextMat {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = findViewById(R.id.list);
        // The listener that super.onCreate installed is kept before it is replaced, so edit mode
        // can still hand taps to it unchanged.
        final AdapterView.OnItemClickListener edit = list.getOnItemClickListener();
        list.setOnItemClickListener((parent, v, position, id) -> {
            // Edit mode is off unless the "edit" extra is true. On the other path each id passed
            // on defaults to 0 when this screen's intent lacks it, and the tapped row's id goes
            // out as "id".
            if (getIntent().getBooleanExtra("edit", false))
                edit.onItemClick(parent, v, position, id);
            else
                startActivity(new Intent(this, ObjSmetaMatInsert.class)
                        .putExtra("object_id", getIntent().getLongExtra("object_id", 0))
                        .putExtra("main_id", getIntent().getLongExtra("main_id", 0))
                        .putExtra("name_id", getIntent().getLongExtra("name_id", 0))
                        .putExtra("id", id));
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only item id 2 is handled here; every other item goes to the parent. The long-pressed
        // row's id comes from its AdapterContextMenuInfo.
        if (item.getItemId() == 2) {
            DialogCopyMat dialog = new DialogCopyMat();
            Bundle b = new Bundle();
            b.putLong("id", ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id);
            dialog.setArguments(b);
            // The simple class name serves as the fragment tag.
            dialog.show(getSupportFragmentManager(), getClass().getSimpleName());
            return true;
        }
        return super.onContextItemSelected(item);
    }
}
