/*
 * Shows the about screen: the about text formatted with the version from Info.ver, followed by a
 * change-history section built from the non-empty entries of the news string array.
 */
package ru.obvador.foreman.tools;

import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.utils.Info;

public class About extends BaseActivity {
	TextView txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		txt = findViewById(R.id.txt);
		txt.setText(getString(R.string.about_text, Info.ver(About.this)));
		StringBuilder news = new StringBuilder();
		try {
			// The news array is fetched from resources again on each step. Entries are joined with
			// no separator, so any line breaks must be inside the strings themselves. An index
			// error is reported to Crashlytics, and whatever was gathered before it is still
			// shown.
			for (int i = 0; i < getResources().getStringArray(R.array.news).length; i++)
				if (!getResources().getStringArray(R.array.news)[i].equals(""))
					news.append(getResources().getStringArray(R.array.news)[i]);
		}catch (ArrayIndexOutOfBoundsException e){ FirebaseCrashlytics.getInstance().recordException(e); }
		txt.append("\n\nИстория изменений: \n" + news);
	}
}
