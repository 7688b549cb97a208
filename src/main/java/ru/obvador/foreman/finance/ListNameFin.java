/*
 * Shows an object's finance lists in a two-page pager and edits them through one shared DBFin
 * connection, which is opened in onCreate and closed in onDestroy. The add button and the rename
 * menu item both open DialogNameFrag2, and its answer returns to onDialogResult carrying the NEW
 * or RENAME code given to setArg. A long press stores the row's id in selectedId, which the chosen
 * menu action and a later rename result read. Each change to the database ends with
 * notifyDataSetChanged on the pager adapter, so the pages show the new state.
 */
package ru.obvador.foreman.finance;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;

/**
 * The finance lists of the object "object_id" (0: of no object), on two pages of PagerFragNameFin:
 * the current ones and the archive. The button adds a list; a long press renames, archives,
 * exports or deletes one.
 */
public class ListNameFin extends BaseActivity implements OnDialogClickListener {
    /**
     * Codes handed to setArg and returned as onDialogResult's code. They must differ so a new list
     * and a rename are told apart.
     */
    private static final int NEW = 0;
    private static final int RENAME = 5;
    SectionsPagerAdapter pagerAdapter;
    ViewPager pager;
    DBFin db;
    /**
     * selectedId is the list last long-pressed. objectId comes from the intent, defaults to 0, and
     * is written into new lists and passed to each page and to the export dialog.
     */
    long selectedId, objectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pager_fin);
        setTitle(R.string.finance);
        db = new DBFin(this);
        objectId = getIntent().getLongExtra("object_id", 0);
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pages rebuild their lists, so totals changed in ListFin show up.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
    }

    public void Add(View v) {
        DialogNameFrag2 dialog = new DialogNameFrag2(this);
        dialog.setOnDialogClickListener(this);
        dialog.setArg("", NEW);
        dialog.show();
    }

    @Override
    public void onDialogResult(String result, int code, int mode) {
        if (code == NEW) {
            // insertNameFin's returned id is passed to ListFin as "name_id", so a new list opens
            // straight away for entries.
            long id = db.insertNameFin(new MyDataFin(-1, result, objectId));
            startActivity(new Intent(this, ListFin.class).putExtra("name_id", id));
        }
        if (code == RENAME) {
            // Renames the row whose id onCreateContextMenu stored before the rename dialog was
            // opened.
            db.updateNameFin(new MyDataFin(selectedId, result, 0));
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The row id is the list's id (PagerFragNameFin's getItemId).
        selectedId = ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
        menu.add(0, 0, 0, R.string.rename);
        // The label follows the stored flag: 0 offers moving to the archive, and any other value
        // offers moving back.
        menu.add(0, 1, 0, db.selectName(selectedId).getArchive() == 0 ? R.string.to_archive
                : R.string.from_archive);
        menu.add(0, 2, 0, R.string.export_title);
        menu.add(0, 3, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                DialogNameFrag2 dialog = new DialogNameFrag2(this);
                dialog.setOnDialogClickListener(this);
                dialog.setArg(db.selectName(selectedId).getName(), RENAME);
                dialog.show();
                return true;
            case 1:
                // Toggles the flag: 0 becomes 1 and any other value becomes 0, matching the label
                // chosen when the menu was built.
                db.archive_update(selectedId, db.selectName(selectedId).getArchive() == 0 ? 1 : 0);
                pagerAdapter.notifyDataSetChanged();
                return true;
            case 2:
                DialogExportFin dialogFin = new DialogExportFin();
                Bundle args = new Bundle();
                args.putLong("object_id", objectId);
                // The export dialog takes an array of list ids, and here it holds only the pressed
                // list.
                args.putLongArray("name_id", new long[]{selectedId});
                dialogFin.setArguments(args);
                dialogFin.show(getSupportFragmentManager(), "Details");
                return true;
            case 3:
                // Copied so the confirmation deletes the list that was pressed, even if selectedId
                // changes while the dialog is open.
                final long id = selectedId;
                new AlertDialog.Builder(this).setTitle(R.string.delete_record)
                        .setPositiveButton(R.string.yes, (d, which) -> {
                            db.deleteNameFin(id);
                            pagerAdapter.notifyDataSetChanged();
                        })
                        .setNegativeButton(R.string.no, null).show();
                return true;
        }
        // Items not added in onCreateContextMenu fall through to the superclass.
        return super.onContextItemSelected(item);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            // With this behavior only the visible page's fragment is resumed, and the other page
            // stays started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new PagerFragNameFin();
            Bundle args = new Bundle();
            // Section 1 is the current lists, 2 the archive.
            args.putInt(PagerFragNameFin.ARG_SECTION_NUMBER, position + 1);
            args.putLong("object_id", objectId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two sections, so getItem and getPageTitle only ever receive positions 0 and
            // 1.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            // Position 0 is titled as the current lists and any other position as the archive,
            // upper-cased in the default locale.
            return getString(position == 0 ? R.string.title_last : R.string.title_arhive).toUpperCase(l);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every notifyDataSetChanged rebuilds the pages, so the lists reload.
            return POSITION_NONE;
        }
    }
}
