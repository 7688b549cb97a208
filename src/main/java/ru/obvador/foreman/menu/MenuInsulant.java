/*
 * Menu screen for the insulation calculators. Two CustomButtons open the PpsInsulant and
 * SoftInsulant screens, and each button carries a badge counting the rows saved in its DBSave
 * table. A long tap opens the same screen with a "menu" extra. The options menu leads to CalcVar
 * or the preferences. The DBSave lives from onCreate to onDestroy and is queried again on each
 * resume.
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
import ru.obvador.foreman.calc.insulant.PpsInsulant;
import ru.obvador.foreman.calc.insulant.SoftInsulant;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.custom.CustomButton;
import ru.obvador.foreman.save_calc.DBSave;

public class MenuInsulant extends AppCompatActivity implements CustomButton.ClickListener {

    CustomButton ppsButton, softButton;
    /**
     * Opened in onCreate and closed in onDestroy; onResume reads saved counts from it in between.
     */
    DBSave dbSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_insulant);
        dbSave = new DBSave(this);
        ppsButton = (CustomButton) findViewById(R.id.pps);
        ppsButton.setLabel(getString(R.string.pps));
        ppsButton.setOnClickListener(this);
        softButton = (CustomButton) findViewById(R.id.soft);
        softButton.setLabel(getString(R.string.soft_insulant));
        softButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Очищаем кеш
        MyCache cache = new MyCache();
        // The cache is cleared each time this screen comes back to the front.
        cache.clear();

        //выводим в кнопку количество сохранений
        ppsButton.setInfo(dbSave.getAll(getString(R.string.tab_name_pps)).size() == 0 ? "" :
                String.valueOf(dbSave.getAll(getString(R.string.tab_name_pps)).size()));
        softButton.setInfo(dbSave.getAll(getString(R.string.tab_name_soft_insulant)).size() == 0 ? "" :
                String.valueOf(dbSave.getAll(getString(R.string.tab_name_soft_insulant)).size()));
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
        // Taps on any other id do nothing.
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
                // Constructing CalcVar with this activity is the whole action; no reference is
                // kept.
                new CalcVar(this);
                break;
            case R.id.pref:
                startActivity(new Intent(this, MyPreferenceActivity.class));
                break;
        }
        // Returning false leaves the item to the system's default handling.
        return false;
    }

    /**
     * A long tap adds "menu" = 1, which makes the calculator show its saved list first.
     */
    @Override
    public void onLongClick(View v, int id) {
        // Uses the same id dispatch as onClick and adds the extra.
        switch (v.getId()) {
            case R.id.pps:
                startActivity(new Intent(this, PpsInsulant.class).putExtra("menu", 1));
                break;
            case R.id.soft:
                startActivity(new Intent(this, SoftInsulant.class).putExtra("menu", 1));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the DBSave created in onCreate.
        dbSave.close();
    }
}
