/*
 * Reads two sides, a name and a count, and on ok returns "s", "a", "b", "kol" and "name" in the
 * launching Intent with RESULT_OK. The fields are filled in advance only when the launch has an
 * "a" extra. For that reason RoomListWall clears the reused Intent's extras before an add. plus
 * and minus keep the count at 1 or above, and the field text and count survive recreation through
 * the saved state.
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

/**
 * Rectangle entry screen. It takes two sides, a name and a count, and returns the area a × b
 * together with the sides and the count.
 */
public class RoomS extends BaseActivity {

    EditText aInput, bInput, nameInput;
    float sideA, sideB, area;
    /**
     * The count stays at 1 or above because minus stops at 1.
     */
    int count = 1;
    TextView kolView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_s);
        setTitle(getIntent().getStringExtra("title"));
        aInput = (EditText) findViewById(R.id.l);
        bInput = (EditText) findViewById(R.id.h);
        nameInput = (EditText) findViewById(R.id.name);
        kolView = (TextView) findViewById(R.id.kol_vo);

        // Both side fields get their own FilterM watcher.
        aInput.addTextChangedListener(new FilterM(aInput));
        bInput.addTextChangedListener(new FilterM(bInput));

        // Editing an existing entry: the list sends its sides, name and count
        if (getIntent().hasExtra("a")) {
            aInput.setText(DF.num(getIntent().getFloatExtra("a", 0)));
            bInput.setText(DF.num(getIntent().getFloatExtra("b", 0)));
            // The count falls back to 1 when "kol" is absent.
            count = getIntent().getIntExtra("kol", 1);
            kolView.setText(String.format("%s", count));
            nameInput.setText(getIntent().getStringExtra("name"));
        }
    }

    public void ok(View v) {
        // Both sides have to pass the Ftr.et check before either one is parsed.
        if (Ftr.et(aInput) || Ftr.et(bInput)) {
            Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();

        } else {
            sideA = Float.parseFloat(aInput.getText().toString());
            sideB = Float.parseFloat(bInput.getText().toString());
            // For example, 2.5 × 3 = 7.5. The lists multiply this by the count for their
            // subtraction check.
            area = (sideA * sideB);
            // Reusing the launching Intent sends its "title" extra back along with the results.
            Intent intent = getIntent();
            intent.putExtra("s", area);
            intent.putExtra("a", sideA);
            intent.putExtra("b", sideB);
            intent.putExtra("kol", count);
            intent.putExtra("name", nameInput.getText().toString());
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
        // The count is stored twice: as display text under "Kol" and as an int under "kol".
        outState.putString("a", aInput.getText().toString());
        outState.putString("b", bInput.getText().toString());
        outState.putString("Kol", kolView.getText().toString());
        outState.putString("name", nameInput.getText().toString());
        outState.putInt("kol", count);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so saved text replaces values taken from the Intent.
        aInput.setText(savedInstanceState.getString("a"));
        bInput.setText(savedInstanceState.getString("b"));
        kolView.setText(savedInstanceState.getString("Kol"));
        count = savedInstanceState.getInt("kol");
        nameInput.setText(savedInstanceState.getString("name"));
    }
}
