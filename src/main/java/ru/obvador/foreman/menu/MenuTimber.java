package ru.obvador.foreman.menu;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import ru.obvador.foreman.R;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.CustomButton;
import ru.obvador.foreman.save_activity.DBSave;
import ru.obvador.foreman.timber.Balk;
import ru.obvador.foreman.timber.Timber;

/**
 * Menu screen for the plank and round timber calculators. Each button shows the saved-record count
 * of its table.
 */
public class MenuTimber extends AppCompatActivity implements View.OnLongClickListener {

    CustomButton balkButton, timbersButton;
    DBSave dbSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_timber);
        dbSave = new DBSave(this);
        balkButton = (CustomButton) findViewById(R.id.balk);
        balkButton.setLabel(getString(R.string.plank_balk));
        balkButton.setOnLongClickListener(this);
        timbersButton = (CustomButton) findViewById(R.id.timbers);
        timbersButton.setLabel(getString(R.string.round_timbers));
        timbersButton.setOnLongClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Очищаем кеш
        Cache cache = new Cache(this);
        // This is called on every resume, so the cache is emptied each time the user comes back
        // here.
        cache.clear();

        // No badge is shown for an empty table. Each count is computed by two separate selectAll
        // calls.
        balkButton.setInfo(dbSave.selectAll(getString(R.string.tab_name_balk)).size() == 0 ? "" :
                String.valueOf(dbSave.selectAll(getString(R.string.tab_name_balk)).size()));
        timbersButton.setInfo(dbSave.selectAll(getString(R.string.tab_name_timber)).size() == 0 ? "" :
                String.valueOf(dbSave.selectAll(getString(R.string.tab_name_timber)).size()));
    }

    /**
     * A short tap starts the calculator with no extras.
     */
    public void onClick(View v) {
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
                new CalcVar(this);
                break;
            case R.id.pref:
                startActivity(new Intent(this, MyPreferenceActivity.class));
                break;
        }
        return false;
    }

    /**
     * A long tap passes a "menu" extra whose value is empty; only the key's presence differs from
     * a short tap.
     */
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.balk:
                startActivity(new Intent(this, Balk.class).putExtra("menu", ""));
                break;
            case R.id.timbers:
                startActivity(new Intent(this, Timber.class).putExtra("menu", ""));
                break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DBSave that onCreate opened and onResume uses for counts.
        dbSave.close();
    }
}
