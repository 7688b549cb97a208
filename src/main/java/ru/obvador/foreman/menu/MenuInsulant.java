package ru.obvador.foreman.menu;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import ru.obvador.foreman.R;
import ru.obvador.foreman.insulant.PpsInsulant;
import ru.obvador.foreman.insulant.SoftInsulant;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.CustomButton;
import ru.obvador.foreman.save_activity.DBSave;

/**
 * Menu screen for the two insulant calculators. Each button shows how many records are saved in
 * its table.
 */
public class MenuInsulant extends AppCompatActivity implements View.OnLongClickListener {

    CustomButton ppsButton, softButton;
    DBSave dbSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_insulant);
        dbSave = new DBSave(this);
        ppsButton = (CustomButton) findViewById(R.id.pps);
        ppsButton.setLabel(getString(R.string.pps));
        ppsButton.setOnLongClickListener(this);
        softButton = (CustomButton) findViewById(R.id.soft);
        softButton.setLabel(getString(R.string.soft_insulant));
        softButton.setOnLongClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Очищаем кеш
        Cache cache = new Cache(this);
        // This runs on every resume, so the cache is emptied whenever a calculator screen returns
        // here.
        cache.clear();

        //выводим в кнопку количество сохранений
        ppsButton.setInfo(dbSave.selectAll(getString(R.string.tab_name_pps)).size() == 0 ? "" :
                String.valueOf(dbSave.selectAll(getString(R.string.tab_name_pps)).size()));
        // A zero count leaves the badge empty. The table is read twice per button to build the
        // text.
        softButton.setInfo(dbSave.selectAll(getString(R.string.tab_name_soft_insulant)).size() == 0 ? "" :
                String.valueOf(dbSave.selectAll(getString(R.string.tab_name_soft_insulant)).size()));
    }

    /**
     * A short tap opens the calculator with no extras.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pps:
                startActivity(new Intent(this, PpsInsulant.class));
                break;
            case R.id.soft:
                startActivity(new Intent(this, SoftInsulant.class));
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
                // The created CalcVar is not stored.
                new CalcVar(this);
                break;
            case R.id.pref:
                startActivity(new Intent(this, MyPreferenceActivity.class));
                break;
        }
        return false;
    }

    /**
     * A long tap adds the "menu" extra with an empty value. The receiving screen can tell it apart
     * from a short tap only by the key being present.
     */
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.pps:
                startActivity(new Intent(this, PpsInsulant.class).putExtra("menu", ""));
                break;
            case R.id.soft:
                startActivity(new Intent(this, SoftInsulant.class).putExtra("menu", ""));
                break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DBSave created in onCreate, which stays open for the onResume queries.
        dbSave.close();
    }
}
