/*
 * Shows and edits one estimate record, identified by main_id within the object object_id, on three
 * swipeable tabs: details, finance and reports. onCreate builds the report adapter first and then
 * the pager adapter, whose constructor inflates all three pages and assigns the activity's view
 * fields, so those views exist only after it runs. update() re-reads totals, taxes, number, client
 * and contractor from DBObjects and repaints every tab; it runs on resume and after each ratio
 * edit, date pick, chooser pick, dialog result or deletion. Dates, name, note and ratios live in
 * fields and reach the database through saveDetails, which runs on pause and when the document
 * chooser opens.
 */
package ru.obvador.foreman.objects;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.file_manager.FileManager;
import ru.obvador.foreman.objects.adapters.mListAdapterClient;
import ru.obvador.foreman.objects.adapters.mListAdapterContr;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDMain;
import ru.obvador.foreman.objects.db.MDReportMain;
import ru.obvador.foreman.objects.dialogs.DialogTaxes;
import ru.obvador.foreman.objects.export.DialogChooseObjDoc;
import ru.obvador.foreman.smeta.prefs.ClientSmeta;
import ru.obvador.foreman.smeta.prefs.ContractorSmeta;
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
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.TypeTaxes;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * Besides the lifecycle callbacks, the activity receives edits of the two ratio fields as a
 * TextWatcher and the number prompt's answer as an OnDialogClickListener, while onClick switches
 * on the clicked view's id for buttons on both the details and finance pages.
 */
