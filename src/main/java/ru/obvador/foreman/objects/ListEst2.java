/*
 * Shows one estimate, keyed by name_id, as two ViewPager pages: work items from the "Smeta" table
 * and materials from the "Materials" table, each in an expandable recycler list filled by
 * DBObjects.list_job3. pageNumber is the 1-based index of the visible page. It decides which title
 * sum is shown, which picker Add opens and which table DelDialog deletes from. updateList reloads
 * the currency and the two sum titles from DBSmeta; it runs in onResume and after a price is
 * returned through onActivityResult. Two database connections are opened in onCreate and closed in
 * onDestroy. The activity also builds a move dialog, routes options-menu items to other screens
 * and tracks a multi-selection of work items tied to an ActionMode.
 */
package ru.obvador.foreman.objects;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivityDL;
import ru.obvador.foreman.consumption.ListItemsCons;
import ru.obvador.foreman.file_manager.FileManager;
import ru.obvador.foreman.journal.JournalName;
import ru.obvador.foreman.objects.adapters.ExpandableRecyclerAdapter;
import ru.obvador.foreman.objects.adapters.util.CustomLayoutManager;
import ru.obvador.foreman.objects.adapters.util.ExpandableRecyclerView;
import ru.obvador.foreman.objects.adapters.util.ItemDecoration;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.smeta.details.Details;
import ru.obvador.foreman.smeta.est.ListItems;
import ru.obvador.foreman.smeta.est.ListItemsMat;
import ru.obvador.foreman.tools.calc_utils.CalcVar;

@SuppressWarnings("deprecation")

public class ListEst2 extends BaseActivityDL implements ActionMode.Callback {

    //------------------------------------------
    // Journal
    //------------------------------------------
    int JOURNAL = 0;
    //------------------------------------------
    private boolean isMultiSelect = false;
    private ActionMode actionMode;
    /**
     * Ids of the work items selected in multi-select mode; onDestroyActionMode replaces it with an
     * empty list.
     */
    private List<Long> selectedIds = new ArrayList<>();

    DBObjects mDBConnObj;
    long Id;
    /**
     * Request code whose returned MDPrice is inserted as a work price through insertPriceJob.
     */
    private final static int INSERT_PRICE = 0;

    /**
     * Request code whose returned MDPrice is inserted as a material through insertBaseMat.
     */
    private final static int INSERT_BASE = 1;


    ViewPager mViewPager;
    /**
     * Table name used for the work page in list_job3 and deleteEst.
     */
    private static final String tab_JOB = "Smeta";
    private static final String tab_MAT = "Materials";
    String currency;
    DBSmeta mDBConnSmeta;
    SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * All three come from intent extras and default to 0; name_id keys every list, sum and
     * currency lookup here.
     */
    long object_id, main_id, name_id;

    ExpandableRecyclerAdapter mAdapter;
    Context mContext;
    String sumTitleJob, sumTitleMat;
    FloatingActionButton add;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Depends on super.onCreate having set a content view that contains activity_frame, into
        // which this screen's pager layout is inflated.
        FrameLayout fl =  findViewById(R.id.activity_frame);
        LayoutInflater lf = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = lf.inflate(R.layout.sample_pager_fab_center, null, true);
        fl.addView(v);

        mContext = this;
        object_id = getIntent().getLongExtra("object_id", 0);
        main_id = getIntent().getLongExtra("main_id", 0);
        name_id = getIntent().getLongExtra("name_id", 0);
        mDBConnSmeta = new DBSmeta(mContext);
        mDBConnObj = new DBObjects(mContext);

        // The button must be found before SectionsPagerAdapter is built, because that constructor
        // attaches it to both lists.
        add = findViewById(R.id.add);

        //--------------------------------------------------
        sumTitleJob = mDBConnSmeta.SumTitleJob(name_id);
        // The sums are loaded before the page listener is registered, so switching pages can set
        // the title immediately.
        sumTitleMat = mDBConnSmeta.SumTitleMat(name_id);

        //--------------------------------------------------
        mAdapter = new ExpandableRecyclerAdapter(this, mDBConnObj.list_job3(name_id, tab_JOB));

        //---------------------------------
        mSectionsPagerAdapter = new SectionsPagerAdapter();
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Turns the 0-based pager position into the 1-based pageNumber; for example, position 1
        // gives pageNumber 2 and the materials sum as the title.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {

