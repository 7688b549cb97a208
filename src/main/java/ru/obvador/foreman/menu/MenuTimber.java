/*
 * Menu screen for the timber calculators. Two CustomButtons open the Balk and Timber screens, and
 * each button shows how many results are saved in its DBSave table. A long tap opens the same
 * screen with a "menu" extra. The options menu opens CalcVar or the preference screen. The DBSave
 * is created in onCreate, read on every resume and closed in onDestroy.
 */
package ru.obvador.foreman.menu;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.custom.CustomButton;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.calc.timber.Balk;
import ru.obvador.foreman.calc.timber.Timber;

public class MenuTimber extends AppCompatActivity implements CustomButton.ClickListener {

    CustomButton balkButton, timbersButton;
    /**
     * Opened in onCreate and closed in onDestroy; onResume reads from it in between.
     */
    DBSave dbSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_timber);
        dbSave = new DBSave(this);
        balkButton = (CustomButton) findViewById(R.id.balk);
        balkButton.setLabel(getString(R.string.plank_balk));
        balkButton.setOnClickListener(this);
        timbersButton = (CustomButton) findViewById(R.id.timbers);
        timbersButton.setLabel(getString(R.string.round_timbers));
        timbersButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Очищаем кеш
        MyCache cache = new MyCache();
        // The cache is cleared on every resume, so this also runs after returning from Balk or
        // Timber.
        cache.clear();

        // No badge is shown for an empty table. Each count is computed by two separate getAll
        // calls.
        balkButton.setInfo(dbSave.getAll(getString(R.string.tab_name_balk)).size() == 0 ? "" :
                String.valueOf(dbSave.getAll(getString(R.string.tab_name_balk)).size()));
        // The Timber badge follows the same rule from its own table, e.g. four saved rows show
        // "4". Recounting on resume shows saves made while the calculator was open.
        timbersButton.setInfo(dbSave.getAll(getString(R.string.tab_name_timber)).size() == 0 ? "" :
                String.valueOf(dbSave.getAll(getString(R.string.tab_name_timber)).size()));
    }

    /**
     * CustomButton reports its taps here with itself as the view.
     */
    @Override
    public void onClick(View v, int id) {
        // Dispatches by the view's own id; the int id argument is not used.
        onClick(v);
    }

    public void onClick(View v) {
        // Views with other ids start nothing.
        switch (v.getId()) {
            case R.id.balk:
                startActivity(new Intent(this, Balk.class));
                break;
            case R.id.timbers:
                startActivity(new Intent(this, Timber.class));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.gen_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.calc:
                // Constructing CalcVar with this activity is the whole action; the object is not
                // stored.
                new CalcVar(this);
                break;
            case R.id.pref:
                startActivity(new Intent(this, MyPreferenceActivity.class));
                break;
        }
        // Returning false passes the item on to the system's default handling.
        return false;
    }

    /**
     * A long tap passes "menu" = 1, which makes the calculator show its saved list first.
     */
    @Override
    public void onLongClick(View v, int id) {
        // Uses the same id dispatch as onClick and adds the extra.
        switch (v.getId()) {
            case R.id.balk:
                startActivity(new Intent(this, Balk.class).putExtra("menu", 1));
                break;
            case R.id.timbers:
                startActivity(new Intent(this, Timber.class).putExtra("menu", 1));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the DBSave opened in onCreate.
        dbSave.close();
    }
}
