/*
 * An Android screen for editing one estimate's header: object name, client, contractor, note,
 * date, job and material ratios, currency conversion and payment. onCreate wires the views and
 * reads the estimate id from the intent, and onResume reloads every field and button label from
 * DBSmeta, so labels refresh after a dialog or the payment screen closes. Buttons open date,
 * ratio, percent and conversion dialogs or the payment screen, each keyed by the same id. OK
 * writes the header back and renames the estimate's file to the new object name. The database is
 * closed in onDestroy.
 */
package ru.obvador.foreman.smeta;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import java.io.File;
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
import ru.obvador.foreman.other.FileUtil;
import ru.obvador.foreman.other.Logger;
import ru.obvador.foreman.other.NoDefaultSpinner;

/**
 * Edits are not saved as typed; only the OK button writes them. The date is kept in memory until
 * then.
 */
public class Details extends AppCompatActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    EditText objectField, clientField, contractorField, noteField;
    Button dateButton, cancelButton, okButton, ratioMatButton, ratioJobButton, paymentButton;
    Switch convertSwitch;
    NoDefaultSpinner objectSpinner, clientSpinner;
    /**
     * Working copy of the estimate date. It is loaded from the database, changed by the date
     * picker result and restored after recreation, and saved only on OK.
     */
    Date date;
    /**
     * Two spaces separate date and time in the shown label, and the English locale fixes the digit
     * style.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH);
    DBSmeta db;
    /**
     * Row id of the estimate. It defaults to 0 when the intent has no "name_id" extra, and it is
     * passed to every dialog and child screen.
     */
    long nameId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details);
        okButton = findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        ratioJobButton = findViewById(R.id.ratio_job);
        ratioJobButton.setOnClickListener(this);
        ratioMatButton = findViewById(R.id.ratio_mat);
        ratioMatButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        objectField = findViewById(R.id.object);
        clientField = findViewById(R.id.client);
        contractorField = findViewById(R.id.contractor);
        noteField = findViewById(R.id.note);
        dateButton = findViewById(R.id.date);
        dateButton.setOnClickListener(this);
        paymentButton = findViewById(R.id.payment);
        paymentButton.setOnClickListener(this);
        convertSwitch = findViewById(R.id.convert);
        objectSpinner = findViewById(R.id.spin_object);
        clientSpinner = findViewById(R.id.spin_client);
        db = new DBSmeta(this);
        nameId = getIntent().getLongExtra("name_id", 0);
        date = new Date(db.selectName(nameId).getDate());
        // The switch reflects the stored conversion flag, where 1 means on. The listener is
        // attached after setChecked so that this initial state does not fire onCheckedChanged.
        boolean sw = db.selectNameCur(nameId).getConversion() == 1;
        convertSwitch.setChecked(sw);
        convertSwitch.setOnCheckedChangeListener(this);

        // Earlier object names, without duplicates and sorted, are offered as quick picks.
        // Choosing one copies it into the editable field.
        final ArrayList objectNames = loadUniqueSortedList("object_name");

        final ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, objectNames);
        objectSpinner.setAdapter(adapter);
        objectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView parent, View v, int position, long id) {
                objectField.setText((objectNames.get(position).toString()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final ArrayList listClient = loadUniqueSortedList("client");

        final ArrayAdapter adapterClient = new ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, listClient);
        clientSpinner.setAdapter(adapterClient);
        clientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView parent, View v, int position, long id) {
                clientField.setText((listClient.get(position).toString()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every field is reloaded from the database on each resume, so returning from another
        // screen shows the stored values.
        objectField.setText(db.selectName(nameId).getName());
        clientField.setText(db.selectName(nameId).getClient());
        contractorField.setText(db.selectName(nameId).getContractor());
        noteField.setText(db.selectName(nameId).getNote());
        // ratio_var picks the display mode. In ratio mode the raw factor is shown. In percent mode
        // a factor above 1 shows as a margin and a factor below 1 shows as a discount; for
        // example, 1.15 gives a margin of 15 % and 0.9 gives a discount of 10 %.
        if (CheckSmeta.ratio_var(this)) {
            if (db.RatioJob(nameId).equals(""))
                ratioJobButton.setText(getString(R.string.ratio_job));
            else {
                ratioJobButton.setText(getString(R.string.ratio_job) + ": " + DF.format_num(db.selectName(nameId).getRatio_job()));
            }
        } else {
            if (db.selectName(nameId).getRatio_job() > 1) {
                ratioJobButton.setText(getString(R.string.margin_job) + ": " +
                        DF.format_num((db.selectName(nameId).getRatio_job() - 1) * 100) + " %");
            } else if (db.selectName(nameId).getRatio_job() < 1 && db.selectName(nameId).getRatio_job() != 0) {
                ratioJobButton.setText(getString(R.string.discount_job) + ": " +
                        DF.format_num((1 - db.selectName(nameId).getRatio_job()) * 100) + " %");
            } else if (db.RatioJob(nameId).equals(""))
                ratioJobButton.setText(getString(R.string.percent_job));
        }
        // Same rules as the job ratio, applied to materials.
        if (CheckSmeta.ratio_var(this)) {
            if (db.RatioMat(nameId).equals(""))
                ratioMatButton.setText(getString(R.string.ratio_mat));
            else {
                ratioMatButton.setText((String.format("%1$s: %2$s", getString(R.string.ratio_mat), DF.format_num(db.selectName(nameId).getRatio_mat()))));
            }
        } else {
            if (db.selectName(nameId).getRatio_mat() > 1) {
                ratioMatButton.setText(String.format("%1$s: %2$s %3$s", getString(R.string.margin_mat),
                        DF.format_num((db.selectName(nameId).getRatio_mat() - 1) * 100), "%"));
            } else if (db.selectName(nameId).getRatio_mat() < 1 &&
                    db.selectName(nameId).getRatio_mat() != 0) {
                ratioMatButton.setText(String.format("%1$s: %2$s %3$s", getString(R.string.discount_mat),
                        DF.format_num((1 - db.selectName(nameId).getRatio_mat()) * 100), "%"));
            } else if (db.RatioMat(nameId).equals(""))
                ratioMatButton.setText(getString(R.string.percent_mat));
        }
        dateButton.setText(String.format("%1$s: %2$s", getString(R.string.date), dateFormat.format(date)));
        // A pay flag of 1 shows only the paid label. When prepayments exist, the label shows the
        // prepaid sum and the remainder, which is jobs plus materials minus the prepayments; for
        // example, 1000 + 500 − 300 gives 1200. Otherwise it shows the full total.
        if (db.selectName(nameId).getPay() == 1)
            paymentButton.setText(getString(R.string.pay));
        else if (db.selectPay(nameId).length() != 0) {
            paymentButton.setText(String.format("%1$s: %2$s %3$s\n %4$s %5$s %6$s", getString(R.string.prepay),
                    NF.format(db.sum_prepay(nameId)), db.Cur(this, nameId), getString(R.string.sum_pay),
                    NF.format((db.SumJob(nameId) + db.SumMat(nameId)) - db.sum_prepay(nameId)), db.Cur(this, nameId)));
        } else
            paymentButton.setText(String.format("%1$s %2$s %3$s", getString(R.string.sum_pay),
                    NF.format(db.SumJob(nameId) + db.SumMat(nameId)), db.Cur(this, nameId)));
        Logger.L(objectField.getText().length());
    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
        // When pay_check holds, the estimate may not be changed, so the toggle is flipped back to
        // its previous state.
        if (CheckSmeta.pay_check(this, nameId)) {
            convertSwitch.setChecked(!convertSwitch.isChecked());
        } else if (isChecked) {
            // Turning conversion on opens the rate dialog under the tag "Details".
            // DialogConverting looks up that tag on cancel to switch this toggle back off.
            DialogConverting dialog = new DialogConverting();
            Bundle bundle = new Bundle();
            bundle.putLong("name_id", nameId);
            dialog.setArguments(bundle);
            dialog.show(getFragmentManager(), "Details");
        } else {
            // Turning conversion off stores flag 0 and keeps the current rate and currency, so the
            // dialog shows them again next time.
            MDName m = db.selectNameCur(nameId);
            db.currency_update(new MDName(nameId, 0, m.getCurrency_rate(), m.getCurrency()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // name_check gives the id that already uses the typed object name. A result other
                // than this estimate's own id and other than -1 is treated as a duplicate, and the
                // save is stopped.
                boolean check = db.name_check(objectField.getText().toString()) != nameId;
                if (check & (db.name_check(objectField.getText().toString()) != -1)) {
                    Toast.makeText(this, R.string.error_doc_duplicate, Toast.LENGTH_LONG).show();
                    break;
                }
                if (objectField.getText().length() != 0) {
                    final String PATH = FileUtil.Storage() + "/PROrab/Сметы/";
                    // The file path is built from the stored name before updateName overwrites it,
                    // so the file with the old name can be renamed to the new one.
                    File from = new File(PATH + db.selectName(nameId).getName());
                    db.updateName(new MDName(nameId, date.getTime(),
                            objectField.getText().toString(), db.selectName(nameId).getRatio_job(),
                            0, objectField.getText().toString(),
                            clientField.getText().toString(), contractorField.getText().toString(),
                            noteField.getText().toString()));
                    File to = new File(from.getParent(), objectField.getText().toString());
                    from.renameTo(to);
                } else {
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                    break;
                }
            // After a successful save, the OK case has no break and falls through here, so the
            // screen closes. Validation errors break out earlier and keep the screen open.
            case R.id.cancel:
                finish();
                break;
            case R.id.date:
                // Date and ratio changes are blocked whenever pay_check holds. The payment screen
                // is never blocked.
                if (!CheckSmeta.pay_check(this, nameId)) {
                    // The picker's result comes back through onActivityResult, which only updates
                    // the in-memory date.
                    Intent intent = new Intent(this, MyDatePicker.class);
                    intent.putExtra("Date", db.selectName(nameId).getDate());
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.ratio_job:
                if (!CheckSmeta.pay_check(this, nameId)) {
                    // Both ratio buttons open the same two dialogs and differ only in the fragment
                    // tag, "ratio_job" or "ratio_mat". ratio_var chooses between the factor dialog
                    // and the percent dialog.
                    if (CheckSmeta.ratio_var(this)) {
                        DialogRatio dialog = new DialogRatio();
                        Bundle bundle1 = new Bundle();
                        bundle1.putLong("name_id", nameId);
                        dialog.setArguments(bundle1);
                        dialog.show(getFragmentManager(), "ratio_job");
                    } else {
                        DialogPercent dialogPercent = new DialogPercent();
                        Bundle bundle = new Bundle();
                        bundle.putLong("name_id", nameId);
                        dialogPercent.setArguments(bundle);
                        dialogPercent.show(getFragmentManager(), "ratio_job");
                    }
                }
                break;
            case R.id.ratio_mat:
                if (!CheckSmeta.pay_check(this, nameId)) {
                    if (CheckSmeta.ratio_var(this)) {
                        DialogRatio dialog = new DialogRatio();
                        Bundle bundle = new Bundle();
                        bundle.putLong("name_id", nameId);
                        dialog.setArguments(bundle);
                        dialog.show(getFragmentManager(), "ratio_mat");
                    } else {
                        DialogPercent dialog = new DialogPercent();
                        Bundle bundle = new Bundle();
                        bundle.putLong("name_id", nameId);
                        dialog.setArguments(bundle);
                        dialog.show(getFragmentManager(), "ratio_mat");
                    }
                }
                break;
            case R.id.payment:
                Intent i = new Intent(this, Payment.class);
                i.putExtra("name_id", nameId);
                startActivity(i);
        }
    }

    /**
     * A HashSet removes repeated entries but loses their order, so the list is sorted afterwards.
     * Sorting needs mutually comparable elements from List_object.
     */
    private ArrayList loadUniqueSortedList(String what) {
        final ArrayList rawList = new ArrayList();
        rawList.addAll(db.List_object(what));
        final HashSet uniqueObjectNames = new HashSet();
        uniqueObjectNames.addAll(rawList);
        rawList.clear();
        rawList.addAll(uniqueObjectNames);
        Collections.sort(rawList);
        return rawList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the date unchanged. A missing "Date" extra would set the date
        // to time 0.
        if (resultCode == RESULT_OK) {
            date.setTime(data.getLongExtra("Date", 0));
            dateButton.setText(getString(R.string.date) + ": " + dateFormat.format(date));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.gen_menu, menu);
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
        // Returning false even for handled items lets the framework dispatch the selection
        // further.
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The in-memory date is saved so that a date picked but not yet saved survives recreation.
        // onRestoreInstanceState runs after onCreate, so it replaces the date reloaded from the
        // database.
        outState.putLong("d", date.getTime());
        outState.putLong("name_id", nameId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        date.setTime(savedInstanceState.getLong("d"));
        dateButton.setText(getString(R.string.date) + ": " + dateFormat.format(date));
        nameId = savedInstanceState.getLong("name_id");
    }
}
