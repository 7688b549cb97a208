/*
 * Linoleum calculator screen. Two size fields and a price field call Result after every edit.
 * Result computes the floor area, the roll to buy and the cost: the roll width is the room width
 * rounded up to a half metre, and the roll length is the room length plus 0.1 m. A record can be
 * saved to or loaded from the DBSave table named by tab_name, exported as PDF or text, or handed
 * to the estimate and journal screens through Cache. DialogName and ListSave results come back
 * through onActivityResult under request codes 1 to 4.
 */
package ru.obvador.foreman.linoleum;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.backup.AutoBackup;
import ru.obvador.foreman.filters.FilterM;
import ru.obvador.foreman.filters.Ftr;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.DialogExit;
import ru.obvador.foreman.other.DialogName;
import ru.obvador.foreman.other.Help;
import ru.obvador.foreman.other.SaveToPdfAll;
import ru.obvador.foreman.other.Send;
import ru.obvador.foreman.other.Span;
import ru.obvador.foreman.other.Units;
import ru.obvador.foreman.save_activity.DBSave;
import ru.obvador.foreman.save_activity.ListSave;
import ru.obvador.foreman.smeta.ListName;

public class Linoleum extends AppCompatActivity implements TextWatcher {
    /**
     * These hold the results of the last Result call. squareArea stays 0 whenever input is missing
     * or too wide, and every save, export, estimate and exit check tests it for non-zero.
     */
    float squareArea,finalPrice,rollWidth,rollLength,rollArea;
    float unitPrice,firstValue,secondValue;
    boolean saved;
    /**
     * When true, field a is the width (firstField) and field b the length. When false the two
     * swap.
     */
    boolean sideA;
    /**
     * This mirrors the price button only for instance state. Result and TextShare read the
     * button's text instead.
     */
    boolean priceByMeter;

    TextView resultView, currencyView;
    EditText firstField,secondField, priceField;
    Button priceButton, sideButton;

    NumberFormat numberFormat;

    Dialog schemeDialog;
    ImageView schemeImage;

