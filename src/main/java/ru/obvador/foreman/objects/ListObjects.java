/*
 * Shows the user's objects on two swipeable pages, current and archived, each a RecyclerView fed
 * by an ObjListAdapter that DBObjects fills with rows matching the search text. updateList reloads
 * both adapters with the SearchView query. It runs on resume, after every activity result and on
 * each search change. A long press starts a contextual action mode whose callbacks are this
 * activity. Taps then toggle ids in the shared selectedIds list, and the action items delete,
 * rename, archive or unarchive, or share the selection. The options menu opens price and base
 * editing, import and export, contractor and client lists, settings, the calculator and help.
 */
package ru.obvador.foreman.objects;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.finance.DBFin;
import ru.obvador.foreman.journal.Names_num;
import ru.obvador.foreman.notes.DBNotes;
import ru.obvador.foreman.objects.adapters.ObjListAdapter;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.objects.dialogs.DialogNameObj;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.smeta.export.DialogExportPrice;
import ru.obvador.foreman.smeta.prefs.ClientList;
import ru.obvador.foreman.smeta.prefs.ContractorList;
import ru.obvador.foreman.smeta.price.ChoosePrice1;
import ru.obvador.foreman.smeta.price.ListItemsPrice;
import ru.obvador.foreman.smeta.share.ExpShareObj;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.help.HelpWeb;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;

/**
 * Implements ActionMode.Callback itself, so startActionMode(ListObjects.this) routes the
 * contextual bar's create, prepare, click and destroy calls to the methods below.
 */
public class ListObjects extends BaseActivity implements ActionMode.Callback {

    /**
     * Request codes passed to startActivityIfNeeded and matched again in onActivityResult.
     */
    private static final int NEW_NAME = 0;
    private static final int UPDATE = 1;
    private static final int SETTING = 2;

    SectionsPagerAdapter mSectionsPagerAdapter;
    DBNotes mDBConnNote;

    Context mContext;
    ObjListAdapter mAdapter1;
    ObjListAdapter mAdapter2;
    FloatingActionButton add;

    DBSave mDBConnSave;

