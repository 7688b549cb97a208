package ru.obvador.foreman.calc.brick;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.filters.Ftr;

public class BrickSize extends AppCompatActivity {

	EditText widthEdit, heightEdit, lengthEdit;
	float w, l, h;
	Intent i;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brick_size);
		// Opens with the keyboard showing, since every field needs typing.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		i = new Intent();
		setTitle(R.string.title_brick_size);
		lengthEdit = (EditText) findViewById(R.id.l_brick);
		widthEdit  = (EditText) findViewById(R.id.w_brick);
		heightEdit = (EditText) findViewById(R.id.h_brick);
		lengthEdit.setFilters(Ft.mm(7));
		widthEdit.setFilters(Ft.mm(7));
		heightEdit.setFilters(Ft.mm(7));
		// Fields are prefilled from lowercase extras l, w and h. The result goes back as whole
		// millimetres under uppercase L, W and H, which Brick and Block read as ints.
		lengthEdit.setText(getIntent().getStringExtra("l"));
		widthEdit.setText(getIntent().getStringExtra("w"));
		heightEdit.setText(getIntent().getStringExtra("h"));
	}

	/**
	 * Only the Ok button is handled; other views are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Ok:
			// All three dimensions are required before any result is set.
			if(Ftr.et(lengthEdit) || Ftr.et(widthEdit) || Ftr.et(heightEdit)){
				Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG)
				.show();
			} else {
				l = Float.parseFloat(lengthEdit.getText().toString());
				w = Float.parseFloat(widthEdit.getText().toString());
				h = Float.parseFloat(heightEdit.getText().toString());
				i.putExtra("L", (int) l);
				i.putExtra("W", (int) w);
				i.putExtra("H", (int) h);
				setResult(RESULT_OK, i);
				finish();
			} 
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.calc_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		new CalcVar(this);
		return false;
	}

}
