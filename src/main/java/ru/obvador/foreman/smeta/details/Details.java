/*
 * Shows and edits one estimate, chosen by the "name_id" intent extra, on a three-page ViewPager:
 * details (name, dates, client, contractor, note, file folder), finance (sums, ratios, taxes,
 * prepayment, progress) and a list of reports. DBSmeta is the store behind every value, and
 * update() reads the estimate back from it to redraw the views. update() runs on resume, after
 * picker or dialog results, after date picks and after ratio edits. The dates, ratios, client and
 * contractor ids are held in fields and written back by saveDetails() on pause and before the
 * document dialog opens. The pager adapter's constructor binds every view field, so onCreate must
 * set the database, context, name_id and report adapter before building it.
 */
package ru.obvador.foreman.smeta.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.app.ThemeWrapper;
import ru.obvador.foreman.file_manager.FileManager;
import ru.obvador.foreman.smeta.adapters.mListAdapterClient;
import ru.obvador.foreman.smeta.adapters.mListAdapterContr;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.dialogs.DialogConverting;
import ru.obvador.foreman.smeta.dialogs.DialogTaxes;
import ru.obvador.foreman.smeta.export.DialogChooseDoc;
import ru.obvador.foreman.smeta.prefs.ClientSmeta;
import ru.obvador.foreman.smeta.prefs.ContractorSmeta;
import ru.obvador.foreman.smeta.reports.ReportPath;
import ru.obvador.foreman.smeta.reports.Reports;
import ru.obvador.foreman.smeta.reports.mListAdapter;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.FilterKoef;
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.EstUtil;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.TypeTaxes;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * onClick dispatches by view id. The activity is also the ratio fields' text watcher, the
 * conversion switch listener and the rename dialog's result listener.
 */
@SuppressWarnings("ConstantConditions")
public class Details extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        TextWatcher, OnDialogClickListener {
    /**
     * CLIENT and CONTRACTOR are request codes that onActivityResult matches against. NEW_NAME is
     * passed to the rename dialog and checked in onDialogResult.
     */
    private static final int CLIENT = 0;
    private static final int CONTRACTOR = 1;
    private static final int NEW_NAME = 3;
    /**
     * One database helper per activity, opened in onCreate and closed in onDestroy.
     */
    DBSmeta mDBConnector;
    /**
     * All of these view fields are assigned in the SectionsPagerAdapter constructor and stay null
     * until it runs.
     */
    TextView Name, Date, Date_start, Date_end, Text_Done_job, Text_Done_mat, Text_nds, Text_npd;
    Button Client, Contractor;
    EditText Note, Ratio_job, Ratio_mat;
    TextView Sum_job, Sum_mat, Sum_job1, Sum_mat1, Sum, Sum_pay, Sum_est, Sum_for_pay, Nds_sum, Npd_sum,
            job_unit, mat_unit;
    Context mContext;
    TableRow nds_row, npd_row;
    Button Pay, Files;
    public SwitchCompat convert;
    ListView list_contr, list_client;
    AlertDialog ContrDialog, ClientDialog;
    /**
     * Report date, start date and end date are kept in memory. setDate replaces them, and they
     * reach the database only through saveDetails or a rename.
     */
    Date d, d_s, d_e;
    mListAdapter mAdapterRep;
    SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Holds the 1-based page: onPageSelected stores the index plus one, so 3 means the reports
     * page. It gates the list refresh, report deletion and the send menu item.
     */
    int pageNumber = 1;
    ViewPager mViewPager;
    /**
     * client_id and contractor_id use -1 for "none", the value update() checks for.
     */
    long name_id, client_id, contractor_id;
    /**
     * ratio_job and ratio_mat are always held as multipliers, where 1 means unchanged, even when
     * the fields show percents.
     */
    double ratio_job, ratio_mat, sum_job, sum_mat, sum_total, npd, nds, sum_nds, sum_npd;
    String currency, client_name, contr_name;
    int pay;
    /**
     * Each FilterKoef watcher is a single instance so that update() can remove it before adding it
     * again. Without the removal, every refresh would attach one more copy.
     */
    private final FilterKoef koef_job = new FilterKoef(), koef_mat = new FilterKoef();
    /**
     * Inflates all three pages once, in its constructor, and hands out those same view objects
     * whenever the pager asks for a page.
     */
    public class SectionsPagerAdapter extends PagerAdapter {

