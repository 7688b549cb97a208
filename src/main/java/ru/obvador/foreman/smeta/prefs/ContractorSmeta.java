/*
 * Fills one Contractors row from a form and saves it through DBSmeta. onCreate loads the row into
 * the fields only on first creation, so edits survive recreation. contractor_id is saved and
 * restored so a recreated form still targets the same row. onClick saves on OK, then for any view
 * returns the id and finishes.
 */
package ru.obvador.foreman.smeta.prefs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDContractor;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * Edits one contractor of the Contractors table. "contractor_id" opens that contractor; without it
 * (or with -1) the form adds a new one. On leaving, the id goes back to the caller as
 * "contractor_id" (-1 when nothing was saved).
 */
public class ContractorSmeta extends BaseActivity {

    DBSmeta mDBConnector;
    EditText contractor, address, email, phone1, phone2, phone3, webSite;
    long contractor_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contractor);

        mDBConnector = new DBSmeta(this);
        contractor = findViewById(R.id.contractor);
        address = findViewById(R.id.address);
        email = findViewById(R.id.email);
        phone1 = findViewById(R.id.phone1);
        phone2 = findViewById(R.id.phone2);
        phone3 = findViewById(R.id.phone3);
        webSite = findViewById(R.id.web_site);

        // A value of -1, sent or by default, means a new contractor.
        contractor_id = getIntent().getLongExtra("contractor_id", -1);

        // After recreation the fields keep the user's edits.
        if (savedInstanceState == null && contractor_id != -1) {
            MDContractor md = mDBConnector.selectContractor(contractor_id);
            contractor.setText(md.getName());
            address.setText(md.getAddress());
            email.setText(md.getEmail());
            phone1.setText(md.getPhone1());
            phone2.setText(md.getPhone2());
            phone3.setText(md.getPhone3());
            webSite.setText(md.getWeb_site());
        }
    }

    /**
     * A click from any view other than R.id.ok skips saving and goes straight to returning the
     * current id.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            // Only the name is required.
            if (contractor.length() == 0) {
                ViewUtils.toastLong(this, R.string.error_no_value);
                return;
            }
            MDContractor md = new MDContractor(contractor_id, contractor.getText().toString(),
                    address.getText().toString(), email.getText().toString(),
                    phone1.getText().toString(), phone2.getText().toString(),
                    phone3.getText().toString(), webSite.getText().toString());
            // The duplicate-name check is made only before an insert; an existing row is updated
            // with whatever name was typed.
            if (contractor_id != -1)
                mDBConnector.updateContractor(md);
            else if (mDBConnector.duplicate_contractor(contractor.getText().toString())) {
                ViewUtils.toastLong(this, R.string.error_contractor_exists);
                return;
            } else
                contractor_id = mDBConnector.insertContractor(md);
        }
        // Reuses the launching intent, so its other extras travel back with the id.
        Intent intent = getIntent();
        intent.putExtra("contractor_id", contractor_id);
        // RESULT_OK is sent whether or not anything was saved, so the caller tells the cases apart
        // by the id.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("contractor_id", contractor_id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so it overrides the id just read from the intent with the one held
        // before recreation.
        contractor_id = savedInstanceState.getLong("contractor_id");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }
}
