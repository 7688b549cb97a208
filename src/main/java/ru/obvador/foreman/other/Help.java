/*
 * Shows the "text" intent extra in the help layout. When the "scr" extra is a non-zero drawable
 * resource id, it shows that image too; 0 or a missing extra means no image.
 */
package ru.obvador.foreman.other;

import android.app.Activity;
import android.os.Bundle;
import androidx.core.content.res.ResourcesCompat;
import android.widget.ImageView;
import android.widget.TextView;

import ru.obvador.foreman.R;

public class Help extends Activity {
	ImageView scr;
	TextView txt;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		scr=(ImageView)findViewById(R.id.scr);
		txt=(TextView)findViewById(R.id.txt);
		txt.setText(getIntent().getStringExtra("text"));
		if (getIntent().getIntExtra("scr", 0)!=0) scr.setImageDrawable(ResourcesCompat.getDrawable(getResources(),getIntent().getIntExtra("scr", 0),null));
	}

}
