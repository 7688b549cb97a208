/*
 * Shows a list of notes: every note, filtered by the search box, or only the notes of one object
 * when an object ID comes with the intent. A tap opens the note in NoteEdit. A long press starts a
 * contextual action mode in which taps toggle notes in selectedIds, and the adapter is given that
 * list so it can highlight them. From that mode the selected notes can be deleted after a
 * confirmation, or exported through DialogExportNote, whose result comes back to onDialogResult
 * and creates a PdfNotes. The list is reloaded from DBNotes on resume, on each search change and
 * after deletion.
 */
package ru.obvador.foreman.notes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.utils.FileUtil;

public class NoteList extends BaseActivity implements ActionMode.Callback, OnDialogClickListener {
    DBNotes mDBConnector;
    Context mContext;
    TextView empty;
    FloatingActionButton add;
    String text, filename, search_text;
    boolean search;
    private ActionMode actionMode;
    private myListAdapterNote adapter;
    private boolean isMultiSelect = false;
    /**
     * IDs of the notes ticked during action mode; they are passed to the adapter after each
     * toggle, and the list is replaced by a fresh one whenever action mode ends.
     */
    private List<Long> selectedIds = new ArrayList<>();
    /**
     * Copy of the selection taken when export starts, because the selection itself is emptied
     * before the export dialog returns its result.
     */
    private long[] exportIds = new long[0];
    /**
     * Action code from the export dialog that triggers PDF creation; any other code is ignored in
     * onDialogResult.
     */
    private static final int SAVE_TO_PDF = 0;
    MenuItem searchMenuItem;
    SearchView mSearchView;
    /**
     * Object whose notes are shown; 0, also the default when the extra is missing, means the
     * screen shows all notes instead.
     */
    long object_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_list_recycler);
        mContext = this;
        mDBConnector = new DBNotes(this);
        Intent intent = getIntent();
        object_id = intent.getLongExtra("object_id", 0);
        add = findViewById(R.id.add);
        add.setVisibility(View.VISIBLE);
        empty = findViewById(R.id.empty);
        RecyclerView recycler = findViewById(R.id.list);
        // The first load uses an empty filter; search text only takes effect later, through
        // updateList.
        if (object_id == 0)
            adapter = new myListAdapterNote(mContext, mDBConnector.list_notes(""));
        else adapter = new myListAdapterNote(mContext, mDBConnector.list_notes_object(object_id));

        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        add.attachToRecyclerView(recycler);

        recycler.addOnItemTouchListener(new RecyclerItemClickListener(this, recycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // In selection mode a tap toggles the note instead of opening it.
                if (isMultiSelect)
                    multiSelect(position);
                else {
                    MDNotes md = adapter.getItem(position);
                    // The editor gets both the note ID and the object ID, so the edited note stays
                    // in the same object context.
                    startActivity(new Intent(mContext, NoteEdit.class)
                            .putExtra("id", md.getID())
                            .putExtra("object_id", object_id)
                    );
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // The first long press starts with an empty selection and opens the contextual
                // bar; a long press while selecting only toggles, like a tap.
                if (!isMultiSelect) {
                    selectedIds = new ArrayList<>();
                    isMultiSelect = true;
                    if (actionMode == null)
                        actionMode = startActionMode(NoteList.this);
                }
                multiSelect(position);
            }
        }));
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater menuInflater = mode.getMenuInflater();
        menuInflater.inflate(R.menu.note_obj_menu, menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.del:
                DelDialog();
                return true;
            case R.id.export:
                Export();
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs whenever action mode ends, including after deletion, export or deselecting the last
        // note, so the selection and the adapter's highlight are reset in one place.
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        adapter.setSelectedIds(new ArrayList<>());
    }

    /**
     * Opens the editor with only the object ID and no note ID.
     */
    public void Add(View v) {
        startActivity(new Intent(mContext, NoteEdit.class)
                .putExtra("object_id", object_id));
    }

    /**
     * Joins the text of each selected note, each preceded by two blank-line newlines, in list
     * order rather than selection order, hands it to FileUtil.sendText, then ends action mode.
     */
    private void Send() {
        StringBuilder arr = new StringBuilder();
        for (MDNotes md : adapter.arrayMyData) {
            if (selectedIds.contains(md.getID())) {
                arr.append("\n\n");
                arr.append(md.getNote());
            }
        }
        FileUtil.sendText(this, arr.toString(), getString(R.string.notes));
        selectedIds.clear();
        actionMode.finish();
    }

    private void Export() {
        // The IDs are copied into exportIds before finish() empties the selection, since
        // onDialogResult needs them after the dialog closes.
        long[] id_mass = FileUtil.ArrToMass(selectedIds);
        exportIds = id_mass;
        DialogExportNote dlg = new DialogExportNote();
        Bundle bundle = new Bundle();
        bundle.putLong("object_id", object_id);
        bundle.putLongArray("id", id_mass);
        dlg.setArguments(bundle);
        dlg.show(getSupportFragmentManager(), getClass().getSimpleName());
        selectedIds.clear();
        actionMode.finish();
    }

    /**
     * The file name comes from the export dialog without an extension; PdfNotes adds ".pdf".
     * Action mode has normally been finished in Export already, hence the null check.
     */
    @Override
    public void onDialogResult(String filename, int action, int id) {
        this.filename = filename;
        if (action == SAVE_TO_PDF) {
            new PdfNotes(this, filename, exportIds, object_id);
            selectedIds.clear();
            if (actionMode != null) actionMode.finish();

        }
    }

    /**
     * On Yes, each selected note is deleted by ID one at a time, action mode is finished (which
     * resets the selection), and the list is reloaded; No only closes the dialog.
     */
    private void DelDialog() {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setTitle(R.string.delete_record);
        alt_bld.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                for (int i = 0; selectedIds.size() > i; i++) {
                    mDBConnector.delete(selectedIds.get(i));
                }
                selectedIds.clear();
                actionMode.finish();
                updateList();
            }
        });
        alt_bld.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        AlertDialog alert = alt_bld.create();
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchMenuItem.getActionView();
        mSearchView.setIconifiedByDefault(true);
        // Every keystroke in the search box reloads the list through the listener below.
        mSearchView.setOnQueryTextListener(onQueryTextListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.help:
                Intent intent_help = new Intent(this, Help.class);
                intent_help.putExtra("text", getString(R.string.note_help));
                startActivity(intent_help);
                break;
        }
        // Returning false lets normal menu processing continue for the item.
        return false;
    }

    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            getDealsFromDb(query);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            getDealsFromDb(newText);
            return true;
        }

        // An empty filter brings back the add button and clears the search flag, while any text
        // hides the button. The filter itself is not passed on, because updateList reads the query
        // straight from the search view.
        private void getDealsFromDb(String filter) {
            if (filter.length() == 0) {
                add.setVisibility(View.VISIBLE);
                search = false;
            } else {
                search = true;
                search_text = filter;
                add.setVisibility(View.GONE);
            }
            updateList();
        }
    };

    private void updateList() {
        String search = "";
        // Before the options menu exists the search view is null, so the list loads unfiltered.
        if (mSearchView != null) search = mSearchView.getQuery().toString();
        // Only the all-notes list uses the search text; with an object ID every note of that
        // object is loaded.
        if (object_id == 0) adapter.setArrayMyData(mDBConnector.list_notes(search));
        else adapter.setArrayMyData(mDBConnector.list_notes_object(object_id));
        adapter.notifyDataSetChanged();
        // The empty view is hidden when the list has items and shown otherwise.
        if (adapter.getCount() != 0) empty.setVisibility(View.GONE);
        else empty.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up notes added or changed in the editor when the user returns to
        // this screen.
        updateList();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }

    /**
     * Toggles the note's ID and shows the count as the action-mode title, so two selected notes
     * give the title "2". Removing the last one finishes action mode, and onDestroyActionMode then
     * resets the state. Nothing happens while action mode is inactive.
     */
    private void multiSelect(int position) {
        MDNotes data = adapter.getItem(position);
        if (data != null) {
            if (actionMode != null) {
                if (selectedIds.contains(data.getID()))
                    selectedIds.remove(data.getID());
                else
                    selectedIds.add(data.getID());
                if (selectedIds.size() > 0)
                    actionMode.setTitle(String.valueOf(selectedIds.size())); //show selected item count on action mode.
                else {
                    actionMode.setTitle(""); //remove item count from action mode.
                    actionMode.finish(); //hide action mode.
                }
                adapter.setSelectedIds(selectedIds);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the search flag and text are saved; the selection does not survive recreation.
        outState.putString("search_text", search_text);
        outState.putBoolean("search", search);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        search_text = savedInstanceState.getString("search_text");
        search = savedInstanceState.getBoolean("search");
    }
}
