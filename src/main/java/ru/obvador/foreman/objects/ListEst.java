/*
 * Shows one estimate as a two-page swipe view, work items on page one and materials on page two,
 * each an expandable list grouped by item name. Rows are loaded from the objects database and
 * edited through the estimate database. After each edit, updateList reloads the visible page and
 * the summed titles. The context menu, the move dialog's up and down buttons and the delete
 * dialogs share state kept in fields: pageNumber, selectedId, groupPos, childPos and groupName.
 * The context menu fills these fields, and the dialog buttons then read them.
 */
package ru.obvador.foreman.objects;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.consumption.ListItemsCons;
import ru.obvador.foreman.file_manager.FileManager;
import ru.obvador.foreman.journal.JournalName;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDBase;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.smeta.details.Details;
import ru.obvador.foreman.smeta.est.ListItems;
import ru.obvador.foreman.smeta.est.ListItemsMat;
import ru.obvador.foreman.smeta.est.SmetaMatUpdate;
import ru.obvador.foreman.smeta.est.SmetaUpdate;
import ru.obvador.foreman.smeta.price.Base;
import ru.obvador.foreman.smeta.price.Price;
import ru.obvador.foreman.smeta.share.DBHelperShare;

public class ListEst extends BaseActivity {

    /**
     * Both databases are opened in onCreate and closed in onDestroy; every adapter, listener and
     * dialog in this activity reads through these two instances.
     */
    public DBObjects objectsDb;
    public DBSmeta smetaDb;

    public FloatingActionButton addButton;

    public Context context;
    public ItemsAdapter jobAdapter;
    public ItemsAdapter matAdapter;
    public SectionsPagerAdapter pagerAdapter;
    public ViewPager pager;
    /**
     * selectedId holds the row id picked by a click or context menu, or -1 when a whole group was
     * picked for moving; nameId identifies the estimate and is passed to every query and started
     * screen.
     */
    public long selectedId, nameId, mainId, objectId;
    public Dialog moveDialog;
    public String jobTitle, matTitle, groupName;
    /**
     * One-based positions of the group and child being moved, kept between taps on the move
     * dialog's buttons.
     */
    public int groupPos, childPos;

    public String currency;
    public DrawerLayout drawerLayout;

    public Button drawerButton;

    public ListView drawerList;

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restore callback runs after onCreate, so the saved estimate id and page replace the
        // values onCreate took from the intent.
        nameId = savedInstanceState.getLong("name_id");
        pageNumber = savedInstanceState.getInt("pageNumber");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The drawer, its button and the add button must be found before UpdateDrawer and before
        // the pager adapter is built, because both use them.
        setContentView(R.layout.sample_pager_list_draw);

        drawerList = findViewById(R.id.left_drawer);
        drawerList.setBackgroundResource(R.color.colorBG);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerButton = findViewById(R.id.but_draw);

        // On a fresh start the drawer is filled here; onResume fills it again on every return.
        if (savedInstanceState == null)
            UpdateDrawer();

        context = this;
        objectId = getIntent().getLongExtra("object_id", 0);
        mainId = getIntent().getLongExtra("main_id", 0);
        nameId = getIntent().getLongExtra("name_id", 0);
        smetaDb = new DBSmeta(context);
        objectsDb = new DBObjects(context);

        addButton = findViewById(R.id.add);

        // The page titles come from database sums and are refreshed again in updateList after any
        // change.
        jobTitle = smetaDb.SumTitleJob(nameId);
        matTitle = smetaDb.SumTitleMat(nameId);

