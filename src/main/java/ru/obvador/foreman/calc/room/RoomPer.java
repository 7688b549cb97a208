/*
 * Collects a length, a name and a count, and returns them to the caller with RESULT_OK in the
 * Intent that launched it. When the launch carries an "l" extra, the fields are first filled from
 * the extras.
 */
package ru.obvador.foreman.calc.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.FilterM;
import ru.obvador.foreman.tools.filters.Ftr;

public class RoomPer extends BaseActivity {

    /**
     * The count starts at 1, and minus never takes it below 1.
     */
    int count = 1;
    EditText lInput, nameInput;
    TextView kolView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_per);
        setTitle(getIntent().getStringExtra("title"));
        lInput = (EditText) findViewById(R.id.l);
        nameInput = (EditText) findViewById(R.id.name);
        kolView = (TextView) findViewById(R.id.kol_vo);
        // FilterM watches the length field as the user types.
        lInput.addTextChangedListener(new FilterM(lInput));

        // Editing an existing entry: the list sends its length, name and count
        if (getIntent().hasExtra("l")) {
            lInput.setText(DF.num(getIntent().getFloatExtra("l", 0)));
            // The count falls back to 1 when the launch has no "kol" extra.
            count = getIntent().getIntExtra("kol", 1);
            kolView.setText(String.format("%s", count));
            nameInput.setText(getIntent().getStringExtra("name"));
        }
    }

    public void ok(View v) {
        // When Ftr.et returns true for the length field, a toast is shown and the screen stays
        // open.
        if (Ftr.et(lInput)) {
            Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();

        } else {
            // The result reuses the launching Intent, so its other extras, such as "title", go
            // back with the new values.
            Intent intent = getIntent();
            intent.putExtra("name", nameInput.getText().toString());
            intent.putExtra("l", Float.parseFloat(lInput.getText().toString()));
            intent.putExtra("kol", count);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    public void plus(View v) {
        count++;
        kolView.setText(String.format("%s", count));
    }

    public void minus(View v) {
        // At a count of 1 the press does nothing.
        if (count > 1) {
            count--;
            kolView.setText(String.format("%s", count));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The displayed count text ("Kol") and the int count ("kol") are stored under separate
        // keys that differ only in case.
        outState.putString("l", lInput.getText().toString());
        outState.putString("Kol", kolView.getText().toString());
        outState.putString("name", nameInput.getText().toString());
        outState.putInt("kol", count);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onCreate, so restored text overrides any values filled
        // from the Intent.
        lInput.setText(savedInstanceState.getString("l"));
        kolView.setText(savedInstanceState.getString("Kol"));
        count = savedInstanceState.getInt("kol");
        nameInput.setText(savedInstanceState.getString("name"));
    }

}
