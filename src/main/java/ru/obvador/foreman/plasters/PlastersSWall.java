/*
 * Collects one wall's length and height, a count and a name, and returns them to the calling
 * activity. When launched with intent flags equal to 2, it prefills every field from the extras
 * "a", "b", "kol" and "name", which are the same keys ok() writes back, so an entry can be
 * reopened and edited. ok() sends the computed area as a float under "s" and the raw field texts
 * as strings. plus() and minus() keep kolAdd and the count label in step.
 */
package ru.obvador.foreman.plasters;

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

public class PlastersSWall extends AppCompatActivity {
    float width, height, kol, s;
    EditText ET_L, ET_H;
    TextView et_count;
    int kolAdd = 1;
    EditText name_room;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_s);
        setTitle(getString(R.string.title_square));
        ET_L = (EditText) findViewById(R.id.l);
        ET_H = (EditText) findViewById(R.id.h);
        name_room = (EditText) findViewById(R.id.name);
        et_count = (TextView) findViewById(R.id.kol_vo);

        ET_L.addTextChangedListener(new FilterM(ET_L));
        ET_H.addTextChangedListener(new FilterM(ET_H));

        // The flags must equal exactly 2; any other combination of flags leaves the form empty
        // with a count of 1.
        if (getIntent().getFlags() == 2) {
            ET_L.setText(getIntent().getStringExtra("a"));
            ET_H.setText(getIntent().getStringExtra("b"));
            et_count.setText(getIntent().getStringExtra("kol"));
            // The "kol" extra must be integer text such as "3", or parseInt throws and the
            // activity fails to start.
            kolAdd = Integer.parseInt(getIntent().getStringExtra("kol"));
            name_room.setText(getIntent().getStringExtra("name"));
        }
    }

    public void ok(View view) {
        Intent out = new Intent();
        if (!Ftr.et(ET_L) && !Ftr.et(ET_H)) {
            width = Float.parseFloat(ET_L.getText().toString());
            height = Float.parseFloat(ET_H.getText().toString());
            kol = Float.parseFloat(et_count.getText().toString());
            // The area is just width times height, for example 3.5 × 2.7 = 9.45; the count goes
            // back separately under "kol" and is not multiplied in here.
            s = width * height;
            out.putExtra("s", s);
            out.putExtra("a", ET_L.getText().toString());
            out.putExtra("b", ET_H.getText().toString());
            out.putExtra("kol", et_count.getText().toString());
            out.putExtra("name", name_room.getText().toString());
            setResult(RESULT_OK, out);
            finish();
        } else {
            Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
        }
    }

    public void plus(View view) {
        kolAdd++;
        // Formatting the int with "%s" gives plain digits, so the label text always parses back as
        // a number in ok().
        et_count.setText(String.format("%s", kolAdd));
    }

    public void minus(View view) {
        // The counter never goes below 1, so a wall is always counted at least once.
        if (kolAdd > 1) {
            kolAdd--;
            et_count.setText(String.format("%s", kolAdd));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item opens the calculator, whichever item was chosen.
        new CalcVar(this);
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("a", ET_L.getText().toString());
        outState.putString("b", ET_H.getText().toString());
        // The label text and the int are saved separately, so after restore the displayed count
        // and the counter used by plus() and minus() match again.
        outState.putString("Kol", et_count.getText().toString());
        outState.putInt("kol_vo", kolAdd);
        outState.putString("name", name_room.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ET_L.setText(savedInstanceState.getString("a"));
        ET_H.setText(savedInstanceState.getString("b"));
        et_count.setText(savedInstanceState.getString("Kol"));
        kolAdd = savedInstanceState.getInt("kol_vo");
        name_room.setText(savedInstanceState.getString("name"));
    }
}
