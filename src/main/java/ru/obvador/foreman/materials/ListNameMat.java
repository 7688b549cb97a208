/*
 * Shows a three-tab pager of material estimates read from DBMaterials, with each tab's list backed
 * by its own NameListAdapter filled from a different query (names, names_ and names_D). The tab
 * fragments are static and reach the adapters through static fields, so onCreate must build the
 * adapters before the pager creates any fragment. A long press on any list stores the touched
 * estimate in the static selectedId, and the chosen action then uses it for details, delete,
 * share, save, clone or archive toggling. Opening an estimate writes "name_id" and an "edit" flag
 * into Cache before ListMat starts, and refreshLists re-queries all three lists after each resume
 * or returned result.
 */
package ru.obvador.foreman.materials;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.filters.NF;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.HelpSmeta;
import ru.obvador.foreman.other.Send;
import ru.obvador.foreman.other.Units;
import ru.obvador.foreman.smeta.MDNameMat;

public class ListNameMat extends AppCompatActivity {

    /**
     * Id of the estimate last chosen by a context menu, an item click or a finished add. It is
     * static so the static fragment's click listener can set it, and it is read again in
     * onActivityResult when a clone dialog returns.
     */
    static long selectedId;
    /**
     * Static so the static DummySectionFragment can bind them. They are replaced on every
     * onCreate, and each holds the rows from its tab's query.
     */
    static NameListAdapter namesAdapter, namesAltAdapter, namesDAdapter;
    /**
     * Name of the estimate under the context menu, set in onCreateContextMenu.
     */
    String selectedName;
    ViewPager viewPager;
    SectionsPagerAdapter pagerAdapter;
    DBMaterials db;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    int requestAdd = 0, requestClone = 1, requestSettings = 2;
    Context context;
    String currency;
    /**
     * Pattern for the date shown in each row: two-digit day, month, four-digit year, two spaces,
     * then 24-hour time.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_pager);

        currency = Units.currency(ListNameMat.this);
        context = this;
        // The helper opened here is closed in onDestroy, and it is replaced whenever the settings
        // screen returns.
        db = new DBMaterials(this);
        // The adapters must exist before the pager adapter is set, because the fragments read them
        // through the static fields.
        namesAdapter = new NameListAdapter(context, db.names());
        namesAltAdapter = new NameListAdapter(context, db.names_());
        namesDAdapter = new NameListAdapter(context, db.names_D());
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
        });

        // Fill the materials base on first launch
        if (db.selectItems().size() == 0)
            new LoadMat(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries on every return to this screen, since screens started from here such as
        // ListMat and Details work on the same records.
        refreshLists();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
    }

    /**
     * Opens DialogName for a new estimate. A RESULT_OK answer is then handled as requestAdd in
     * onActivityResult.
     */
    public void Add(View view) {
        startActivityForResult(new Intent(context, DialogName.class), requestAdd);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only confirmed results add or clone, while the settings branch below runs whatever the
        // result code is.
        if (resultCode == RESULT_OK) {
            if (requestCode == requestAdd) {
                // db.Last() is taken as the estimate the dialog just created. It is cached as
                // "name_id" with "edit" false, so ListMat opens that estimate in normal mode.
                selectedId = db.Last();
                new Cache(getApplicationContext()).setBoolean("edit", false);
                new Cache(getApplicationContext()).setLong("name_id", selectedId);
                startActivity(new Intent(ListNameMat.this, ListMat.class));
            }
            if (requestCode == requestClone) {
                // selectedId still holds the source estimate picked from the context menu (case
                // 13) before the clone dialog started, and that id is what cloneSmetaMat receives.
                db.cloneSmetaMat(selectedId);
            }
        }
        // After the settings screen closes, with any result, the database helper is closed and a
        // new one is opened, so the lists below reload through the new instance.
        if (requestCode == requestSettings) {
            db.close();
            db = new DBMaterials(this);
        }
        refreshLists();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // info.id comes from NameListAdapter.getItemId, so it is the estimate's ID rather than the
        // row position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        selectedId = info.id;
        selectedName = db.selectName(selectedId).getName();
        // Ids 0 to 14 are matched in onContextItemSelected. Ids 3 and 7 only open submenus and
        // have no case of their own there.
        menu.add(0, 0, 0, R.string.details);
        menu.add(0, 1, 0, R.string.delete);
        SubMenu share = menu.addSubMenu(0, 3, 0, R.string.share);
        share.add(0, 4, 0, R.string.text);
        share.add(0, 5, 0, R.string.xls);
        share.add(0, 6, 0, R.string.pdf);
        SubMenu save = menu.addSubMenu(0, 7, 0, R.string.save);
        save.add(0, 8, 0, R.string.xls);
        save.add(0, 9, 0, R.string.pdf);
        menu.add(0, 13, 0, R.string.clone);
        // An archive flag of 0 offers moving the estimate into the archive, and any other value
        // offers taking it out. Both choices share id 14.
        if (db.selectName(selectedId).getArchive() == 0) {
            menu.add(0, 14, 0, R.string.to_archive);
        } else {
            menu.add(0, 14, 0, R.string.from_archive);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                // The id goes both into Cache as "name_id" and into the Details intent as an
                // extra.
                new Cache(getApplicationContext()).setLong("name_id", selectedId);
                startActivity(new Intent(ListNameMat.this, Details.class).putExtra("name_id", selectedId));
                return true;
            case 1:
                // Deletion is offered only when CheckMat.del_check returns false. Otherwise
                // nothing else happens, but the item still counts as handled.
                if (!CheckMat.del_check(ListNameMat.this, selectedId)) {
                    // Copying into a final local makes the confirmation callback delete the
                    // estimate chosen now, even if selectedId changes before the user answers.
                    final long id = selectedId;
                    AlertDialog.Builder builder = new AlertDialog.Builder(ListNameMat.this);
                    builder.setTitle(R.string.delete_record);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            db.deleteName(id);
                            refreshLists();
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
                return true;
            case 4:
                new SendText();
                // The message is the built text followed by the estimate's total from SumTitleMat,
                // and it is passed to Send along with the smeta_mat_ string.
                String msg = SendText.buildText(this, selectedId) + db.SumTitleMat(selectedId);
                new Send(context, msg, getString(R.string.smeta_mat_));
                return true;
            case 5:
                // The boolean is true for the share entries (5, 6) and false for the save entries
                // (8, 9), in the same way for SaveToXls and SaveToPdf.
                new SaveToXls(context, selectedId, true);
                return true;
            case 6:
                new SaveToPdf(context, selectedId, true);
                return true;
            case 8:
                new SaveToXls(context, selectedId, false);
                return true;
            case 9:
                new SaveToPdf(context, selectedId, false);
                return true;
            case 13:
                // The clone source is cached as "name_id" and kept in selectedId. DialogName
                // receives the "clone" extra, and its OK result leads to cloneSmetaMat.
                new Cache(context).setLong("name_id", selectedId);
                startActivityForResult(new Intent(context, DialogName.class)
                        .putExtra("clone", ""), requestClone);
                return true;
            case 14:
                // Toggle: a flag of 0 becomes 1 and any other value becomes 0. The lists are then
                // reloaded so the change shows.
                if (db.selectName(selectedId).getArchive() == 0) {
                    db.archive_update(selectedId, 1);
                } else {
                    db.archive_update(selectedId, 0);
                }
                refreshLists();
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.smeta_mat_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(ListNameMat.this);
                break;
            case R.id.edit_base:
                // Setting "edit" to true puts later screens into base-editing mode. For example,
                // ListTextMat then opens a tapped material for editing instead of inserting it.
                new Cache(getApplicationContext()).setBoolean("edit", true);
                startActivity(new Intent(ListNameMat.this, ListItemsMat.class));
                break;
            case R.id.send_excel:
                // The second argument follows the same split as the context menu: true for the
                // send entries and false for the save entries.
                new SaveBaseToXls(ListNameMat.this, true);
                break;
            case R.id.send_pdf:
                new SaveBaseToPdf(ListNameMat.this, true);
                break;
            case R.id.save_pdf:
                new SaveBaseToPdf(ListNameMat.this, false);
                break;
            case R.id.save_xls:
                new SaveBaseToXls(ListNameMat.this, false);
                break;
            case R.id.import_base:
                new ImportMat(ListNameMat.this);
                break;
            case R.id.export_base:
                new ExportMat(ListNameMat.this);
                break;
            case R.id.settings:
                // Started for a result so that onActivityResult can recreate the database helper
                // when the settings screen closes.
                startActivityForResult(new Intent(this, MyPreferenceActivity.class), requestSettings);
                break;
            case R.id.help:
                Intent intent = new Intent(ListNameMat.this, HelpSmeta.class);
                intent.putExtra("text", getString(R.string.mat_help));
                intent.putExtra("scr", R.drawable.help_price);
                startActivity(intent);
                break;
        }
        // Returning false lets normal menu processing continue for every item, whether or not it
        // was handled above.
        return false;
    }

    /**
     * Each adapter gets a fresh list from its own query and is told to redraw. The empty views
     * follow through setEmptyView in the fragment.
     */
    final void refreshLists() {
        namesAdapter.items = db.names();
        namesAdapter.notifyDataSetChanged();
        namesAltAdapter.items = db.names_();
        namesAltAdapter.notifyDataSetChanged();
        namesDAdapter.items = db.names_D();
        namesDAdapter.notifyDataSetChanged();
    }

    /**
     * One pager page. ARG_SECTION_NUMBER 1, 2 or 3 selects namesAdapter, namesAltAdapter or
     * namesDAdapter, and any other number leaves the list without an adapter.
     */
    public static class DummySectionFragment extends Fragment {
        public static final String ARG_SECTION_NUMBER = "section_number";

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main_dummy, container, false);
            ListView list = (ListView) rootView.findViewById(R.id.list);
            // Registering the list sends its long presses to the activity's onCreateContextMenu
            // and onContextItemSelected.
            registerForContextMenu(list);
            final TextView emptyView = (TextView) rootView.findViewById(R.id.empty);
            // The arguments come from SectionsPagerAdapter.getItem, which always sets the section
            // number before the fragment is shown.
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {
                list.setAdapter(namesAdapter);
                // The list keeps the empty view's visibility in step with its adapter.
                if (namesAdapter.getCount() != 0)
                    emptyView.setVisibility(View.GONE);
            } else if (getArguments().getInt(ARG_SECTION_NUMBER) == 2) {
                list.setAdapter(namesAltAdapter);
                if (namesAltAdapter.getCount() != 0)
                    emptyView.setVisibility(View.GONE);
            } else if (getArguments().getInt(ARG_SECTION_NUMBER) == 3) {
                list.setAdapter(namesDAdapter);
                if (namesDAdapter.getCount() != 0)
                    emptyView.setVisibility(View.GONE);
            }
            list.setEmptyView(emptyView);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Opening a row in normal mode caches "edit" as false and "name_id" as the
                    // clicked id from getItemId, and updates selectedId to match before ListMat
                    // starts.
                    new Cache(getActivity()).setBoolean("edit", false);
                    new Cache(getActivity()).setLong("name_id", id);
                    selectedId = id;
                    startActivity(new Intent(getActivity(), ListMat.class));
                }
            });
            return rootView;
        }
    }

    /**
     * Has three fixed pages. getItem maps positions 0 to 2 onto section numbers 1 to 3, so
     * position 2 becomes section 3 and shows namesDAdapter.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new DummySectionFragment();
            Bundle args = new Bundle();
            args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position + 1);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased in the device's default locale, and a position outside 0 to 2
            // gives a null title.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.title_section1).toUpperCase(l);
                case 1:
                    return getString(R.string.title_section2).toUpperCase(l);
                case 2:
                    return getString(R.string.title_section3).toUpperCase(l);
            }
            return null;
        }
    }

    /**
     * Row adapter for the estimate lists. items is replaced by refreshLists and must hold
     * MDNameMat objects, because getItemId and getView cast every element.
     */
    final class NameListAdapter extends BaseAdapter {

        ArrayList items;
        private LayoutInflater inflater;

        public NameListAdapter(Context adapterContext, ArrayList items) {
            this.inflater = LayoutInflater.from(adapterContext);
            this.items = items;
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int index) {
            return index;
        }

        @Override
        public final long getItemId(int index) {
            // A null element maps to id 0.
            MDNameMat item = (MDNameMat) items.get(index);
            return item != null ? item.getID() : 0;
        }

        @Override
        public final View getView(int index, View view, ViewGroup parent) {

            // Recycled rows are reused as they are, and every shown field below is set again, so
            // nothing from a previous row remains.
            if (view == null) {
                view = inflater.inflate(R.layout.smeta_name_item, parent, false);
            }

            MDNameMat item = (MDNameMat) items.get(index);

            TextView num = (TextView) view.findViewById(R.id.num_smeta);
            // Shows the 1-based position, so index 0 becomes "1. ".
            num.setText(String.format("%s. ", index + 1));

            TextView name = (TextView) view.findViewById(R.id.name_smeta);
            name.setText(item.getName());

            TextView client = (TextView) view.findViewById(R.id.client);

            // The prepayment note is built only when the estimate's pay flag is 0 and selectPay
            // returns a non-empty string. The amount comes from sum_prepay, formatted by NF,
            // followed by the currency.
            String avans = "";
            if (db.selectName(item.getID()).getPay() == 0 & db.selectPay(item.getID()).length() != 0)
                avans = "(Аванс: " + NF.format(db.sum_prepay(item.getID())) + " " + currency + ")";

            TextView total_work = (TextView) view.findViewById(R.id.total_job);
            // The total line is the SumTitleMat text plus the prepayment note, or just a trailing
            // space when there is no note.
            total_work.setText(String.format("%s %s", db.SumTitleMat(item.getID()), avans));
            float sum_tr = db.Sum_done_mat(item.getID());
            if (sum_tr != 0) {
                String.format("(%s %s)", NF.format(db.Sum_done_mat(item.getID())), currency);
            }

            TextView date = (TextView) view.findViewById(R.id.date_smeta);

            date.setText(dateFormat.format(item.getDate()));

            // The client line is hidden for a null or empty client and otherwise shown with its
            // label. Visibility is set in every branch because row views are reused.
            if (item.getClient() == null) {
                client.setVisibility(View.GONE);
            } else if (item.getClient().equals("")) {
                client.setVisibility(View.GONE);
            } else {
                client.setVisibility(View.VISIBLE);
                client.setText(String.format("Заказчик: %s", item.getClient()));
            }

            ImageView img = (ImageView) view.findViewById(R.id.image);
            // The image is shown only when the pay flag equals exactly 1.
            if (item.getPay() == 1) {
                img.setVisibility(View.VISIBLE);
            } else {
                img.setVisibility(View.GONE);
            }

            return view;
        }
    }
}
