/*
 * Input screen for one rectangle: a length, a width, an optional name and a count that plus and
 * minus step without going below 1. When started with flags 2 it prefills every field from the a,
 * b, kol and name extras. ok refuses when length or width fails Ftr.et. Otherwise it returns
 * RESULT_OK with s = length × width and the raw field texts, then finishes.
 */
package ru.obvador.foreman.tile;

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

public class TileS extends AppCompatActivity
{
    /**
     * Mirrors the number shown in quantityView; plus, minus, prefill and restore always update
     * both together.
     */
    int quantity = 1;
    float length, width, quantityValue, area;
    EditText lengthEdit, widthEdit, nameEdit;
    TextView quantityView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_s);
        setTitle(getString(R.string.title_square));
        lengthEdit = (EditText) findViewById(R.id.l);
        widthEdit = (EditText) findViewById(R.id.h);
        nameEdit = (EditText) findViewById(R.id.name);
        quantityView = (TextView) findViewById(R.id.kol_vo);
        quantityView.setText("1");
        lengthEdit.addTextChangedListener(new FilterM(lengthEdit));
        widthEdit.addTextChangedListener(new FilterM(widthEdit));

        if (getIntent().getFlags() == 2)
        {
            lengthEdit.setText(getIntent().getStringExtra("a"));
            widthEdit.setText(getIntent().getStringExtra("b"));
            quantityView.setText(getIntent().getStringExtra("kol"));
            // kol must be an integer string here, as Integer.parseInt throws otherwise.
            quantity = Integer.parseInt(getIntent().getStringExtra("kol"));
            nameEdit.setText(getIntent().getStringExtra("name"));
        }
    }

    public void ok(View v)
    {
        Intent intent = new Intent();

        if (Ftr.et(lengthEdit) || Ftr.et(widthEdit))
        {
            Toast.makeText(TileS.this, R.string.error_no_value, Toast.LENGTH_LONG).show();
        }
        else
        {
            length = Float.parseFloat(lengthEdit.getText().toString());
            width = Float.parseFloat(widthEdit.getText().toString());
            quantityValue = Float.parseFloat(quantityView.getText().toString());
            // s leaves out the count, so 2.5 × 4 returns s 10.0 with kol sent separately; TileList
            // multiplies the two.
            area = length * width;
            // Sent as a float extra, which TileList reads with getFloatExtra.
            intent.putExtra("s", area);
            intent.putExtra("a", lengthEdit.getText().toString());
            intent.putExtra("b", widthEdit.getText().toString());
            intent.putExtra("kol", quantityView.getText().toString());
            intent.putExtra("name", nameEdit.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void plus(View v)
    {
        quantity = quantity + 1;
        quantityView.setText(String.format("%s", quantity));
    }

    public void minus(View v)
    {
        // Keeps the count at 1 or more.
        if(quantity > 1)
        {
            quantity = quantity - 1;
            quantityView.setText(String.format("%s", quantity));
        }
    }

    public boolean onCreateOptionsMenu(Menu calc_summ_menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.calc_menu, calc_summ_menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem actionM)
    {
        new CalcVar(TileS.this);
        return false;
    }

// Sohranenie vvedennih znacheniy
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        String a = lengthEdit.getText().toString();
        outState.putString("a", a);
        String b = widthEdit.getText().toString();
        outState.putString("b", b);
        String Kol = quantityView.getText().toString();
        outState.putString("Kol", Kol);
        String name = nameEdit.getText().toString();
        outState.putString("name", name);
        // The count is saved twice, as text under "Kol" and as an int under "kol"; the keys differ
        // only by case.
        outState.putInt("kol", quantity);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so restored values replace the flag-2 prefill after
        // recreation.
        lengthEdit.setText(savedInstanceState.getString("a"));
        widthEdit.setText(savedInstanceState.getString("b"));
        quantityView.setText(savedInstanceState.getString("Kol"));
        quantity = savedInstanceState.getInt("kol");
        nameEdit.setText(savedInstanceState.getString("name"));
    }
}
