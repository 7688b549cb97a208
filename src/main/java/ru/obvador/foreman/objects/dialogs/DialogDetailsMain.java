/*
 * An activity that gathers the fields of a new main record for an object (number, three dates, a
 * name, a client and a contractor), inserts it through DBObjects and then opens ListLocalS for it.
 * onCreate wires the views and builds two list dialogs: the first row of each opens ClientMain or
 * ContractorSmeta, and any other row picks an existing entry by its row id. Picked ids and a new
 * number come back through onActivityResult and onDialogResult. Each change ends in update(),
 * which rebuilds both adapters and redraws every label from the fields. The picked values survive
 * recreation through the saved-state bundle.
 */
package ru.obvador.foreman.objects.dialogs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.objects.ClientMain;
import ru.obvador.foreman.objects.ListLocalS;
import ru.obvador.foreman.objects.adapters.mListAdapterClient;
import ru.obvador.foreman.objects.adapters.mListAdapterContr;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDMain;
import ru.obvador.foreman.smeta.prefs.ContractorSmeta;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogDetailsMain extends BaseActivity implements View.OnClickListener, OnDialogClickListener {
    /**
     * These are request codes for startActivityForResult.
     */
    private static final int CONTRACTOR = 1, NEW_NAME = 3, CLIENT = 4;
    TextView Num, Date, Date_start, Date_end;
    Button Client, Contractor;
    int num;
    /**
     * client_id and contractor_id hold -1 while nothing is picked, and update() then shows the
     * bare label. main_id starts as the intent extra and is replaced by the id that insertMain
     * returns.
     */
    long client_id, object_id, main_id, contractor_id;
    EditText Name;
    /**
     * The report, start and end dates. setDate replaces these objects with new ones instead of
     * changing them in place.
     */
    Date d, d_s, d_e;
    Context mContext;
    String client_name, contr_name;
    DBObjects mDBConnector;
    AlertDialog ClientDialog, ContrDialog;
    ListView list_client, list_contr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_main_name);
        Num = findViewById(R.id.num);
        Client = findViewById(R.id.client);
        Contractor = findViewById(R.id.contractor);
        Date = findViewById(R.id.date);
        Date_start = findViewById(R.id.date_start);
        Date_end = findViewById(R.id.date_end);
        Name = findViewById(R.id.name);
        mContext = this;
        mDBConnector = new DBObjects(this);
        // Both extras default to 0 when the intent does not carry them.
        object_id = getIntent().getLongExtra("object_id", 0);
        main_id = getIntent().getLongExtra("main_id", 0);

        // Both picker dialogs reuse R.layout.list and are built once here; onClick only shows
        // them.
        View view_client = LayoutInflater.from(this).inflate(R.layout.list, null);
        AlertDialog.Builder builder_l = new AlertDialog.Builder(this);
        builder_l.setView(view_client);
        ClientDialog = builder_l.create();
        list_client = view_client.findViewById(R.id.listView);
        list_client.setOnItemClickListener(itemListener_a);

        View view_prof = LayoutInflater.from(this).inflate(R.layout.list, null);
        AlertDialog.Builder builder_c = new AlertDialog.Builder(this);
        builder_c.setView(view_prof);
        ContrDialog = builder_c.create();
        list_contr = view_prof.findViewById(R.id.listView);
        list_contr.setOnItemClickListener(itemListener_b);
        // Defaults are set only on a fresh start. On recreation onRestoreInstanceState fills the
        // fields after onCreate and before onResume, so update() sees the restored values. The
        // number is the value from getNum plus one: if getNum returns 4, the record starts as 5.
        if (savedInstanceState == null) {
            client_id = -1;
            contractor_id = -1;
            num = mDBConnector.getNum(object_id) + 1;
            Num.setText(String.valueOf(num));
            d = new Date(System.currentTimeMillis());
            d_s = new Date(System.currentTimeMillis());
            d_e = new Date(System.currentTimeMillis());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // update() runs on every resume, so the lists and labels are refreshed after ClientMain or
        // ContractorSmeta return.
        update();
    }

    /**
     * Position 0 opens ClientMain. Any other position takes the adapter row id as the client id.
     * The dialog is dismissed and the labels are redrawn in both cases.
     */
    AdapterView.OnItemClickListener itemListener_a = (av, v, arg, id) -> {
        if (arg == 0) {
            startActivityForResult(new Intent(mContext, ClientMain.class).putExtra("main_id", main_id), CLIENT);
        } else {
            client_id = id;
        }
        ClientDialog.dismiss();
        update();
    };
    /**
     * The contractor picker works the same way: position 0 opens ContractorSmeta with name_id -1,
     * and any other row's id becomes contractor_id.
     */
    AdapterView.OnItemClickListener itemListener_b = (av, v, arg, id) -> {
        if (arg == 0) {
            startActivityForResult(new Intent(mContext, ContractorSmeta.class).putExtra("name_id", -1), CONTRACTOR);
        } else {
            contractor_id = id;
        }
        ContrDialog.dismiss();
        update();
    };

    @Override
    public void onClick(View view) {
        // Each date has two view ids that open the same picker. The int passed to setDate (0, 1 or
        // 2) tells the callback which date field to replace.
        switch (view.getId()) {
            case R.id.date:
            case R.id.date_:
                setDate(d, 0);
                break;
            case R.id.date_start:
            case R.id.date_start_:
                setDate(d_s, 1);
                break;
            case R.id.date_end:
            case R.id.date_end_:
                setDate(d_e, 2);
                break;
            case R.id.client:
                ClientDialog.show();
                break;
            case R.id.contractor:
                ContrDialog.show();
                break;
            case R.id.edit:
                // Opens a number dialog prefilled with the current number. The entered text comes
                // back to onDialogResult with code NEW_NAME.
                DialogNameFrag2 d2 = new DialogNameFrag2(this);
                d2.setOnDialogClickListener(this);
                d2.setArg(getString(R.string.num), String.valueOf(num), NEW_NAME);
                d2.setFilter(Ft.mm(3));
                d2.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
                d2.show();
                break;
            case R.id.ok:
                // The record is built from the current fields, with -1 as its own id. The returned
                // row id becomes main_id, which is handed to ListLocalS together with object_id.
                main_id = mDBConnector.insertMain(new MDMain(-1, d.getTime(), d_s.getTime(), d_e.getTime(), num, Name.getText().toString(), client_id, contractor_id, "", object_id));
                startActivity(new Intent(this, ListLocalS.class).putExtra("object_id", object_id).putExtra("main_id", main_id));
                break;
        }
    }

    private void setDate(Date date, int arg) {
        // Calendar.getInstance() holds the current moment and only year, month and day are
        // overwritten. The saved date therefore keeps the time of day at which OK was pressed, not
        // the time of the old date.
        Calendar newDate = Calendar.getInstance();
        DatePickerDialog dp = ViewUtils.dateDialog(this, date.getTime());
        // Replacing the positive button means the picked date is read only when OK is pressed.
        dp.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (di, which) -> {
            newDate.set(Calendar.YEAR, dp.getDatePicker().getYear());
            newDate.set(Calendar.MONTH, dp.getDatePicker().getMonth());
            newDate.set(Calendar.DAY_OF_MONTH, dp.getDatePicker().getDayOfMonth());
            if (arg == 0) d = new Date(newDate.getTimeInMillis());
            if (arg == 1) d_s = new Date(newDate.getTimeInMillis());
            if (arg == 2) d_e = new Date(newDate.getTimeInMillis());
            update();
        });
        dp.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK changes anything. A missing extra yields -1, so the label falls back to
        // "none picked".
        if (resultCode == RESULT_OK) {
            if (requestCode == CLIENT) client_id = data.getLongExtra("client_id", -1);
            if (requestCode == CONTRACTOR) contractor_id = data.getLongExtra("contractor_id", -1);
            update();
        }
    }

    @Override
    public void onDialogResult(String result, int code, int mode) {
        if (code == NEW_NAME) {
            // nameNum_check returning anything other than -1 means the number is already taken for
            // this object. In that case a toast is shown and num keeps its old value.
            if (mDBConnector.nameNum_check(object_id, Integer.parseInt(result)) != -1) {
                Toast.makeText(this, R.string.error_doc_duplicate, Toast.LENGTH_LONG).show();
                return;
            }
            num = Integer.parseInt(result);
            update();
        }
    }

    public void update() {
        list_client.setAdapter(new mListAdapterClient(this, mDBConnector));
        // The label reads "<client label>: <name>" when a client is picked, otherwise just the
        // label.
        client_name = client_id != -1 ? getString(R.string.client) + ": " + mDBConnector.selectClient(client_id).getClientName() : getString(R.string.client);
        Client.setText(client_name);
        list_contr.setAdapter(new mListAdapterContr(this, mDBConnector));
        contr_name = contractor_id != -1 ? getString(R.string.contractor) + ": " + mDBConnector.selectContractor(contractor_id).getName() : getString(R.string.contractor);
        Contractor.setText(contr_name);
        Num.setText(String.valueOf(num));
        // All three dates are formatted with the same day-month-year formatter from PrefsUtil.
        Date.setText(String.format("%s: %s", getString(R.string.report_date), PrefsUtil.sdf_d_m_y().format(d)));
        Date_start.setText(String.format("%s: %s", getString(R.string.date_start), PrefsUtil.sdf_d_m_y().format(d_s)));
        Date_end.setText(String.format("%s: %s", getString(R.string.date_end), PrefsUtil.sdf_d_m_y().format(d_e)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connector is used by update() and the adapters for as long as the activity lives, so
        // it is closed only here.
        mDBConnector.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The dates are stored as millisecond values. main_id is not saved, because onCreate reads
        // it again from the intent.
        outState.putInt("num",num);
        outState.putLong("client_id",client_id);
        outState.putLong("contractor_id",contractor_id);
        outState.putLong("d",d.getTime());
        outState.putLong("d_s",d_s.getTime());
        outState.putLong("d_e",d_e.getTime());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        num = savedInstanceState.getInt("num");
        client_id = savedInstanceState.getLong("client_id");
        contractor_id = savedInstanceState.getLong("contractor_id");
        d = new Date(savedInstanceState.getLong("d"));
        d_s = new Date(savedInstanceState.getLong("d_s"));
        d_e = new Date(savedInstanceState.getLong("d_e"));
    }
}
