/*
 * Shows one estimate's work lines and material lines on two swipeable pages, each a list fed by a
 * SmetaAdapter with rows read from DBSmeta for nameId. The shared pageNumber (1 for work, 2 for
 * materials) is kept in step by the pager's page listener and picks which table each action
 * touches. The context menu records the pressed row in selectedId and position before delete,
 * move, add-to-price or copy runs. Each change writes to the database and then calls updateList,
 * which reloads the current page's rows, titles and currency and refreshes the pager. A side
 * drawer lists cached journal entries and is usable only when more than one exists.
 */
package ru.obvador.foreman.objects;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.consumption.ListItemsCons;
import ru.obvador.foreman.file_manager.FileManager;
import ru.obvador.foreman.journal.JournalName;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDNameLocal;
import ru.obvador.foreman.objects.export.DialogChooseObjDoc;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDBase;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.smeta.dialogs.DialogCopyToOther;
import ru.obvador.foreman.smeta.price.Base;
import ru.obvador.foreman.smeta.price.Price;

public class ObjListEst extends BaseActivity implements OnDialogClickListener {
    public ViewPager pager;
    public ListView listView, drawerList;
    public DBSmeta dbSmeta;
    /**
     * Borderless move dialog inflated once in onCreate from R.layout.move and shown again on each
     * Move menu choice.
     */
    public Dialog dialog;
    public String groupName, jobTitle, materialTitle, currency;
    public SmetaAdapter jobAdapter, materialAdapter;
    /**
     * selectedId is set from the pressed row by onCreateContextMenu and by tapping a line; up,
     * down and the menu branches all read it, and a value of 0 makes onCreateContextMenu show no
     * menu.
     */
    public long mainId, objectId, nameId, selectedId;
    /**
     * position is the adapter row of the last context-menu target, and up and down shift it along
     * with the moved line; pageNumber is 1-based, unlike the pager's 0-based index.
     */
    public int position, pageNumber = 1;
    public DBObjects dbObjects;
    public FloatingActionButton fab;
    public SectionsPagerAdapter pagerAdapter;
    public Context context;
    public DrawerLayout drawerLayout;
    public Button butDraw;
    /**
     * Set to 1 just before the journal screen opens so that the next UpdateDrawer briefly shows
     * the drawer; UpdateDrawer resets it to 0.
     */
    public int drawerOpenPending = 0;

    /**
     * Removes one stored line from the table of the current page. Its position and group name are
     * read before the delete, since the row they come from is gone afterwards, and the group name
     * is then passed with nameId to setPosJ or setPosM.
     */
    private void deleteRecord(long id, DialogInterface dialog, int which) {
        if (pageNumber == 1) {
            position = dbSmeta.selectJob(id).getPosition();
            String item = dbSmeta.selectJob(id).getItem();
            dbSmeta.deleteSmetaJob(id);
            updateList();
            dbSmeta.setPosJ(nameId, item);
        }
        if (pageNumber == 2) {
            position = dbSmeta.selectMat(id).getPosition();
            String item = dbSmeta.selectMat(id).getItem();
            dbSmeta.deleteSmetaMat(id);
            updateList();
            dbSmeta.setPosM(nameId, item);
        }
        updateList();
    }

    /**
     * Deletes every line of the group shown at adapter row itemPosition by passing that header's
     * group name, with nameId, to the table of the current page.
     */
    private void deleteGroupItems(int itemPosition, DialogInterface dialog, int which) {
        if (pageNumber == 1) {
            dbSmeta.deleteItemSmetaJob(nameId, jobAdapter.itemName(itemPosition));
        }
        if (pageNumber == 2) {
            dbSmeta.deleteItemSmetaMat(nameId, materialAdapter.itemName(itemPosition));
        }
        updateList();
    }
    
    /**
     * Opens the item picker for the current page, naming the price base it should read ("Base" for
     * work, "Base_materials" for materials) and passing the estimate, main and object ids on.
     */
    public void Add(View view) {
        if (pageNumber == 1) {
            startActivity(new Intent(this, ObjListItems.class)
                    .putExtra("base_name", "Base")
                    .putExtra("name_id", nameId)
                    .putExtra("main_id", mainId)
                    .putExtra("object_id", objectId));
        }
        if (pageNumber == 2) {
            startActivity(new Intent(this, ObjListItemsMat.class)
                    .putExtra("base_name", "Base_materials")
                    .putExtra("name_id", nameId)
                    .putExtra("main_id", mainId)
                    .putExtra("object_id", objectId));
        }
    }

