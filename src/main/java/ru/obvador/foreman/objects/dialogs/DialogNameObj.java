/*
 * An activity shown as a dialog for entering an object's name and date. The date is held in field
 * d, shown by update() and kept across recreation through onSaveInstanceState. One click handler
 * serves the date field and both buttons. The result is the caller's own intent with the two
 * extras added.
 */
package ru.obvador.foreman.objects.dialogs;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseFragActivity;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * Name and date of an object. A new object ("new") starts with today's date; a renamed one
 * ("filename", "id") with its stored name and date. OK returns both as "filename" and "date".
 */
public class DialogNameObj extends BaseFragActivity implements View.OnClickListener {
    EditText ET;
    TextView Date;
    Date d;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_name_obj);
        setTitle(R.string.object);
        ET = findViewById(R.id.ET);
        Date = findViewById(R.id.date);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        Date.setOnClickListener(this);
        // On first creation the date is today or, when an "id" extra is present, that object's
        // stored date. On recreation only the saved date is restored and the text field is not
        // refilled from the intent.
        if (savedInstanceState == null) {
            d = new Date(System.currentTimeMillis());
            if (getIntent().hasExtra("id")) {
                DBObjects mDBConnector = new DBObjects(this);
                d = new Date(mDBConnector.selectObject(getIntent().getLongExtra("id", 0)).getDate());
                mDBConnector.close();
            }
            ET.setText(getIntent().getStringExtra("filename"));
            // Puts the cursor after the name; a missing "filename" leaves the field empty.
            ET.setSelection(ET.length());
        } else d = new Date(savedInstanceState.getLong("date"));
        update();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.date) {
            // The calendar starts at the current moment and only year, month and day are set, so
            // the picked day keeps the current time of day rather than the old date's time.
            Calendar c = Calendar.getInstance();
            DatePickerDialog dp = ViewUtils.dateDialog(this, d.getTime());
            dp.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (di, which) -> {
                c.set(dp.getDatePicker().getYear(), dp.getDatePicker().getMonth(),
                        dp.getDatePicker().getDayOfMonth());
                d = new Date(c.getTimeInMillis());
                update();
            });
            dp.show();
        } else if (id == R.id.ok) {
            // An empty name shows a toast and keeps the dialog open; a name of only spaces passes.
            if (ET.getText().length() == 0) {
                Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                return;
            }
            // The date goes back in milliseconds.
            setResult(RESULT_OK, getIntent().putExtra("filename", ET.getText().toString())
                    .putExtra("date", d.getTime()));
            finish();
        } else if (id == R.id.cancel) {
            finish();
        }
    }

    private void update() {
        Date.setText(String.format("%s: %s", getString(R.string.date), PrefsUtil.sdf_d_m_y().format(d)));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a date picked but not yet confirmed survives rotation.
        outState.putLong("date", d.getTime());
    }
}