        // The pager adapter's constructor reads context, objectsDb, nameId and addButton, so it
        // must be built after all of those are set above.
        pagerAdapter = new SectionsPagerAdapter();
        pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    setTitle(jobTitle);
                    jobAdapter.notifyDataSetChanged();
                }
                if (position == 1) {
                    setTitle(matTitle);
                    matAdapter.notifyDataSetChanged();
                }
                // pageNumber is one-based, so pager position 0 (work) gives 1 and position 1
                // (materials) gives 2; every branch below tests these values.
                pageNumber = position + 1;
            }
        });

        // The move dialog is built once and reused; its layout's buttons call up and down.
        View dialogContent = LayoutInflater.from(this).inflate(R.layout.move, null);
        moveDialog = new Dialog(this);
        moveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (moveDialog.getWindow() != null)
            moveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        moveDialog.setContentView(dialogContent);

        // Any intent carrying a "materials" extra opens directly on the materials page, whatever
        // its value.
        if (getIntent().hasExtra("materials"))
            pager.setCurrentItem(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.smeta_menu_3, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.details:
                startActivity(new Intent(this, Details.class).putExtra("name_id", nameId));
                break;

            case R.id.open_calc:
                // Flags that on return the drawer should briefly open; UpdateDrawer reads the flag
                // from onResume.
                pendingDrawerOpen = 1;
                startActivity(new Intent(this, JournalName.class)
                        .putExtra("journal", getClass().getName())
                        .putExtra("name_id", nameId));
                break;
            case R.id.open_cons:
                startActivity(new Intent(this, ListItemsCons.class).putExtra("name_id", nameId));
                break;
            case R.id.open_files:
                startActivity(new Intent(this, FileManager.class));
                break;
            case R.id.share:
                // The share database is cleared, filled with this estimate alone and closed before
                // its file is sent, so the sent file holds only the current estimate.
                DBHelperShare helper = new DBHelperShare(this);
                helper.del();
                helper.insertSmeta(nameId);
                helper.close();
                FileUtil.sendFile(this, getDatabasePath("share.db"), "Share.db");
                break;
        }
        // Returns false in every case, including after handling one of the items above.
        return false;
    }

    /**
     * Starts at 1 (work page) and is kept in the saved state.
     */
    public int pageNumber = 1;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle b) {
        super.onSaveInstanceState(b);
        b.putLong("name_id", nameId);
        b.putInt("pageNumber", pageNumber);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info is cast without checking, so this handler expects only menus from the two
        // expandable lists registered in the pager adapter.
        ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) item.getMenuInfo();
        ExpandableListView.getPackedPositionType(info.packedPosition);
        int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
        // Packed type 0 marks a group row; any other type is handled as a child row.
        boolean isGroup = ExpandableListView.getPackedPositionType(info.packedPosition) == 0;
        switch (item.getItemId()) {
            case 1:
                if (isGroup)
                    showDeleteItemDialog(group);
                else
                    showDeleteJobDialog(selectedId);
                break;
            case 2:
                // Positions are stored one-based; up and down subtract 1 when they index the
                // adapter. For example, the third child of the first group gives childPos 3 and
                // groupPos 1.
                childPos = child + 1;
                groupPos = group + 1;
                selectedId = info.id;
                if (isGroup) {
                    // A selectedId of -1 tells up and down to move the whole group named in
                    // groupName instead of one row.
                    selectedId = -1;
                    if (pageNumber == 1)
                        groupName = jobAdapter.getGroupName(group);
                    if (pageNumber == 2)
                        groupName = matAdapter.getGroupName(group);
                }
                moveDialog.show();
                return true;
            case 3:
                // Request code 0 marks a work row sent to the price list and 1 marks a material
                // row sent to the base; onActivityResult uses the code to pick the insert.
                if (pageNumber == 1)
                    startActivityForResult(new Intent(context, Price.class)
                            .putExtra("item", smetaDb.selectJob(selectedId).getItem())
                            .putExtra("text", smetaDb.selectJob(selectedId).getText())
                            .putExtra("measure", smetaDb.selectJob(selectedId).getMeasure())
                            .putExtra("price", smetaDb.selectJob(selectedId).getPrice()), 0);
                if (pageNumber == 2)
                    startActivityForResult(new Intent(context, Base.class)
                            .putExtra("item", smetaDb.selectMat(selectedId).getItem())
                            .putExtra("text", smetaDb.selectMat(selectedId).getText())
                            .putExtra("measure", smetaDb.selectMat(selectedId).getMeasure())
                            .putExtra("price", smetaDb.selectMat(selectedId).getPrice()), 1);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    // Context Menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;
        boolean isGroup = ExpandableListView.getPackedPositionType(info.packedPosition) == 0;
        // The pressed row's id is stored here, before any item is chosen, and the delete and
        // add-to-price actions rely on it.
        selectedId = info.id;
        // A row whose id is 0 gets no menu at all.
        if (selectedId == 0)
            return;
        menu.add(0, 1, 0, R.string.delete);
        if (pageNumber == 1 | pageNumber == 2) {
            menu.add(0, 2, 0, R.string.move);
            if (!isGroup)
                menu.add(0, 3, 0, getString(R.string.add_to_price));
        }
    }

    public final void showDeleteJobDialog(final long id) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(R.string.delete_record);
        adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                if (pageNumber == 1) {
                    // The group name is read before the row is deleted and then passed to setPosJ
                    // with the estimate id, because the row cannot be read once it is gone.
                    String item = smetaDb.selectJob(id).getItem();
                    smetaDb.deleteSmetaJob(id);
                    updateList();
                    smetaDb.setPosJ(nameId, item);
                }
                if (pageNumber == 2) {
                    String item = smetaDb.selectMat(id).getItem();
                    smetaDb.deleteSmetaMat(id);
                    updateList();
                    smetaDb.setPosM(nameId, item);
                }
                updateList();
            }
        });
        adb.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
            }
        });
        adb.show();
    }

    public final void showDeleteItemDialog(final int gr) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(R.string.delete_item);
        adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                if (pageNumber == 1) {
                    // The whole group is deleted by estimate id and group name, so the name is
                    // taken from the visible page's adapter at the clicked group index.
                    smetaDb.deleteItemSmetaJob(nameId, jobAdapter.getGroupName(gr));
                }
                if (pageNumber == 2) {
                    smetaDb.deleteItemSmetaMat(nameId, matAdapter.getGroupName(gr));
                }
                updateList();
            }
        });
        adb.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
            }
        });
        adb.show();
    }

    // !Context Menu

    public void updateList() {
        // The currency is reloaded first because every row and group view appends it to its
        // amounts.
        currency = smetaDb.Cur(nameId);
        // notifyDataSetChanged on the pager makes both pages re-instantiate, since getItemPosition
        // returns POSITION_NONE; update then shows or hides each page's empty-list text.
        pagerAdapter.notifyDataSetChanged();
        pagerAdapter.update();
        jobTitle = smetaDb.SumTitleJob(nameId);
        matTitle = smetaDb.SumTitleMat(nameId);
        // Only the adapter for the current page is given fresh rows here, with the table name
        // chosen by pageNumber.
        if (pageNumber == 1) {
            setTitle(jobTitle);
            jobAdapter.setItems(objectsDb.list_est(nameId, "Smeta"));
        }
        if (pageNumber == 2) {
            setTitle(matTitle);
            matAdapter.setItems(objectsDb.list_est(nameId, "Materials"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up edits made in the screens started from here, such as
        // the item editors, details and price screens.
        updateList();
        UpdateDrawer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An open move dialog is dismissed before the activity goes away, and then both databases
        // are closed.
        if (moveDialog != null && moveDialog.isShowing())
            moveDialog.dismiss();
        objectsDb.close();
        smetaDb.close();
    }

    /**
     * Serves both pages from a list of groups, where each inner list holds the rows of one item
     * name. The first row of each group supplies the group's name, id and stored visibility.
     */
    public class ItemsAdapter extends BaseExpandableListAdapter {
        public LayoutInflater inflater;
        public ArrayList<ArrayList<MDSmeta>> items;

        public ItemsAdapter(Context c, ArrayList<ArrayList<MDSmeta>> items) {
            inflater = LayoutInflater.from(c);
            setItems(items);
        }

        /**
         * Builds the price suffix for a row. The ratio is a percent change on the price. For
         * example, ratio 10 and price 200 give 1.1 × 200 = 220 with a "+" sign, and ratio -5 with
         * price 100 gives 0.95 × 100 = 95 with "-". A zero ratio returns an empty string, so no
         * suffix is shown.
         */
        public String getRatioText(double ratio, double price) {
            String pn = "+";
            double ratioValue = 1.0;
            if (ratio >= 0)
                ratioValue += Math.abs(ratio) / 100;
            else {
                pn = "-";
                ratioValue -= Math.abs(ratio) / 100;
            }
            double s;
            if (ratio != 0)
                s = ratioValue * price;
            else
                s = ratioValue * price;
            String coast = NF.fin(s);
            // The absolute ratio is printed, and the sign is carried separately by pn.
            String ratioText = String.format(" %s %s %s = %s %s", pn, NF.num(Math.abs(ratio)), getString(R.string.percent), coast, currency);
            if (ratio == 0)
                ratioText = "";
            return ratioText;
        }

        /**
         * Public method for managing the items within the adapter.
         *
         * @param items ArrayList<ArrayList<MDSmeta>> items
         */
        public void setItems(ArrayList<ArrayList<MDSmeta>> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        // Return a child view
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.smeta_item, parent, false);
                holder.idText = convertView.findViewById(R.id.id);
                holder.workText = convertView.findViewById(R.id.work);
                holder.quantityText = convertView.findViewById(R.id.Kol);
                holder.priceText = convertView.findViewById(R.id.price);
                holder.sumText = convertView.findViewById(R.id.Sum);
                LinearLayout lnr = convertView.findViewById(R.id.l);
                holder.checkBox = convertView.findViewById(R.id.checkBox);
                holder.noteIcon = convertView.findViewById(R.id.note);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The row is looked up fresh on every bind, because recycled views keep the holder
            // from an earlier row.
            MDSmeta item = items.get(groupPosition).get(childPosition);
            final long id = item.getID();
            final ViewHolder holderRef = holder;

            // The listener is set again on every bind so that it captures this row's id rather
            // than the id of a row the view showed before.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The table is chosen from the current page: page 1 writes to Smeta and any
                    // other page to Materials. The list is then reloaded so that sums and titles
                    // match the new flag.
                    String tableName = pageNumber == 1 ? "Smeta" : "Materials";
                    smetaDb.done_setCheck(id, tableName, holderRef.checkBox.isChecked());
                    updateList();
                }
            });
// Set the data
            holder.idText.setText(String.format("%s.%s ", groupPosition + 1, childPosition + 1));
            holder.workText.setText(item.getText());
            holder.quantityText.setText(String.format("%1$s: %2$s %3$s", getString(R.string.quant), NF.fin(item.getQuantity()), item.getMeasure()));
            holder.priceText.setText(String.format("%1$s: %2$s %3$s %4$s", getString(R.string.price_value), NF.fin(item.getPrice()), currency, getRatioText(item.getRatio(), item.getPrice())));
            holder.sumText.setText(String.format("%s: %s %s", getString(R.string.sum), NF.fin(item.getSum()), currency));
            // Only a stored value of exactly 1 shows the row as done.
            holder.checkBox.setChecked(item.getCheck_done() == 1);

            // The note icon is shown only for rows with a non-empty note; getNote must not return
            // null here.
            if (item.getNote().isEmpty())
                holder.noteIcon.setVisibility(View.GONE);
            else
                holder.noteIcon.setVisibility(View.VISIBLE);

            return convertView;
        }

        // Return the number of available children for the current group
        @Override
        public int getChildrenCount(int groupPosition) {
            // Only non-null entries are counted, so the count can be lower than the inner list's
            // size.
            int count = 0;
            for (int i = 0; i < items.get(groupPosition).size(); i++)
                count += items.get(groupPosition).get(i) != null ? 1 : 0;
            return count;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return items.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return items.get(groupPosition).get(childPosition).getID();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // The group id is the first row's id, which hasStableIds relies on staying the same
            // across reloads.
            return items.get(groupPosition).get(0).getID();
        }

        public String getGroupName(int group) {
            // Returns an empty string when the group's first entry is null; callers pass this name
            // to the database as the group key.
            MDSmeta item = items.get(group).get(0);
            return item != null ? item.getItem() : "";
        }

        @Override
        public boolean hasStableIds() {
            // Stable ids come from database row ids, so the list can keep expanded groups and the
            // context menu can report row ids through reloads.
            return true;
        }

        /*
         * View Holdr pattern implemenation
         */
        public class ViewHolder {
            public ImageView noteIcon;
            public CheckBox checkBox;
            public TextView idText;
            public TextView workText;
            public TextView quantityText;
            public TextView priceText;
            public TextView sumText;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.smeta_group_item, parent, false);
                holder.idText = convertView.findViewById(R.id.id);
                holder.workText = convertView.findViewById(R.id.item);
                holder.sumText = convertView.findViewById(R.id.Sum);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

