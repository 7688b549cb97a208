/*
 * An activity lists estimates on three swipeable pages, filled from mDBConnector.names, names_pay
 * and names_archive, and re-queries all three with the current search text on resume, after each
 * activity result, on each search change and after delete or archive. SectionsPagerAdapter
 * inflates the three pages once and binds one MyListAdapter to each. A long press starts a
 * contextual action mode whose selection, selectedIds, is shared by the pages and cleared when the
 * page scroll state changes. Cloning spans two steps: the source id is stored in cloneSourceId,
 * DialogDetails is launched with CLONE, and onActivityResult copies the source's job and material
 * rows into the new estimate.
 */
package ru.obvador.foreman.smeta.est;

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
import java.util.List;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.smeta.adapters.MyListAdapter;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.dialogs.DialogCopyToObj;
import ru.obvador.foreman.smeta.dialogs.DialogDetails;
import ru.obvador.foreman.smeta.export.DialogChooseDoc;
import ru.obvador.foreman.smeta.export.DialogExportPrice;
import ru.obvador.foreman.smeta.prefs.ClientList;
import ru.obvador.foreman.smeta.prefs.ContractorList;
import ru.obvador.foreman.smeta.price.ChoosePrice1;
import ru.obvador.foreman.smeta.price.ListItemsPrice;
import ru.obvador.foreman.smeta.share.ExpShareEst;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.HelpWeb;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;

public class ListName extends BaseActivity implements ActionMode.Callback{

    /**
     * Request codes passed to startActivityIfNeeded and matched in onActivityResult: NEW_NAME,
     * CLONE and SETTING are each handled there.
     */
    private final static int NEW_NAME = 0;
    private final static int CLONE = 1;
    private final static int SETTING = 2;
    private final static int JOB = 3;
    private final static int MAT = 4;
    Context mContext;
    /**
     * Root views built once in the SectionsPagerAdapter constructor and handed back by
     * instantiateItem each time the pager asks for a page.
     */
    View page1, page2, page3;
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    /**
     * One adapter per page, in the same order as pageNumber 1, 2 and 3.
     */
    MyListAdapter mAdapter1, mAdapter2, mAdapter3;
    /**
     * One-based index of the visible page, set to position + 1 by onPageSelected; multiSelect and
     * onPrepareActionMode use it to pick the adapter and the archive label.
     */
    int pageNumber = 1;
    DBSmeta mDBConnector;
    long name_id;
    Long object_id;
    FloatingActionButton add;
    TextView empty1, empty2, empty3;
    Menu menu1;
    SearchView mSearchView;

