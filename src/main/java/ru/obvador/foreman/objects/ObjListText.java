/*
 * Reuses the estimate job list for an object by replacing the list's tap handler after the parent
 * has set it up, and by intercepting one context menu action while passing every other action to
 * the parent.
 */
package ru.obvador.foreman.objects;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.dialogs.DialogCopyJob;
import ru.obvador.foreman.smeta.est.ListText;

/**
 * ListText for an estimate of an object: a tap on a job opens ObjSmetaInsert (in edit mode the
 * price editor, as in ListText), and "copy to" opens the objects' DialogCopyJob, which refreshes
 * this list.
 */
public class ObjListText extends ListText {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent call has to run first, because the list and its original click listener only
        // exist once it has finished.
        super.onCreate(savedInstanceState);
        ListView list = findViewById(R.id.list);
        // The parent's listener is kept here so that edit mode can still hand taps to it after it
        // is replaced below.
        final AdapterView.OnItemClickListener edit = list.getOnItemClickListener();
        list.setOnItemClickListener((parent, v, position, id) -> {
            // The edit flag is read on every tap and counts as false when it is absent.
            if (getIntent().getBooleanExtra("edit", false))
                edit.onItemClick(parent, v, position, id);
            else
                startActivity(new Intent(this, ObjSmetaInsert.class)
                        .putExtra("object_id", getIntent().getLongExtra("object_id", 0))
                        .putExtra("main_id", getIntent().getLongExtra("main_id", 0))
                        .putExtra("name_id", getIntent().getLongExtra("name_id", 0))
                        .putExtra("id", id));
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == 2) {
            DialogCopyJob dialog = new DialogCopyJob();
            Bundle b = new Bundle();
            // This is the row id of the long-pressed job, which the dialog receives as its "id"
            // argument.
            b.putLong("id", ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id);
            dialog.setArguments(b);
            dialog.show(getSupportFragmentManager(), getClass().getSimpleName());
            return true;
        }
        // Any other menu item keeps the parent's handling.
        return super.onContextItemSelected(item);
    }
}
