/*
 * Input screen for one wall rectangle: length, height, name and a quantity counter. ok requires
 * both dimension fields, then returns RESULT_OK with area s = length × height as a float and the
 * raw field text as String extras. When the starting intent's flags equal 2, the fields are filled
 * from its String extras. Field text and the counter are saved and restored when the activity is
 * recreated.
 */
package ru.obvador.foreman.insulant;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.filters.FilterM;
import ru.obvador.foreman.filters.Ftr;
import ru.obvador.foreman.other.CalcVar;

public class InsulantSWall extends AppCompatActivity {

    EditText lengthEdit, heightEdit, nameEdit;
    TextView countView;
    float length, height, area, countValue;
    /**
     * The counter starts at 1, and minus never takes it below 1.
     */
    int quantity = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_s);
        setTitle(getString(R.string.title_square));
        lengthEdit = (EditText) findViewById(R.id.l);
        heightEdit = (EditText) findViewById(R.id.h);
        nameEdit = (EditText) findViewById(R.id.name);
        countView = (TextView) findViewById(R.id.kol_vo);
        lengthEdit.addTextChangedListener(new FilterM(lengthEdit));
        heightEdit.addTextChangedListener(new FilterM(heightEdit));
        if (getIntent().getFlags() == 2) {
            lengthEdit.setText(getIntent().getStringExtra("a"));
            heightEdit.setText(getIntent().getStringExtra("b"));
            countView.setText(getIntent().getStringExtra("kol"));
            // The "kol" extra must be an integer string here; Integer.parseInt throws
            // NumberFormatException on null or any other text.
            quantity =  Integer.parseInt(getIntent().getStringExtra("kol"));
            nameEdit.setText(getIntent().getStringExtra("name"));
        }
    }


    public void ok(View view) {
        Intent intent = new Intent();
        // If Ftr.et reports either dimension field, a toast is shown and the screen stays open
        // with no result set.
        if (Ftr.et(lengthEdit) || Ftr.et(heightEdit)) {
            Toast.makeText(this, R.string.error_no_value,  Toast.LENGTH_LONG).show();
        } else {
            length = Float.parseFloat(lengthEdit.getText().toString());
            height = Float.parseFloat(heightEdit.getText().toString());
            countValue = Float.parseFloat(countView.getText().toString());
            // For example, 2.5 × 3 gives s = 7.5. The "a", "b" and "kol" extras carry the typed
            // text rather than parsed numbers, so a receiver must read them as strings.
            area = length * height;
            intent.putExtra("s", area);
            intent.putExtra("a", lengthEdit.getText().toString());
            intent.putExtra("b", heightEdit.getText().toString());
            intent.putExtra("kol", countView.getText().toString());
            intent.putExtra("name", nameEdit.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void plus(View view) {
        // There is no upper limit; the label is rewritten so that ok reads the new count.
        quantity++;
        countView.setText(String.format("%s", quantity));
    }

    public void minus(View view) {
        if (quantity > 1) {
            quantity--;
            countView.setText(String.format("%s", quantity));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        new CalcVar(this);
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("a", lengthEdit.getText().toString());
        savedInstanceState.putString("b", heightEdit.getText().toString());
        // The count is stored twice, as label text under "Kol" and as an int under "kol_vo", so
        // that after a restore the label and the counter agree.
        savedInstanceState.putString("Kol", countView.getText().toString());
        savedInstanceState.putString("name", nameEdit.getText().toString());
        savedInstanceState.putInt("kol_vo", quantity);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so restored field text replaces anything filled in from the
        // intent extras.
        lengthEdit.setText(savedInstanceState.getString("a"));
        heightEdit.setText(savedInstanceState.getString("b"));
        countView.setText(savedInstanceState.getString("Kol"));
        quantity = savedInstanceState.getInt("kol_vo");
        nameEdit.setText(savedInstanceState.getString("name"));
    }
}
