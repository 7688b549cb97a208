/*
 * Shows one help page with two text blocks and an optional picture, all taken from the launching
 * intent: "text" and "text2" fill the two text views, and "scr" names a drawable resource id.
 */
package ru.obvador.foreman.tools.help;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;

public class HelpSmeta extends BaseActivity {

    public TextView tv, tv2;
    public ImageView iv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_);
        iv = findViewById(R.id.scr);
        tv = findViewById(R.id.txt);
        tv2 = findViewById(R.id.txt2);
        tv.setText(getIntent().getStringExtra("text"));
        tv2.setText(getIntent().getStringExtra("text2"));
        // An absent "scr" reads as 0, which skips setting the image.
        if (getIntent().getIntExtra("scr", 0) != 0)
            iv.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                    getIntent().getIntExtra("scr", 0),null));

    }
}
