/*
 * Shows one help page from its launching intent: the "text" extra goes into the text view, and the
 * image view gets the drawable whose resource id is in "scr". A missing or zero "scr" leaves the
 * image view untouched.
 */
package ru.obvador.foreman.tools.help;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;

public class Help extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        iv = findViewById(R.id.scr);
        tv = findViewById(R.id.txt);
        tv.setText(getIntent().getStringExtra("text"));
        if (getIntent().getIntExtra("scr", 0) != 0)
            iv.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                    getIntent().getIntExtra("scr", 0), null));
    }

    public TextView tv;
    public ImageView iv;
}