    /**
     * Non-null only while the contextual bar is shown; onDestroyActionMode sets it back to null.
     */
    private ActionMode actionMode;
    /**
     * When true, a tap toggles selection instead of opening the estimate.
     */
    private boolean isMultiSelect = false;
    /**
     * Database ids of the selected estimates, on whichever page the action mode was started;
     * single-item actions use the first entry.
     */
    private List<Long> selectedIds = new ArrayList<>();
    /**
     * Id of the estimate being cloned; -1 means no clone is pending.
     */
    private long cloneSourceId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_pager_fab_center);
        mContext = this;
        // Restored before anything else so that a CLONE result arriving after the activity is
        // recreated still finds its source id.
        if (savedInstanceState != null) cloneSourceId = savedInstanceState.getLong("clone_source_id", -1);
        mDBConnector = new DBSmeta(this);
        object_id = getIntent().getLongExtra("object_id", 0);
        add = findViewById(R.id.add);
        // The adapters must exist before SectionsPagerAdapter is built, because its constructor
        // binds them to the lists and sets their click listeners; the same goes for add, which it
        // attaches to each list.
        mAdapter1 = new MyListAdapter(mContext, mDBConnector.names(""));
        mAdapter2 = new MyListAdapter(mContext, mDBConnector.names_pay(""));
        mAdapter3 = new MyListAdapter(mContext, mDBConnector.names_archive(""));
        // Adapter that supplies the three list pages
        mSectionsPagerAdapter = new SectionsPagerAdapter();
        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Keeps pageNumber in step with the pager and ends any selection as soon as the user
        // starts swiping.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                pageNumber = position + 1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any scroll state change closes the action mode, since the selection belongs to
                // the adapter of the page being left.
                if (actionMode != null) reset_action();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the three lists on each return to the activity, so changes made in ListSmeta
        // or in dialogs show up.
        updateList();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the connection opened in onCreate, or the one reopened after settings.
        mDBConnector.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("clone_source_id", cloneSourceId);
    }

    /**
     * Needs a live actionMode; finish() leads to onDestroyActionMode, which also clears the
     * adapters' highlighted ids and isMultiSelect.
     */
    void reset_action(){
        selectedIds.clear();
        actionMode.finish();
    }

    /**
     * The NEW_NAME result opens the new estimate in ListSmeta.
     */
    public void Add(View v){
        // Opens DialogDetails for a result; onActivityResult then opens the new estimate when
        // NEW_NAME returns RESULT_OK.
        startActivityIfNeeded(new Intent(mContext, DialogDetails.class), NEW_NAME);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer creates or clones anything; a cancelled dialog leaves the action
        // mode open.
        if(resultCode == RESULT_OK){
            if (requestCode == NEW_NAME){
                // -1 is stored when the dialog returns no name_id extra.
                name_id = data.getLongExtra("name_id", -1);
                startActivity(new Intent(this, ListSmeta.class).putExtra("name_id", name_id));
            }
            // The source is the single selected estimate, kept in cloneSourceId so it survives
            // recreation of the activity while DialogDetails runs.
            if (requestCode == CLONE) {
                name_id = data.getLongExtra("name_id", -1);
                // Jobs are copied first, then materials, from cloneSourceId into the estimate just
                // created by the dialog.
                mDBConnector.cloneSmetaJob(cloneSourceId, name_id);
                mDBConnector.cloneSmetaMat(cloneSourceId, name_id);
                if (actionMode != null) reset_action();
            }
        }
        // After settings the connection is closed and reopened, whatever the result code.
        if (requestCode == SETTING){
            mDBConnector.close();
            mDBConnector = new DBSmeta(this);
        }
        // Runs for every result, including cancelled ones.
        updateList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.smeta_menu, menu);
        // The search view is kept so updateList can read its text; a single query filters all
        // three pages at once.
        MenuItem menuItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) menuItem.getActionView();
        mSearchView.setOnQueryTextListener(onQueryTextListener);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.edit_price){
            startActivity(new Intent(mContext, ListItemsPrice.class).putExtra("price", true ));
        }
        else if (id == R.id.export_price){
            DialogExportPrice dialog = new DialogExportPrice();
            Bundle bundle = new Bundle();
            bundle.putBoolean("price", true);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), getClass().getSimpleName());
        }

        else if (id == R.id.import_price){
            // Import does nothing and returns false when the Storage permission check fails.
            if (!new Permission().Storage(mContext)) return false;
            startActivity(new Intent(mContext, ChoosePrice1.class).putExtra("price", true));
        }

        else if (id == R.id.edit_base){
            startActivity(new Intent(mContext, ListItemsPrice.class).putExtra("price", false ));
        }
        else if (id == R.id.export_base){
            DialogExportPrice dialog = new DialogExportPrice();
            Bundle bundle = new Bundle();
            bundle.putBoolean("price", false);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), getClass().getSimpleName());
        }
        else if (id == R.id.import_base){
            if (!new Permission().Storage(mContext)) return false;
            startActivity(new Intent(mContext, ChoosePrice1.class).putExtra("price", false));
        }
        else if (id == R.id.settings){
            startActivityIfNeeded(new Intent(mContext, MyPreferenceActivity.class), SETTING);
        }
        else if (id == R.id.calc){
            new CalcVar(mContext);
        }
        else if (id == R.id.contractor){
            startActivity(new Intent(mContext, ContractorList.class));
        }
        else if (id == R.id.client){
            startActivity(new Intent(mContext, ClientList.class));
        }
        else if (id == R.id.help){
            startActivity(new Intent(this, HelpWeb.class).putExtra("url", "file:///android_asset/help/help_est1.html"));
        }
        // False is returned even for handled items.
        return false;
    }

    private final SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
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

        // The add button is hidden while a query is typed; each keystroke re-queries all three
        // lists.
        private void getDealsFromDb(String searchQuery) {
            if (searchQuery.length()==0) add.setVisibility(View.VISIBLE);
            else add.setVisibility(View.GONE);
            updateList();
        }
    };

    /**
     * Asks for confirmation with the selection count in the title; only the positive button
     * deletes.
     */
    private void DelDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(ListName.this);
        builder.setTitle(getString(R.string.delete)+" "+selectedIds.size()+" шт.?");

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The estimate's name is read before its row is deleted, because it names the
                // folder under the storage path that is removed next.
                for (long i : selectedIds) {
                   String path = mDBConnector.selectName(i).getName();
                   mDBConnector.deleteName(i);
                   File apkStorage = new File(FileUtil.Storage()+getString(R.string.app_path_est)+path);
                   FileUtil.deleteDirectory(apkStorage);
                }
                // Ends the selection before refreshing, so the adapters no longer highlight
                // deleted ids.
                reset_action();
                updateList();
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {}
        });
        builder.show();
    }

    /**
     * Shows the combined total of the selected estimates and their average done percentages,
     * counting in each average only the estimates whose job or material sum is above zero.
     */
    private void SumDialog(){
        double sum = 0, sumJob0 = 0, sumMat0 = 0, perJob = 0, perMat = 0;
        int cJob = 0, cMat = 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(ListName.this);
        StringBuilder mes = new StringBuilder();
        for (long i : selectedIds) {
            // SumJob and SumMat are queried again for the total, so each selected id costs several
            // database calls.
            if (mDBConnector.SumJob(i) > 0) cJob++;
            if (mDBConnector.SumMat(i) > 0) cMat++;
            sum = sum + (mDBConnector.SumJob(i) + mDBConnector.SumMat(i));
            perJob = perJob + mDBConnector.percent_done_job(i);
            perMat = perMat + mDBConnector.percent_done_mat(i);
            sumJob0 = sumJob0 + mDBConnector.Sum_done_job(i);
            sumMat0 = sumMat0 + mDBConnector.Sum_done_mat(i);
        }

        // Example: two estimates with SumJob above zero and percent_done_job 40 and 60 give cJob =
        // 2 and 100 / 2 = 50 %; when cJob or cMat is 0 the line is left out, so no division by
        // zero happens.
        mes.append(cJob > 0? String.format("\n%s: %s %s", getString(R.string.done_job), NF.fin(perJob / cJob), "%") : "");
        mes.append(sumJob0 > 0 ? String.format(" (%s)", NF.fin(sumJob0)) : "");
        mes.append(cMat > 0? String.format("\n%s: %s %s", getString(R.string.done_mat), NF.fin(perMat / cMat), "%") : "");
        mes.append(sumMat0 > 0 ? String.format(" (%s)", NF.fin(sumMat0)) : "");
        // The total goes in the title; the message holds only the done lines, which may be empty.
        builder.setTitle(getString(R.string.all_sum) + ": " + NF.fin(sum));
        builder.setMessage(mes);
        builder.show();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Kept so multiSelect can show or hide the single-item actions as the count changes.
        menu1 = menu;
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.smeta_context_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // On the archive page the same item is relabelled, since the archive action toggles the
        // flag either way.
        if (pageNumber == 3) menu.findItem(R.id.archive).setTitle(R.string.from_archive);
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Single-item actions read ids[0]; multiSelect hides them when more than one id is
        // selected, and an empty selection closes the mode, so ids[0] is the only entry.
        long[] ids = new long[selectedIds.size()];
        for (int i = 0; i < selectedIds.size(); i++) ids[i] = selectedIds.get(i);

        int id = item.getItemId();
        // Delete and sum leave the action mode open here; DelDialog closes it only when the
        // deletion is confirmed.
        if (id == R.id.del) { DelDialog(); return true; }

        else if (id == R.id.auto_sum) { SumDialog(); return true; }

        else if (id == R.id.export){
            DialogChooseDoc doc = new DialogChooseDoc();
            Bundle bundle = new Bundle();
            bundle.putLong("name_id", ids[0]);
            doc.setArguments(bundle);
            doc.show(getSupportFragmentManager(), getClass().getSimpleName());
            reset_action();
            return true;
        }
        else if (id == R.id.clone){
            // The action mode is not reset here. onActivityResult reads the source from
            // cloneSourceId for the clone.
            cloneSourceId = ids[0];
            startActivityIfNeeded(new Intent(this, DialogDetails.class), CLONE);
            return true;
        }
        else if (id == R.id.copy_to_obj) {
            // At least one object must exist; otherwise a toast is shown and the selection stays.
            int obj = new DBObjects(this).objects("").size();
            if(obj==0){
                Toast.makeText(this, R.string.error_no_object, Toast.LENGTH_LONG).show();
                return true;
            }
            DialogCopyToObj d=new DialogCopyToObj();
            Bundle b=new Bundle();
            b.putLong("name_id",ids[0]);
            d.setArguments(b);
            d.show(getSupportFragmentManager(), getClass().getSimpleName());
            reset_action();
            return true;
        }

        else if (id == R.id.share){
            new ExpShareEst(this, ids[0]);
            reset_action();
            return true;
        }

        else if (id == R.id.archive) {
            // Each estimate is toggled on its own: archive 0 becomes 1 and any other value becomes
            // 0, so a mixed selection swaps states item by item.
            for(long i:selectedIds){
                MDName mdName=mDBConnector.selectName(i);
               if (mdName.getArchive()==0) mDBConnector.archive_update(i, 1);
               else mDBConnector.archive_update(i,0);
            }
            reset_action();
            updateList();
        }

        // The archive branch also reaches this return.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs after finish() or when the user dismisses the bar; fresh empty lists are given to
        // all three adapters so none keeps highlighted rows.
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        mAdapter1.setSelectedIds(new ArrayList<>());
        mAdapter2.setSelectedIds(new ArrayList<>());
        mAdapter3.setSelectedIds(new ArrayList<>());
    }

    /**
     * Toggles the item at position on the current page, but only while actionMode is live; an
     * empty selection finishes the mode.
     */
    private void multiSelect(int position) {
        if(pageNumber==1) {
            MDName data = mAdapter1.getItem(position);
            if (data != null) {
                if (actionMode != null) {
                    // Long.valueOf makes remove(Object) run instead of remove(int index), which
                    // would treat the id as a position.
                    if (selectedIds.contains(data.getID()))
                        selectedIds.remove(Long.valueOf(data.getID()));
                    else
                        selectedIds.add(data.getID());

                    // The bar title shows the count; removing the last id clears the title and
                    // ends the mode.
                    if (selectedIds.size() > 0)
                        actionMode.setTitle(String.valueOf(selectedIds.size())); else {
                        actionMode.setTitle("");
                        actionMode.finish();
                    }
                    // The adapter gets the shared list so it can highlight the selected rows.
                    mAdapter1.setSelectedIds(selectedIds);
                }
            }
        }
        if(pageNumber==2) {
            MDName data = mAdapter2.getItem(position);
            if (data != null) {
                if (actionMode != null) {
                    if (selectedIds.contains(data.getID()))
                        selectedIds.remove(Long.valueOf(data.getID()));
                    else
                        selectedIds.add(data.getID());

                    if (selectedIds.size() > 0)
                        actionMode.setTitle(String.valueOf(selectedIds.size())); else {
                        actionMode.setTitle("");
                        actionMode.finish();
                    }
                    mAdapter2.setSelectedIds(selectedIds);
                }
            }
        }
        if(pageNumber==3) {
            MDName data = mAdapter3.getItem(position);
            if (data != null) {
                if (actionMode != null) {
                    if (selectedIds.contains(data.getID()))
                        selectedIds.remove(Long.valueOf(data.getID()));
                    else
                        selectedIds.add(data.getID());

                    if (selectedIds.size() > 0)
                        actionMode.setTitle(String.valueOf(selectedIds.size())); else {
                        actionMode.setTitle("");
                        actionMode.finish();
                    }
                    mAdapter3.setSelectedIds(selectedIds);
                }
            }
        }
        // Example: selecting a second estimate hides export, clone, copy to object and share;
        // deselecting one shows them again.
        menu1.findItem(R.id.export).setVisible(selectedIds.size() <= 1);
        menu1.findItem(R.id.clone).setVisible(selectedIds.size() <= 1);
        menu1.findItem(R.id.copy_to_obj).setVisible(selectedIds.size() <= 1);
        menu1.findItem(R.id.share).setVisible(selectedIds.size() <= 1);
    }

    /**
     * Builds all three pages in the constructor and returns the same views from instantiateItem,
     * so the lists and their scroll positions are kept.
     */
    public class SectionsPagerAdapter extends PagerAdapter {

        SectionsPagerAdapter(){
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            RecyclerView recyclerView;

            // Inflated without a parent; the pager adds the view to its container in
            // instantiateItem.
            page1 = layoutInflater.inflate(R.layout.fragment_main_dummy_, null);
            // Set up the RecyclerView, which presents the list
            recyclerView = page1.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(ListName.this));
            recyclerView.setAdapter(mAdapter1);
            empty1 = page1.findViewById(R.id.empty);
            // The add button is attached to each list, so scrolling any page affects it.
            add.attachToRecyclerView(recyclerView);

            // A tap opens the estimate in ListSmeta unless a selection is active; a long press
            // starts the action mode if needed and then toggles the item.
            mAdapter1.setOnItemClickListener(new MyListAdapter.ItemListener() {
                @Override
                public void onItemClick(View view, int position, long id) {
                    if (isMultiSelect) multiSelect(position); else {
                        Intent intent = new Intent(mContext, ListSmeta.class);
                        intent.putExtra("name_id", id);
                        startActivity(intent);
                    }
                }

                @Override
                public void onItemLongClick(View view, int position, long id) {
                    if (!isMultiSelect) {
                        // Each new selection starts with a fresh list.
                        selectedIds = new ArrayList<>();
                        isMultiSelect = true;

                        if (actionMode == null) {
                            actionMode = startActionMode(ListName.this);
                        }
                    }
                    multiSelect(position);
                }
            });


            // Second page, wired the same way to mAdapter2.
            page2 = layoutInflater.inflate(R.layout.fragment_main_dummy_, null);
            recyclerView = page2.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(ListName.this));
            recyclerView.setAdapter(mAdapter2);
            empty2 = page2.findViewById(R.id.empty);
            add.attachToRecyclerView(recyclerView);

            mAdapter2.setOnItemClickListener(new MyListAdapter.ItemListener() {
                @Override
                public void onItemClick(View view, int position, long id) {
                    if (isMultiSelect) multiSelect(position); else {
                        Intent intent = new Intent(mContext, ListSmeta.class);
                        intent.putExtra("name_id", id);
                        startActivity(intent);
                    }
                }

                @Override
                public void onItemLongClick(View view, int position, long id) {
                    if (!isMultiSelect) {
                        selectedIds = new ArrayList<>();
                        isMultiSelect = true;

                        if (actionMode == null) {
                            actionMode = startActionMode(ListName.this);
                        }
                    }
                    multiSelect(position);
                }
            });

            // Third page, wired the same way to mAdapter3.
            page3 = layoutInflater.inflate(R.layout.fragment_main_dummy_, null);
            recyclerView = page3.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(ListName.this));
            recyclerView.setAdapter(mAdapter3);
            empty3 = page3.findViewById(R.id.empty);
            add.attachToRecyclerView(recyclerView);

            mAdapter3.setOnItemClickListener(new MyListAdapter.ItemListener() {
                @Override
                public void onItemClick(View view, int position, long id) {
                    if (isMultiSelect) multiSelect(position); else {
                        Intent intent = new Intent(mContext, ListSmeta.class);
                        intent.putExtra("name_id", id);
                        startActivity(intent);
                    }
                }

                @Override
                public void onItemLongClick(View view, int position, long id) {
                    if (!isMultiSelect) {
                        selectedIds = new ArrayList<>();
                        isMultiSelect = true;

                        if (actionMode == null) {
                            actionMode = startActionMode(ListName.this);
                        }
                    }
                    multiSelect(position);
                }
            });
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the device's default locale.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.title_last).toUpperCase(l);
                case 1:
                    return getString(R.string.title_pay).toUpperCase(l);
                case 2:
                    return getString(R.string.title_arhive).toUpperCase(l);
            }
            return null;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own key objects, so a view matches only itself.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged in updateList drop and re-add every page,
            // which reattaches the cached views.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the prebuilt view for positions 0 to 2; getCount limits the pager to these.
            switch (position) {
                case 0:
                    container.addView(page1);
                    return page1;
                case 1:
                    container.addView(page2);
                    return page2;
                case 2:
                    container.addView(page3);
                    return page3;
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root of the page layout to be a FrameLayout, or it throws
            // ClassCastException.
            container.removeView((FrameLayout) object);
        }

        /**
         * Shows each page's empty text when its adapter holds no rows; it must run after the
         * adapters have received new data.
         */
        public void update(){
            empty1.setVisibility(mAdapter1.getCount()==0 ? View.VISIBLE : View.GONE);
            empty2.setVisibility(mAdapter2.getCount()==0 ? View.VISIBLE : View.GONE);
            empty3.setVisibility(mAdapter3.getCount()==0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads the search text, or an empty query before the options menu exists, reloads all three
     * lists, notifies the adapters and the pager, then updates the empty views.
     */
    public void updateList() {
        String query = mSearchView != null ? mSearchView.getQuery().toString() : "";
        mAdapter1.setArrayMyData(mDBConnector.names(query));
        mAdapter2.setArrayMyData(mDBConnector.names_pay(query));
        mAdapter3.setArrayMyData(mDBConnector.names_archive(query));

        mAdapter1.notifyDataSetChanged();
        mAdapter2.notifyDataSetChanged();
        mAdapter3.notifyDataSetChanged();
        mSectionsPagerAdapter.notifyDataSetChanged();
        mSectionsPagerAdapter.update();
    }
}
