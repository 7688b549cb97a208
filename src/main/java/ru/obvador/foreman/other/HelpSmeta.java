/*
 * Shows help in the help_ layout: the "text" extra fills the text view, and a non-zero "scr" extra
 * is loaded as a drawable resource. A missing or 0 "scr" leaves the image unset.
 */
package ru.obvador.foreman.other;

import android.app.Activity;
import android.os.Bundle;
import androidx.core.content.res.ResourcesCompat;
import android.widget.ImageView;
import android.widget.TextView;

import ru.obvador.foreman.R;

public class HelpSmeta extends Activity {
	ImageView scr;
	TextView txt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_);
		scr=(ImageView)findViewById(R.id.scr);
		txt=(TextView)findViewById(R.id.txt);
		txt.setText(getIntent().getStringExtra("text"));
		if (getIntent().getIntExtra("scr", 0)!=0) scr.setImageDrawable(ResourcesCompat.getDrawable(getResources(), getIntent().getIntExtra("scr", 0), null));
	}

}
