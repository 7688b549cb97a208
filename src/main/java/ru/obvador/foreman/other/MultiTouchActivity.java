/*
 * Sets a TouchImageView showing the triangle drawable as the activity's entire content, with its
 * maximum zoom set to 4.
 */
package ru.obvador.foreman.other;

import android.app.Activity;
import android.os.Bundle;

import ru.obvador.foreman.R;

public class MultiTouchActivity extends Activity {
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TouchImageView image = new TouchImageView(this);
        image.setImageResource(R.drawable.triangle);
        image.setMaxZoom(4f);

        setContentView(image);
    }
}