public class DetailsMain extends BaseActivity implements TextWatcher,
        OnDialogClickListener {
    /**
     * CLIENT and CONTRACTOR are request codes matched in onActivityResult; NEW_NAME is the code
     * handed to the number prompt and matched in onDialogResult.
     */
    private static final int CLIENT = 0, CONTRACTOR = 1, NEW_NAME = 3;
    TextView Date, Date_start, Date_end, Sum_job, Sum_mat, Num, Sum_for_pay,
            Sum_job1, Sum_mat1, Nds_sum, Npd_sum, Sum_est, Sum, Sum_pay,
            Text_Done_mat, Text_Done_job, Text_nds, Text_npd, job_unit, mat_unit;
    EditText Name, Note, Ratio_job, Ratio_mat;
    TableRow nds_row, npd_row;
    Context mContext;
    DBObjects mDBConnector;
    ViewPager mViewPager;
    SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * d, d_s and d_e hold the report, start and end dates shown on the details tab; setDate
     * replaces them with new Date objects rather than changing them, and onRestoreInstanceState
     * rebuilds them from saved millis.
     */
    Date d, d_s, d_e;
    /**
     * pageNumber is the selected tab counted from 1, so 3 means the reports tab; pay holds the
     * stored paid flag, with 0 meaning unpaid.
     */
    int num, pay, pageNumber = 1;
    long object_id, main_id, client_id, contractor_id;
    /**
     * ratio_job and ratio_mat are multipliers on the raw work and material sums, where 1 leaves a
     * sum unchanged; the fields show them either as coefficients or as percent deviations,
     * depending on PrefsUtil.ratio_var().
     */
    double ratio_job, ratio_mat, sum_job, sum_mat, sum_total, sum_npd;
    double sum_nds, npd, nds;
    String currency, client_name, contr_name;
    ListView list_client, list_contr;
    Button Client, Pay, Files, Contractor;
    AlertDialog ClientDialog, ContrDialog;
    myListAdapterI mAdapterRep;
    /**
     * One FilterKoef per ratio field, kept as fields so update() can remove the very same instance
     * before adding it again.
     */
    private final FilterKoef koef_job = new FilterKoef(), koef_mat = new FilterKoef();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_pager_menu);
        mContext = this;
        mDBConnector = new DBObjects(this);
        // Both ids fall back to 0 when the extra is missing; every later query uses them
        // unchanged.
        object_id = getIntent().getLongExtra("object_id", 0);
        main_id = getIntent().getLongExtra("main_id", 0);
        setTitle(mDBConnector.selectObject(object_id).getName());
        try {
            // The report adapter must exist before SectionsPagerAdapter is built, because the
            // pager constructor binds it to the reports list and reads its count.
            mAdapterRep = new myListAdapterI(mContext, mDBConnector
                    .list_reports(main_id));
        } catch (CursorIndexOutOfBoundsException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        mViewPager = findViewById(R.id.pager);
        // Constructing the pager adapter assigns Name, Note, the ratio fields and every other view
        // field, so the lines below that use them must stay after this call.
        mSectionsPagerAdapter = new SectionsPagerAdapter();
        Name.setText(mDBConnector.selectMain(main_id).getName());
        Note.setText(mDBConnector.selectMain(main_id).getNote());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Stores a 1-based tab number; update, DelDialog and the context menu compare it
                // with 3 to act only on the reports tab.
                pageNumber = position + 1;
            }
        });
        //Диалог клиента
        View view = LayoutInflater.from(this).inflate(R.layout.list, null);
        // The client chooser is an AlertDialog holding a bare list; its adapter is set in
        // update(), so the choices are rebuilt from current clients on each refresh.
        AlertDialog.Builder builderS = new AlertDialog.Builder(this);
        builderS.setView(view);
        ClientDialog = builderS.create();
        list_client = view.findViewById(R.id.listView);
        list_client.setOnItemClickListener(itemListener_a);
        //Диалог подрядчика
        View view1 = LayoutInflater.from(this).inflate(R.layout.list, null);
        // The contractor chooser is built the same way from its own inflated list, with
        // itemListener_b handling picks.
        AlertDialog.Builder builderS1 = new AlertDialog.Builder(this);
        builderS1.setView(view1);
        ContrDialog = builderS1.create();
        list_contr = view1.findViewById(R.id.listView);
        list_contr.setOnItemClickListener(itemListener_b);
        // Only on a fresh start are dates and ratios read from the database; after recreation they
        // come from onRestoreInstanceState, which also attaches the text watchers, so they are
        // added here only in this branch.
        if (savedInstanceState == null) {
            // -1 stands for no client or contractor; update() overwrites both from the stored
            // record anyway.
            client_id = -1;
            contractor_id = -1;
            d = new Date(mDBConnector.selectMain(main_id).getDate());
            d_s = new Date(mDBConnector.selectMain(main_id).getDate_start());
            d_e = new Date(mDBConnector.selectMain(main_id).getDate_end());
            ratio_job = mDBConnector.selectMain(main_id).getRatio_job();
            ratio_mat = mDBConnector.selectMain(main_id).getRatio_mat();
            // In coefficient mode the stored multiplier is shown as is; otherwise it is shown as a
            // percent deviation, e.g. 1.15 becomes (1.15 - 1) * 100 = 15 and 0.8 becomes -20.
            if (PrefsUtil.ratio_var()) {
                Ratio_job.setText(DF.num(ratio_job));
                Ratio_mat.setText(DF.num(ratio_mat));
                job_unit.setText("Коэф.");
                mat_unit.setText("Коэф.");
            } else {
                Ratio_job.setText(DF.num((ratio_job - 1) * 100));
                Ratio_mat.setText(DF.num((ratio_mat - 1) * 100));
                job_unit.setText(getString(R.string.percent));
                mat_unit.setText(getString(R.string.percent));
            }
            // The watchers are attached after the initial setText calls, so filling the fields
            // here does not run afterTextChanged.
            Ratio_job.addTextChangedListener(this);
            Ratio_mat.addTextChangedListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because getItemPosition returns POSITION_NONE, this makes the pager drop and re-add its
        // cached pages; then the empty label and all values are refreshed.
        mSectionsPagerAdapter.notifyDataSetChanged();
        mSectionsPagerAdapter.update();
        update();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing is where edits to dates, name, note, client, contractor and ratios are written
        // back, including when another screen opens on top.
        saveDetails();
    }

    /**
     * Writes the whole record from the current fields, then the two ratios through separate calls,
     * since the MDMain built here takes no ratio values.
     */
    private void saveDetails() {
        mDBConnector.updateNameMain(new MDMain(main_id, d.getTime(), d_s
                .getTime(), d_e.getTime(), num, Name.getText().toString(), client_id,
                contractor_id, Note.getText().toString(), object_id));
        mDBConnector.ratio_job_update(main_id, ratio_job);
        mDBConnector.ratio_mat_update(main_id, ratio_mat);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection opened in onCreate is closed only here.
        mDBConnector.close();
    }

    /**
     * Each date label shares a case with an image view, so tapping either opens the same picker
     * for that date.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.client:
                ClientDialog.show();
                break;
            case R.id.contractor:
                ContrDialog.show();
                break;
            case R.id.date_start:
            case R.id.imageView1:
                setDate(d_s, 1);
                break;
            case R.id.date_end:
            case R.id.imageView2:
                setDate(d_e, 2);
                break;
            case R.id.date:
            case R.id.imageView:
                setDate(d, 0);
                break;
            case R.id.edit:
                // The number prompt is pre-filled with the current num, limited by Ft.mm(3) and
                // set to a signed integer keyboard; its answer returns through onDialogResult with
                // code NEW_NAME.
                DialogNameFrag2 m = new DialogNameFrag2(this);
                m.setOnDialogClickListener(this);
                m.setArg(getString(R.string.num), String.valueOf(num), NEW_NAME);
                m.setFilter(Ft.mm(3));
                m.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                m.show();
                break;
            case R.id.payment:
                // The ratios are written before PayMain opens, so that screen reads the
                // multipliers currently typed rather than the last saved ones.
                mDBConnector.ratio_job_update(main_id, ratio_job);
                mDBConnector.ratio_mat_update(main_id, ratio_mat);
                startActivity(new Intent(this, PayMain.class)
                        .putExtra("main_id", main_id)
                        .putExtra("object_id", object_id));
                break;
            case R.id.nds:
                // DialogTaxes receives only main_id; the tax rows on the finance tab change only
                // when update() next runs.
                DialogTaxes d = new DialogTaxes();
                Bundle args = new Bundle();
                args.putLong("main_id", main_id);
                d.setArguments(args);
                d.show(getSupportFragmentManager(), getClass().getSimpleName());
                break;
            case R.id.pay_check:
                // Toggles the stored flag, 0 becoming 1 and any other value becoming 0; update()
                // then re-reads it and relabels the button.
                mDBConnector.pay_update(main_id, pay == 0 ? 1 : 0);
                update();
                break;
            case R.id.files:
                // The folder path uses the object's name and the estimate number as read from the
                // database, not the num field.
                startActivity(new Intent(this, FileManager.class)
                        .putExtra(
                                "uri",
                                FileUtil.Storage() + "/"
                                        + getString(R.string.app_path_obj) + "/"
                                        + mDBConnector.selectObject(object_id).getName() + "/"
                                        + getString(R.string.smeta_folder) + "/"
                                        + getString(R.string.smeta_) + " №"
                                        + mDBConnector.selectMain(main_id).getNum() + "/"));
                break;

        }
    }

    /**
     * dd only seeds the picker; on OK a new Date replaces the field chosen by dnum: 0 the report
     * date, 1 the start date, 2 the end date.
     */
    private void setDate(final Date dd, final int dnum) {
        // The Calendar is taken when the picker opens, so the chosen date keeps that moment's time
        // of day; only year, month and day are overwritten.
        final Calendar c = Calendar.getInstance();
        final DatePickerDialog datePickerDialog = ViewUtils.dateDialog(this, dd.getTime());
        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "OK", (dialogInterface, i) -> {
            c.set(Calendar.YEAR, datePickerDialog.getDatePicker().getYear());
            c.set(Calendar.MONTH, datePickerDialog.getDatePicker().getMonth());
            c.set(Calendar.DAY_OF_MONTH, datePickerDialog.getDatePicker()
                    .getDayOfMonth());
            if (dnum == 0) {
                d = new Date(c.getTimeInMillis());
            }
            if (dnum == 1) {
                d_s = new Date(c.getTimeInMillis());
            }
            if (dnum == 2) {
                d_e = new Date(c.getTimeInMillis());
            }
            // The new date is only displayed here; it reaches the database through saveDetails or
            // with a number change.
            update();
        });
        datePickerDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result leaves both ids and the screen untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CLIENT:
                    // -1 is used when the extra is absent, which update() shows as no client.
                    client_id = data.getLongExtra("client_id", -1);
                    mDBConnector.updateNameClient(main_id, client_id);
                    break;
                case CONTRACTOR:
                    contractor_id = data.getLongExtra("contractor_id", -1);
                    mDBConnector.updateNameContr(main_id, contractor_id);
                    break;
            }
            update();
        }
    }

    AdapterView.OnItemClickListener itemListener_a = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Row 0 of the chooser opens the client editor for a result; any other row takes the
            // adapter's row id as the client id and stores it at once.
            if (position == 0)
                startActivityForResult(new Intent(mContext,
                        ClientSmeta.class), CLIENT);
            else {
                client_id = id;
                mDBConnector.updateNameClient(main_id, client_id);
            }
            // Dismissed in both branches; update() then re-reads the client id from the record, so
            // the button shows what was actually stored.
            ClientDialog.dismiss();
            update();
        }
    };
    AdapterView.OnItemClickListener itemListener_b = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Mirrors the client chooser: row 0 opens the contractor editor for a result, and
            // other rows store their row id as the contractor.
            if (position == 0)
                startActivityForResult(
                        new Intent(mContext, ContractorSmeta.class),
                        CONTRACTOR);
            else {
                contractor_id = id;
                mDBConnector.updateNameContr(main_id, contractor_id);
            }
            ContrDialog.dismiss();
            update();
        }
    };

    @SuppressWarnings("NotifyDataSetChanged")
    @Override
    public void onDialogResult(String result, int code, int id) {
        switch (code) {
            case NEW_NAME:
                // The typed number goes into num at once and is reset to the stored number on
                // either failure below.
                num = Integer.parseInt(result);
                //переименовать папку сметы
                if (mDBConnector.selectMain(main_id).getNum() == num) return;
                // Any result other than -1 means another estimate of this object already uses this
                // number.
                if (mDBConnector.nameNum_check(object_id, num) != -1) {
                    Toast.makeText(this, R.string.error_doc_duplicate,
                            Toast.LENGTH_LONG).show();
                    num = mDBConnector.selectMain(main_id).getNum();
                    return;
                }
                // The path is built from the stored, old number, since the record has not been
                // changed yet.
                File f = new File(FileUtil.Storage() + "/"
                        + getString(R.string.app_path)
                        + "/Объекты/"
                        + mDBConnector.selectObject(object_id).getName()
                        + "/Сметы/Смета №"
                        + mDBConnector.selectMain(main_id).getNum());
                // The folder keeps its parent directory and only its "Смета №" suffix changes to
                // the new number. It is renamed first; if that fails, the record keeps its number.
                File to = new File(f.getParent(), "Смета №" + num);
                if (f.exists() && !f.renameTo(to)) {
                    ViewUtils.toastLong(this, R.string.error_rename);
                    num = mDBConnector.selectMain(main_id).getNum();
                    return;
                }
                // Writing the record only after a successful rename, or when no folder exists,
                // keeps the folder name and the stored number in step.
                mDBConnector.updateNameMain(new MDMain(main_id, d
                        .getTime(), d_s.getTime(), d_e
                        .getTime(), num, Name.getText().toString(),
                        client_id, contractor_id, Note.getText()
                        .toString(), object_id));
                break;
        }
        // Reached for any code except the early returns above, so the screen is repainted from the
        // database.
        update();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Everything here but Name and Note is re-read from the database, so num and the client and
     * contractor ids are overwritten. Name and Note are loaded once in onCreate, so text being
     * typed survives a recalculation.
     */
    public void update() {
        // The record's currency label is appended to every amount shown below.
        currency = mDBConnector.Cur(main_id);
        pay = mDBConnector.selectMain(main_id).getPay();
        Pay.setText(getString(pay == 0 ? R.string.no_pay : R.string.pay));
        // Raw sums are multiplied by the ratios, e.g. a work sum of 10000 with ratio_job 1.15
        // gives 11500.
        sum_job = mDBConnector.SJobMain(main_id) * ratio_job;
        sum_mat = mDBConnector.SMatMain(main_id) * ratio_mat;
        sum_total = sum_job + sum_mat;

        // Taxes come back as JSON parsed into TypeTaxes; nds and npd are read into fields, the
        // *_sum values feed the grand total, and the *_act values with their texts fill the tax
        // rows.
        String taxes = EstUtil.taxes_obj(this, main_id, sum_total);
        TypeTaxes types = new Gson().fromJson(taxes, TypeTaxes.class);

        nds = types.getNds();
        npd = types.getNpd();

        sum_nds = types.getNds_sum();
        sum_npd = types.getNpd_sum();

        double nds_sum_act = types.getNds_sum_act(),
                npd_sum_act = types.getNpd_sum_act();
        String nds_txt_act = types.getNds_txt_act(),
                npd_txt_act = types.getNpd_txt_act();

        // num, client_id and contractor_id are re-read here, replacing any value held in memory,
        // so code that changes them must store them first.
        num = mDBConnector.selectMain(main_id).getNum();
        Num.setText(String.valueOf(num));

        // A fresh adapter on each refresh makes the chooser list current clients, including one
        // just added through the editor.
        list_client.setAdapter(new mListAdapterClient(this, mDBConnector));
        client_id = mDBConnector.selectMain(main_id).getClient();
        // With -1 only the label is shown; otherwise the label is followed by the stored client's
        // name.
        client_name = client_id != -1 ? getString(R.string.client) + ": "
                + mDBConnector.selectClient(client_id).getClientName()
                : getString(R.string.client);
        Client.setText(client_name);

        list_contr.setAdapter(new mListAdapterContr(this, mDBConnector));
        contractor_id = mDBConnector.selectMain(main_id).getContractor_id();
        contr_name = contractor_id != -1 ? getString(R.string.contractor) + ": "
                + mDBConnector.selectContractor(contractor_id).getName()
                : getString(R.string.contractor);
        Contractor.setText(contr_name);

        Date.setText(String.format("%s: %s", getString(R.string.report_date), PrefsUtil.sdf_d_m_y().format(d)));
        Date_start.setText(String.format("%s: %s", getString(R.string.date_start), PrefsUtil.sdf_d_m_y().format(d_s)));
        Date_end.setText(String.format("%s: %s", getString(R.string.date_end), PrefsUtil.sdf_d_m_y().format(d_e)));

        //НДС
        nds_row.setVisibility(nds_sum_act != 0 ? View.VISIBLE : View.GONE);
        // Each tax row is hidden when its actual amount is exactly 0, while its text and amount
        // are still filled in.
        Text_nds.setText(String.format("%s:", nds_txt_act));
        Nds_sum.setText(String.format("%s %s", NF.fin(nds_sum_act), currency));
        //НПД
        npd_row.setVisibility(npd_sum_act != 0 ? View.VISIBLE : View.GONE);
        Text_npd.setText(String.format("%s:", npd_txt_act));
        Npd_sum.setText(String.format("%s %s", NF.fin(npd_sum_act), currency));
        // The first pair shows the raw database sums, the second pair the sums after the
        // multipliers.
        Sum_job.setText(String.format("%s %s", NF.fin(mDBConnector.SJobMain(main_id)), currency));
        Sum_mat.setText(String.format("%s %s", NF.fin(mDBConnector.SMatMain(main_id)), currency));
        Sum_job1.setText(String.format("%s %s", NF.fin(sum_job), currency));
        Sum_mat1.setText(String.format("%s %s", NF.fin(sum_mat), currency));
        //Полная стоимость
        Sum.setText(String.format("%s %s", NF.fin(sum_total), currency));
        //Получено
        double sum_pay = mDBConnector.sum_prepay(main_id);
        // Payments received so far, shown as is and subtracted from the total below.
        Sum_pay.setText(String.format("%s %s", NF.fin(sum_pay), currency));
        //К получению
        String sum_for_pay = EstUtil.taxes_obj(this, main_id, true, true);
        // The amount still due is the total from this second taxes_obj call minus payments
        // received, e.g. 24000 with 10000 received leaves 14000.
        TypeTaxes taxes_for_pay = new Gson().fromJson(sum_for_pay, TypeTaxes.class);
        Double sum_for_pay_d = taxes_for_pay.getSum_total() - BigD.d(sum_pay).doubleValue();
        Sum_for_pay.setText(String.format("%s %s", NF.fin(sum_for_pay_d), currency));

        //Итого с НДС и НПД
        Sum_est.setText(String.format("%s %s", NF.fin(sum_total + sum_nds + sum_npd), currency));

        // Input type, filters and unit label follow the current setting on every refresh, so a
        // change made in preferences shows once the screen resumes.
        if (PrefsUtil.ratio_var()) {
            Ratio_job.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            Ratio_mat.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            Ratio_job.setFilters(Ft.ratio());
            Ratio_mat.setFilters(Ft.ratio());
            // Removing first keeps one FilterKoef instance per field however often update() runs.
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

        // The done sum in parentheses appears only when non-zero, e.g. 40 percent with a done sum
        // of 4000 shows 40 %, then 4000 and the currency in parentheses.
        String s_job = mDBConnector.Sum_done_job(main_id) != 0 ? String.format("(%s %s)", NF.fin(mDBConnector.Sum_done_job(main_id)), currency) : "";
        String d_job = String.format("%s %s %s", NF.fin(mDBConnector.percent_done_job(main_id)), "%", s_job);
        Text_Done_job.setText(d_job);

        String s_mat = mDBConnector.Sum_done_mat(main_id) != 0 ? String.format("(%s %s)", NF.fin(mDBConnector.Sum_done_mat(main_id)), currency) : "";
        String d_mat = String.format("%s %s %s", NF.fin(mDBConnector.percent_done_mat(main_id)), "%", s_mat);
        Text_Done_mat.setText(d_mat);

        // The report list is reloaded only when the reports tab is selected; on other tabs it
        // keeps the last loaded rows.
        if (pageNumber == 3) {
            mAdapterRep.setArrayMyData(mDBConnector.list_reports(main_id));
            mAdapterRep.notifyDataSetChanged();
            mSectionsPagerAdapter.update();
        }
    }

    /**
     * id is the report's database id, taken from the context menu, which gets it from
     * myListAdapterI.getItemId.
     */
    private void DelDialog(final long id) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.delete_record);
        b.setPositiveButton(R.string.yes, (dialogInterface, i) -> {
            // Deletion acts only on the reports tab. It removes both the report's folder, found
            // by the row's date, and then the database row.
            if (pageNumber == 3) { // удалить часть отчета
                FileUtil.deleteDirectory(new ReportPath().Fl(
                        mContext, object_id, main_id, id));
                mDBConnector.deleteReport(id);
            }
            // Runs after the positive answer on any tab, repainting the screen.
            update();
        });
        b.setNegativeButton(R.string.no, (dialogInterface, i) -> {
        });
        b.show();
    }

    /**
     * Adapter for the reports tab; items are MDReportMain rows, and each row's id is its report's
     * database id.
     */
    class myListAdapterI extends BaseAdapter {
        LayoutInflater mLayoutInflater;
        ArrayList<MDReportMain> arrayMyData;

        /**
         * Only swaps the list reference; callers notify the adapter afterwards, as update() does.
         */
        public void setArrayMyData(ArrayList<MDReportMain> dt) {
            arrayMyData = dt;
        }

        myListAdapterI(Context ctx, ArrayList<MDReportMain> data) {
            mLayoutInflater = LayoutInflater.from(ctx);
            setArrayMyData(data);
        }

        @Override
        public int getCount() {
            return arrayMyData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the report; reports are read through arrayMyData or
            // by id.
            return position;
        }

        @Override
        public long getItemId(int id) {
            // This id is what list clicks and context menus receive; a null entry yields 0.
            MDReportMain md = arrayMyData.get(id);
            return md != null ? md.getID() : 0;
        }

        class ViewHolder {
            TextView Item, Note, Date;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MDReportMain md = arrayMyData.get(position);
            ViewHolder holder;
            // Each recycled row is inflated once and its child views cached in the tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.smeta_report_item, parent, false);
                holder = new ViewHolder();
                holder.Item = convertView.findViewById(R.id.item);
                holder.Note = convertView.findViewById(R.id.note);
                holder.Date = convertView.findViewById(R.id.date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The photo count is the number of entries in the report's folder; a missing folder,
            // where listFiles gives null, counts as 0.
            File f = new ReportPath().Fl(mContext, object_id, main_id, md.getID());
            File files[] = f.listFiles() == null ? new File[]{} : f.listFiles();
            // getItems() is used as an index into the report_cat array, so it must lie within that
            // array.
            holder.Item.setText(getResources().getStringArray(R.array.report_cat)[md.getItems()]);
            // An empty note shows only the photo count, a note with photos shows both, and a note
            // without photos shows only the comment label.
            if (md.getNote().equals(""))
                holder.Note.setText(String.format("%s Фото", files.length));
            else if (files.length != 0)
                holder.Note.setText(String.format("Комментарий, %s Фото", files.length));
            else holder.Note.setText("Комментарий");
            holder.Date.setText(PrefsUtil.sdf_date_min().format(md.getDate()));
            return convertView;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item ids 1 and 4 are matched in onContextItemSelected; send is added only while the
        // reports tab is selected.
        menu.add(0, 1, 0, R.string.delete);
        if (pageNumber == 3) {
            menu.add(0, 4, 0, R.string.send);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // menuInfo.id is the report's database id supplied by myListAdapterI.getItemId.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 1:
                DelDialog(menuInfo.id);
                return true;
            case 4:
                // The share title is the report's category name followed by the upper-cased report
                // label; the note goes as text and the files come from the report's folder.
                String cat = getResources().getStringArray(R.array.report_cat)[mDBConnector.selectReport(menuInfo.id).getItems()];
                File file = new ReportPath().Fl(DetailsMain.this, object_id, main_id, menuInfo.id);
                FileUtil.sendFileList(DetailsMain.this, mDBConnector.selectReport(menuInfo.id).getNote(), file, cat + " " + getString(R.string.report).toUpperCase(Locale.getDefault()));
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * All three pages are inflated once here and kept; instantiateItem only attaches the cached
     * view for a position.
     */
    public class SectionsPagerAdapter extends PagerAdapter {
        View page1, page2, page3;
        TextView empty;

        SectionsPagerAdapter() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            page1 = inflater.inflate(R.layout.details_main, null);
            // These assignments fill the activity's own view fields, which is why the activity
            // builds this adapter before touching any of them.
            Num = page1.findViewById(R.id.num);
            Name = page1.findViewById(R.id.name);
            Date = page1.findViewById(R.id.date);
            Date_start = page1.findViewById(R.id.date_start);
            Date_end = page1.findViewById(R.id.date_end);
            Client = page1.findViewById(R.id.client);
            Contractor = page1.findViewById(R.id.contractor);
            Note = page1.findViewById(R.id.note);
            Files = page1.findViewById(R.id.files);

            // Opens the document chooser for this object with this estimate as the only id in
            // main_id_, then writes the current fields to the database.
            FloatingActionButton add_st = page1.findViewById(R.id.add);
            add_st.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogChooseObjDoc d = new DialogChooseObjDoc();
                    Bundle args = new Bundle();
                    args.putLong("object_id", object_id);
                    args.putLongArray("main_id_", new long[]{main_id});
                    d.setArguments(args);
                    d.show(getSupportFragmentManager(), getClass().getSimpleName());
                    saveDetails();
                }
            });
            page2 = inflater.inflate(R.layout.details_finance, null);
            Sum_job = page2.findViewById(R.id.sum_job);
            Sum_mat = page2.findViewById(R.id.sum_mat);
            Sum_job1 = page2.findViewById(R.id.sum_job2);
            Sum_mat1 = page2.findViewById(R.id.sum_mat2);
            nds_row = page2.findViewById(R.id.nds_row);
            Text_nds = page2.findViewById(R.id.text_nds);
            Nds_sum = page2.findViewById(R.id.nds_sum);
            npd_row = page2.findViewById(R.id.npd_row);
            Text_npd = page2.findViewById(R.id.text_npd);
            Npd_sum = page2.findViewById(R.id.npd_sum);
            Sum_est = page2.findViewById(R.id.sum_est);
            Sum = page2.findViewById(R.id.sum);
            Sum_pay = page2.findViewById(R.id.sum_pay);
            Sum_for_pay = page2.findViewById(R.id.sum_for_pay);
            Ratio_job = page2.findViewById(R.id.ratio_job);
            Ratio_mat = page2.findViewById(R.id.ratio_mat);
            job_unit = page2.findViewById(R.id.job_unit);
            mat_unit = page2.findViewById(R.id.mat_unit);
            Text_Done_job = page2.findViewById(R.id.done_job);
            Text_Done_mat = page2.findViewById(R.id.done_mat);
            Pay = page2.findViewById(R.id.pay_check);

            // The finance tab's button does the same as the details tab's.
            FloatingActionButton add_f = page2.findViewById(R.id.add);

            add_f.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogChooseObjDoc d = new DialogChooseObjDoc();
                    Bundle args = new Bundle();
                    args.putLong("object_id", object_id);
                    args.putLongArray("main_id_", new long[]{main_id});
                    d.setArguments(args);
                    d.show(getSupportFragmentManager(), getClass().getSimpleName());
                    saveDetails();
                }
            });

            page3 = inflater.inflate(R.layout.name_list, null);
            FloatingActionButton add = page3.findViewById(R.id.add);
            ListView list = page3.findViewById(R.id.list);
            // The button is attached to the report list, and this list is the view registered for
            // the context menu.
            add.attachToListView(list);
            registerForContextMenu(list);

            empty = page3.findViewById(R.id.empty);
            list.setAdapter(mAdapterRep);
            // Sets the empty label's first state; update() of this adapter keeps it in step
            // afterwards.
            if (mAdapterRep.getCount() != 0)
                empty.setVisibility(View.GONE);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                    // An existing report opens with its id; the add button below opens ReportsMain
                    // without one.
                    startActivity(new Intent(mContext, ReportsMain.class)
                            .putExtra("id", id).putExtra("main_id", main_id)
                            .putExtra("object_id", object_id));
                    Logger.L(id);
                }
            });

            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, ReportsMain.class)
                            .putExtra("main_id", main_id)
                            .putExtra("object_id", object_id));
                }
            });
        }

        public void update() {
            // The empty label is visible only while the report adapter has no rows.
            empty.setVisibility(mAdapterRep.getCount() != 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getCount() {
            // Three fixed tabs in the order details, finance, reports.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.details).toUpperCase(l);
                case 1:
                    return getString(R.string.finance).toUpperCase(l);
                case 2:
                    return getString(R.string.reports).toUpperCase(l);
            }
            return null;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE marks every page as changed, so notifyDataSetChanged in onResume makes
            // the pager re-add them.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View v = container;
            switch (position) {
                case 0:
                    // The cached page is added when the pager asks for it and removed in
                    // destroyItem, so the same view is reused for each position.
                    container.addView(page1);
                    v = page1;
                    break;
                case 1:
                    container.addView(page2);
                    v = page2;
                    break;
                case 2:
                    container.addView(page3);
                    v = page3;
                    break;
            }
            return v;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((FrameLayout) object);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gen_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.pref:
                startActivity(new Intent(this, MyPreferenceActivity.class));
                break;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields are read on every edit, whichever one changed, so a change in one recomputes
        // both ratios.
        String s_job = Ratio_job.getText().toString();
        String s_mat = Ratio_mat.getText().toString();

        // A lone minus sets that ratio to 1 and returns before update(); a lone minus in the job
        // field also stops the material field from being read on that edit.
        if (s_job.equals("-")) {
            ratio_job = 1;
            return;
        }
        if (s_mat.equals("-")) {
            ratio_mat = 1;
            return;
        }
        // A lone decimal point in the edited field is left alone until a digit follows.
        if (s.toString().equals(".")) return;
        if (PrefsUtil.ratio_var()) {
            // Coefficient mode: an empty field means 1, otherwise the typed value is the
            // multiplier itself.
            ratio_job = Ftr.et(Ratio_job) ? 1 : Ftr.getF(Ratio_job);
            ratio_mat = Ftr.et(Ratio_mat) ? 1 : Ftr.getF(Ratio_mat);
        } else {
            // Percent mode: an empty field means 0 %, then the percent becomes a multiplier, e.g.
            // 15 gives 1 + 15/100 = 1.15, -20 gives 1 - 20/100 = 0.8 and 0 gives 1.
            ratio_job = Ftr.et(Ratio_job) ? 0 : Ftr.getF(Ratio_job);
            ratio_mat = Ftr.et(Ratio_mat) ? 0 : Ftr.getF(Ratio_mat);
            ratio_job = ratio_job > 0 ? 1 + Math.abs(ratio_job) / 100 : 1 - Math.abs(ratio_job) / 100;
            ratio_mat = ratio_mat > 0 ? 1 + Math.abs(ratio_mat) / 100 : 1 - Math.abs(ratio_mat) / 100;
        }
        update();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Dates, ratios, ids, tab number and currency survive recreation; name and note are not
        // put into this bundle.
        super.onSaveInstanceState(outState);
        outState.putLong("client_id", client_id);
        outState.putLong("contractor_id", contractor_id);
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        client_id = savedInstanceState.getLong("client_id");
        contractor_id = savedInstanceState.getLong("contractor_id");
        pageNumber = savedInstanceState.getInt("pageNumber");
        ratio_job = savedInstanceState.getDouble("ratio_job");
        ratio_mat = savedInstanceState.getDouble("ratio_mat");
        sum_job = savedInstanceState.getDouble("sum_job");
        sum_mat = savedInstanceState.getDouble("sum_mat");
        d = new Date(savedInstanceState.getLong("d"));
        d_s = new Date(savedInstanceState.getLong("d_s"));
        d_e = new Date(savedInstanceState.getLong("d_e"));
        currency = savedInstanceState.getString("currency");
        // onCreate skips attaching the watchers when restoring, so they are attached here, after
        // the restored ratios are set.
        Ratio_job.addTextChangedListener(this);
        Ratio_mat.addTextChangedListener(this);
    }
}
