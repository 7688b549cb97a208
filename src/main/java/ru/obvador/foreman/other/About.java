/*
 * Shows the about screen: the about text is filled in with the app version from Info.ver, then
 * every non-empty entry of the news string array is appended after a change-history header.
 */
package ru.obvador.foreman.other;

import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.other.utils.Info;

public class About extends BaseActivity {

	public TextView textView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		textView = (TextView) findViewById(R.id.txt);
		textView.setText(getString(R.string.about_text, Info.ver(this)));
		StringBuilder news = new StringBuilder();
		try {
			// The array is read from resources again on every pass, and items are joined with no
			// separator, so any breaks between entries come from the items' own text.
			for (int j = 0; j < getResources().getStringArray(R.array.news).length; j++){
				if (!getResources().getStringArray(R.array.news)[j].equals("")) {
					news.append(getResources().getStringArray(R.array.news)[j]);
				}
			}
		} catch (ArrayIndexOutOfBoundsException e){
			// An out-of-range index is only reported, and the header is still appended with
			// whatever was gathered.
			FirebaseCrashlytics.getInstance().recordException(e);
			}
		textView.append("\n\nИстория изменений: \n" + news);
	}
}
