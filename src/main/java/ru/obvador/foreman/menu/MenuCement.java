/*
 * Menu screen for the cement calculators. Two CustomButtons open the Solution and Concrete
 * screens, and each button shows a badge with the number of results saved in its DBSave table. A
 * short tap opens a calculator plainly, while a long tap adds a "menu" extra. The options menu
 * offers CalcVar and the preference screen. The DBSave opened in onCreate is read on every resume
 * and closed in onDestroy.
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
import ru.obvador.foreman.calc.cement.Concrete;
import ru.obvador.foreman.calc.cement.Solution;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.custom.CustomButton;
import ru.obvador.foreman.save_calc.DBSave;

public class MenuCement extends AppCompatActivity implements CustomButton.ClickListener {

    CustomButton solutionButton, concreteButton;
    /**
     * Opened in onCreate and closed in onDestroy; onResume reads from it in between.
     */
    DBSave dbSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_cement);
        dbSave = new DBSave(this);
        solutionButton = (CustomButton) findViewById(R.id.solution);
        solutionButton.setLabel(getString(R.string.calc_solution));
        solutionButton.setOnClickListener(this);
        concreteButton = (CustomButton) findViewById(R.id.concrete);
        concreteButton.setLabel(getString(R.string.calc_concrete));
        concreteButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Очищаем кеш
        MyCache cache = new MyCache();
        cache.clear();
		
        //выводим в кнопку количество сохранений
        solutionButton.setInfo(dbSave.getAll(getString(R.string.tab_name_solution)).size() == 0 ? "" :
                String.valueOf(dbSave.getAll(getString(R.string.tab_name_solution)).size()));
        concreteButton.setInfo(dbSave.getAll(getString(R.string.tab_name_concrete)).size() == 0 ? "" :
                String.valueOf(dbSave.getAll(getString(R.string.tab_name_concrete)).size()));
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
        // Ids other than the two buttons are ignored.
        switch (v.getId()) {
            case R.id.solution:
                startActivity(new Intent(this, Solution.class));
                break;
            case R.id.concrete:
                startActivity(new Intent(this, Concrete.class));
                break;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.gen_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.calc:
                // Building CalcVar with this activity is the whole action; the object is not kept.
                new CalcVar(this);
                break;
            case R.id.pref:
                startActivity(new Intent(this, MyPreferenceActivity.class));
                break;
        }
        // Returning false lets the system continue its own handling of the item.
        return false;
    }

    /**
     * A long tap opens the same calculator with "menu" = 1, which shows its saved list first.
     */
    @Override
    public void onLongClick(View v, int id) {
        // Uses the same id dispatch as onClick and adds the extra.
        switch (v.getId()) {
            case R.id.solution:
                startActivity(new Intent(this, Solution.class).putExtra("menu", 1));
                break;
            case R.id.concrete:
                startActivity(new Intent(this, Concrete.class).putExtra("menu", 1));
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
