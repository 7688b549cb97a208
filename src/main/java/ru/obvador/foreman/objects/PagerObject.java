/*
 * Shows one construction object as four swipeable tabs: estimate folders, calculation journal,
 * finance entries and notes, each filled from its own database helper and filtered by the
 * "object_id" extra. onCreate opens the helpers and builds the list adapters, then
 * SectionsPagerAdapter inflates all four pages once and wires click and long-click handling. The
 * shared currentTab field (1-based) decides what the floating add button creates, which
 * action-mode menu appears, and which table toggleItem, deleteSelected, exportSelected and
 * showSummary work on. A long click starts an ActionMode whose selected record IDs live in one
 * list shared by all tabs. updateList reloads every adapter from the databases on resume, after
 * child activity results and after name dialogs.
 */
package ru.obvador.foreman.objects;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.finance.DBFin;
import ru.obvador.foreman.finance.DialogExportFin;
import ru.obvador.foreman.finance.ListFin;
import ru.obvador.foreman.finance.MyDataFin;
import ru.obvador.foreman.finance.MyListAdapterFN;
import ru.obvador.foreman.journal.JournalCalc;
import ru.obvador.foreman.journal.JournalObject;
import ru.obvador.foreman.journal.mListAdapter;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.notes.DBNotes;
import ru.obvador.foreman.notes.DialogExportNote;
import ru.obvador.foreman.notes.MDNotes;
import ru.obvador.foreman.notes.NoteEdit;
import ru.obvador.foreman.notes.RecyclerItemClickListener;
import ru.obvador.foreman.notes.myListAdapterNote;
import ru.obvador.foreman.objects.adapters.MainListAdapter;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDMain;
import ru.obvador.foreman.objects.dialogs.DialogDetailsMain;
import ru.obvador.foreman.objects.export.DialogChooseObjDoc;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.Help_Obj_menu;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.smeta.export.DialogExportPrice;
import ru.obvador.foreman.smeta.prefs.ClientList;
import ru.obvador.foreman.smeta.prefs.ContractorSmeta;
import ru.obvador.foreman.smeta.price.ChoosePrice;
import ru.obvador.foreman.smeta.price.ListItemsPrice;

/**
 * Acts as the ActionMode.Callback for multi-selection on the list tabs and as the listener that
 * receives names typed into DialogNameFrag2.
 */