                if (position == 0) {
                    setTitle(sumTitleJob);
                }
                if (position == 1) {
                    setTitle(sumTitleMat);
                }
                pageNumber = position + 1;
            }
        });
        //--------------------------------
        @SuppressLint("InflateParams") View inflateView = LayoutInflater.
                from(this).inflate(R.layout.move, null);

        // The move dialog is built with no title bar and a transparent window background so that
        // only the move layout is visible.
        dialog_move = new Dialog(this);
        dialog_move.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog_move.getWindow() != null) {
            dialog_move.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog_move.setContentView(inflateView);

        // Callers that pass a "materials" extra open the activity on the materials page.
        if(getIntent().hasExtra("materials")) mViewPager.setCurrentItem(1);

    }

    /**
     * Opens the item catalogue that matches the visible page: ListItems with "Base" for work,
     * ListItemsMat with "Base_materials" for materials. It uses startActivity, so the refresh when
     * the user comes back happens in onResume.
     */
    public void Add(View v) {
        if (pageNumber == 1) {
            startActivity(new Intent(this, ListItems.class).putExtra
                    ("base_name", "Base").putExtra("name_id", name_id)
                    .putExtra("main_id", main_id).putExtra("object_id", object_id));
        }
        if (pageNumber == 2) {
            startActivity(new Intent(this, ListItemsMat.class).putExtra
                    ("base_name", "Base_materials").putExtra("name_id", name_id)
                    .putExtra("main_id", main_id).putExtra("object_id", object_id));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDBConnObj.close();
        mDBConnSmeta.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the activity returns to the foreground, so titles reflect changes made in
        // screens opened from here.
        updateList();
        UpdateDrawer();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    //----------------------------------------------------------
    // Передаём данные из  выбранного прайса в нашу смету
    //------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results are handled, and each must carry a Serializable MDPrice under "MyData";
        // requestCode selects which table receives it.
        if (resultCode == RESULT_OK) {
            Bundle dataBundle = data.getExtras();
            MDPrice price = (MDPrice) dataBundle.getSerializable("MyData");

            switch (requestCode) {

                case INSERT_PRICE:
                    mDBConnSmeta.insertPriceJob(price);
                    break;

                case INSERT_BASE:
                    mDBConnSmeta.insertBaseMat(price);
                    break;
            }
            updateList();
        }
    }

    int group_pos, child_pos;
    String item_;
    Dialog dialog_move;

    private void DelItem(int position) {
        // Asks for confirmation and refreshes titles and pages through updateList when the user
        // answers yes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_item);

        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if (pageNumber == 1) {
                        }
                        if (pageNumber == 2) {
                        }

                        updateList();
                    }
                });

        builder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        builder.show();

    }

    // Диалоговое окно
    private void DelDialog(final long id) {
        // Asks for confirmation before deleting record id from the table of the visible page.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_record);

        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (pageNumber == 1) {
                            // The item text is read before deletion and passed to deleteEst
                            // together with the table name and name_id.
                            String item = mDBConnSmeta.selectJob(id).getItem();
                            mDBConnSmeta.deleteEst(tab_JOB, id, name_id, item);
                        }
                        if (pageNumber == 2) {
                            String item = mDBConnSmeta.selectMat(id).getItem();
                            mDBConnSmeta.deleteEst(tab_MAT, id, name_id, item);
                        }
                        updateList();

                    }
                });

        builder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        builder.show();

    }


    //-----------------------------------------------
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.smeta_menu_3, menu);
        // Hides the details entry from this screen's menu.
        MenuItem menu_item = menu.findItem(R.id.details);
        menu_item.setVisible(false);
        return true;
    }

    /**
     * Both pages are inflated once in the constructor and reused. instantiateItem only attaches a
     * prebuilt view, and destroyItem only detaches it.
     */
    public class SectionsPagerAdapter extends PagerAdapter {
        TextView empty1, empty2;
        View page1, page2;

        SectionsPagerAdapter() {

            LayoutInflater inflater = LayoutInflater.from(mContext);

            //-----First tab------------------------------
            page1 = inflater.inflate(R.layout.fragment_main_exp, null);
            ExpandableRecyclerView recyclerView = page1.findViewById(R.id.expandableRecycler);
            empty1 = page1.findViewById(R.id.empty);

            ItemDecoration decoration = new ItemDecoration(mContext);
            recyclerView.addItemDecoration(decoration);
            recyclerView.setAdapter(mAdapter);
            recyclerView.setLayoutManager(new CustomLayoutManager(mContext));
            // Attaching the button to both lists lets it react to scrolling on either page.
            add.attachToRecyclerView(recyclerView);
            //-----Second tab------------------------------------
            page2 = inflater.inflate(R.layout.fragment_main_exp, null);
            ExpandableRecyclerView recyclerView2 = page2.findViewById(R.id.expandableRecycler);
            empty2 = page2.findViewById(R.id.empty);

            // The materials adapter is local, filled once with the "Materials" rows when the pager
            // adapter is built.
            ExpandableRecyclerAdapter adapter2 = new ExpandableRecyclerAdapter(
                    mContext, mDBConnObj.list_job3(name_id, tab_MAT));

            ItemDecoration decoration2 = new ItemDecoration(mContext);
            recyclerView2.addItemDecoration(decoration2);
            recyclerView2.setAdapter(adapter2);
            CustomLayoutManager manager2 = new CustomLayoutManager(mContext);
            recyclerView2.setLayoutManager(manager2);
            add.attachToRecyclerView(recyclerView2);
        }

        public void update() {

        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.work).toUpperCase(l);
                case 1:
                    return getString(R.string.materials).toUpperCase(l);
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the prebuilt page view from the container without discarding it, so
            // instantiateItem can attach it again.
            container.removeView((RelativeLayout) object);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            switch (position) {
                case 0:
                    container.addView(page1);
                    return page1;
                case 1:
                    container.addView(page2);
                    return page2;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes each notifyDataSetChanged call in updateList detach and
            // re-attach the page views.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page view is its own key object, returned by instantiateItem.
            return arg0 == arg1;
        }
    }

    /**
     * 1 means the work page and 2 the materials page; it starts at 1 and is saved and restored
     * with the instance state.
     */
    int pageNumber = 1;

    /**
     * Reloads the currency and both sum titles for name_id, then shows the sum for the visible
     * page as the activity title.
     */
    public void updateList() {
        currency = mDBConnSmeta.Cur(name_id);
        mSectionsPagerAdapter.notifyDataSetChanged();
        mSectionsPagerAdapter.update();

        sumTitleJob = mDBConnSmeta.SumTitleJob(name_id);
        sumTitleMat = mDBConnSmeta.SumTitleMat(name_id);

        if (pageNumber == 1) {
            setTitle(sumTitleJob);
        }

        if (pageNumber == 2) {
            setTitle(sumTitleMat);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts the screen that matches the chosen item and always returns false. open_calc sets
        // JOURNAL to 1 and passes this class name and name_id to JournalName.
        int i = item.getItemId();
        if (i == R.id.details) {
            startActivity(new Intent(this, Details.class).putExtra("name_id", name_id));
        }
        if (i == R.id.open_files) {
            startActivity(new Intent(this, FileManager.class));
        }

        if (i == R.id.open_cons) {
            startActivity(new Intent(this, ListItemsCons.class).putExtra("name_id",
                    name_id));
        }
        if (i == R.id.calc) {
            new CalcVar(this);
        }
        if (i == R.id.open_calc) {
            JOURNAL = 1;
            startActivity(new Intent(this, JournalName.class).
                    putExtra("journal", this.getClass().getName()).
                    putExtra("name_id", name_id));
        }
        return false;

    }

    /**
     * Works only on the work page and only while an action mode is active, toggling the item's id
     * in selectedIds. When the last id is removed, the mode is finished and onDestroyActionMode
     * resets the selection.
     */
    private void multiSelect(int position) {
        if (pageNumber == 1) {
            MDSmeta item =  mAdapter.getItem(position);
            if (item != null) {
                if (actionMode != null) {
                    if (selectedIds.contains(item.getID())) {
                        selectedIds.remove(item.getID());
                    } else {
                        selectedIds.add(item.getID());
                    }

                    if (selectedIds.size() > 0) {
                        actionMode.setTitle(String.valueOf(selectedIds.size()));

                    } else {
                        actionMode.setTitle("");
                        actionMode.finish();
                    }

                    mAdapter.setSelectedIds(selectedIds);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // name_id and pageNumber are saved so that titles and Add keep targeting the same estimate
        // and page after recreation.
        outState.putLong("name_id", name_id);
        outState.putInt("pageNumber", pageNumber);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        name_id = savedInstanceState.getLong("name_id");
        pageNumber = savedInstanceState.getInt("pageNumber");

    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Ending the action mode clears the selection both here and in the work adapter's
        // highlighting.
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        mAdapter.setSelectedIds(new ArrayList<>());
    }
}
