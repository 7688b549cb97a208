/*
 * Creates a new materials estimate header from an object name, a client and a contractor. Object
 * and client suggestions merge the values of both the materials and smeta databases, and picking
 * one copies it into the editable field. The contractor field is prefilled from the "contractor"
 * preference. OK inserts the header stamped with the current time and returns RESULT_OK, and both
 * database helpers are closed in onDestroy.
 */
package ru.obvador.foreman.materials;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import ru.obvador.foreman.R;
import ru.obvador.foreman.other.NoDefaultSpinner;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.MDNameMat;

public class DialogName extends Activity implements View.OnClickListener {
    EditText objectField, clientField, contractorField;
    NoDefaultSpinner objectSpinner, clientSpinner;
    DBMaterials dbMat;
    DBSmeta dbSmeta;
    Button ok, cancel;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.details_name);

        ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(this);

        cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        objectField = (EditText) findViewById(R.id.object);
        clientField = (EditText) findViewById(R.id.client);
        contractorField = (EditText) findViewById(R.id.contractor);

        objectSpinner = (NoDefaultSpinner) findViewById(R.id.spin_object);
        clientSpinner = (NoDefaultSpinner) findViewById(R.id.spin_client);

        dbMat = new DBMaterials(this);
        dbSmeta = new DBSmeta(this);

        // Read only once, to prefill the contractor field at the end of onCreate.
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);

        // Suggestions are loaded after both database helpers exist, because loadOptions queries
        // each of them.
        final ArrayList<String> object = loadOptions("object_name");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, object);
        objectSpinner.setAdapter(adapter);
        objectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView parent, View view,
                                       int position, long id) {
                objectField.setText(object.get(position));
            }

            // Unlike the client spinner, losing the object selection clears the object field.
            public void onNothingSelected(AdapterView arg0) {
                objectField.setText("");
            }
        });

        final ArrayList<String> client = loadOptions("client");

        ArrayAdapter<String> adap = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, client);
        clientSpinner.setAdapter(adap);
        clientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView parent, View view,
                                       int position, long id) {
                clientField.setText(client.get(position));
            }

            public void onNothingSelected(AdapterView arg0) {
            }
        });
        contractorField.setText(SP.getString("contractor", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // Only the object name is required. Client and contractor may be empty.
                if (objectField.getText().length() == 0)
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                else {
                    // The creation time is taken when OK is pressed, not when the screen opened.
                    Date d = new Date(System.currentTimeMillis());
                    // Id -1 and two zeros are passed for the new header. The object text fills two
                    // fields, and the note starts empty.
                    dbMat.insertName(new MDNameMat(-1, d.getTime(), objectField.getText().toString(), 0, 0,
                            objectField.getText().toString(), clientField.getText().toString(), contractorField.getText().toString(), ""));
                    // Returns the launching intent unchanged with RESULT_OK.
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both helpers opened in onCreate are closed here. No query may run after destruction.
        dbMat.close();
        dbSmeta.close();
    }

    /**
     * Takes one column's values from both databases, removes duplicates through a HashSet and
     * sorts them. For example, [x, y] and [y] give [x, y].
     */
    private ArrayList<String> loadOptions(String option) {
        final ArrayList<String> param = new ArrayList<>();
        param.addAll(dbMat.List_object(option));
        param.addAll(dbSmeta.List_object(option));
        HashSet<String> hs = new HashSet<>();
        hs.addAll(param);
        param.clear();
        param.addAll(hs);
        Collections.sort(param);
        return param;
    }
}