        View page1, page2, page3;
        TextView empty;

        SectionsPagerAdapter() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // The page is inflated without a parent and attached later in instantiateItem.
            page1 = inflater.inflate(R.layout.details, null);
            // Детали

            Name = page1.findViewById(R.id.name);
            Date = page1.findViewById(R.id.date);
            Date.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            Date_start = page1.findViewById(R.id.date_start);
            Date_end = page1.findViewById(R.id.date_end);

            Client = page1.findViewById(R.id.client);
            Contractor = page1.findViewById(R.id.contractor);
            Note = page1.findViewById(R.id.note);
            ThemeWrapper.changeTextColor(mContext, Date);
            ThemeWrapper.changeTextColor(mContext, Date_start);
            ThemeWrapper.changeTextColor(mContext, Date_end);
            Files = page1.findViewById(R.id.files);

            FloatingActionButton fab = page1.findViewById(R.id.add);

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogChooseDoc doc = new DialogChooseDoc();
                    Bundle b = new Bundle();
                    b.putLong("name_id", name_id);
                    doc.setArguments(b);
                    // The dialog gets only the estimate id.
                    doc.show(getSupportFragmentManager(), getClass().getSimpleName());
                    // The current details are written to the database before the document dialog
                    // works with this estimate.
                    saveDetails();
                }
            });

            page2 = inflater.inflate(R.layout.details_finance, null);
            // финансы
            Sum_job = page2.findViewById(R.id.sum_job);
            Sum_mat = page2.findViewById(R.id.sum_mat);

            Sum_job1 = page2.findViewById(R.id.sum_job2);
            Sum_mat1 = page2.findViewById(R.id.sum_mat2);
            Sum = page2.findViewById(R.id.sum);
            nds_row = page2.findViewById(R.id.nds_row);

            Text_nds = page2.findViewById(R.id.text_nds);
            Nds_sum = page2.findViewById(R.id.nds_sum);

            npd_row = page2.findViewById(R.id.npd_row);

            Text_npd = page2.findViewById(R.id.text_npd);
            Npd_sum = page2.findViewById(R.id.npd_sum);

            Sum_est = page2.findViewById(R.id.sum_est);
            Sum_pay = page2.findViewById(R.id.sum_pay);

            Ratio_job = page2.findViewById(R.id.ratio_job);
            Ratio_mat = page2.findViewById(R.id.ratio_mat);
            job_unit = page2.findViewById(R.id.job_unit);
            mat_unit = page2.findViewById(R.id.mat_unit);

            Sum_for_pay = page2.findViewById(R.id.sum_for_pay);
            Text_Done_job = page2.findViewById(R.id.done_job);
            Text_Done_mat = page2.findViewById(R.id.done_mat);
            Pay = page2.findViewById(R.id.pay_check);

            convert = page2.findViewById(R.id.convert);
            convert.setVisibility(View.VISIBLE);
            // The switch starts checked when the stored conversion flag equals 1. The listener is
            // attached after setChecked, so this initial state does not open the conversion
            // dialog.
            convert.setChecked(mDBConnector.selectNameCur(name_id).getConversion() == 1);
            convert.setOnCheckedChangeListener(Details.this);

            FloatingActionButton fab2 = page2.findViewById(R.id.add);

            fab2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogChooseDoc doc = new DialogChooseDoc();
                    Bundle b = new Bundle();
                    b.putLong("name_id", name_id);
                    doc.setArguments(b);
                    doc.show(getSupportFragmentManager(), getClass().getSimpleName());
                    // Same as on the first page: the current fields are saved before the dialog
                    // opens.
                    saveDetails();
                }
            });

            // список отчетов
            page3 = LayoutInflater.from(mContext).inflate(R.layout.name_list, null);

            empty = page3.findViewById(R.id.empty);
            FloatingActionButton fab1 = page3.findViewById(R.id.add);
            ListView list = page3.findViewById(R.id.list);
            // Ties the add button to the report list's scrolling.
            fab1.attachToListView(list);
            // Long-pressing a report opens the menu built in onCreateContextMenu.
            registerForContextMenu(list);
            // Relies on mAdapterRep having been created in onCreate before this constructor runs.
            list.setAdapter(mAdapterRep);

            // The empty label stays visible only when there are no reports. update() re-checks
            // this through SectionsPagerAdapter.update.
            if (mAdapterRep.getCount() != 0)
                empty.setVisibility(View.GONE);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The row id l is the report id, so Reports opens that report. The add button
                    // below opens Reports with no id.
                    startActivity(new Intent(mContext, Reports.class)
                            .putExtra("id", l)
                            .putExtra("name_id", name_id));
                }
            });

            fab1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(mContext, Reports.class).putExtra("name_id", name_id));
                }
            });

        }

        @Override
        public CharSequence getPageTitle(int pos) {
            // Titles are upper-cased with the device's default locale.
            Locale l = Locale.getDefault();
            switch (pos) {
                case 0:
                    return getString(R.string.details).toUpperCase(l);
                case 1:
                    return getString(R.string.finance).toUpperCase(l);
                case 2:
                    return getString(R.string.reports).toUpperCase(l);
            }
            // Positions outside 0..2 have no title.
            return null;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Pages are never re-inflated. The same view is added to the container on each
            // instantiate and removed again in destroyItem.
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
            // getCount is 3, so this fallback is reached only for a position outside 0..2.
            return container;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position,
                                @NonNull Object object) {
            // The cast requires each page layout's root to be a FrameLayout or a subclass of it,
            // or removal throws ClassCastException.
            container.removeView((FrameLayout) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page view serves as its own key object.
            return view == object;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE tells the ViewPager that every page's position has changed whenever
            // the adapter's data set changes.
            return POSITION_NONE;
        }

        /**
         * Shows the empty label again when the report list has become empty, and hides it
         * otherwise.
         */
        public void update() {
            int c = mAdapterRep.getCount() != 0 ? View.GONE : View.VISIBLE;

            empty.setVisibility(c);
        }

    }

    /**
     * Client picker: row 0 opens ClientSmeta for a result under CLIENT. Any other row's id becomes
     * the client and is written to the database at once.
     */
    OnItemClickListener itemListener_a = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (position == 0)
                startActivityIfNeeded(new Intent(mContext, ClientSmeta.class), CLIENT);
            else {
                client_id = id;
                mDBConnector.updateEstClient(name_id, id);
            }
            ClientDialog.dismiss();
            // update() reads client_id back from the database, so the button label changes
            // immediately.
            update();
        }
    };

    /**
     * Contractor picker, with the same row rules as the client picker: row 0 opens ContractorSmeta
     * under CONTRACTOR.
     */
    OnItemClickListener itemListener_b = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (position == 0)
                startActivityIfNeeded(new Intent(mContext, ContractorSmeta.class), CONTRACTOR);
            else {
                contractor_id = id;
                // The contractor is written to the database as soon as it is picked.
                mDBConnector.updateEstContr(name_id, id);
            }
            ContrDialog.dismiss();
            update();
        }
    };

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: the adapter constructor reads mContext, mDBConnector, name_id and
        // mAdapterRep, so these are all set before it runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_pager_menu);
        mDBConnector = new DBSmeta(this);
        mContext = this;
        // Falls back to id 0 when the extra is missing.
        name_id = getIntent().getLongExtra("name_id", 0);

        // создаем список

        try {
            // If reading the reports throws, the exception is sent to the crash reporter and
            // mAdapterRep stays unset.
            mAdapterRep = new mListAdapter(mContext, mDBConnector.list_reports(name_id), name_id);
        } catch (CursorIndexOutOfBoundsException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        mViewPager = findViewById(R.id.pager);
        // From here on the view fields are bound, so the note and the ratio fields below can be
        // filled.
        mSectionsPagerAdapter = new SectionsPagerAdapter();
        // The note is loaded once here, so a note being typed survives update().
        Note.setText(mDBConnector.selectName(name_id).getNote());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int num) {
                // Converts the 0-based pager index to the 1-based pageNumber.
                pageNumber = num + 1;

            }
        });

        // Диалоговые окна
        View v = LayoutInflater.from(this).inflate(R.layout.list, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v);
        ClientDialog = builder.create();
        list_client = v.findViewById(R.id.listView);
        list_client.setOnItemClickListener(itemListener_a);

        View v1 = LayoutInflater.from(this).inflate(R.layout.list, null);

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setView(v1);
        ContrDialog = builder1.create();
        list_contr = v1.findViewById(R.id.listView);
        list_contr.setOnItemClickListener(itemListener_b);


        // Only on a fresh start are the dates and ratios loaded from the database. On recreation
        // onRestoreInstanceState supplies them and attaches the watchers instead.
        if (savedInstanceState == null) {
            // Placeholders only. update() replaces both ids with the stored ones.
            client_id = -1;
            contractor_id = -1;
            d = new Date(mDBConnector.selectName(name_id).getDate());
            d_s = new Date(mDBConnector.selectName(name_id).getDate_start());
            d_e = new Date(mDBConnector.selectName(name_id).getDate_end());
            ratio_job = mDBConnector.selectName(name_id).getRatio_job();
            ratio_mat = mDBConnector.selectName(name_id).getRatio_mat();
            // In multiplier mode 1.15 shows as "1.15". In percent mode the same value shows as
            // (1.15 - 1) * 100 = 15, and 0.9 shows as -10.
            if (PrefsUtil.ratio_var()) {
                Ratio_job.setText(DF.num(ratio_job));
                Ratio_mat.setText(DF.num(ratio_mat));
            } else {
                Ratio_job.setText(DF.num((ratio_job - 1) * 100));
                Ratio_mat.setText(DF.num((ratio_mat - 1) * 100));
            }
            // The watchers are added after setText, so filling the fields does not trigger
            // afterTextChanged.
            Ratio_job.addTextChangedListener(this);
            Ratio_mat.addTextChangedListener(this);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so the screen picks up changes made in Reports, Payment or
        // the client and contractor screens.
        update();

    }

    @Override
    protected void onPause() {

        super.onPause();
        // Writes the in-memory details and ratios whenever the screen leaves the foreground.
        saveDetails();
    }

    /**
     * Builds one MDName from the three dates, the shown name (passed in both name slots), the
     * client and contractor ids and the note, then stores both ratios separately. d, d_s and d_e
     * must already be set.
     */
    private void saveDetails() {
        MDName m = new MDName(name_id, d.getTime(), d_s.getTime(),
                d_e.getTime(), Name.getText().toString(), Name.getText().toString(), client_id,
                contractor_id, Note.getText().toString());
        mDBConnector.updateDetails(m);
        mDBConnector.ratio_job_update(name_id, ratio_job);
        mDBConnector.ratio_mat_update(name_id, ratio_mat);
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        // Turning the switch on opens DialogConverting for the estimate. Turning it off stores
        // conversion 0 while keeping the current rate and currency.
        if (arg1) {
            DialogConverting c = new DialogConverting();
            Bundle b = new Bundle();
            b.putLong("name_id", name_id);
            c.setArguments(b);
            c.show(getSupportFragmentManager(), getClass().getSimpleName());
        } else {
            MDName mdName = mDBConnector.selectNameCur(name_id);
            MDName m = new MDName(name_id, 0, mdName.getCurrency_rate(), mdName.getCurrency());
            mDBConnector.currency_update(m);
        }
        // Runs right away in both cases; it does not wait for the conversion dialog to finish.
        update();

    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {

        // Several cases share a handler, so a label and its icon open the same picker or dialog.
        switch (v.getId()) {

            case R.id.nds:
                DialogTaxes taxes = new DialogTaxes();
                Bundle b = new Bundle();
                b.putLong("name_id", name_id);
                taxes.setArguments(b);
                taxes.show(getSupportFragmentManager(), getClass().getSimpleName());
                break;

            case R.id.client:
                ClientDialog.show();
                break;

            case R.id.contractor:
                ContrDialog.show();
                break;

            // Opens the file manager at the estimate's folder: storage root, app_path_est, then
            // the estimate name.
            case R.id.files:
                startActivity(new Intent(this, FileManager.class)
                        .putExtra("uri",
                                FileUtil.Storage() + "/" + getString(R.string.app_path_est) + "/" +
                                        mDBConnector.selectName(name_id).getName() + "/"));
                break;
            // Toggles the paid flag using the value update() last read: any nonzero value becomes
            // 0, and 0 becomes 1.
            case R.id.pay_check:
                int e;
                if (pay != 0) e = 0;
                else e = 1;
                mDBConnector.pay_update(name_id, e);
                update();
                break;

            case R.id.date:
            case R.id.imageView:
                setDate(d, 0);
                break;

            case R.id.date_start:
            case R.id.imageView1:
                setDate(d_s, 1);
                break;

            case R.id.date_end:
            case R.id.imageView2:
                setDate(d_e, 2);
                break;

            case R.id.name:
            case R.id.edit:
                // The new name comes back through onDialogResult with code NEW_NAME.
                DialogNameFrag2 name = new DialogNameFrag2(this);
                name.setOnDialogClickListener(this);
                name.setArg(Name.getText().toString(), NEW_NAME);
                name.show();
                break;

            case R.id.payment:
                // сохраняем кэф-ты
                mDBConnector.ratio_job_update(name_id, ratio_job);
                mDBConnector.ratio_mat_update(name_id, ratio_mat);
                startActivity(new Intent(this, Payment.class).putExtra("name_id", name_id));
                break;

            default:
                break;
        }
    }

    /**
     * Lets the user pick a date, starting from the given date. i chooses the field: 0 for the
     * report date, 1 for the start date, 2 for the end date.
     */
    private void setDate(Date date, final int i) {
        // The Calendar starts at the current moment and only year, month and day are replaced, so
        // the stored time of day is the time of the pick.
        final Calendar myCalendar = Calendar.getInstance();
        final DatePickerDialog myDateDialog = ViewUtils.dateDialog(this, date.getTime());
        // The positive button is replaced so the chosen values are read straight from the
        // DatePicker when OK is pressed.
        myDateDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog, which) -> {
            myCalendar.set(Calendar.YEAR, myDateDialog.getDatePicker().getYear());
            myCalendar.set(Calendar.MONTH, myDateDialog.getDatePicker().getMonth());
            myCalendar.set(Calendar.DATE, myDateDialog.getDatePicker().getDayOfMonth());
            if (i == 0) d = new Date(myCalendar.getTimeInMillis());
            if (i == 1) d_s = new Date(myCalendar.getTimeInMillis());
            if (i == 2) d_e = new Date(myCalendar.getTimeInMillis());
            // The new date is only in memory here; saveDetails or a rename persists it.
            update();

        });

        myDateDialog.show();
    }

    /**
     * Re-reads the estimate and redraws both data pages. Example: with SJob 1000 and ratio_job
     * 1.1, sum_job is 1100; with SMat 500 and ratio_mat 1, sum_total is 1600.
     */
    public void update() {
        currency = mDBConnector.Cur(name_id);
        pay = mDBConnector.selectName(name_id).getPay();
        Pay.setText(getString(pay == 0 ? R.string.no_pay : R.string.pay));

        sum_job = mDBConnector.SJob(name_id) * ratio_job;
        sum_mat = mDBConnector.SMat(name_id) * ratio_mat;

        sum_total = sum_job + sum_mat;

        // taxes
        String js = EstUtil.taxes_est(this, name_id, sum_total);
        TypeTaxes data = new Gson().fromJson(js, TypeTaxes.class);
        nds = data.getNds();
        npd = data.getNpd();
        sum_nds = data.getNds_sum();
        sum_npd = data.getNpd_sum();
        double nds_sum_act = data.getNds_sum_act();
        double npd_sum_act = data.getNpd_sum_act();
        String nds_txt_act = data.getNds_txt_act();
        String npd_txt_act = data.getNpd_txt_act();

        Name.setText(mDBConnector.selectName(name_id).getName());

        // The adapters are rebuilt on each refresh, so newly added clients and contractors appear
        // in the pickers.
        list_client.setAdapter(new mListAdapterClient(this, mDBConnector));

        // The assignment inside the condition replaces client_id with the stored id. -1 leaves
        // just the plain "client" label.
        if ((client_id = mDBConnector.selectName(name_id).getClientID()) != -1)
            client_name = getString(R.string.client) + ": " + mDBConnector.selectClient(client_id).getClientName();
        else client_name = getString(R.string.client);
        Client.setText(client_name);

        list_contr.setAdapter(new mListAdapterContr(this, mDBConnector));

        if ((contractor_id = mDBConnector.selectName(name_id).getContractor_id()) != -1)
            contr_name = getString(R.string.contractor) + ": " + mDBConnector.selectContractor(contractor_id).getName();
        else contr_name = getString(R.string.contractor);
        Contractor.setText(contr_name);

        // дата
        Date.setText(String.format("%s: %s", getString(R.string.report_date), PrefsUtil.sdf_d_m_y().format(d)));

        Date_start.setText(String.format("%s: %s", getString(R.string.date_start), PrefsUtil.sdf_d_m_y().format(d_s)));

        Date_end.setText(String.format("%s: %s", getString(R.string.date_end), PrefsUtil.sdf_d_m_y().format(d_e)));


        // A tax row is shown only when its actual sum is nonzero.
        nds_row.setVisibility(nds_sum_act != 0 ? View.VISIBLE : View.GONE);
        Text_nds.setText(String.format("%s:", nds_txt_act));
        Nds_sum.setText(String.format("%s %s", NF.fin(nds_sum_act), currency));
        npd_row.setVisibility(npd_sum_act != 0 ? View.VISIBLE : View.GONE);
        Text_npd.setText(String.format("%s:", npd_txt_act));
        Npd_sum.setText(String.format("%s %s", NF.fin(npd_sum_act), currency));

        // The first two sums are the raw database totals. Sum_job1 and Sum_mat1 are the same
        // totals after the ratios.
        Sum_job.setText(String.format("%s %s", NF.fin(mDBConnector.SJob(name_id)), currency));
        Sum_mat.setText(String.format("%s %s", NF.fin(mDBConnector.SMat(name_id)), currency));
        Sum_job1.setText(String.format("%s %s", NF.fin(sum_job), currency));
        Sum_mat1.setText(String.format("%s %s", NF.fin(sum_mat), currency));

        Sum.setText(String.format("%s %s", NF.fin(sum_total), currency));

        Sum_pay.setText(String.format("%s %s", NF.fin(mDBConnector.sum_prepay(name_id)), currency));
        // The second tax call, with both flags true, returns a grand total. Subtracting the
        // prepayment gives the amount due: a total of 2000 with 500 prepaid shows 1500.
        String js_total = EstUtil.taxes_est(this, name_id, true,
                true);
        TypeTaxes tt = new Gson().fromJson(js_total, TypeTaxes.class);
        double sum_due = tt.getSum_total()
                - BigD.d(mDBConnector.sum_prepay(name_id));
        Sum_for_pay.setText(String.format("%s %s", NF.fin(sum_due), currency));
        // The estimate total is the ratio-adjusted sum plus both tax sums from the first tax call.
        Sum_est.setText(String.format("%s %s", NF.fin(sum_total + sum_nds + sum_npd), currency));

        // Кэф-ты
        if (PrefsUtil.ratio_var()) {
            Ratio_job.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            Ratio_mat.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            Ratio_job.setFilters(Ft.ratio());
            Ratio_mat.setFilters(Ft.ratio());
            // Removing before adding keeps at most one FilterKoef per field, since update() runs
            // many times.
            Ratio_job.removeTextChangedListener(koef_job);
            Ratio_mat.removeTextChangedListener(koef_mat);
            Ratio_job.addTextChangedListener(koef_job);
            Ratio_mat.addTextChangedListener(koef_mat);
            job_unit.setText(getString(R.string.ratio));
            mat_unit.setText(getString(R.string.ratio));
        } else {
            Ratio_job.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            Ratio_mat.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            Ratio_job.setFilters(Ft.percent());
            Ratio_mat.setFilters(Ft.percent());
            job_unit.setText(getString(R.string.percent));
            mat_unit.setText(getString(R.string.percent));
        }

        // ход работ
        String s = mDBConnector.Sum_done_job(name_id) != 0 ? String.format("(%s %s)", NF.fin(mDBConnector.Sum_done_job(name_id)), currency) : "";
        Text_Done_job.setText(String.format("%s %s %s", NF.fin(mDBConnector.percent_done_job(name_id)), "%", s));

        s = mDBConnector.Sum_done_mat(name_id) != 0 ? String.format("(%s %s)", NF.fin(mDBConnector.Sum_done_mat(name_id)), currency) : "";

        Text_Done_mat.setText(String.format("%s %s %s", NF.fin(mDBConnector.percent_done_mat(name_id)), "%", s));

        // обновляем список
        if (pageNumber == 3) {
            mAdapterRep.setArrayMyData(mDBConnector.list_reports(name_id));
            mAdapterRep.notifyDataSetChanged();
            mSectionsPagerAdapter.update();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper created in onCreate.
        mDBConnector.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored. A missing id extra stores -1, meaning none.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CLIENT) {
                client_id = data.getLongExtra("client_id", -1);
                mDBConnector.updateEstClient(name_id, client_id);
            }
            if (requestCode == CONTRACTOR) {
                contractor_id = data.getLongExtra("contractor_id", -1);
                mDBConnector.updateEstContr(name_id, contractor_id);
            }
            update();
        }
    }

    @Override
    public void onDialogResult(String result, int code, int mode) {
        // A name that name_check reports as already used is rejected with a toast, and nothing
        // changes.
        if (code == NEW_NAME) {

            if (mDBConnector.name_check(result)) {
                ViewUtils.toastLong(this, R.string.error_doc_duplicate);
            } else {
                // The estimate's folder path is built from the name still stored, before the
                // record is changed.
                File oldFile = new File(FileUtil.Storage() + "/" + getString(R.string.app_path) + "/Сметы/" +
                        mDBConnector.selectName(name_id).getName());
                // The folder is renamed in place within the same parent directory first. If that
                // fails, the record keeps the old name too.
                if (oldFile.exists() && !oldFile.renameTo(new File(oldFile.getParent(), result))) {
                    ViewUtils.toastLong(this, R.string.error_rename);
                    return;
                }
                // The record is rewritten with the new name in both name slots and the current
                // in-memory dates, ids and note. update() then shows the new name.
                MDName m = new MDName(name_id, d.getTime(), d_s.getTime(),
                        d_e.getTime(), result, result, client_id,
                        contractor_id, Note.getText().toString());
                mDBConnector.updateDetails(m);
                update();
            }

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Asks for confirmation, then deletes the report record and its folder. A failure while
     * deleting the folder is only logged, and the record stays deleted.
     */
    private void DelDialog(long report_id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_record);
        builder.setPositiveButton(R.string.yes, (dialogInterface, i) -> {
            // Deletion happens only while the reports page is selected.
            if (pageNumber == 3) {
                mDBConnector.deleteReport(report_id);
                try {
                    FileUtil.deleteDirectory(new ReportPath()
                            .Fl(mContext, name_id, report_id));
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            // Redraws and, on the reports page, reloads the list and the empty label.
            update();
        });
        builder.setNegativeButton(R.string.no, (dialogInterface, i) -> {

        });
        builder.show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Item 1 deletes and item 4 sends. Send is offered only on the reports page.
        menu.add(0, 1, 0, R.string.delete);
        if (pageNumber == 3) menu.add(0, 4, 0, R.string.send);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The row id of the pressed item is the report id.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        long id = info.id;
        switch (item.getItemId()) {
            case 1:
                DelDialog(id);
                return true;
            case 4:
                // The subject is the report category name, indexed by the report's items value,
                // plus the upper-cased word "report". That value must lie within the report_cat
                // array.
                String[] REPS = getResources().getStringArray(R.array.report_cat);
                int REP_KEY = mDBConnector.selectReport(id).getItems();
                String subject = REPS[REP_KEY] + " " +
                        getString(R.string.report).toUpperCase(Locale.getDefault());
                File f = new ReportPath()
                        .Fl(this, name_id, id);
                String text = mDBConnector.selectReport(id).getNote();
                // Sends the report folder's files with the report note as the message text.
                FileUtil.sendFileList(this, text, f, subject);
                return true;
            default:
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gen_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.calc:
                CalcVar c = new CalcVar(this);
                break;
            case R.id.pref:
                startActivity(new Intent(this, MyPreferenceActivity.class));
                break;
        }
        // Returns false for every item, including the handled ones.
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String t_job = Ratio_job.getText().toString();
        String t_mat = Ratio_mat.getText().toString();

        // A lone minus sign, typed while entering a negative percent, counts as multiplier 1 and
        // skips the redraw.
        if (t_job.equals("-")) {
            ratio_job = 1;
            return;
        }
        if (t_mat.equals("-")) {
            ratio_mat = 1;
            return;
        }

        // A lone decimal point is left alone until more is typed.
        if (s.toString().equals("."))
            return;

        if (PrefsUtil.ratio_var()) {
            // In multiplier mode an empty field counts as 1, and the typed value is used as the
            // multiplier itself.
            ratio_job = Ftr.et(Ratio_job) ? 1 : Float
                    .parseFloat(Ratio_job.getText().toString());
            ratio_mat = Ftr.et(Ratio_mat) ? 1 : Float
                    .parseFloat(Ratio_mat.getText().toString());
        } else {
            // In percent mode an empty field counts as 0 percent, which the conversion below turns
            // into multiplier 1.
            ratio_job = Ftr.et(Ratio_job) ? 0 : Float
                    .parseFloat(Ratio_job.getText().toString());
            ratio_mat = Ftr.et(Ratio_mat) ? 0 : Float
                    .parseFloat(Ratio_mat.getText().toString());
            // percent to multiplier
            ratio_job = ratio_job > 0 ? Math.abs(ratio_job) / 100 + 1
                    : 1 - Math.abs(ratio_job) / 100;
            ratio_mat = ratio_mat > 0 ? Math.abs(ratio_mat) / 100 + 1
                    : 1 - Math.abs(ratio_mat) / 100;
        }
        // Redraws every sum with the new multipliers.
        update();
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the in-memory state that onCreate does not reload when it gets a saved bundle.
        super.onSaveInstanceState(outState);

        outState.putLong("name_id", name_id);
        outState.putLong("client_id", client_id);
        outState.putInt("pageNumber", pageNumber);
        outState.putDouble("ratio_job", ratio_job);
        outState.putDouble("ratio_mat", ratio_mat);
        outState.putDouble("sum_job", sum_job);
        outState.putDouble("sum_mat", sum_mat);
        outState.putLong("d", d.getTime());
        outState.putLong("d_s", d_s.getTime());
        outState.putLong("d_e", d_e.getTime());
        outState.putString("currency", currency);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // Runs after onCreate, whose loading branch was skipped for a saved bundle. The ids are
        // read from the database again by update() in onResume.
        super.onRestoreInstanceState(state);
        name_id = state.getLong("name_id");
        client_id = state.getLong("client_id");
        pageNumber = state.getInt("pageNumber");
        ratio_job = state.getDouble("ratio_job");
        ratio_mat = state.getDouble("ratio_mat");
        sum_job = state.getDouble("sum_job");
        sum_mat = state.getDouble("sum_mat");
        d = new Date(state.getLong("d"));
        d_s = new Date(state.getLong("d_s"));
        d_e = new Date(state.getLong("d_e"));
        currency = state.getString("currency");
        // The watchers are attached here because onCreate attaches them only on a fresh start.
        Ratio_job.addTextChangedListener(this);
        Ratio_mat.addTextChangedListener(this);
    }

}