    /**
     * Row ID in DBSave of the loaded or saved record. It is -1 while nothing is stored, which
     * makes the next save insert rather than update.
     */
    long ID;
    DBSave Base;
    String currency;
    String name;
    public String tab_name;
    /**
     * The roll-size text and roll-area text from the last Result, reused by TextShare.
     */
    String rollText;
    String unitSign;
    Spanned squareSign, rollSquare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linoleum);

        Base=new DBSave(this);
        tab_name=getString(R.string.tab_name_linoleum);

        // присоединяем поля и кнопки
        firstField =(EditText) findViewById(R.id.a);
        secondField =(EditText) findViewById(R.id.b);
        sideButton =(Button) findViewById(R.id.check_button);
        priceButton =(Button) findViewById(R.id.price_button);
        priceField =(EditText) findViewById(R.id.price);
        resultView =(TextView) findViewById(R.id.result);
        currencyView =(TextView) findViewById(R.id.currency);

        // подгружаем строки и валюту
        unitSign = getString(R.string.price_pm);
        squareSign = Span.fromHtml(getString(R.string.price_kv_m));
        currency = Units.currency(this);
        currencyView.setText(currency);

        // загружаем шаблон для вывода результатов
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);

        // начало отслеживания изменения полей
        firstField.addTextChangedListener(new FilterM(firstField));
        firstField.addTextChangedListener(this);
        secondField.addTextChangedListener(new FilterM(secondField));
        secondField.addTextChangedListener(this);
        priceField.addTextChangedListener(new FilterM(priceField));
        priceField.addTextChangedListener(this);

        // заносим переданные значения в поля
        firstField.setText(getIntent().getStringExtra("l"));
        secondField.setText(getIntent().getStringExtra("w"));

        // создаем всплывающее окошко для схемы
        View v = LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
        schemeImage = (ImageView) v.findViewById(R.id.scr);
        schemeDialog = new Dialog(this);
        schemeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        schemeDialog.setContentView(v);

        // Defaults are set only on a fresh start. After recreation, onRestoreInstanceState
        // supplies these values.
        if (savedInstanceState == null) {
            // задаем переменные по-умолчанию
            ID=-1;
            name="";
            priceButton.setText(squareSign);
            priceByMeter =false;
            sideA=true;
        }
        if (getIntent().hasExtra("ID")) {
            // A record ID in the launching intent is loaded by feeding the intent itself into the
            // request-code-2 branch, the same path a ListSave result takes.
            onActivityResult(2, RESULT_OK, getIntent());
            saved=true;
        }
        // When opened from a menu, the screen goes straight to the saved list. Cancelling that
        // list finishes this activity, as handled in onActivityResult.
        if (savedInstanceState == null && getIntent().hasExtra("menu")) {
            Intent intent = new Intent(this, ListSave.class);
            intent.putExtra("table", tab_name);
            startActivityForResult(intent, 2);
            saved=true;
        }
    }

    /**
     * Button handler. It swaps the side, shows the scheme dialog or switches the price unit, and
     * recomputes wherever the result depends on the change.
     */
    public void onClick (View v) {
        switch (v.getId()){
            case R.id.check_button:
                if (sideButton.getText().equals(getString(R.string.ot_side_b))) {
                    sideButton.setText(getString(R.string.ot_side_a));
                    sideA = true;
                    // Rebinding firstField and secondField is what swaps width and length. The
                    // widgets and their text stay where they are; only the role of each one
                    // changes.
                    firstField = (EditText) findViewById(R.id.a);
                    secondField = (EditText) findViewById(R.id.b);
                } else {
                    sideButton.setText(getString(R.string.ot_side_b));
                    sideA = false;
                    firstField = (EditText) findViewById(R.id.b);
                    secondField = (EditText) findViewById(R.id.a);
                }
                Result();
                break;

            case R.id.iButton:
                // The dialog image follows the side currently shown on the button.
                if (sideButton.getText().equals(getString(R.string.ot_side_b)))
                    schemeImage.setImageResource(R.drawable.lin_b);
                else schemeImage.setImageResource(R.drawable.lin_a);
                schemeDialog.show();
                break;

            case R.id.price_button:
                // Switches between pricing per running metre and per square metre. Result tests
                // this text against unitSign.
                priceButton.setText(priceButton.getText().equals(unitSign) ? squareSign : unitSign);
                priceByMeter = !priceByMeter;
                Result();
                break;
        }
    }

    /**
     * Reads firstField as the room width and secondField as the length. For example, 3.2 by 4
     * gives an area of 12.8, a roll of 3.5 by 4.1 and a roll area of 14.35. A price of 100 then
     * gives about 410 per running metre or 1435 per square metre.
     */
    public void Result() { // метод вычисления результата

        // Any empty field clears the output and zeroes squareArea, which blocks saving, exporting
        // and the exit prompt.
        if (Ftr.et(firstField) || Ftr.et(secondField)) {
            resultView.setText("");
            squareArea = 0;
        } else {
            // переносим значения в переменные для расчёта
            firstValue = Float.parseFloat(firstField.getText().toString());
            secondValue = Float.parseFloat(secondField.getText().toString());

            // Widths over 5 are rejected here before Width() runs, so Width() only sees values up
            // to 5.
            if (firstValue>5) { // Если ширина комнаты больше возможной ширины рулона
                resultView.setText("Ширина комнаты больше возможной ширины линолеума!");
                squareArea = 0;
            } else {
                // получаем площадь помещения
                squareArea = firstValue * secondValue;

                // варьируем данные для расчета нужной длины рулона
                rollLength =(float)(secondValue+0.1);
                Width();
                rollArea = rollWidth * rollLength;
                // вычисляем сам метраж
                rollSquare = Span.fromHtml(getString(R.string.linoleum_square, numberFormat.format(rollArea)));
                rollText = getString(R.string.lin_text, numberFormat.format(rollWidth), numberFormat.format(rollLength));

                // выводим результат
                resultView.setText(Span.fromHtml(getString(R.string.text_square, numberFormat.format(squareArea))));
                resultView.append(rollText);
                resultView.append(rollSquare);

                // если указана цена, вычисляем её
                unitPrice = Ftr.et(priceField) ? 0 : Float.parseFloat(priceField.getText().toString());
                finalPrice = 0;
                if (unitPrice != 0) {
                    // The unit comes from the button's text, not from priceByMeter. Per running
                    // metre multiplies by the roll length; otherwise the price is multiplied by
                    // the roll area.
                    if (priceButton.getText().equals(unitSign))
                        finalPrice = unitPrice * rollLength; else
                        finalPrice = unitPrice * rollArea;
                    resultView.append(getString(R.string.text_sum_n, numberFormat.format(finalPrice), currency));
                }
            }
        }
    }

    /**
     * Rounds the room width up to the next half metre and forces 5 for anything above 4. So 3
     * stays 3, 2.3 becomes 2.5, 2.7 becomes 3 and 4.2 becomes 5. From 5.01 upward, rollWidth keeps
     * its previous value.
     */
    public void Width() { // метод определения доступной ширины полотен или рулонов
        if (firstValue < 5.01) { // ширина рулона не может быть больше 5 метров 
            // A whole number is used as is. A fraction up to .5 rounds up to the half metre.
            if ((int) firstValue == firstValue) {
                rollWidth = firstValue;
            } else if ((firstValue - (int) firstValue) <= 0.5) {
                rollWidth = (float) ((int) firstValue + 0.5);
            }

            // A fraction above .5 rounds up to the next whole metre.
            if ((firstValue - (int) firstValue) > 0.5) {
                rollWidth = (int) firstValue + 1;
            }

            // This overrides both branches above, so any width above 4, such as 4.1, becomes 5.
            if (firstValue > 4) rollWidth = 5;
        }
    }

    /**
     * Builds the plain text used for sharing, PDFs, the estimate and the journal. It uses the
     * current field texts plus the strings from the last Result. The name heads the text when set,
     * and "м2" becomes "кв.м." in everything after the name.
     */
    public String TextShare (){ // метод расшариваемого и выводимого текста

        String name_ID = name.equals("") ? "" : name + "\n\n";

        String line0 = Span.fromHtml(getString(R.string.text_square, numberFormat.format(squareArea))) + rollText + rollSquare;

        // The price line appears only when a sum was computed. It names the unit by the button's
        // current text and repeats the typed price.
        String line2 = finalPrice == 0 ? "" : (priceButton.getText() + ": " + priceField.getText() + " " + currency + getString(R.string.text_sum_n, numberFormat.format(finalPrice), currency));

        return name_ID + getString(R.string.lin_text_out, firstField.getText(), secondField.getText(), line0, line2).replace("м2","кв.м.");
    }

    /**
     * Two entries, the screen title and the share text. Cache stores this list under "journal" for
     * the estimate and journal screens.
     */
    public ArrayList TextJ() {
        ArrayList<String> line_x = new ArrayList<>();
        line_x.add(getString(R.string.linoleum));
        line_x.add(TextShare());
        return line_x;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel while the "menu" extra is still present means the user backed out of the
        // initial list, so the screen closes. Other non-OK results are ignored.
        if (resultCode != RESULT_OK) {
            if (resultCode==RESULT_CANCELED){
                if (getIntent().hasExtra("menu")) finish();
            }
            return;
        }

        // firstField and secondField are stored as "w" and "l" after any side swap. Loading
        // restores the direction first and then binds them back the same way, so each value
        // returns to the widget it came from.
        if (requestCode == 1) { // сохранение результата (имя + БД + бэкап)
            name = data.getStringExtra("filename");
            String date=new SimpleDateFormat("dd.MM.yyyy  HH:mm",Locale.ENGLISH).format(new Date(System.currentTimeMillis()));
            ContentValues values = new ContentValues();
            values.put("date",date);
            values.put("name",name);
            values.put("w", firstField.getText().toString());
            values.put("l", secondField.getText().toString());
            values.put("direction", sideButton.getText().toString());
            values.put("w_roll", rollWidth);
            values.put("l_roll", rollLength);
            values.put("price", priceField.getText().toString());
            values.put("price_pos", priceButton.getText().toString());

            // An ID of -1 means there is no row yet. The code inserts one and takes its ID from
            // Last, so later saves update that row instead of adding another.
            if (ID == -1) {
                Base.insert(values,tab_name);
                ID=Base.Last(tab_name);
                Toast.makeText(this,R.string.file_written,Toast.LENGTH_LONG).show();
            } else {
                Base.update(values,tab_name,ID);
                Toast.makeText(this,R.string.file_updated,Toast.LENGTH_LONG).show();
            }
            // A backup runs after each insert or update.
            new AutoBackup(this,true);
        }

        if (requestCode == 2) { // Вызов БД
            // Removing "menu" stops any later cancelled dialog from closing the screen.
            getIntent().removeExtra("menu");
            ID = data.getLongExtra("ID",0);
            name = Base.select(ID,tab_name,"name");
            setTitle(name);
            // The direction must be restored before the fields are filled, because it decides
            // which widget firstField and secondField point to.
            if (Base.select(ID,tab_name,"direction").equals(getString(R.string.ot_side_a))) {
                sideButton.setText(getString(R.string.ot_side_a));
                sideA = true;
                firstField = (EditText) findViewById(R.id.a);
                secondField = (EditText) findViewById(R.id.b);
            } else {
                sideButton.setText(getString(R.string.ot_side_b));
                sideA = false;
                firstField = (EditText) findViewById(R.id.b);
                secondField = (EditText) findViewById(R.id.a);
            }
            firstField.setText(Base.select(ID,tab_name, "w"));
            secondField.setText(Base.select(ID,tab_name,"l"));
            // Roll sizes are read from the row, but the Result call below recomputes them from the
            // field values.
            rollWidth=Float.parseFloat(Base.select(ID,tab_name,"w_roll"));
            rollLength=Float.parseFloat(Base.select(ID,tab_name,"l_roll"));
            priceField.setText(Base.select(ID,tab_name,"price"));
            if (Base.select(ID,tab_name,"price_pos").equals(unitSign)) {
                priceButton.setText(unitSign);
                priceByMeter =true;
            } else {
                priceButton.setText(squareSign);
                priceByMeter =false;
            }
            Result();

            // When launched from a journal, the computed text goes back through Cache under
            // "journal". The journal activity named in the extra is started with its name_id and
            // id, and this screen closes.
            if (getIntent().hasExtra("journal")){
                Cache cache=new Cache(this);
                cache.setArray("journal",TextJ());
                try {
                    startActivity(new Intent(this, Class.forName(getIntent().getStringExtra("journal"))).
                            putExtra("name_id",getIntent().getLongExtra("name_id",0)).
                            putExtra("id",getIntent().getLongExtra("id",0)).
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace(); }
                finish();
            }
        }

        if (requestCode == 3) { // сохранение отчета в pdf и отправка
            name = data.getStringExtra("filename");
            // Request code 3 builds the PDF and sends it; code 4 below only saves it. Both use the
            // name typed in DialogName.
            new SaveToPdfAll(this,name,getString(R.string.linoleum),TextShare(),true);
        }

        if (requestCode == 4) { // сохранение отчета в pdf
            name = data.getStringExtra("filename");
            new SaveToPdfAll(this,name,getString(R.string.linoleum), TextShare(), false);
        }
    }

    /* Создаем меню вверху */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater=getMenuInflater();
        inflater.inflate(R.menu.pop_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Clearing the fields triggers Result, which also zeroes squareArea. The side is reset
            // to a so that firstField points at field a again.
            case R.id.reset: // очистка полей
                ID=-1;
                name="";
                saved=false;
                setTitle(R.string.title_linoleum);
                firstField.setText("");
                secondField.setText("");
                priceField.setText("");
                squareArea=0;
                sideButton.setText(getString(R.string.ot_side_a));
                sideA = true;
                firstField = (EditText) findViewById(R.id.a);
                secondField = (EditText) findViewById(R.id.b);
                break;
            case R.id.save_activity: // сохранение результата в !бд!
                // Saving, PDF, sending and the estimate all need a computed area. DialogName is
                // prefilled with the current name and returns the chosen one under request code 1,
                // 4 or 3.
                if (squareArea!=0){
                    Intent strI=new Intent(this, DialogName.class);
                    strI.putExtra("filename",name);
                    startActivityForResult(strI,1);
                } else Toast.makeText(this,R.string.error_no_value,Toast.LENGTH_LONG).show();
                break;
            case R.id.journal: // вызов \\БД//
                Intent chI=new Intent(this, ListSave.class);
                chI.putExtra("table",tab_name);
                startActivityForResult(chI,2);
                break;
            case R.id.save_pdf:
                if (squareArea!=0) {
                    Intent nmI = new Intent(this, DialogName.class);
                    nmI.putExtra("filename", name);
                    startActivityForResult(nmI, 4);
                } else Toast.makeText(this,R.string.error_no_value,Toast.LENGTH_LONG).show();
                break;
            case R.id.send_pdf:
                if (squareArea!=0) {
                    Intent nmI = new Intent(this, DialogName.class);
                    nmI.putExtra("filename", name);
                    startActivityForResult(nmI, 3);
                } else Toast.makeText(this,R.string.error_no_value,Toast.LENGTH_LONG).show();
                break;
            case R.id.send_txt: // отправка текста
                if (squareArea!=0) {
                    new Send(this, TextShare(), getString(R.string.linoleum));
                } else Toast.makeText(this,R.string.error_no_value,Toast.LENGTH_LONG).show();
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.smeta_work: // смета
                if (squareArea!=0) {
                    Cache cache=new Cache(this);
                    cache.setArray("journal",TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else Toast.makeText(this,R.string.error_no_value,Toast.LENGTH_LONG).show();
            break;
            case R.id.help: // Help
                Intent intent=new Intent(this,Help.class);
                intent.putExtra("text",getString(R.string.lin_help));
                startActivity(intent);
                break;
        }
        // Returns false for every item, handled or not.
        return false;
    }

    @Override
    public void onBackPressed() {// вызываем диалоговое окно сохранения при выходе, если нет сохранки
        // With an unsaved result, DialogExit asks before leaving. Otherwise the screen just
        // finishes.
        if ((squareArea!=0) & !saved) {
            new DialogExit().show(getFragmentManager(),"DialogExit");
        } else finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DBSave helper created in onCreate.
        Base.close();
    }

    /**
     * Only the flags, name and ID are stored here. The field texts come back through the
     * EditTexts' own saved state, and the result is recomputed on restore.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("side_a", sideA);
        outState.putBoolean("price_unit", priceByMeter);
        outState.putString("filename", name);
        outState.putBoolean("save",saved);
        outState.putLong("id",ID);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        sideA = savedInstanceState.getBoolean("side_a");
        priceByMeter = savedInstanceState.getBoolean("price_unit");
        // включаем нужные кнопки в зависимости от раскладки и цены
        if (sideA) {
            sideButton.setText(getString(R.string.ot_side_a));
            sideA = true;
            firstField = (EditText) findViewById(R.id.a);
            secondField = (EditText) findViewById(R.id.b);
        } else {
            sideButton.setText(getString(R.string.ot_side_b));
            sideA = false;
            firstField = (EditText) findViewById(R.id.b);
            secondField = (EditText) findViewById(R.id.a);
        }
        priceButton.setText(priceByMeter ? unitSign : squareSign);
        name = savedInstanceState.getString("filename");
        saved = savedInstanceState.getBoolean("save");
        ID = savedInstanceState.getLong("id");

        // вызываем результаты расчета
        Result();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    @Override
    public void afterTextChanged(Editable s) {
        // Every edit recomputes, including the setText calls made during loading, reset and
        // restoring the fields.
        Result();
    }
}
