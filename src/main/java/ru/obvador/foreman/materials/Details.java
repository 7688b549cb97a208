/*
 * Edits the header of an existing materials estimate chosen by the name_id extra: object, client,
 * contractor, note, date, ratio and payments. onCreate fills the text fields once from the
 * database, while onResume rebuilds the ratio and payment labels on every return. Date and ratio
 * changes go through CheckMat.pay_check, which refuses them once the estimate is paid or has
 * advances. The date is held in memory until OK writes the whole header with updateName, and the
 * picked date and id survive recreation through the saved instance state.
 */
package ru.obvador.foreman.materials;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.filters.DF;
import ru.obvador.foreman.filters.NF;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.NoDefaultSpinner;
import ru.obvador.foreman.other.Units;
import ru.obvador.foreman.smeta.DBSmeta;
import ru.obvador.foreman.smeta.MDNameMat;
import ru.obvador.foreman.smeta.MyDatePicker;

public class Details extends AppCompatActivity implements View.OnClickListener {
    NoDefaultSpinner objectSpinner, clientSpinner;
    EditText obj, cl, con, nt;
    Date date;
    LinearLayout convLayout;
    DBMaterials materialsDb;
    DBSmeta smetaDb;
    /**
     * Row id of the estimate, or 0 when the extra is missing.
     */
    long nameId;
    /**
     * The two spaces between date and time are part of the label format shown by the date button.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH);
    Button ratio, dt, pay, ok, cancel;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.details);

        convLayout = (LinearLayout) findViewById(R.id.conv);
        convLayout.setVisibility(View.GONE);

        ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(this);

        ratio = (Button) findViewById(R.id.ratio_mat);
        ratio.setOnClickListener(this);

        cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        obj = (EditText) findViewById(R.id.object);
        cl = (EditText) findViewById(R.id.client);
        con = (EditText) findViewById(R.id.contractor);
        nt = (EditText) findViewById(R.id.note);

        dt = (Button) findViewById(R.id.date);
        dt.setOnClickListener(this);

        pay = (Button) findViewById(R.id.payment);
        pay.setOnClickListener(this);

        objectSpinner = (NoDefaultSpinner) findViewById(R.id.spin_object);

        clientSpinner = (NoDefaultSpinner) findViewById(R.id.spin_client);

        materialsDb = new DBMaterials(this);
        smetaDb = new DBSmeta(this);

        nameId = getIntent().getLongExtra("name_id", 0);

        // Working copy of the estimate date. The picker result and state restore change it in
        // place, and only OK stores it.
        date = new Date(materialsDb.selectName(nameId).getDate());

        obj.setText(materialsDb.selectName(nameId).getName());
        cl.setText(materialsDb.selectName(nameId).getClient());
        con.setText(materialsDb.selectName(nameId).getContractor());
        if (materialsDb.selectName(nameId).getNote() != null)
            nt.setText(materialsDb.selectName(nameId).getNote());

        // Object and client suggestions merge the values of both the materials and smeta
        // databases. Choosing one overwrites the text field, which can still be typed freely.
        final ArrayList<String> object = loadOptions("object_name");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, object);
        objectSpinner.setAdapter(adapter);
        objectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView parent, View view,
                                       int position, long id) {
                obj.setText(object.get(position));
            }

            public void onNothingSelected(AdapterView arg0) {
            }
        });

        final ArrayList<String> client = loadOptions("client");

        ArrayAdapter<String> adap = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, client);
        clientSpinner.setAdapter(adap);
        clientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView parent, View view,
                                       int position, long id) {
                cl.setText(client.get(position));
            }

            public void onNothingSelected(AdapterView arg0) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads the ratio and payment labels from the database. This shows ratio
        // and payment changes made in the dialogs or in PaymentMat. The text fields are filled
        // once in onCreate and the date is not reloaded, so unsaved edits survive.
        // Ratio mode shows the raw multiplier. Both 0 and 1 count as "no ratio" and show only the
        // label.
        if (CheckMat.ratio(this)) {
            if (materialsDb.selectName(nameId).getRatio() == 0 || materialsDb.selectName(nameId).getRatio() == 1)
                ratio.setText(getString(R.string.ratio_job));
            else
                ratio.setText(getString(R.string.ratio_job) + ": " + DF.format_num(materialsDb.selectName(nameId).getRatio()));
        } else {
            // Percent mode converts the multiplier. For example, 1.15 shows as a 15 % margin and
            // 0.9 as a 10 % discount, while 0 and 1 show only the label.
            if (materialsDb.selectName(nameId).getRatio() > 1)
                ratio.setText(getString(R.string.margin) + ": " + DF.format_num((materialsDb.selectName(nameId).getRatio() - 1) * 100) + " %");
            else if (materialsDb.selectName(nameId).getRatio() < 1 && materialsDb.selectName(nameId).getRatio() != 0)
                ratio.setText(getString(R.string.discount) + ": " + DF.format_num((1 - materialsDb.selectName(nameId).getRatio()) * 100) + " %");
            else if (materialsDb.selectName(nameId).getRatio() == 0 || materialsDb.selectName(nameId).getRatio() == 1)
                ratio.setText(getString(R.string.percent_job));
        }
        dt.setText(getString(R.string.date) + ": " + dateFormat.format(date));

        // A paid estimate shows only the paid label. With advances, the label shows the advance
        // total and the remaining amount; for example, a total of 1000 with advances of 300 leaves
        // 700. Otherwise it shows only the total.
        if (materialsDb.selectName(nameId).getPay() == 1)
            pay.setText(getString(R.string.pay));
        else if (materialsDb.selectPay(nameId).length() != 0)
            pay.setText(String.format("%1$s: %2$s %3$s\n %4$s %5$s %6$s",
                    getString(R.string.prepay),
                    NF.format(materialsDb.sum_prepay(nameId)), Units.currency(this),
                    getString(R.string.sum_pay), NF.format(materialsDb.SumMat(nameId) - materialsDb.sum_prepay(nameId)),
                    Units.currency(this)));
        else
            pay.setText(String.format("%1$s %2$s %3$s", getString(R.string.sum_pay),
                    NF.format(materialsDb.SumMat(nameId)), Units.currency(this)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date:
                // Date and ratio changes are refused while pay_check finds the estimate paid or
                // advanced. pay_check shows the reason itself.
                if (!CheckMat.pay_check(this, nameId))
                    startActivityForResult(new Intent(this, MyDatePicker.class).putExtra("Date",
                            date.getTime()), 0);
                break;
            case R.id.ratio_mat:
                if (!CheckMat.pay_check(this, nameId)) {
                    // The preference picks the dialog: DialogRatio for the raw multiplier, or
                    // DialogPercent for a margin or discount. Both receive the estimate id in
                    // their arguments.
                    if (CheckMat.ratio(this)) {
                        DialogRatio myDialogFragment = new DialogRatio();
                        Bundle bundle = new Bundle();
                        bundle.putLong("name_id", nameId);
                        myDialogFragment.setArguments(bundle);
                        myDialogFragment.show(getFragmentManager(), "Details");
                    } else {
                        DialogPercent myDialogFragment = new DialogPercent();
                        Bundle bundle = new Bundle();
                        bundle.putLong("name_id", nameId);
                        myDialogFragment.setArguments(bundle);
                        myDialogFragment.show(getFragmentManager(), "Details");
                    }
                }
                break;
            case R.id.payment:
                // Payments stay reachable even when edits are blocked. The payment label refreshes
                // in onResume on return.
                startActivity(new Intent(this, PaymentMat.class).putExtra("name_id", nameId));
                break;
            case R.id.ok:
                // The ratio is read again from the database rather than kept here, so a value
                // saved by a ratio dialog is kept. The object text is passed to two fields of
                // MDNameMat.
                if (obj.getText().length() != 0) {
                    materialsDb.updateName(new MDNameMat(nameId, date.getTime(),
                            obj.getText().toString(), materialsDb.selectName(nameId).getRatio(), 0, obj.getText().toString(),
                            cl.getText().toString(), con.getText().toString(), nt.getText().toString()));
                    // The launching intent goes back with RESULT_OK to report the saved edit.
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }

    /**
     * Merges one column's values from both databases, removes duplicates through a HashSet and
     * sorts the result. For example, [B, A] and [A] give [A, B].
     */
    private ArrayList<String> loadOptions(String option) {
        final ArrayList<String> param = new ArrayList<>();
        param.addAll(materialsDb.List_object(option));
        param.addAll(smetaDb.List_object(option));
        HashSet<String> hs = new HashSet<>();
        hs.addAll(param);
        param.clear();
        param.addAll(hs);
        Collections.sort(param);
        return param;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both helpers opened in onCreate are closed here, so no database call may follow
        // destruction.
        materialsDb.close();
        smetaDb.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent date_smeta) {
        super.onActivityResult(requestCode, resultCode, date_smeta);
        // Only a confirmed pick changes the date. The request code is not checked because the date
        // picker is the only activity started for a result here. A missing extra would set the
        // time to 0.
        if (resultCode == RESULT_OK) {
            date.setTime(date_smeta.getLongExtra("Date", 0));
            dt.setText(getString(R.string.date) + ": " + dateFormat.format(date));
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
            case R.id.pref:
                startActivity(new Intent(this, MyPreferenceActivity.class));
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Keeps an unsaved picked date across recreation, together with the estimate id.
        state.putLong("d", date.getTime());
        state.putLong("id", nameId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Runs after onCreate has loaded the stored date, so the saved pick replaces it before
        // onResume draws the labels.
        date.setTime(state.getLong("d"));
        dt.setText(getString(R.string.date) + ": " + dateFormat.format(date));
        nameId = state.getLong("id");
    }
}
