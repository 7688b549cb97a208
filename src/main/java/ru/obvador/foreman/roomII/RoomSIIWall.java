/*
 * Wall form with the same flow as RoomSII but its own room_ii_wall layout. It reads two sizes, a
 * name and a count, then ok returns the product of the sizes as s together with the raw texts
 * through the launching intent with RESULT_OK. The plus and minus buttons change the count without
 * letting it fall below 1. Flags equal to 7 mean editing, and the fields are filled from string
 * extras. State saving keeps the texts and the count across recreation.
 */
package ru.obvador.foreman.roomII;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.filters.FilterM;
import ru.obvador.foreman.filters.Ftr;
import ru.obvador.foreman.other.CalcVar;

public class RoomSIIWall extends AppCompatActivity {
    EditText a, b,name;
    float a1, b1, s;
    /**
     * Starts at 1 for a new section; the edit path and the restored state overwrite it.
     */
    int kol = 1;
    TextView Kol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_ii_wall);
        /** Получаем параметры переданные из RoomList */
        setTitle(getIntent().getStringExtra("title"));
        /** Находим и связываем текстовые поля и текст с  */
        a = findViewById(R.id.l);
        b = findViewById(R.id.h);
        name = findViewById(R.id.name);
        Kol = findViewById(R.id.kol_vo);

        /** Устанавливаем фильтры для текстовых полей */
        a.addTextChangedListener(new FilterM(a));
        b.addTextChangedListener(new FilterM(b));
        // если запущеного на редактирование
        // заполняем поля
        if (getIntent().getFlags() == 7) {
            /** Заполняем поля */
            a.setText(getIntent().getStringExtra("a"));
            b.setText(getIntent().getStringExtra("b"));
            Kol.setText(getIntent().getStringExtra("kol"));
            // parseInt expects the count extra as a string of digits; any other value throws.
            kol = Integer.parseInt(getIntent().getStringExtra("kol"));
            name.setText(getIntent().getStringExtra("name"));
        }
    }

    // обрабатываем нажатие на кнопку ОК
    public void ok(View view) {
        /** Проверяем поля. Все ли поля заполнены*/
        if (Ftr.et(a) || Ftr.et(b)) {
            // A failed check only shows a message, and no result is set.
            Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
        } else {
            /** Парсим значения */
            a1 = Float.parseFloat(a.getText().toString());
            b1 = Float.parseFloat(b.getText().toString());
            /** Опрелеяем площадь */
            s = a1 * b1;
            /** Заполняем интент для возврата результата */
            Intent intent = getIntent();
            intent.putExtra("s", s);
            intent.putExtra("a", a.getText().toString());
            intent.putExtra("b", b.getText().toString());
            intent.putExtra("kol", Kol.getText().toString());
            intent.putExtra("name", name.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    // Обрабатываем нажатие +
    public void plus(View view) {
        // The count grows without a limit.
        kol = kol + 1;
        Kol.setText(String.format("%s", kol));
    }

    // Обрабатываем нажатие -
    public void minus(View view) {
        // Keeps the count at 1 or more; at 1 the press does nothing.
        if (kol > 1) {
            kol = kol - 1;
            Kol.setText(String.format("%s", kol));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    // обрабатываем выбор пункта меню
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.calc:
                // обработчик нажатия

                new CalcVar(this);

                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The text fields and the int count are saved separately and restored together in
        // onRestoreInstanceState.
        outState.putString("a", a.getText().toString());
        outState.putString("b", b.getText().toString());
        outState.putString("Kol", Kol.getText().toString());
        outState.putString("name", name.getText().toString());
        outState.putInt("kol", kol);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        a.setText(savedInstanceState.getString("a"));
        b.setText(savedInstanceState.getString("b"));
        Kol.setText(savedInstanceState.getString("Kol"));
        kol = savedInstanceState.getInt("kol");
        name.setText(savedInstanceState.getString("name"));
    }
}