    /**
     * The {@link androidx.viewpager.widget.ViewPager} that will host the section contents.
     */
    ViewPager mViewPager;
    SearchView mSearchView;
    /**
     * Id of the object being renamed; set by the rename action before the name dialog opens and
     * read back when the UPDATE result arrives.
     */
    long object_id;
    DBObjects mDBConnector;  // Database Helper
    DBFin mDBConnFin;
    /**
     * One-based page index, where 1 is current objects and 2 is the archive; it starts at 1 to
     * match the pager's first page.
     */
    int pageNumber = 1;
    /**
     * Non-null only while the contextual bar is shown; onDestroyActionMode sets it back to null.
     */
    private ActionMode actionMode;
    private boolean isMultiSelect = false;
    /**
     * One selection list shared by both pages; only ids from the page that was active when
     * selection began are added, because a swipe ends the action mode.
     */
    private List<Long> selectedIds = new ArrayList<>();
    /**
     * Kept from onCreateActionMode so multiSelect can show or hide rename and share as the
     * selection count changes.
     */
    Menu menu1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_pager_fab_rigth);
        setTitle(R.string.objects);

        mContext = this;
        mDBConnector = new DBObjects(this);
        mDBConnFin = new DBFin(this);
        mDBConnSave = new DBSave(this);
        mDBConnNote = new DBNotes(this);

        // Must be found before the pager adapter is built, since its constructor attaches this
        // button to both lists.
        add = findViewById(R.id.add);

        // An empty search string loads every object. Both adapters must exist before
        // SectionsPagerAdapter is created, because its constructor binds them to the page lists
        // and sets their click listeners.
        mAdapter1 = new ObjListAdapter(mContext, mDBConnector.objects(""));
        mAdapter2 = new ObjListAdapter(mContext, mDBConnector.object_archive(""));

        // Create the adapter that supplies the two pages (current and archive).
        mSectionsPagerAdapter = new SectionsPagerAdapter();

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The pager position is zero-based; e.g. swiping to the archive gives position 1,
                // so pageNumber becomes 2.
                pageNumber = position + 1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any swipe ends an active selection, so ids picked on one page are never acted on
                // while the other page is shown.
                if (actionMode != null)
                    reset_action();

            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cache is emptied before the lists are reloaded, so changes made on other screens
        // show when returning here.
        new MyCache().clear();  // очищаем кеш
        updateList();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Closes the four database helpers created in onCreate or recreated after settings.
     */
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
        mDBConnFin.close();
        mDBConnSave.close();
        mDBConnNote.close();
    }

    /**
     * Needs actionMode to be non-null. Finishing it triggers onDestroyActionMode, which resets the
     * flags and clears the highlights in both adapters.
     */
    void reset_action() {
        selectedIds.clear();
        actionMode.finish();
    }

    /**
     * Opens the name dialog with the "new" extra; its answer comes back under NEW_NAME.
     */
    public void Add(View v) {
        startActivityIfNeeded(new Intent(mContext, DialogNameObj.class)
                        .putExtra("new", ""),
                NEW_NAME);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only confirmed results create or rename an object; the SETTING branch below runs
        // whatever the result code.
        if (resultCode == RESULT_OK) {
            if (requestCode == NEW_NAME) {
                String filename = intent.getStringExtra("filename");
                // A value other than -1 means the name is already taken, so a toast is shown and
                // the method returns early, before any insert and without the final updateList.
                long n = mDBConnector.name_check_obj(filename);
                if (n != -1) {
                    Toast.makeText(this, R.string.error_object_duplicate, Toast.LENGTH_LONG).show();
                    return;
                }
                // A missing date extra defaults to 0. Wrapping the value in Date and calling
                // getTime gives back the same number of milliseconds.
                Date date = new Date(intent.getLongExtra("date", 0));
                // The id -1 marks a new record; the id returned by the insert is passed to
                // ObjectInfo to open the new object.
                long insertObject = mDBConnector.insertObject(new MDObject(-1, date.getTime(), filename));
                startActivity(new Intent(this, ObjectInfo.class)
                        .putExtra("object_id", insertObject));
            }
            if (requestCode == UPDATE) {
                String name = intent.getStringExtra("filename");

                // The folder path is built from the stored name before updateObjectName runs;
                // after the update, selectObject would return the new name.
                File file = new File(FileUtil.Storage() + "/" + getString(R.string.app_path) + "/Объекты/" + mDBConnector.selectObject(object_id).getName());
                long date = new Date(intent.getLongExtra("date", 0)).getTime();
                mDBConnector.updateObjectName(new MDObject(object_id, date, name)); // исправить имя
                // Renames the folder inside the same parent directory, so its name follows the
                // object's new name.
                file.renameTo(new File(file.getParent(), name)); // исправить путь к папке
                reset_action(); //убираем контекстное меню          
            }
        }
        // Each helper is closed and then recreated, so all later queries in this activity go
        // through new instances.
        if (requestCode == SETTING) {
            mDBConnector.close();
            mDBConnFin.close();
            mDBConnSave.close();
            mDBConnNote.close();
            mDBConnector = new DBObjects(this);
            mDBConnFin = new DBFin(this);
            mDBConnSave = new DBSave(this);
            mDBConnNote = new DBNotes(this);
        }
        // Runs for every result, cancelled ones included, so both pages and the empty placeholders
        // are refreshed.
        updateList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.object_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) menuItem.getActionView();
        // Every keystroke in the search box reaches onQueryTextListener, which refreshes the
        // lists.
        mSearchView.setOnQueryTextListener(onQueryTextListener);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.edit_price) {
            startActivity(new Intent(mContext, ListItemsPrice.class)
                            .putExtra("price", true));
        } else if (id == R.id.export_price) {
            DialogExportPrice d = new DialogExportPrice();
            Bundle args = new Bundle();
            args.putBoolean("price", true);
            d.setArguments(args);
            d.show(getSupportFragmentManager(), "Details");
        } else if (id == R.id.import_price) {
            // Without storage permission the item returns false and no import screen opens.
            if (!new Permission().Storage(mContext)) return false;
            startActivity(new Intent(mContext, ChoosePrice1.class)
                    .putExtra("price", true));
        } else if (id == R.id.edit_base) {
            startActivity(new Intent(mContext, ListItemsPrice.class)
                    .putExtra("price", false));
        } else if (id == R.id.export_base) {
            DialogExportPrice d = new DialogExportPrice();
            Bundle args = new Bundle();
            args.putBoolean("price", false);
            d.setArguments(args);
            d.show(getSupportFragmentManager(), "Details");
        } else if (id == R.id.import_base) {
            if (!new Permission().Storage(mContext)) return false;
            startActivity(new Intent(mContext, ChoosePrice1.class)
                    .putExtra("price", false));
        } else if (id == R.id.contractor) {
            startActivity(new Intent(mContext, ContractorList.class));
        } else if (id == R.id.client) {
            startActivity(new Intent(mContext, ClientList.class));
        } else if (id == R.id.pref) {
            startActivityIfNeeded(new Intent(this, MyPreferenceActivity.class),
                    SETTING);
        } else if (id == R.id.calc) {
            new CalcVar(this);
        } else if (id == R.id.help) {
            startActivity(new Intent(this, HelpWeb.class)
            .putExtra("url", "file:///android_asset/help/help_obj.html"));
        }

        // Returns false for every item, handled or not.
        return false;
    }

    private void DelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title carries the selection size; e.g. with three objects selected it asks to delete
        // 3 items.
        builder.setTitle(getString(R.string.delete) + " " + selectedIds.size() + " шт.?");
        builder.setPositiveButton(R.string.yes, (dialog, id) -> {
            // For each id the name is read first, because it is needed to locate the folder after
            // the record is gone. Then the object row, its finance entries, its rows in each table
            // listed by Names_num and its notes are deleted, and finally its folder.
            for (long item : selectedIds) {
                String name = mDBConnector.selectObject(item).getName();
                mDBConnector.deleteObject(item); //Удаляем обьект в БД обьектов
                mDBConnFin.deleteObjFin(item); //удаляем дела в учете финансов
                for (Names_num f : Names_num.values())
                    mDBConnSave.deleteObj(f.getTab(), item);
                mDBConnNote.deleteObj(item);
                //Удаляем папку на карте
                FileUtil.deleteDirectory(new File(FileUtil.Storage() + getString(R.string.app_path_obj) + name));
            }
            // Ends the selection, then reloads both lists so the deleted objects disappear.
            reset_action(); //убираем контекстное меню
            updateList();
        });
        builder.setNegativeButton(R.string.no, (dialog, id) -> {
        });
        builder.show();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu1 = menu;
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.object_context_menu, menu1);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The archive action toggles, so on the archive page its title becomes the "from archive"
        // string.
        if (pageNumber == 2)
            menu.findItem(R.id.archive).setTitle(R.string.from_archive);

        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Copies the ids into an array; rename and share use only the first element, and
        // multiSelect hides both when more than one id is selected.
        long[] arrIds = new long[selectedIds.size()];
        for (int i = 0; i < selectedIds.size(); i++) {
            arrIds[i] = selectedIds.get(i);
        }

        switch (item.getItemId()) {
            case R.id.del:
                DelDialog();
                return true;

            case R.id.rename:
                object_id = arrIds[0];
                String name = mDBConnector.selectObject(arrIds[0]).getName();
                startActivityIfNeeded(new Intent(mContext, DialogNameObj.class)
                                .putExtra("filename", name)
                                .putExtra("id", object_id),
                        UPDATE);
                return true;

            case R.id.archive:
                for (long item1 : selectedIds) {
                    // Each object flips on its own: archive flag 0 becomes 1, any other value
                    // becomes 0. A mixed selection therefore swaps both groups.
                    if (mDBConnector.selectObject(item1).getArchive() == 0)
                        mDBConnector.archive_update(item1, 1);
                    else mDBConnector.archive_update(item1, 0);
                }
                reset_action();
                updateList();

                // Falls through to return false after the lists are reloaded.
                break;
            case R.id.share:
                // Shares the single selected object, then closes the contextual bar.
                new ExpShareObj(this, arrIds[0]);
                reset_action();
                return true;

            default:
                break;

        }
        return false;
    }

    /**
     * Picks the adapter by pageNumber, toggles the tapped object's id, shows the count as the bar
     * title and pushes the list to the adapter for highlighting. E.g. two selected and one tapped
     * again leaves "1". Reaching zero ends the action mode. It does nothing to the selection while
     * actionMode is null.
     */
    private void multiSelect(int position) {

        if (pageNumber == 1) {
            MDObject data = mAdapter1.getItem(position);
            if (data != null) {
                if (actionMode != null) {
                    if (selectedIds.contains(data.getID()))
                        selectedIds.remove(data.getID());
                    else
                        selectedIds.add(data.getID());

                    if (selectedIds.size() > 0)
                        actionMode.setTitle(String.valueOf(selectedIds.size())); // show selected item count on action mode.
                    else {
                        actionMode.setTitle(""); //remove item count from action mode.
                        // Ending the mode here runs onDestroyActionMode, which turns multi-select
                        // off, so the next tap opens an object again.
                        actionMode.finish();
                    }
                    mAdapter1.setSelectedIds(selectedIds);
                }
            }
        }
        if (pageNumber == 2) {
            MDObject data = mAdapter2.getItem(position);
            if (data != null) {
                if (actionMode != null) {
                    if (selectedIds.contains(data.getID()))
                        selectedIds.remove(data.getID());
                    else
                        selectedIds.add(data.getID());

                    if (selectedIds.size() > 0)
                        actionMode.setTitle(String.valueOf(selectedIds.size())); // show selected item count on action mode.
                    else {
                        actionMode.setTitle(""); //remove item count from action mode.
                        actionMode.finish();
                    }
                    mAdapter2.setSelectedIds(selectedIds);
                }
            }
        }
        // Rename and share stay visible only while at most one object is selected; e.g. with two
        // selected both are hidden. menu1 must already be set by onCreateActionMode.
        menu1.findItem(R.id.rename).setVisible(!(selectedIds.size() > 1));
        menu1.findItem(R.id.share).setVisible(!(selectedIds.size() > 1));

    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

        // Clears all selection state. selectedIds is replaced with a new list, and each adapter
        // gets its own empty list so no row stays highlighted.
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        mAdapter1.setSelectedIds(new ArrayList<>());
        mAdapter2.setSelectedIds(new ArrayList<>());
    }

    /**
     * Страницы списка объектов: текущие и архив
     */
    public class SectionsPagerAdapter extends PagerAdapter {
        View page1, page2;
        TextView empty1, empty2;
        /**
         * Reused for both pages; after the constructor it refers to the archive page's list.
         */
        RecyclerView recyclerView;

        SectionsPagerAdapter() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            page1 = inflater.inflate(R.layout.fragment_main_dummy_, null);
            recyclerView = page1.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(ListObjects.this));
            recyclerView.setAdapter(mAdapter1);
            // Attached to both lists so scrolling either page can show or hide the add button.
            add.attachToRecyclerView(recyclerView);
            empty1 = page1.findViewById(R.id.empty);
            mAdapter1.setOnItemClickListener(new ObjListAdapter.ItemListener() {
                @Override
                public void onItemClick(View v, int pos, long id) {
                    // In multi-select a tap toggles the row; otherwise it opens the object's
                    // details by id.
                    if (isMultiSelect)
                        multiSelect(pos);
                    else
                        startActivity(new Intent(mContext, ObjectInfo.class)
                                .putExtra("object_id", id));
                }

                @Override
                public void onItemLongClick(View v, int position, long id) {
                    // Only the first long press starts the action mode with a fresh selection;
                    // later long presses just toggle like a tap.
                    if (!isMultiSelect) {
                        selectedIds = new ArrayList<>();
                        isMultiSelect = true;
                        if (actionMode == null) {
                            actionMode = startActionMode(ListObjects.this); //show ActionMode.
                        }
                    }
                    multiSelect(position);
                }
            });
            page2 = inflater.inflate(R.layout.fragment_main_dummy_, null);
            recyclerView = page2.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(ListObjects.this));
            recyclerView.setAdapter(mAdapter2);
            add.attachToRecyclerView(recyclerView);
            empty2 = page2.findViewById(R.id.empty);
            mAdapter2.setOnItemClickListener(new ObjListAdapter.ItemListener() {
                @Override
                public void onItemClick(View v, int pos, long id) {
                    // Same tap handling as the current page; multiSelect reads mAdapter2 because
                    // pageNumber is 2 here.
                    if (isMultiSelect)
                        multiSelect(pos);
                    else
                        startActivity(new Intent(mContext, ObjectInfo.class)
                                .putExtra("object_id", id));
                }

                @Override
                public void onItemLongClick(View v, int position, long id) {
                    if (!isMultiSelect) {
                        selectedIds = new ArrayList<>();
                        isMultiSelect = true;
                        if (actionMode == null) {
                            actionMode = startActionMode(ListObjects.this); //show ActionMode.
                        }
                    }
                    multiSelect(position);
                }
            });
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed on notifyDataSetChanged, so the pager removes and
            // re-adds the page views after each reload.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    // Titles are upper-cased in the default locale; any position other than 0 or 1
                    // has no title.
                    return getString(R.string.title_last).toUpperCase(l);
                case 1:
                    return getString(R.string.title_arhive).toUpperCase(l);
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            switch (position) {
                case 0:
                    // Adds the prebuilt page view and returns it as the key, which
                    // isViewFromObject compares by identity.
                    collection.addView(page1);
                    return page1;
                case 1:
                    collection.addView(page2);
                    return page2;
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // The cast needs each page's root view to be a FrameLayout.
            collection.removeView((FrameLayout) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void update() {
            // Each page's empty placeholder is visible only while its adapter has no rows.
            empty1.setVisibility((mAdapter1.getCount() != 0) ? View.GONE : View.VISIBLE);
            empty2.setVisibility((mAdapter2.getCount() != 0) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * SearchView Листенер
     */
    SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            getDealsFromDb(s);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            getDealsFromDb(s);
            return true;
        }

        private void getDealsFromDb(String query) {
            // The add button is shown only when the query is empty and hidden while any search
            // text is present. updateList reads the query from the SearchView, not from this
            // argument.
            if (query.length() == 0) {
                add.setVisibility(View.VISIBLE);
            } else add.setVisibility(View.GONE);
            updateList();
        }
    };

    /**
     * Обновление списка Объектов
     */
    public void updateList() {
        // mSearchView is null until the options menu is created, so before that every object is
        // loaded.
        String search;
        if (mSearchView != null)
            search = mSearchView.getQuery().toString();
        else
            search = "";

        // Both pages are filtered by the same search text.
        mAdapter1.setArrayMyData(mDBConnector.objects(search));
        mAdapter1.notifyDataSetChanged();

        mAdapter2.setArrayMyData(mDBConnector.object_archive(search));
        mAdapter2.notifyDataSetChanged();

        // Refreshes the pager's pages first, then sets the empty placeholders from the new row
        // counts.
        mSectionsPagerAdapter.notifyDataSetChanged();
        mSectionsPagerAdapter.update();
    }

}