// Set the data
            MDSmeta item = items.get(groupPosition).get(0);
            holder.idText.setText(String.format("%s. ", groupPosition + 1));
            holder.workText.setText(String.format("%s", item.getItem()));
            // The group total is queried from the database on every bind, not taken from the rows
            // in memory, from the materials when this adapter fills the materials page.
            holder.sumText.setText(String.format("%1$s %2$s", NF.fin(this == matAdapter ? smetaDb.SumItemMat(nameId, item.getItem())
                    : smetaDb.SumItemJob(nameId, item.getItem())), currency));
            return convertView;
        }

    }

    /**
     * Holds exactly two pages built once in the constructor and re-added to the pager whenever it
     * asks for them again. Each page is an expandable list with its own empty-state text.
     */
    public class SectionsPagerAdapter extends PagerAdapter {

        public View workView, materialsView;
        public TextView workEmpty, materialsEmpty;

        public SectionsPagerAdapter() {
            LayoutInflater inflater = LayoutInflater.from(context);
            workView = inflater.inflate(R.layout.fragment_main_exp, null);
            workEmpty = workView.findViewById(R.id.empty);
            ExpandableListView ViewJob = workView.findViewById(R.id.list);
            // Both lists are attached to the same floating add button and registered for the
            // context menu handled by the activity.
            addButton.attachToListView(ViewJob);
            registerForContextMenu(ViewJob);

            jobAdapter = new ItemsAdapter(context, objectsDb.list_est(nameId, "Smeta"));
            ViewJob.setAdapter(jobAdapter);

            // Work groups open expanded only when their first row's stored visibility is 1, so the
            // expanded state persists between visits.
            for (int i = 0; i < jobAdapter.getGroupCount(); i++)

                if (jobAdapter.items.get(i).get(0).getVisible() == 1)
                    ViewJob.expandGroup(i);

            ViewJob.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                    // selectedId is set from the clicked row, and the editor is opened with the
                    // list's row id, which comes from getChildId.
                    selectedId = jobAdapter.items.get(groupPosition).get(childPosition).getID();
                    Intent intent = new Intent(context, SmetaUpdate.class)
                            .putExtra("object_id", objectId)
                            .putExtra("name_id", nameId)
                            .putExtra("id", id);
                    startActivity(intent);

                    return false;
                }
            });

            ViewJob.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    // Collapsing stores visibility 0 and expanding stores 1 for that group name,
                    // so the state set by the loop above persists. Each change also reloads the
                    // list.
                    objectsDb.vis_update_job(nameId, jobAdapter.getGroupName(groupPosition), 0);
                    updateList();
                }
            });

            ViewJob.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    objectsDb.vis_update_job(nameId, jobAdapter.getGroupName(groupPosition), 1);
                    updateList();
                }
            });

            materialsView = inflater.inflate(R.layout.fragment_main_exp, null);
            materialsEmpty = materialsView.findViewById(R.id.empty);
            ExpandableListView ViewMat = materialsView.findViewById(R.id.list);
            addButton.attachToListView(ViewMat);
            registerForContextMenu(ViewMat);
            matAdapter = new ItemsAdapter(context, objectsDb.list_est(nameId, "Materials"));
            ViewMat.setAdapter(matAdapter);

            ViewMat.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // A child id of -1 calls vis_update_mat for the clicked group and reloads;
                    // only positive ids open the material editor.
                    if (id == -1) {
                        smetaDb.vis_update_mat(nameId, matAdapter.getGroupName(groupPosition));
                        updateList();
                    } else if (id > 0) {
                        selectedId = id;
                        Intent intent = new Intent(context, SmetaMatUpdate.class)
                                .putExtra("object_id", objectId)
                                .putExtra("name_id", nameId)
                                .putExtra("id", id);
                        startActivity(intent);
                    }
                    return false;
                }
            });
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            Locale l = Locale.getDefault();
            switch (pos) {
                case 0:
                    return getString(R.string.work).toUpperCase(l);
                case 1:
                    return getString(R.string.materials).toUpperCase(l);
            }
            return null;
        }

        @Override
        public int getCount() {
            // Always two pages: work and materials.
            return 2;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            switch (position) {
                case 0:
                    // The same view objects are added each time, so a page must be removed by
                    // destroyItem before it is instantiated again.
                    container.addView(workView);
                    return workView;
                case 1:
                    container.addView(materialsView);
                    return materialsView;
            }
            return null;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The cast expects each page's root view to be a RelativeLayout.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE makes every pager refresh destroy and re-add both pages, so
            // they show the reloaded lists.
            return POSITION_NONE;
        }

        public void update() {
            // Each empty-state text is visible only while its adapter has no groups.
            workEmpty.setVisibility(!(jobAdapter.getGroupCount() == 0) ? View.GONE : View.VISIBLE);
            materialsEmpty.setVisibility(matAdapter.getGroupCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Set to 1 by the open_calc menu item and reset to 0 by UpdateDrawer after it schedules the
     * open-and-close.
     */
    public int pendingDrawerOpen = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, and data is expected to carry an MDBase under
        // "MyData". Code 0 inserts it as a work price and code 1 as a base material, matching the
        // codes sent from the context menu.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            MDBase md = (MDBase) bundle.getSerializable("MyData");
            if (requestCode == 0)
                smetaDb.insertPriceJob(md);
            if (requestCode == 1)
                smetaDb.insertBaseMat(md);
            updateList();
        }
    }

    /**
     * Opens the item list that matches the current page, with Base for work and Base_materials for
     * materials, and passes along the estimate, main and object ids.
     */
    public void Add(View v) {
        if (pageNumber == 1)
            startActivity(new Intent(this, ListItems.class)
                    .putExtra("base_name", "Base")
                    .putExtra("name_id", nameId)
                    .putExtra("main_id", mainId)
                    .putExtra("object_id", objectId));
        if (pageNumber == 2)
            startActivity(new Intent(this, ListItemsMat.class)
                    .putExtra("base_name", "Base_materials")
                    .putExtra("name_id", nameId)
                    .putExtra("main_id", mainId)
                    .putExtra("object_id", objectId));
    }

    @Override
    public void onBackPressed() {
        // The drawer is used only when the journal holds more than one entry; then back closes an
        // open drawer before leaving the screen.
        if (new MyCache().getJournal("journal").length > 1) {
            if (drawerLayout.isDrawerOpen(drawerList))
                drawerLayout.closeDrawer(drawerList);
            else
                super.onBackPressed();
        } else
            super.onBackPressed();
    }

    public void OpenDrawer(View v) {
        drawerLayout.openDrawer(drawerList);
    }

    public void UpdateDrawer() {
        // With one journal entry or none, the drawer button is hidden and the drawer is locked
        // closed.
        if (new MyCache().getJournal("journal").length > 1) {
            drawerList.setAdapter(new ArrayAdapter<>(this, R.layout.drawer_list_item, new MyCache().getJournal("journal")));
            drawerButton.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            if (pendingDrawerOpen == 1) {
                // When a drawer opening is pending, the drawer opens after one second and closes
                // after three, two seconds later.
                drawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.openDrawer(drawerList);
                    }
                }, 1000);
                drawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.closeDrawer(drawerList);
                    }
                }, 3000);
                pendingDrawerOpen = 0;
            }
        } else {
            drawerButton.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Moves the selected row, or the whole group when selectedId is -1, one step down on the
     * current page. For a row, the selected item is given position childPos + 1 and the next row,
     * at zero-based index childPos, is given childPos. For example, childPos 2 in a group of 4
     * assigns 3 and 2 and leaves childPos at 3, ready for the next tap.
     */
    public void down(View view) {
        if (pageNumber == 1) {
            if (selectedId != -1) {
                // At the last child, where childPos equals the group's count, nothing moves.
                if (childPos != jobAdapter.getChildrenCount(groupPos - 1)) {
                    smetaDb.moveItem("Smeta", selectedId, childPos + 1);
                    smetaDb.moveItem("Smeta", jobAdapter.getChildId(groupPos - 1, childPos), childPos);
                    childPos += 1;
                }
            } else {
                if (groupPos != jobAdapter.getGroupCount()) {
                    // A group moving down passes -1 to moveGroup; up passes 1. groupPos follows
                    // the move so that repeated taps keep working.
                    smetaDb.moveGroup("Smeta", nameId, groupName, -1);
                    groupPos += 1;
                }
            }
        }
        if (pageNumber == 2) {
            if (selectedId != -1) {
                if (childPos != matAdapter.getChildrenCount(groupPos - 1)) {
                    smetaDb.moveItem("Materials", selectedId, childPos + 1);
                    smetaDb.moveItem("Materials", matAdapter.getChildId(groupPos - 1, childPos), childPos);
                    childPos += 1;
                }
            } else {
                if (groupPos != matAdapter.getGroupCount()) {
                    smetaDb.moveGroup("Materials", nameId, groupName, -1);
                    groupPos += 1;
                }
            }
        }
        updateList();
    }

    /**
     * Mirrors down. The selected row is given childPos - 1, and the row above it, at zero-based
     * index childPos - 2, is given childPos. For example, childPos 3 assigns 2 and 3 and leaves
     * childPos at 2. Nothing moves at child 1 or group 1.
     */
    public void up(View view) {
        if (pageNumber == 1) {
            if (selectedId != -1) {
                if (childPos != 1) {
                    smetaDb.moveItem("Smeta", selectedId, childPos - 1);
                    smetaDb.moveItem("Smeta", jobAdapter.getChildId(groupPos - 1, childPos - 2), childPos);
                    childPos -= 1;
                }
            } else {
                if (groupPos != 1) {
                    smetaDb.moveGroup("Smeta", nameId, groupName, 1);
                    groupPos -= 1;
                }
            }
        }
        if (pageNumber == 2) {
            if (selectedId != -1) {
                if (childPos != 1) {
                    smetaDb.moveItem("Materials", selectedId, childPos - 1);
                    smetaDb.moveItem("Materials", matAdapter.getChildId(groupPos - 1, childPos - 2), childPos);
                    childPos -= 1;
                }
            } else {
                if (groupPos != 1) {
                    smetaDb.moveGroup("Materials", nameId, groupName, 1);
                    groupPos -= 1;
                }
            }
        }
        // The reload refreshes the adapters, so the getChildId lookups on the next tap see the new
        // order.
        updateList();
    }
}
