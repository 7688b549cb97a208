/*
 * Shows one laying scheme. The Intent supplies a variant number and a text, and the variant picks
 * one of nine drawables while the text fills the result view. The options menu opens a calculator
 * or a help screen.
 */
package ru.obvador.foreman.calc.laminate;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.help.Help;

public class Laminate_outline extends BaseActivity {

	ImageView myImageView;
	TextView result;
	int var;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.laminat_schema);
		// Falls back to variant 1 when the extra is missing. A value outside 1 to 9 matches no
		// case, so the image keeps whatever the layout sets.
		var = getIntent().getIntExtra("var", 1);
		myImageView = findViewById(R.id.image);
		result = findViewById(R.id.result);
		result.setText(getIntent().getStringExtra("scheme"));
		switch (var){
			case 1:
				myImageView.setImageResource(R.drawable.var_1);
				break;

			case 2:
				myImageView.setImageResource(R.drawable.var_2);
				break;

			case 3:
				myImageView.setImageResource(R.drawable.var_3);
				break;

			case 4:
				myImageView.setImageResource(R.drawable.var_4);
				break;

			case 5:
				myImageView.setImageResource(R.drawable.var_5);
				break;

			case 6:
				myImageView.setImageResource(R.drawable.var_6);
				break;

			case 7:
				myImageView.setImageResource(R.drawable.var_7);
				break;

			case 8:
				myImageView.setImageResource(R.drawable.var_8);
				break;

			case 9:
				myImageView.setImageResource(R.drawable.var_9);
				break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// The item ids 0 and 1 are the values that onOptionsItemSelected switches on.
		menu.add(0, 0, 0, R.string.calculator);
		menu.add(0, 1, 0, R.string.help);
		return true;
	}

	// Обработка событий нажатия кнопок в меню
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				// CalcVar is only constructed, with this activity, and its result is not kept.
				new CalcVar(this);
				return true;
				case 1:
				Intent openHelp = new Intent(this, Help.class);
				// Help reads its text from the "text" extra.
				openHelp.putExtra("text",getString(R.string.laminate_help));
				startActivity(openHelp);
				return true;
		}
		// Ids other than 0 and 1 are passed to the base class.
		return super.onOptionsItemSelected(item);
	}

}