    private void showDrawer() {
        drawerLayout.openDrawer(drawerList);
    }

    private void hideDrawer() {
        drawerLayout.closeDrawer(drawerList);
    }

    public void OpenDrawer(View view) {
        drawerLayout.openDrawer(drawerList);
    }

    /**
     * The drawer and its button exist only when the cached journal holds more than one entry; with
     * one or none the button is hidden and the drawer is locked shut, which onBackPressed relies
     * on.
     */
    public void UpdateDrawer() {
        if (new MyCache().getJournal("journal").length > 1) {
            drawerList.setAdapter(new ArrayAdapter<>(this,
                    R.layout.drawer_list_item, new MyCache().getJournal("journal")));
            butDraw.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // After a return from the journal screen the drawer opens one second later and closes
            // two seconds after that, once per request, since the flag is cleared here.
            if (drawerOpenPending == 1) {
                drawerLayout.postDelayed(this::showDrawer, 1000);
                drawerLayout.postDelayed(this::hideDrawer, 3000);
                drawerOpenPending = 0;
            }
        } else {
            butDraw.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Moves the selected line one place down inside its group, or the selected group down when a
     * header was pressed. A line swaps with the adapter row just below it: a line stored at
     * position 3 and shown at row 7 gets position 4, row 8's line gets 3, and the field position
     * becomes 8 so a second press keeps following the same line. Nothing moves when the stored
     * position already equals the count LenIJob or LenIMat returns for the group.
     */
    public void down(View view) {
        if (pageNumber == 1) {
            if (selectedId != -1) {
                int position2 = dbSmeta.selectJob(selectedId).getPosition();
                if (position2 != dbSmeta.LenIJob(nameId, dbSmeta.selectJob(selectedId).getItem())) {
                    dbSmeta.moveItem("Smeta", selectedId, position2 + 1);
                    dbSmeta.moveItem("Smeta", jobAdapter.getItemId(++position),
                            position2);
                }
            } else {
                // A group passes -1 to moveGroup for down, the opposite sign to the one up uses.
                dbSmeta.moveGroup("Smeta", nameId, groupName, -1);
            }
        }
        if (pageNumber == 2) {
            if (selectedId != -1) {
                int position2 = dbSmeta.selectMat(selectedId).getPosition();
                if (position2 != dbSmeta.LenIMat(nameId, dbSmeta.selectMat(selectedId).getItem())) {
                    dbSmeta.moveItem("Materials", selectedId, position2 + 1);
                    dbSmeta.moveItem("Materials", materialAdapter.getItemId(++position),
                            position2);
                }
            } else {
                dbSmeta.moveGroup("Materials", nameId, groupName, -1);
            }
        }
        updateList();
    }

    /**
     * Asks before deleting a stored line; the No button only closes the dialog.
     */
    public final void confirmDeleteRecord(long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_record);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> deleteRecord(id, dialog, which));
        builder.setNegativeButton(R.string.no, (dialog, which) -> {
        });
        builder.show();
    }