public class PagerObject extends BaseActivity implements ActionMode.Callback,
        OnDialogClickListener {

    /**
     * Holds the activity itself so listeners and the inner pager adapter can build intents without
     * qualifying PagerObject.this.
     */
    public Context context;
    public ViewPager pager;

    /**
     * The four database helpers are opened in onCreate, closed and reopened when the settings
     * screen returns (request code 2), and closed in onDestroy.
     */
    public DBObjects objectsDb;
    public MainListAdapter mainAdapter;
    public SectionsPagerAdapter sectionsAdapter;
    public mListAdapter journalAdapter;
    public DBSave saveDb;
    public FloatingActionButton addButton;
    public DBFin finDb;
    public MyListAdapterFN financeAdapter;
    public myListAdapterNote noteAdapter;
    public DBNotes notesDb;
    public String objectName;
    /**
     * Read from the "object_id" intent extra with default 0, then passed to every query and to
     * every child screen this activity starts.
     */
    public long objectId;
    public ActionMode actionMode;
    /**
     * True while an action mode is active, so a plain click toggles selection instead of opening
     * the item.
     */
    public boolean selectionMode = false;
    /**
     * Holds database IDs, not list positions, so the selection stays correct when lists reload;
     * replaced with a new list on each long click that starts selection and on action-mode end.
     */
    public List<Long> selectedIds = new ArrayList<>();
    /**
     * Kept equal to pager position + 1: 1 estimate folders, 2 journal, 3 finance, 4 notes.
     */
    public int currentTab = 1; // 1..4
    /**
     * The action-mode menu saved in onCreateActionMode so toggleItem can change the export item's
     * visibility.
     */
    public Menu menu;

    /**
     * Коллбэк нажатия на плавающую кнопку
     * создания нового объекта(сметы, папки, журнальной записи и подобное
     * в зависимости от раскрытой в данный момент вкладки
     *
     * @param view plavButton
     */
    public void Add(View view) {
        // Tab 1 uses startActivityForResult with request code 0 so onActivityResult can open the
        // newly created folder; tab 3 opens a name dialog with code 0, which onDialogResult turns
        // into a new finance entry; tabs 2 and 4 rely on onResume to refresh.
        switch (currentTab) {
            case 1:
                final Intent intent = new Intent(context, DialogDetailsMain.class)
                        .putExtra("object_id", objectId);
                startActivityForResult(intent, 0);
                break;

            case 2:
                startActivity(new Intent(context, JournalCalc.class).putExtra(
                        "object_id", objectId));
                break;

            case 3:
                final DialogNameFrag2 dialog = new DialogNameFrag2(PagerObject.this);
                dialog.setOnDialogClickListener(PagerObject.this);
                dialog.setArg("", 0);
                dialog.show();
                break;
            case 4:
                startActivity(new Intent(context, NoteEdit.class).putExtra(
                        "object_id", objectId));
                break;

        }
    }

    /**
     * Returning false reports that the menu built in onCreateActionMode needs no change.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the database helpers must exist before the adapters are filled, and
        // addButton must be found before SectionsPagerAdapter is built, because its constructor
        // attaches the button to each list.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_pager);

        context = this;
        objectsDb = new DBObjects(this);
        saveDb = new DBSave(this);
        finDb = new DBFin(this);
        notesDb = new DBNotes(this);

        objectId = getIntent().getLongExtra("object_id", 0);

        // The object's stored name becomes the screen title and is also used later to build the
        // folder path when estimates are deleted.
        objectName = objectsDb.selectObject(objectId).getName();
        setTitle(objectName);

        mainAdapter = new MainListAdapter(context, objectsDb
                .names_main(objectId));
        journalAdapter = new mListAdapter(PagerObject.this, saveDb
                .list_object(objectId));
        financeAdapter = new MyListAdapterFN(PagerObject.this, finDb
                .names_object(objectId));
        noteAdapter = new myListAdapterNote(context,
                notesDb.list_notes_object(objectId));
        addButton = findViewById(R.id.add);

        pager = findViewById(R.id.pager);
        sectionsAdapter = new SectionsPagerAdapter();
        pager.setAdapter(sectionsAdapter);
        // Keeps currentTab in step with the visible page, for example swiping to position 2 sets
        // currentTab to 3 (finance).
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentTab = position + 1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any drag or settle of the pager ends an active selection, so IDs picked on one
                // tab never reach another tab's menu, adapter or delete branch.
                if (actionMode != null) clearSelection();
            }
        });
    }


    /**
     * Класс адаптера для всех вкладок
     */
    public class SectionsPagerAdapter extends PagerAdapter {
        /**
         * All four pages are inflated once in the constructor and kept in these fields;
         * instantiateItem only attaches them and destroyItem only detaches them.
         */
        public View mainPage, journalPage, financePage, notePage;
        /**
         * Reassigned for each recycler page, so after the constructor it refers to the notes list.
         */
        public RecyclerView pageRecycler;
        public TextView mainEmptyView, journalEmptyView, financeEmptyView, noteEmptyView;

        public SectionsPagerAdapter() {

            LayoutInflater inflater = LayoutInflater.from(context);
            mainPage = inflater.inflate(R.layout.fragment_main_dummy_, null);
            pageRecycler = mainPage.findViewById(R.id.list);
            // Ties the floating button to scrolling of this list; the same is done for every page
            // so the button reacts whichever tab is shown.
            addButton.attachToRecyclerView(pageRecycler);

            pageRecycler.setLayoutManager(new LinearLayoutManager(PagerObject.this));
            pageRecycler.setAdapter(mainAdapter);
            mainEmptyView = mainPage.findViewById(R.id.empty);

            // Outside selection mode a click opens ListLocalS for the tapped folder's ID; inside
            // it the click only toggles that row.
            mainAdapter.setOnItemClickListener(new MainListAdapter.ItemListener() {

                @Override
                public void onItemClick(View view, int position, long id) {
                    if (selectionMode)
                        toggleItem(position);
                    else
                        startActivity(new Intent(context, ListLocalS.class)
                                .putExtra("object_id", objectId).putExtra("main_id", id));
                }

                @Override
                public void onItemLongClick(View view, int position, long id) {
                    // The first long click starts selection with a fresh ID list and one action
                    // mode (the null check prevents a second), and the same long click then
                    // selects the pressed row.
                    if (!selectionMode) {
                        selectedIds = new ArrayList<>();
                        selectionMode = true;
                        if (actionMode == null) actionMode = startActionMode(PagerObject.this);
                    }
                    toggleItem(position);
                }
            });

            // The journal page uses a different layout holding a ListView with a context menu; it
            // has no selection mode, and toggleItem has no branch for tab 2.
            journalPage = inflater.inflate(R.layout.fragment_main_dummy, null);
            ListView journalList = journalPage.findViewById(R.id.list);
            addButton.attachToListView(journalList);
            registerForContextMenu(journalList);
            journalEmptyView = journalPage.findViewById(R.id.empty);
            journalList.setAdapter(journalAdapter);
            journalList
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // The adapter supplies the table name for the tapped row; when this
                            // activity was started with a "journal" extra, that extra and the
                            // "name_id" and "id" extras are forwarded so JournalObject keeps the
                            // caller's context.
                            String table = journalAdapter.getTable(position);
                            if (getIntent().hasExtra("journal"))
                                startActivity(
                                        new Intent(context, JournalObject.class)
                                                .putExtra("table", table)
                                                .putExtra("journal",
                                                        getIntent().getStringExtra("journal"))
                                                .putExtra("name_id",
                                                        getIntent().getLongExtra("name_id", 0))
                                                .putExtra("id",
                                                        getIntent().getLongExtra("id", 0))
                                                .putExtra("object_id", objectId));
                            else
                                startActivity(
                                        new Intent(context, JournalObject.class)
                                                .putExtra("table", table)
                                                .putExtra("object_id", objectId));
                        }
                    });

            // The finance page repeats the estimate page's setup with its own adapter; a plain
            // click opens ListFin for the entry's "name_id".
            financePage = inflater.inflate(R.layout.fragment_main_dummy_, null);
            pageRecycler = financePage.findViewById(R.id.list);
            addButton.attachToRecyclerView(pageRecycler);

            pageRecycler.setLayoutManager(new LinearLayoutManager(PagerObject.this));
            pageRecycler.setAdapter(financeAdapter);
            financeEmptyView = financePage.findViewById(R.id.empty);
            financeAdapter.setOnItemClickListener(new MyListAdapterFN.ItemListener() {
                @Override
                public void onItemClick(View view, int position, long id) {
                    if (selectionMode)
                        toggleItem(position);
                    else
                        startActivity(new Intent(context, ListFin.class)
                                .putExtra("name_id", id));
                }

                @Override
                public void onItemLongClick(View view, int position, long id) {
                    if (!selectionMode) {
                        selectedIds = new ArrayList<>();
                        selectionMode = true;
                        if (actionMode == null) actionMode = startActionMode(PagerObject.this);
                    }
                    toggleItem(position);
                }
            });
            // The notes list handles taps through a RecyclerItemClickListener touch listener on
            // the RecyclerView instead of an adapter callback.
            notePage = inflater.inflate(R.layout.fragment_main_dummy_, null);
            pageRecycler = notePage.findViewById(R.id.list);
            addButton.attachToRecyclerView(pageRecycler);
            pageRecycler.setLayoutManager(new LinearLayoutManager(PagerObject.this));
            pageRecycler.setAdapter(noteAdapter);
            noteEmptyView = notePage.findViewById(R.id.empty);

            pageRecycler.addOnItemTouchListener(
                    new RecyclerItemClickListener(PagerObject.this, pageRecycler,
                            new RecyclerItemClickListener.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    if (selectionMode)
                                        toggleItem(position);
                                    else {
                                        // Looks up the note at the tapped position so NoteEdit
                                        // receives the note's database ID, not its position.
                                        MDNotes temp = noteAdapter.getItem(position);
                                        startActivity(new Intent(context,
                                                NoteEdit.class).putExtra("id",
                                                temp.getID()).putExtra(
                                                "object_id", objectId));
                                    }
                                }

                                @Override
                                public void onItemLongClick(View view, int position) {
                                    if (!selectionMode) {
                                        selectedIds = new ArrayList<>();
                                        selectionMode = true;
                                        if (actionMode == null) actionMode = startActionMode(PagerObject.this);
                                    }
                                    toggleItem(position);
                                }
                            }));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup collection, int position) {

            // Adds the kept page view for positions 0 to 3 and returns that view as the page key,
            // which isViewFromObject compares by identity.
            switch (position) {
                case 0:
                    collection.addView(mainPage);
                    return mainPage;
                case 1:
                    collection.addView(journalPage);
                    return journalPage;
                case 2:
                    collection.addView(financePage);
                    return financePage;
                case 3:
                    collection.addView(notePage);
                    return notePage;
            }
            return collection;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object view) {
            // Only detaches the page; the view stays in its field and is added back on the next
            // instantiateItem.
            collection.removeView((FrameLayout) view);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes every notifyDataSetChanged from updateList remove and re-add all
            // pages, which works because the same views are reused.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are uppercased with the device's default locale, so the case conversion
            // follows the user's language rules.
            Locale tab_locale = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.smeta_folder).toUpperCase(tab_locale);
                case 1:
                    return getString(R.string.calculation).toUpperCase(tab_locale);
                case 2:
                    return getString(R.string.finance).toUpperCase(tab_locale);
                case 3:
                    return getString(R.string.notes).toUpperCase(tab_locale);
            }
            return null;
        }

        /**
         * Shows a page's empty view when its adapter has zero rows and hides it otherwise; meant
         * to run after the adapters are reloaded.
         */
        public void update() {
            // контроль пустых списков
            if (mainAdapter.getCount() != 0) mainEmptyView.setVisibility(View.GONE);
            else mainEmptyView.setVisibility(View.VISIBLE);

            if (journalAdapter.getCount() != 0) journalEmptyView.setVisibility(View.GONE);
            else journalEmptyView.setVisibility(View.VISIBLE);

            if (financeAdapter.getCount() != 0) financeEmptyView.setVisibility(View.GONE);
            else financeEmptyView.setVisibility(View.VISIBLE);

            if (noteAdapter.getCount() != 0) noteEmptyView.setVisibility(View.GONE);
            else noteEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes only from the tab-1 add button; on success the new folder opens
        // straight away using the "main_id" returned by DialogDetailsMain, with -1 if that extra
        // is absent.
        if (resultCode == RESULT_OK && requestCode == 0 && currentTab == 1)
            startActivity(new Intent(this, ListLocalS.class)
                    .putExtra("object_id", objectId).putExtra(
                            "main_id", data.getLongExtra("main_id", -1)));

        // After the settings screen each helper is closed and reopened, so later queries use new
        // connections, and updateList below reloads everything from them.
        if (requestCode == 2) { // returned from MyPreferenceActivity
            objectsDb.close();
            objectsDb = new DBObjects(this);
            saveDb.close();
            saveDb = new DBSave(this);
            finDb.close();
            finDb = new DBFin(this);
            notesDb.close();
            notesDb = new DBNotes(this);
        }
        updateList();
    }

    /**
     * Создание контекстного меню при долгом тапе
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        this.menu = menu;
        MenuInflater myMenuInflater = mode.getMenuInflater();
        if (currentTab == 1) myMenuInflater.inflate(R.menu.main_context_menu, menu);
        if (currentTab == 2) myMenuInflater.inflate(R.menu.main_context_menu, menu);
        if (currentTab == 3) myMenuInflater.inflate(R.menu.fin_obj_context_menu, menu);
        if (currentTab == 4) myMenuInflater.inflate(R.menu.note_obj_menu, menu);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.object_main_menu, menu);
        return (true);
    }

    @Override
    public void onDestroy() {
        // The database helpers stay open until the activity is destroyed, since every tab queries
        // them on each updateList.
        super.onDestroy();
        objectsDb.close();
        saveDb.close();
        finDb.close();
        notesDb.close();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs whenever the mode ends, whether through finish() in toggleItem or clearSelection or
        // a user dismiss, and resets selection state and row highlighting in all three selectable
        // adapters.
        actionMode = null;
        selectionMode = false;
        selectedIds = new ArrayList<>();
        mainAdapter.setSelectedIds(new ArrayList<>());
        financeAdapter.setSelectedIds(new ArrayList<>());
        noteAdapter.setSelectedIds(new ArrayList<>());
    }

    /**
     * Дейтствия при ответе с диалога DialogNameFrag2.java
     *
     * @param result - имя создаваемой позиции для финансов.
     *               или переименование
     * @param code   - создание позиции/объекта или переименование
     */
    @Override
    public void onDialogResult(String result, int code, int id) {
        // финансы
        if (code == 0 && currentTab == 3) {
            // Code 0 on the finance tab creates a finance entry named by the dialog result for
            // this object, then opens it using the ID returned by the insert.
            long name_id = finDb.insertNameFin(new MyDataFin(-1, result,
                    objectId));
            startActivity(new Intent(context, ListFin.class).putExtra("name_id", name_id));
        }

        // Code 5 is the rename requested from the action mode; it renames the first selected entry
        // and ends the selection.
        if (code == 5) {
            finDb.updateNameFin(new MyDataFin(selectedIds.get(0),
                    result, objectId));
            clearSelection();
        }
        updateList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Price and base screens share ListItemsPrice, DialogExportPrice and ChoosePrice, told
        // apart by the "price" extra: true/false for editing and export, 3/4 for import.
        switch (item.getItemId()) {
            /** + EDIT * */
            case R.id.edit_price:
                startActivity(new Intent(context, ListItemsPrice.class).putExtra("price", true));
                break;
            /** + EXPORT * */
            case R.id.export_price:
                DialogExportPrice dialog = new DialogExportPrice();
                Bundle args = new Bundle();
                args.putBoolean("price", true);
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "Details");
                break;
            /** + IMPORT * */
            case R.id.import_price:
                // Import opens only when the storage permission check passes; otherwise the method
                // returns false and nothing starts.
                if (new Permission().Storage(context))
                    startActivity(new Intent(context, ChoosePrice.class).putExtra("price", 3));
                else return false;
                break;
            /** + EDIT * */
            case R.id.edit_base:
                startActivity(new Intent(context, ListItemsPrice.class).putExtra("price", false));
                break;
            /** + EXPORT * */
            case R.id.export_base:
                DialogExportPrice dialog2 = new DialogExportPrice();
                Bundle args2 = new Bundle();
                args2.putBoolean("price", false);
                dialog2.setArguments(args2);
                dialog2.show(getSupportFragmentManager(), "Details");
                break;
            /** + IMPORT * */
            case R.id.import_base:
                if (new Permission().Storage(context))
                    startActivity(new Intent(context, ChoosePrice.class).putExtra("price", 4));
                else return false;
                break;

            /** + SETTINGS * */
            case R.id.settings:
                // Request code 2 is what onActivityResult checks to reopen the database helpers
                // after settings may have changed.
                startActivityForResult(new Intent(context, MyPreferenceActivity.class), 2);
                break;
            /** + CALC * */
            case R.id.calc:
                new CalcVar(context);
                break;
            /** + CONTRACTOR LIST * */
            case R.id.contractor:
                startActivity(new Intent(context, ContractorSmeta.class));
                break;
            /** + CLIENT LIST * */
            case R.id.client:
                startActivity(new Intent(context, ClientList.class));
                break;

            /** + HELP * */
            case R.id.help:
                startActivity(new Intent(this, Help_Obj_menu.class));
                break;

        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every list each time the screen returns, which is how changes made in the child
        // editors become visible.
        updateList();
    }

    /**
     * Действия при нажатии и долгом нажатии на пункты списка
     *
     * @param position - позиция нажатия
     */
    public final void toggleItem(int position) {
        // The adapter of the current tab maps the position to a record, and its ID is added if
        // absent or removed if present; for example IDs 7 and 9 selected gives title "2", tapping
        // 9 gives "1", tapping 7 empties the list and finishes the mode.
        if (currentTab == 1) {
            MDMain t = mainAdapter.getItem(position);
            // Skips toggling when the row has no record or no action mode is running.
            if (t != null && actionMode != null) {
                if (selectedIds.contains(t.getID()))
                    selectedIds.remove(t.getID());
                else
                    selectedIds.add(t.getID());

                if (selectedIds.size() > 0)
                    actionMode.setTitle(String.valueOf(selectedIds.size()));
                else {
                    actionMode.setTitle("");
                    actionMode.finish();
                }
                mainAdapter.setSelectedIds(selectedIds);
            }
            // Export stays visible only while zero or one estimate is selected; this check runs
            // only on tab 1.
            menu.findItem(R.id.export).setVisible(selectedIds.size() <= 1);
        }

        if (currentTab == 3) {
            MyDataFin t = financeAdapter.getItem(position);
            if (t != null && actionMode != null) {
                if (selectedIds.contains(t.getID()))
                    selectedIds.remove(t.getID());
                else
                    selectedIds.add(t.getID());

                if (selectedIds.size() > 0)
                    actionMode.setTitle(String.valueOf(selectedIds.size()));
                else {
                    actionMode.setTitle("");
                    actionMode.finish();
                }
                financeAdapter.setSelectedIds(selectedIds);
            }
        }

        if (currentTab == 4) {
            MDNotes t = noteAdapter.getItem(position);

            if (t != null && actionMode != null) {
                if (selectedIds.contains(t.getID())) selectedIds.remove(t.getID());
                else selectedIds.add(t.getID());

                if (selectedIds.size() > 0)
                    actionMode.setTitle(String.valueOf(selectedIds.size()));
                else {
                    actionMode.setTitle("");
                    actionMode.finish();
                }
                noteAdapter.setSelectedIds(selectedIds);
            }
        }
    }

    /**
     * Requires an active action mode; finish() then triggers onDestroyActionMode, which clears the
     * adapters' highlighting.
     */
    public void clearSelection() {
        selectedIds.clear();
        actionMode.finish();
    }

    /**
     * Диалог удаления позиций
     */
    public final void deleteSelected() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // The title shows how many records will be removed, taken from the current selection size.
        dialog.setTitle(getString(R.string.delete) + " " + selectedIds.size()
                + " шт.?");
        dialog.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For each estimate the folder path is built from storage root, app path,
                        // object name and the estimate number before deleteMain runs, because
                        // selectMain(id) needs the row to still exist.
                        if (currentTab == 1)
                            for (long id : selectedIds) {
                                FileUtil.deleteDirectory(new File(FileUtil.Storage() + "/"
                                        + getString(R.string.app_path) + "/Объекты/"
                                        + objectsDb.selectObject(objectId).getName()
                                        + "Сметы/Смета №"
                                        + objectsDb.selectMain(id).getNum()));
                                objectsDb.deleteMain(id);
                            }
                        // Finance entries and notes are removed only from their databases; no
                        // files are touched for these tabs.
                        if (currentTab == 3)
                            for (long id : selectedIds)
                                finDb.deleteNameFin(id);
                        if (currentTab == 4)
                            for (long id : selectedIds)
                                notesDb.delete(id);

                        // Ends the selection and reloads the lists so removed rows and empty views
                        // update together.
                        clearSelection();
                        updateList();
                    }
                });
        // Cancelling leaves the selection and action mode as they were.
        dialog.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dialog.show();
    }

    /**
     * Вызов диалогового окна экспорта
     */
    public final void exportSelected(){
        // The IDs are copied into an array before clearSelection empties the list, so each dialog
        // keeps its own copy of the selection.
        long[] longs = FileUtil.ArrToMass(selectedIds);

        // Each tab uses its own export dialog and bundle key for the IDs ("main_id_", "name_id",
        // "id"), and each also receives the object ID.
        if (currentTab == 1) {
            DialogChooseObjDoc chooseDocDialog = new DialogChooseObjDoc();
            Bundle bundle = new Bundle();
            bundle.putLong("object_id", objectId);
            bundle.putLongArray("main_id_", longs);
            chooseDocDialog.setArguments(bundle);
            chooseDocDialog.show(getSupportFragmentManager(), getClass().getSimpleName());
            clearSelection();
        }
        if (currentTab == 3) {
            DialogExportFin dialogFin = new DialogExportFin();
            Bundle args = new Bundle();
            args.putLong("object_id", objectId);
            args.putLongArray("name_id", longs);
            dialogFin.setArguments(args);
            dialogFin.show(getSupportFragmentManager(), "Details");
            clearSelection();
        }
        if (currentTab == 4) {
            DialogExportNote noteDialog = new DialogExportNote();
            Bundle args = new Bundle();
            args.putLong("object_id", objectId);
            args.putLongArray("id", longs);
            noteDialog.setArguments(args);
            noteDialog.show(getSupportFragmentManager(), "Details");
            clearSelection();
        }
    }

    /**
     * Формирует небольшое окошко
     * и вычисляет суммы по выделенным элементам
     */
    public final void showSummary() {
        // On tab 1 the dialog shows the combined job and material total plus average completion;
        // on tab 3 only the finance total.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        int done_job = 0;
        int done_mat = 0;
        double done_job_p = 0;
        double done_mat_p = 0;
        double all_sum = 0;
        double done_job_s = 0;
        double done_mat_s = 0;
        CharSequence mes = new StringBuilder();

        for (long id : selectedIds) {
            if (currentTab == 1) {
                // done_job and done_mat count estimates whose job or material value is above zero
                // and serve as divisors for the summed percentages.
                if (objectsDb.SJobMain(id) > 0)
                    done_job++;
                if (objectsDb.SMatMain(id) > 0)
                    done_mat++;
                // BigD.d is applied to each estimate's job plus material sum before it is added to
                // the running total.
                all_sum += BigD.d(objectsDb.SumJobMain(id) + objectsDb.SumMatMain(id));
                done_job_p += objectsDb.percent_done_job(id);
                done_mat_p += objectsDb.percent_done_mat(id);
                done_job_s += objectsDb.Sum_done_job(id);
                done_mat_s += objectsDb.Sum_done_mat(id);
            }
            if (currentTab == 3) {
                all_sum += finDb.Sum(id);
            }
        }

        ((StringBuilder) mes).append(done_job > 0 ? String.format("\nВыполнено работ: %s %s", NF.fin(done_job_p / done_job), "%") : "");
        ((StringBuilder) mes).append(done_job_s > 0 ? String.format(" (%s)", NF.fin(done_job_s)) : "");
        ((StringBuilder) mes).append(done_mat > 0 ? String.format("\nВыполнено материалов: %s %s", NF.fin(done_mat_p / done_mat), "%") : "");
        ((StringBuilder) mes).append(done_mat_s > 0 ? String.format(" (%s)", NF.fin(done_mat_s)) : "");


        // Both tabs use the accumulated all_sum for the title, formatted with NF.fin.
        dialog.setTitle(getString(R.string.all_sum) + ": " + NF.fin(all_sum));
        // Finance summaries have no completion figures, so only a blank line is shown as the
        // message.
        dialog.setMessage(currentTab == 3 ? "\n" : mes);
        dialog.show();

    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Returning true marks the action handled; unknown items fall through to false.
        switch (item.getItemId()) {
            case R.id.del:
                deleteSelected();
                return true;

            case R.id.export:
                exportSelected();
                return true;

            case R.id.auto_sum:
                showSummary();
                return true;

            case R.id.rename:
                final DialogNameFrag2 dial;

                // Rename takes the first selected ID and loads its current name from the finance
                // database to prefill the dialog; code 5 sends the result to the rename branch of
                // onDialogResult.
                long id = selectedIds.get(0);
                // финансы
                String name = finDb.selectName(id).getName();
                dial = new DialogNameFrag2(PagerObject.this);
                dial.setOnDialogClickListener(PagerObject.this);

                dial.setArg(name, 5);

                dial.show();

                return true;
        }


        return false;
    }

    /**
     * Обновление списков
     */
    public void updateList() {
        // Reloads all four lists for this object, then notifies the pager (which re-adds its pages
        // through POSITION_NONE) and refreshes the empty views.
        try {
            mainAdapter.setArrayMyData(objectsDb
                    .names_main(objectId));
            mainAdapter.notifyDataSetChanged();
            journalAdapter.setArrayMyData(saveDb
                    .list_object(objectId));
            journalAdapter.notifyDataSetChanged();
            financeAdapter.setArrayMyData(finDb
                    .names_object(objectId));
            financeAdapter.notifyDataSetChanged();
            noteAdapter.setArrayMyData(notesDb.list_notes_object(objectId));
            noteAdapter.notifyDataSetChanged();
            sectionsAdapter.notifyDataSetChanged();
            sectionsAdapter.update();
        } catch (Exception e) {
            // Any exception while reloading closes the activity instead of propagating.
            finish();
        }
    }
}
