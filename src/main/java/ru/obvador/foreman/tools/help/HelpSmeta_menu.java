/*
 * Menu of help topics where each button opens HelpSmeta with that topic's string resource as
 * "text". The price topic also passes a screenshot drawable under "scr" and a second string under
 * "text2".
 */
package ru.obvador.foreman.tools.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;

public class HelpSmeta_menu extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_smeta_main);

    }

    /**
     * Receives the tapped view and builds a fresh Intent on each call. The Intent is started only
     * when the view's id matches a case, so any other id does nothing.
     */
    public void onClick(View v) {
        Intent i = new Intent(this, HelpSmeta.class);
        switch (v.getId()){

            // Case labels must be compile-time constants, so this switch depends on the R.id
            // values being final in this module.
            case R.id.button1:
                i.putExtra("text", getString(R.string.smeta_help_start));
                startActivity(i);
                break;
            case R.id.button7:
                i.putExtra("text", getString(R.string.smeta_help_share));
                startActivity(i);
                break;
            case R.id.button2:
                i.putExtra("text", getString(R.string.smeta_help_details));
                startActivity(i);
                break;
            case R.id.button4:
                i.putExtra("text", getString(R.string.smeta_help_price));
                i.putExtra("scr", R.drawable.help_price);
                i.putExtra("text2", getString(R.string.smeta_help_price_2));
                startActivity(i);
                break;
            case R.id.button5:
                i.putExtra("text", getString(R.string.smeta_help_clients));
                startActivity(i);
                break;
            case R.id.button6:
                i.putExtra("text", getString(R.string.smeta_help_prefs));
                startActivity(i);
                break;
            case R.id.button8:
                i.putExtra("text", getString(R.string.object_help_logo));
                startActivity(i);
                break;
        }
    }
}