    /**
     * Asks before deleting a whole group; itemPosition is the header's adapter row and is turned
     * into a group name only on Yes.
     */
    public final void confirmDeleteGroup(int itemPosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_group);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> deleteGroupItems(itemPosition, dialog, which));
        builder.setNegativeButton(R.string.no, (dialog, which) -> {
        });
        builder.show();
    }

    /**
     * Receives the line returned by Price or Base, started from context item 3 with request code 0
     * for work and 1 for materials, and stores the MDBase found under "MyData" in the matching
     * price base. Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            Bundle res = intent.getExtras();
            MDBase data = (MDBase) res.getSerializable("MyData");
            if (requestCode == 0) {
                dbSmeta.insertPriceJob(data);
            }
            if (requestCode == 1) {
                dbSmeta.insertBaseMat(data);
            }
            updateList();
        }
    }

    /**
     * With a usable drawer that is open, Back only closes it; otherwise the activity handles Back
     * as usual.
     */
    @Override
    public void onBackPressed() {
        if (new MyCache().getJournal("journal").length > 1) {
            if (drawerLayout.isDrawerOpen(drawerList)) {
                drawerLayout.closeDrawer(drawerList);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Menu ids match those added in onCreateContextMenu: 1 delete, 2 move, 3 add to price, 5 copy
     * to another estimate. selectedId was already set when the menu was built, so each branch acts
     * on the pressed row.
     */
    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 1:
                position = info.position;
                if (selectedId != -1) {
                    confirmDeleteRecord(selectedId);
                } else {
                    confirmDeleteGroup(position);
                }
                return true;

            // For a group header the group name is stored, since up and down move a group by name;
            // for a line they use selectedId and position instead.
            case 2:
                position = info.position;
                if (selectedId == -1) {
                    if (pageNumber == 1) {
                        groupName = jobAdapter.itemName(position);
                    }
                    if (pageNumber == 2) {
                        groupName = materialAdapter.itemName(info.position);
                    }
                }
                dialog.show();
                return true;

            // The selected line's fields are sent to the price editor, and the result comes back
            // through onActivityResult under the same request code.
            case 3:
                if (pageNumber == 1) {
                    startActivityForResult(new Intent(context, Price.class)
                            .putExtra("item", dbSmeta.selectJob(selectedId).getItem())
                            .putExtra("text", dbSmeta.selectJob(selectedId).getText())
                            .putExtra("measure", dbSmeta.selectJob(selectedId).getMeasure())
                            .putExtra("price", dbSmeta.selectJob(selectedId).getPrice()), 0);
                }
                if (pageNumber == 2) {
                    startActivityForResult(new Intent(context, Base.class)
                            .putExtra("item", dbSmeta.selectMat(selectedId).getItem())
                            .putExtra("text", dbSmeta.selectMat(selectedId).getText())
                            .putExtra("measure", dbSmeta.selectMat(selectedId).getMeasure())
                            .putExtra("price", dbSmeta.selectMat(selectedId).getPrice()), 1);
                }
                return true;

            case 5:
                // The dialog receives the estimate id and the selected line's id as its arguments.
                DialogCopyToOther copyDialog = new DialogCopyToOther();
                Bundle args = new Bundle();
                args.putLong("name_id", nameId);
                args.putLong("id", selectedId);
                copyDialog.setArguments(args);
                copyDialog.show(getSupportFragmentManager(), "DialogCopyToOther");
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_pager_list_draw);

        drawerList = findViewById(R.id.left_drawer);
        drawerList.setBackgroundResource(R.color.colorBG);
        drawerLayout = findViewById(R.id.drawer_layout);
        butDraw = findViewById(R.id.but_draw);
        // Only on a fresh start; onResume runs UpdateDrawer again in every case.
        if (savedInstanceState == null) {
            UpdateDrawer();
        }
        context = this;
        Intent intent = getIntent();
        // Missing extras fall back to 0.
        objectId = intent.getLongExtra("object_id", 0);
        mainId = intent.getLongExtra("main_id", 0);
        nameId = intent.getLongExtra("name_id", 0);
        dbSmeta = new DBSmeta(context);
        dbObjects = new DBObjects(context);
        fab = findViewById(R.id.add);

        // Both adapters and fab must exist, and context must be set, before SectionsPagerAdapter
        // is built, since its constructor attaches them to the two list views.
        jobTitle = dbSmeta.SumTitleJob(nameId);
        materialTitle = dbSmeta.SumTitleMat(nameId);
        jobAdapter = new SmetaAdapter(context, dbSmeta.list_job(nameId));
        materialAdapter = new SmetaAdapter(context, dbSmeta.list_mat(nameId));
        pagerAdapter = new SectionsPagerAdapter();

        getSupportActionBar().setSubtitle(dbSmeta.selectName(nameId).getName());
        pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // Keeps pageNumber one ahead of the pager index and shows the total title of the page just
        // selected.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    setTitle(jobTitle);
                }
                if (position == 1) {
                    setTitle(materialTitle);
                }
                pageNumber = position + 1;
            }
        });

        LayoutInflater inflater = LayoutInflater.from(ObjListEst.this);
        View view = inflater.inflate(R.layout.move, null);
        dialog = new Dialog(ObjListEst.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(view);
        // Opening on the second page goes through the listener above, so pageNumber becomes 2 as
        // well.
        if (getIntent().hasExtra("materials")) pager.setCurrentItem(1);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        selectedId = info.id;
        // A row whose adapter entry is null reports id 0 and gets no menu.
        if (selectedId == 0) return;

        menu.add(0, 1, 0, R.string.delete);

        // Both comparisons are evaluated since the single bar does not short-circuit; with the two
        // pages of this pager the flag is true, so Move is always offered.
        boolean flag = pageNumber == 1 | pageNumber == 2;
        if (flag) {
            menu.add(0, 2, 0, R.string.move);
            // id -1 marks a group header row
            if (selectedId != -1) {
                menu.add(0, 3, 0,
                        getString(R.string.add_to_price));
            }
            // Copying to another estimate (case 5) reads the row as a job.
            if (selectedId != -1 && pageNumber == 1)
                menu.add(0, 5, 0, R.string.copy_to);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Loads the options menu and hides its share entry.
        getMenuInflater().inflate(R.menu.smeta_menu_3, menu);
        menu.findItem(R.id.share).setVisible(false);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the estimate database helper opened in onCreate.
        dbSmeta.close();
    }

    @Override
    public void onDialogResult(String name, int dialog, int which) {
        // Code 5 is the one given to DialogNameFrag2 under R.id.details; the entered text becomes
        // both names of the local record for nameId.
        if (dialog == 5) {
            dbObjects.updateNameLocal(new MDNameLocal(nameId, name, name));
        }
        updateList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.open_calc:
                // Requests the brief drawer preview that UpdateDrawer plays when this activity
                // resumes after the journal screen; FLAG_ACTIVITY_NO_HISTORY keeps the journal
                // screen off the back stack once it is left.
                drawerOpenPending = 1;
                startActivity(new Intent(this, JournalName.class)
                        .putExtra("journal", getClass().getName())
                        .putExtra("name_id", nameId)
                        .putExtra("main_id", mainId)
                        .putExtra("object_id", objectId)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
                break;
            case R.id.open_files:
                startActivity(new Intent(this, FileManager.class));
                break;
            case R.id.open_cons:
                startActivity(new Intent(this, ListItemsCons.class)
                        .putExtra("name_id", nameId));
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.export:
                DialogChooseObjDoc chooseDoc = new DialogChooseObjDoc();
                Bundle args = new Bundle();
                args.putLong("object_id", objectId);
                args.putLongArray("main_id_", new long[]{mainId});
                chooseDoc.setArguments(args);
                chooseDoc.show(getSupportFragmentManager(), getClass().getSimpleName());
                // Only export reports the item as handled; the other branches fall through to
                // return false.
                return true;

            case R.id.details:
                // Lets the estimate's local name be edited in capitals; the answer arrives in
                // onDialogResult with code 5.
                DialogNameFrag2 dialog = new DialogNameFrag2(this);
                dialog.setOnDialogClickListener(this);
                dialog.setArg(getString(R.string.item_), dbObjects.selectNameLocal(nameId).getName(), 5);
                dialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                dialog.show();
                break;
        }
        return false;
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle outState) {
        // Restores the ids and page stored by onSaveInstanceState, replacing the ids read from the
        // Intent in onCreate.
        super.onRestoreInstanceState(outState);
        objectId = outState.getLong("object_id");
        mainId = outState.getLong("main_id");
        nameId = outState.getLong("name_id");
        pageNumber = outState.getInt("pageNumber");
    }

    @Override
    public void onResume() {
        // Every return to the screen reloads the current list and rebuilds the drawer, which picks
        // up changes made in editors started from here.
        super.onResume();
        updateList();
        UpdateDrawer();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("object_id", objectId);
        outState.putLong("main_id", mainId);
        outState.putLong("name_id", nameId);
        outState.putInt("pageNumber", pageNumber);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Mirror of down: a line stored at position 3 on adapter row 7 gets 2 while row 6's line gets
     * 3, and position becomes 6; a line already at position 1 stays put. A header moves its group
     * by passing 1 to moveGroup.
     */
    public void up(View view) {
        if (pageNumber == 1) {
            if (selectedId != -1) {
                int position2 = dbSmeta.selectJob(selectedId).getPosition();
                if (position2 != 1) {
                    dbSmeta.moveItem("Smeta", selectedId, position2 - 1);
                    dbSmeta.moveItem("Smeta", jobAdapter.getItemId(--position),
                            position2);
                }
            } else {
                dbSmeta.moveGroup("Smeta", nameId, groupName, 1);
            }
        }

        if (pageNumber == 2) {
            if (selectedId != -1) {
                int position2 = dbSmeta.selectMat(selectedId).getPosition();
                if (position2 != 1) {
                    dbSmeta.moveItem("Materials", selectedId, position2 - 1);
                    dbSmeta.moveItem("Materials", materialAdapter.getItemId(--position),
                            position2);
                }
            } else {
                dbSmeta.moveGroup("Materials", nameId, groupName, 1);
            }
        }
        updateList();
    }

    /**
     * Currency and both titles are recomputed first because getView reads currency while
     * redrawing. Only the current page's adapter gets fresh rows; the other keeps its last list
     * until an update runs while it is current. The pager notice then makes both pages be rebuilt,
     * and update toggles the empty-list texts.
     */
    public void updateList() {
        currency = dbSmeta.Cur(nameId);
        jobTitle = dbSmeta.SumTitleJob(nameId);
        materialTitle = dbSmeta.SumTitleMat(nameId);
        if (pageNumber == 1) {
            setTitle(jobTitle);
            jobAdapter.setItems(dbSmeta.list_job(nameId));
            jobAdapter.notifyDataSetChanged();
        }
        if (pageNumber == 2) {
            setTitle(materialTitle);
            materialAdapter.setItems(dbSmeta.list_mat(nameId));
            materialAdapter.notifyDataSetChanged();
        }
        pagerAdapter.notifyDataSetChanged();
        pagerAdapter.update();
    }

    /**
     * Supplies the two fixed pages, work and materials, both inflated once in the constructor and
     * reused whenever the pager asks for them again.
     */
    public class SectionsPagerAdapter extends PagerAdapter {

        public View jobPage, materialPage;
        public TextView jobEmptyView, materialEmptyView;

        public SectionsPagerAdapter() {
            LayoutInflater inflater = LayoutInflater.from(context);
            jobPage = inflater.inflate(R.layout.fragment_main_dummy, null);
            jobEmptyView = jobPage.findViewById(R.id.empty);
            listView = jobPage.findViewById(R.id.list);
            fab.attachToListView(listView);
            registerForContextMenu(listView);
            listView.setAdapter(jobAdapter);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                // id -1 is a group header: toggles its visibility
                if (id == -1) {
                    dbSmeta.vis_update_job(nameId, jobAdapter.itemName(position));
                    updateList();
                } else if (id > 0) {
                    selectedId = id;
                    startActivity(new Intent(context, ObjSmetaUpdate.class)
                            .putExtra("object_id", objectId)
                            .putExtra("name_id", nameId)
                            .putExtra("id", id));
                }
            });

            materialPage = inflater.inflate(R.layout.fragment_main_dummy, null);
            materialEmptyView = materialPage.findViewById(R.id.empty);
            // listView is reassigned here, so after construction it refers to the material list.
            listView = materialPage.findViewById(R.id.list);
            fab.attachToListView(listView);
            registerForContextMenu(listView);
            listView.setAdapter(materialAdapter);
            // Same handling for the material page, with the material visibility toggle and the
            // material line editor.
            listView.setOnItemClickListener((parent, view, position, id) -> {
                if (id == -1) {
                    dbSmeta.vis_update_mat(nameId, materialAdapter.itemName(position));
                    updateList();
                } else if (id > 0) {
                    selectedId = id;
                    startActivity(new Intent(context, ObjSmetaMatUpdate.class)
                            .putExtra("object_id", objectId)
                            .putExtra("name_id", nameId)
                            .putExtra("id", id));
                }
            });
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object view) {
            // Page roots are cast to FrameLayout, so the fragment_main_dummy layout must have one
            // at its root.
            container.removeView((FrameLayout) view);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes each notifyDataSetChanged remove and re-add both pages, so
            // updateList's changes reach the screen.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.work).toUpperCase(l);
                case 1:
                    return getString(R.string.materials).toUpperCase(l);
                default:
                    return null;
            }
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            switch (position) {
                case 0:
                    container.addView(jobPage);
                    return jobPage;
                case 1:
                    container.addView(materialPage);
                    return materialPage;
                // Not reached with a count of two; it returns the work page without adding it to
                // the container.
                default:
                    return jobPage;
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        public void update() {
            // Shows each page's empty text only when its adapter holds no rows.
            jobEmptyView.setVisibility(jobAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            materialEmptyView.setVisibility(materialAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Turns the MDSmeta rows of one list into three kinds of views, chosen by each row's tag: a
     * group header ("item"), a line ("element") and a group total ("sum").
     */
    public class SmetaAdapter extends BaseAdapter {

        public ArrayList<MDSmeta> items;
        public LayoutInflater inflater;

        public SmetaAdapter(Context context, ArrayList<MDSmeta> ds) {
            inflater = LayoutInflater.from(context);
            setItems(ds);
        }

        /**
         * Group name of the row at position, or "" for a null entry; header rows use it to address
         * a whole group.
         */
        public String itemName(int position) {
            MDSmeta item = items.get(position);
            return item != null ? item.getItem() : "";
        }

        /**
         * Builds the suffix showing how a price ratio changes the base price, or "" when the ratio
         * is exactly 1. For ratio 1.15 and price 200 the sign is "+", the difference about 15 and
         * the adjusted price 230; for ratio 0.8 it is "-", 20 and 160. Both numbers are formatted
         * by NF and followed by the percent string and the current currency.
         */
        public String formatRatio(double item, double itemPrice) {
            String signSum = (item > 1) ? "+" : "-";
            double absoluteDiffPercentage = Math.abs(1 - item) * 100;
            String percentageStringFormatted = NF.num(absoluteDiffPercentage);
            double calculatedPrice = itemPrice * item;
            String calculatedPriceFormatted = NF.fin(calculatedPrice);
            String text = String.format(" %s %s %s = %s %s", signSum, percentageStringFormatted, getString(R.string.percent), calculatedPriceFormatted, currency);
            return (item == 1) ? "" : text;
        }

        public void setItems(ArrayList<MDSmeta> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row; callers here use itemName and getItemId
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Stored id of the row, or 0 for a null entry; this is the id that list clicks and the
            // context menu receive.
            MDSmeta smetaItem = items.get(position);
            return smetaItem != null ? smetaItem.getID() : 0;
        }

        public class ViewHolder {
            public TextView numberView, nameView, quantView, priceView, sumView, dateView;
            public ImageView noteIcon;
            public CheckBox checkBox;
            public LinearLayout container;
        }

        /**
         * Views are recycled through ViewHolder, so each branch below sets visibility, gravity and
         * colours again rather than relying on the previous row's state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;

            MDSmeta item = items.get(position);
            long id = item.getID();
            if (convertView == null) {
                view = inflater.inflate(R.layout.smeta_item, parent, false);
                holder = new ViewHolder();
                holder.numberView = view.findViewById(R.id.id);
                holder.nameView = view.findViewById(R.id.work);
                holder.quantView = view.findViewById(R.id.Kol);
                holder.priceView = view.findViewById(R.id.price);
                holder.sumView = view.findViewById(R.id.Sum);
                holder.container = view.findViewById(R.id.l);
                holder.checkBox = view.findViewById(R.id.checkBox);
                holder.noteIcon = view.findViewById(R.id.note);
                holder.dateView = view.findViewById(R.id.date_done);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            // A new listener is attached on each bind so that it captures this row's id and
            // holder.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                // Only the year, month and day come from the picker; the time of day stays as it
                // was when the checkbox was clicked. The done flag is stored only here, so a
                // cancelled picker leaves the line unchecked in the database.
                private void setDoneDate(Calendar calendar, long id, String smetaSource, DatePicker view, int year, int month, int dayOfMonth) {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    dbSmeta.done_setCheck(id, smetaSource, true);
                    dbSmeta.updateDateDone(id, smetaSource, calendar.getTimeInMillis());
                    updateList();
                }

                @Override
                public void onClick(View v) {
                    // Lines on the work page live in the "Smeta" table, material lines in
                    // "Materials".
                    String smetaSource = (pageNumber == 1) ? "Smeta" : "Materials";
                    if (!holder.checkBox.isChecked()) {
                        // Unchecking clears the flag and writes 0 as the done date, which getView
                        // reads as no date.
                        dbSmeta.done_setCheck(id, smetaSource, holder.checkBox.isChecked());
                        dbSmeta.updateDateDone(id, smetaSource, 0L);
                    } else {
                        Calendar calendar = Calendar.getInstance();
                        DatePickerDialog.OnDateSetListener dateSetListener = (view, year, month, dayOfMonth) -> setDoneDate(calendar, id, smetaSource, view, year, month, dayOfMonth);
                        DatePickerDialog dialog = new DatePickerDialog(ObjListEst.this, R.style.MyAlertDialogThemeIndigo, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        // The picker allows dates from four and a half years ago up to six months
                        // ahead: the calendar moves six months forward for the maximum, then five
                        // years back from there for the minimum.
                        calendar.add(Calendar.MONTH, 6);
                        dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                        calendar.add(Calendar.YEAR, -5);
                        dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                        dialog.show();

                    }
                    // Runs right after the picker opens, so the checkbox is redrawn from the
                    // stored flag until setDoneDate saves a date.
                    updateList();
                }
            });

            switch (item.getTag()) {
                // Header row: only the group name, preceded by a line break, on a highlighted
                // background.
                case "item":
                    view.setBackgroundColor(ContextCompat
                            .getColor(context, R.color.colorControlActivated));
                    holder.container.setGravity(Gravity.START);
                    holder.numberView.setText(String.format("\n%s", item.getItem()));
                    holder.numberView.setTextColor(ContextCompat
                            .getColor(context, R.color.white));
                    holder.nameView.setVisibility(View.GONE);
                    holder.quantView.setVisibility(View.GONE);
                    holder.priceView.setVisibility(View.GONE);
                    holder.sumView.setVisibility(View.GONE);
                    holder.checkBox.setVisibility(View.GONE);
                    holder.noteIcon.setVisibility(View.GONE);
                    holder.dateView.setVisibility(View.GONE);
                    break;

                // Line row: every field is made visible first, then the note icon and the done
                // date are hidden when the note is empty or the date is 0.
                case "element":
                    view.setBackgroundColor(Color.TRANSPARENT);
                    holder.container.setGravity(Gravity.START);
                    holder.numberView.setTextColor(Color.WHITE);
                    holder.nameView.setVisibility(View.VISIBLE);
                    holder.quantView.setVisibility(View.VISIBLE);
                    holder.priceView.setVisibility(View.VISIBLE);
                    holder.sumView.setVisibility(View.VISIBLE);
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.noteIcon.setVisibility(View.VISIBLE);
                    holder.dateView.setVisibility(View.VISIBLE);
                    holder.numberView.setText(String.format("%s. ", item.getCount()));
                    holder.nameView.setText(item.getText());
                    holder.quantView.setText(String.format("%1$s: %2$s %3$s", getString(R.string.quant), NF.v(item.getQuantity()), item.getMeasure()));
                    holder.priceView.setText(String.format("%1$s: %2$s %3$s %4$s", getString(R.string.price_value), NF.fin(item.getPrice()), currency, formatRatio(item.getRatio(), item.getPrice())));
                    holder.sumView.setText(String.format("%s: %s %s", getString(R.string.sum), NF.fin(item.getSum()), currency));
                    holder.checkBox.setChecked(item.getCheck_done() == 1);
                    if (item.getNote().isEmpty()) holder.noteIcon.setVisibility(View.GONE);
                    if (item.getDate_done() == 0L) {
                        holder.dateView.setVisibility(View.GONE);
                    } else {
                        holder.dateView.setText(PrefsUtil.sdf_d_m_y().format(item.getDate_done()));
                    }
                    break;

                // Total row, right-aligned; the first 17 characters of its text are set in italics
                // and the item colour.
                case "sum":
                    view.setBackgroundColor(Color.TRANSPARENT);
                    holder.container.setGravity(Gravity.END);
                    String summ = String.format("%1$s %2$s %3$s", getString(R.string.total_group), NF.fin(item.getSumItem()), currency);
                    SpannableString spannableString = new SpannableString(summ);
                    ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.item_color));
                    spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(foregroundSpan, 0, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.numberView.setText(spannableString);
                    holder.numberView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.nameView.setVisibility(View.GONE);
                    holder.quantView.setVisibility(View.GONE);
                    holder.priceView.setVisibility(View.GONE);
                    holder.sumView.setVisibility(View.GONE);
                    holder.checkBox.setVisibility(View.GONE);
                    holder.noteIcon.setVisibility(View.GONE);
                    holder.dateView.setVisibility(View.GONE);
                    break;
            }
            return view;
        }
    }
}
