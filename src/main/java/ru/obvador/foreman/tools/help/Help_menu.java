/*
 * Top-level help menu: most buttons open HelpSmeta with one help_text string as "text", while the
 * fourth button opens the HelpSmeta_menu topic list instead.
 */
package ru.obvador.foreman.tools.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;

public class Help_menu extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_main);

    }

    public void onClick(View v) {
        Intent i = new Intent(this, HelpSmeta.class);
        switch (v.getId()){
            // Only "text" is set here, so HelpSmeta skips the picture and gets no "text2".
            case R.id.button1:
                i.putExtra("text", getString(R.string.help_text1));
                startActivity(i);
                break;
            case R.id.button2:
                i.putExtra("text", getString(R.string.help_text2));
                startActivity(i);
                break;
            case R.id.button3:
                i.putExtra("text", getString(R.string.help_text3));
                startActivity(i);
                break;
            // This case starts its own Intent, and the HelpSmeta intent built above is dropped, as
            // it is for any id that has no case.
            case R.id.button4:
                Intent help = new Intent(this, HelpSmeta_menu.class);
                startActivity(help);
                break;
            case R.id.button5:
                i.putExtra("text", getString(R.string.help_text_calc));
                startActivity(i);
                break;
        }
    }
}
