/*
 * Form for one area entry: two size fields, a name, and a count changed by plus and minus buttons.
 * When the intent flags equal 2, the form is prefilled from the extras of an existing entry. ok
 * returns the size texts, the name, the count text and the product s of the two sizes to
 * PanelsListWall. That screen decides whether the entry adds or subtracts.
 */
package ru.obvador.foreman.panels;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.filters.FilterM;
import ru.obvador.foreman.filters.Ftr;
import ru.obvador.foreman.other.CalcVar;

public class PanelsSWall extends AppCompatActivity {

    EditText editWidth;
    EditText editHeight;
    TextView countView;
    EditText editName;

    float a;
    float b;
    float kol;
    float S;
    /**
     * Number of identical pieces, starting at 1. minus never takes it below 1, and countView shows
     * the same number.
     */
    int count = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_s);
        setTitle(getString(R.string.title_square));

        editWidth   = findViewById(R.id.l);
        editHeight  = findViewById(R.id.h);
        editName    = findViewById(R.id.name);
        countView   = findViewById(R.id.kol_vo);

        // Only the two size fields get the filter; the name is free text.
        editWidth.addTextChangedListener(new FilterM(editWidth));
        editHeight.addTextChangedListener(new FilterM(editHeight));

        // flags value 2 marks editing of an existing entry
        if (getIntent().getFlags() == 2) {

            editWidth.setText(getIntent().getStringExtra("a"));
            editHeight.setText(getIntent().getStringExtra("b"));
            countView.setText(getIntent().getStringExtra("kol"));
            // The counter continues from the edited entry's count, so plus and minus step from it.
            count = Integer.parseInt(getIntent().getStringExtra("kol"));
            editName.setText(getIntent().getStringExtra("name"));
        }

    }

    /**
     * Refuses to finish while Ftr.et holds for either size field. Otherwise s is a times b, so 2.5
     * and 3 give 7.5. The count goes back as text, and PanelsListWall multiplies s by it.
     */
    public void ok(View v) {

        Intent intent = new Intent();
        if (Ftr.et(editWidth)
                || Ftr.et(editHeight)
                ) {

            Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
        } else {

            a = Float.parseFloat(editWidth.getText().toString());
            b = Float.parseFloat(editHeight.getText().toString());
            kol = Float.parseFloat(countView.getText().toString());
            S = a * b;

            // s is sent as a float and the sizes as their raw texts, which the edit flow later
            // passes back in as extras.
            intent.putExtra("s", S);
            intent.putExtra("a", editWidth.getText().toString());
            intent.putExtra("b", editHeight.getText().toString());
            intent.putExtra("kol", countView.getText().toString());
            intent.putExtra("name", editName.getText().toString());

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void plus(View v) {

        // Each press raises the count by one, with no upper bound.
        count++;
        countView.setText(String.format("%s", count));
    }

    public void minus(View v) {

        if (count > 1) {
            count--;
            countView.setText(String.format("%s", count));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        new CalcVar(this);
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The count is saved both as the shown text and as the int counter, and both are restored,
        // so plus and minus continue from the shown value.
        savedInstanceState.putString("a", editWidth.getText().toString());
        savedInstanceState.putString("b", editHeight.getText().toString());
        savedInstanceState.putString("Kol", countView.getText().toString());
        savedInstanceState.putString("name", editName.getText().toString());
        savedInstanceState.putInt("kol_vo", count);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        editWidth.setText(savedInstanceState.getString("a"));
        editHeight.setText(savedInstanceState.getString("b"));
        countView.setText(savedInstanceState.getString("Kol"));
        count = savedInstanceState.getInt("kol_vo");
        editName.setText(savedInstanceState.getString("name"));
    }
}
