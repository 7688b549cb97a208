/*
 * Calculates how many tiles, how much adhesive and grout, and what cost a given area needs, and
 * stores, exports and reloads those calculations. The area comes from the static squareArea and
 * the TileList.arr_tile list it shares with the area screen. Tile size, reserve, layer and price
 * come from five EditText fields, and every text change calls Result(), which recomputes the
 * values and redraws the result view. onActivityResult dispatches on request code: grout
 * parameters from the Grout screen, saving to the database, loading a saved record, and PDF
 * export. Text() builds a report from the values Result() last computed, so Result() must have run
 * on the current inputs first.
 */
package ru.obvador.foreman.tile;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.backup.AutoBackup;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.filters.FilterCM;
import ru.obvador.foreman.filters.FilterM;
import ru.obvador.foreman.filters.FilterMM;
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

/**
 * The activity registers itself as a TextWatcher on every input and recomputes in
 * afterTextChanged; the other two callbacks stay empty.
 */
public class Tile extends AppCompatActivity implements TextWatcher {

    /**
     * fileName is the record name entered in DialogName; when it is empty, Text() leaves out the
     * heading line.
     */
    String fileName, currency, pieceLabel;
    public String tab_name;

    /**
     * saved is set once the calculation has been stored or loaded, and onBackPressed checks it
     * together with squareArea before showing the exit dialog.
     */
    boolean saved, priceUnitSquare;
    /**
     * recordId is the database row of the current calculation, and -1 means nothing has been
     * stored yet.
     */
    long recordId;

    /**
     * squareArea is static, so the total area outlives this activity instance and is shared with
     * TileList. It is recomputed from TileList.arr_tile on load and restore, and zero suppresses
     * every result.
     */
    static float squareArea;

    Intent groutIntent;
    EditText lengthInput, widthInput, reserveInput, layerInput, priceInput;
    Button addSquareButton, groutButton, pricePositionButton;
    TextView resultView, currencyView;
    /**
     * These are kept as fields because Text() and the save branch reuse them after Result() runs:
     * s is the area of one tile, k the tile count, money the cost, n the glue amount, pr the grout
     * amount and res the reserve percent.
     */
    float x, y, z, s, sh_k, price, pr, n, k, money, res;
    /**
     * The grout parameters come from the defaults, the Grout screen, a saved record or the
     * instance bundle; width_seam equal to zero turns off the grout part of both the result and
     * the report.
     */
    double width_seam, pr_gr, pac_gr;
    int th;
    DecimalFormat decimalFormat;
    Spanned priceSquareLabel;
    NumberFormat formatter;
    DecimalFormatSymbols otherSymbols;
    DBSave database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tile);

        // Устанавливаем имя таблицы
        tab_name = getString(R.string.tab_name_tile);

        // Форматирование чисел
        pieceLabel = getString(R.string.price_sht);
        // The button text is later compared with pieceLabel to choose the pricing mode, so showing
        // this spanned label means per-square-metre pricing.
        priceSquareLabel = Span.fromHtml(getString(R.string.price_kv_m));
        otherSymbols = DecimalFormatSymbols.getInstance();
        otherSymbols.setDecimalSeparator('.');
        decimalFormat = new DecimalFormat("0.##", otherSymbols);
        formatter = NumberFormat.getInstance();
        // The formatter follows the default locale and keeps at most two fraction digits, so
        // 1.9166 is shown as 1.92, with a comma or a point depending on the locale.
        formatter.setMaximumFractionDigits(2);

        // Присваиваем валюту из настроек
        currency = Units.currency(this);

        // Интент затирки швов
        groutIntent = new Intent(this, Grout.class);

        // Получаем данные с экрана
        lengthInput = findViewById(R.id.l);
        widthInput = findViewById(R.id.w);
        reserveInput = findViewById(R.id.reserve);
        layerInput = findViewById(R.id.layer);
        priceInput = findViewById(R.id.price);
        resultView = findViewById(R.id.res);
        currencyView = findViewById(R.id.currency);
        currencyView.setText(currency);
        addSquareButton = findViewById(R.id.addS);
        groutButton = findViewById(R.id.grout);
        pricePositionButton = findViewById(R.id.price_button);

        // Установка фильтров на ввод данных + постоянный расчет
        lengthInput.addTextChangedListener(new FilterCM(lengthInput));
        lengthInput.addTextChangedListener(this);
        widthInput.addTextChangedListener(new FilterCM(widthInput));
        widthInput.addTextChangedListener(this);
        reserveInput.addTextChangedListener(new FilterMM(reserveInput));
        reserveInput.addTextChangedListener(this);
        layerInput.addTextChangedListener(new FilterMM(layerInput));
        layerInput.addTextChangedListener(this);
        priceInput.addTextChangedListener(new FilterM(priceInput));
        priceInput.addTextChangedListener(this);

        // База данных
        database = new DBSave(this);

        // Присваиваем значения по умолчанию при первом запуске
        if (savedInstanceState == null) {
            recordId = -1;
            fileName = "";

            /**
             * Расход клея и параметры затирки по умолчанию.
             */
            sh_k = 1.3f;
            th = 8;
            pr_gr = 1.8;
            pac_gr = 2;
            TileList.arr_tile.clear();
            pricePositionButton.setText(priceSquareLabel);
            priceUnitSquare = false;
            squareArea = 0;
        }

        // When the intent carries an "ID" extra, the launching intent itself is passed as the
        // result data, so the request-code-1 branch reads that ID and fills the screen as if the
        // record had been picked in ListSave.
        if (savedInstanceState == null && getIntent().hasExtra("ID")) {
            onActivityResult(1, RESULT_OK, getIntent());
            saved = true;
        }
        // A "menu" extra opens the saved-record list at once, and if that list is cancelled,
        // onActivityResult closes this activity too.
        if (savedInstanceState == null && getIntent().hasExtra("menu")) {
            Intent list = new Intent(this, ListSave.class);
            list.putExtra("table", tab_name);
            startActivityForResult(list, 1);
            saved = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputing whenever the screen returns to the front keeps the display in step with the
        // shared squareArea and TileList.arr_tile after another screen, such as the one S() opens,
        // has been in front.
        Result();
    }

    public void S(View view) {
        startActivity(new Intent(this, TileList.class));
    }

    /**
     * The current grout parameters go to Grout as starting values, and the edited ones come back
     * under the same keys in the request-code-4 branch.
     */
    public void Grout(View view) {
        groutIntent.putExtra("w_seam", width_seam);
        groutIntent.putExtra("th_tile", th);
        groutIntent.putExtra("p_grout", pr_gr);
        groutIntent.putExtra("pac_grout", pac_gr);
        startActivityForResult(groutIntent, 4);
    }

    /**
     * The pricing mode flips between per piece and per square metre, and the cost formula in
     * Result() reads the button text, not priceUnitSquare.
     */
    public void onClick(View view) {
        pricePositionButton.setText(pricePositionButton.getText().equals(pieceLabel) ? priceSquareLabel : pieceLabel);
        priceUnitSquare = !priceUnitSquare;
        Result();
    }

    /**
     * Rebuilds the whole result text from the inputs and the shared area, leaving intermediate
     * values in fields for Text() and saving. Nothing is shown without an area, a length and a
     * width, and the price, layer and seam width each add their optional part only when set.
     */
    public void Result() {
        // Площадь
        if (squareArea != 0)
            addSquareButton.setText(Span.fromHtml(getString(R.string.text_square, formatter.format(squareArea))));
        else
            addSquareButton.setText(getString(R.string.square));

        // On this path s, k, n, pr and money are not reset and keep their values from the previous
        // run.
        if (squareArea == 0 || Ftr.et(lengthInput) || Ftr.et(widthInput)) {
            resultView.setText("");
        } else {
            x = Float.parseFloat(lengthInput.getText().toString());
            y = Float.parseFloat(widthInput.getText().toString());
            price = Ftr.et(priceInput) ? 0 : Float.parseFloat(priceInput.getText().toString());
            // An empty reserve counts as 0 %. The tile sides, in centimetres, are multiplied and
            // divided by 10000 to give s in square metres, and k is area/s plus res percent of it,
            // rounded up: a 30 by 30 tile gives s = 0.09, 10 / 0.09 = 111.11, plus 10 % = 122.22,
            // so k = 123.
            res  = reserveInput.length() == 0 ? 0 : Float.parseFloat(reserveInput.getText().toString());

            /**
             * Площадь одной плитки (м2).
             */
            s = (x * y) / 10000;
            /**
             * Количество плиток (мозаики и др.) на заданную площадь.
             */
            k = (float) Math.ceil(((squareArea / s) + (res / 100 * (squareArea / s))));

            /**
             * Вставляем результат
             */
            resultView.setText(getString(R.string.tile_text, formatter.format(k)));

            /**
             * Рассчитываем стоимость
             */
            if (price != 0) {
                // A per-piece price is multiplied by the count, otherwise by the covered area s*k,
                // which includes the reserve and the rounding: 123 × 0.09 = 11.07 m², and at a
                // price of 500 that gives 5535.
                money = pricePositionButton.getText().equals(pieceLabel) ?
                        price * k :
                        price * (s * k);
                resultView.append(getString(R.string.text_sum_n, formatter.format(money), currency));
            }

            if (!Ftr.et(layerInput)) {
                z = Float.parseFloat(layerInput.getText().toString());
                /**
                 * Расход клея (кг) на заданный слой.
                 */
                n = z * sh_k * squareArea;
                // The glue amount is layer × sh_k × area, and ceil(n / 25) is both the plural
                // selector and the number shown for bags: a layer of 5 with the default 1.3 and an
                // area of 10 gives 65, and ceil(2.6) = 3.
                String wordsGlue = getResources().getQuantityString(R.plurals.bag_quantity, (int) Math.ceil(n / 25), (int) Math.ceil(n / 25));
                resultView.append(getString(R.string.tile_text1, formatter.format(n), formatter.format(Math.ceil(n / 25)), wordsGlue));
            }
            /**
             * Расчет расхода затирки швов.
             * Расходность составов для заполнения швов между плитками
             * Расчет ведется по формуле:
             * Р=(А+В)*Т*Ш*Р/(А*В)
             * где:
             * Р — расход затирки
             * А и В – размеры плитки
             * Т – глубина шва
             * Ш – ширина шва
             * Р – плотность затирочных смесей /кг на куб. см Расход при глубине шва 1 мм
             */
            if (width_seam != 0) {
                /**
                 * Расчет ведем на 10 м2
                 */
                pr = (float) (((x + y) * (th) * (width_seam) * pr_gr / (x * y)) * (squareArea / 10));
                // For a 30 by 30 tile, depth 8, seam 2 and pr_gr 1.8: (60 × 8 × 2 × 1.8) / 900 =
                // 1.92, times 10 / 10 for an area of 10 gives 1.92, and ceil(1.92 / 2) = 1 pack.
                String wordsTotal = getResources().getQuantityString(R.plurals.packing_quantity, (int) Math.ceil(pr / pac_gr), (int) Math.ceil(pr / pac_gr));
                resultView.append(getString(R.string.tile_text3, formatter.format(pr), formatter.format(Math.ceil(pr / pac_gr)), wordsTotal));
            }
        }
    }

    /**
     * Builds the plain-text report: the name, then the lines of list, then the size, reserve,
     * count, price, glue and grout sections. A section is an empty string when its value is zero
     * or its field is empty, and the numbers are the fields Result() last set.
     */
    public String Text(ArrayList list) {

        // The price line repeats the button label and the raw price text, followed by the computed
        // total.
        String priceText = price == 0 ? "" :  pricePositionButton.getText() + ": " + priceInput.getText() + " " + currency + getString(R.string.text_sum_n, formatter.format(money), currency);

        String res_s = res == 0 ? "" : getString(R.string.reserve) + ": " + reserveInput.getText() + " %";

        String wordsGlue = getResources().getQuantityString(R.plurals.bag_quantity, (int) Math.ceil(n / 25), (int) Math.ceil(n / 25));
        // The layer field is checked as well as n because n keeps its last value after that field
        // is cleared.
        String glue_s = n == 0 || Ftr.et(layerInput) ? "" : getString(R.string.tile_text2, layerInput.getText()) + getString(R.string.tile_text1, formatter.format(n), formatter.format(Math.ceil(n / 25)), wordsGlue);

        String wordsGVpb = getResources().getQuantityString(R.plurals.packing_quantity, (int) Math.ceil(pr / pac_gr), (int) Math.ceil(pr / pac_gr));
        // width_seam is checked as well as pr because pr keeps its value after a reset sets
        // width_seam to zero.
        String gvpb_s = pr == 0 || width_seam == 0 ? "" : getString(R.string.tile_text4, formatter.format(width_seam)) +  getString(R.string.tile_text3, formatter.format(pr), formatter.format(Math.ceil(pr / pac_gr)), wordsGVpb);

        StringBuilder report = new StringBuilder();
        report.append(fileName.equals("") ? "" : fileName + "\n\n");
        for (int i = 0; i < list.size(); i++) {
            report.append(list.get(i)).append("\n");
        }
        report.append(getString(R.string.tile_length, lengthInput.getText())).append("\n");
        report.append(getString(R.string.tile_width, widthInput.getText())).append("\n");
        report.append(res_s);
        report.append(getString(R.string.tile_text, formatter.format(k))).append("\n");
        report.append(priceText).append("\n");
        report.append(glue_s).append(gvpb_s);

        // "м2" is replaced with "кв.м." across the whole report, including the lines that came
        // from list.
        return report.toString().replace("м2", "кв.м.");
    }

    /**
     * Returns a two-item list, the title and then the full report, which is cached under "journal"
     * before ListName opens.
     */
    public ArrayList TextJ() {
        ArrayList journal = new ArrayList();
        journal.add(getString(R.string.tile));
        journal.add(Text(TileText.TextS(this)));
        return journal;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Missing extras default to 0, and the grout button shows a summary of the parameters,
            // or the default label when the seam width is zero.
            if (requestCode == 4) {
                width_seam = data.getDoubleExtra("w_seam", 0);
                th = data.getIntExtra("th_tile", 0);
                pr_gr = data.getDoubleExtra("p_grout", 0);
                pac_gr = data.getDoubleExtra("pac_grout", 0);
                groutButton.setText(width_seam != 0 ?
                        Span.fromHtml(getString(R.string.tile_text_grout, formatter.format(width_seam), formatter.format(th), formatter.format(pr_gr), formatter.format(pac_gr))) :
                        getString(R.string.expense_grout));
                Result();
            }
            // The name comes from DialogName, and each input is stored as a string; the area list
            // is stored through Converter along with a dd.MM.yyyy HH:mm timestamp.
            if (requestCode == 0) {
                fileName = data.getStringExtra("filename");

                String date = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH).format(new Date(System.currentTimeMillis()));

                ContentValues cv = new ContentValues();
                cv.put("date", date);
                cv.put("name", fileName);

                cv.put("l", lengthInput.getText().toString());
                cv.put("w", widthInput.getText().toString());
                cv.put("layer", layerInput.getText().toString());
                cv.put("arr_square", Converter.arr(TileList.arr_tile));
                cv.put("width_seam", String.valueOf(width_seam));
                cv.put("th_tile", String.valueOf(th));
                cv.put("p_grout", String.valueOf(pr_gr));
                cv.put("pack_grout", String.valueOf(pac_gr));
                cv.put("price", priceInput.getText().toString());
                cv.put("price_pos", pricePositionButton.getText().toString());
                cv.put("reserve", reserveInput.getText().toString());

                if (recordId == -1) {
                    database.insert(cv, tab_name);
                    // Last() supplies the new row's id, so later saves update that row instead of
                    // inserting a new one.
                    recordId = database.Last(tab_name);
                    Toast.makeText(this, R.string.file_written, Toast.LENGTH_LONG).show();
                } else {
                    database.update(cv, tab_name, recordId);
                    Toast.makeText(this, R.string.file_updated, Toast.LENGTH_LONG).show();
                }
                saved = true;
                // A backup follows every save, whether it inserted or updated.
                new AutoBackup(this, true);
            }


            // Removing "menu" means that a later cancelled dialog no longer closes the screen,
            // since the cancel branch finishes only while that extra is present.
            if (requestCode == 1) {
                getIntent().removeExtra("menu");
                recordId = data.getLongExtra("ID", 0);
                fileName = database.select(recordId, tab_name, "name");
                setTitle(fileName);
                lengthInput.setText(database.select(recordId, tab_name, "l"));
                widthInput.setText(database.select(recordId, tab_name,  "w"));
                layerInput.setText(database.select(recordId, tab_name,  "layer"));

                // Only the list of areas is stored, so squareArea is rebuilt from it rather than
                // read from the database.
                TileList.arr_tile.clear();
                TileList.arr_tile.addAll(Converter.arr(database.select(recordId, tab_name,  "arr_square")));
                squareArea = TileList.calcTotalArea(TileList.arr_tile);

                width_seam = Double.parseDouble(database.select(recordId, tab_name,  "width_seam"));
                th = Integer.parseInt(database.select(recordId, tab_name,  "th_tile"));
                pr_gr = Double.parseDouble(database.select(recordId, tab_name,  "p_grout"));
                pac_gr = Double.parseDouble(database.select(recordId, tab_name,  "pack_grout"));

                priceInput.setText(database.select(recordId, tab_name, "price"));
                // A stored label equal to pieceLabel restores per-piece pricing, and any other
                // text falls back to per square metre.
                if (database.select(recordId, tab_name, "price_pos").equals(pieceLabel)) {
                    pricePositionButton.setText(pieceLabel);
                    priceUnitSquare = true;
                } else {
                    pricePositionButton.setText(priceSquareLabel);
                    priceUnitSquare = false;
                }
                reserveInput.setText(database.select(recordId, tab_name,  "reserve"));
                groutButton.setText(width_seam != 0 ?
                        Span.fromHtml(getString(R.string.tile_text_grout, formatter.format(width_seam), formatter.format(th), formatter.format(pr_gr), formatter.format(pac_gr))) :
                        getString(R.string.expense_grout));


                // The loaded values are computed before any report lines are taken for the journal
                // branch.
                Result();
                // When the launcher asked for a journal, the report lines are cached and the named
                // activity is reopened with CLEAR_TOP and the passed ids. This screen then
                // finishes, even if the class name cannot be resolved.
                if (getIntent().hasExtra("journal")) {
                    new Cache(this).setArray("journal", TileText.TextS(this));
                    try {
                        startActivity(new Intent(this, Class.forName(getIntent().getStringExtra("journal")))
                                .putExtra("name_id", getIntent().getLongExtra("name_id", 0))
                                .putExtra("id", getIntent().getLongExtra("id", 0))
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            }
            if (requestCode == 2) {
                fileName = data.getStringExtra("filename");
                // send_pdf uses request code 2 and save_pdf uses 3; both render the same report
                // and differ only in the final flag passed to SaveToPdfAll.
                new SaveToPdfAll(this, fileName, getString(R.string.tile), Text(TileText.TextS(this)), true);
            }
            if (requestCode == 3) {
                fileName = data.getStringExtra("filename");
                new SaveToPdfAll(this, fileName, getString(R.string.tile), Text(TileText.TextS(this)), false);
            }
        }
        // A cancel ends the activity only while the "menu" extra is still present, that is, when
        // it was opened just to pick a record.
        if (resultCode == RESULT_CANCELED) {
            if (getIntent().hasExtra("menu"))
                finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pop_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every export item is gated by the same area, length and width check that Result() uses,
        // so no empty report is produced, and a toast is shown instead.
        switch (item.getItemId()) {
            case R.id.save_activity:
                if (squareArea != 0 && !Ftr.et(lengthInput) && !Ftr.et(widthInput)) {
                    Intent i = new Intent(this, DialogName.class);
                    i.putExtra("filename", fileName);
                    startActivityForResult(i, 0);
                } else {
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.journal:
                Intent journal = new Intent(this, ListSave.class);
                journal.putExtra("table", tab_name);
                startActivityForResult(journal, 1);
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.save_pdf:
                if (squareArea != 0 && !Ftr.et(lengthInput) && !Ftr.et(widthInput)) {
                    Intent pdf = new Intent(this, DialogName.class);
                    pdf.putExtra("filename", fileName);
                    startActivityForResult(pdf, 3);
                } else {
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.send_pdf:
                if (squareArea != 0 && !Ftr.et(lengthInput) && !Ftr.et(widthInput)) {
                    Intent send = new Intent(this, DialogName.class);
                    send.putExtra("filename", fileName);
                    startActivityForResult(send, 2);
                } else {
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.send_txt:
                if (squareArea != 0 && !Ftr.et(lengthInput) && !Ftr.et(widthInput)) {
                    new Send(this, Text(TileText.TextS(this)), getString(R.string.tile));
                } else {
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.smeta_work:
                if (squareArea != 0 && !Ftr.et(lengthInput) && !Ftr.et(widthInput)) {
                    new Cache(this).setArray("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else {
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.help:
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("text", getString(R.string.tile_help));
                startActivity(intent);
                break;
            // Each setText here triggers Result() through the watcher. The seam width and area are
            // zeroed, and the cache and shared list are cleared, but sh_k, th, pr_gr and pac_gr
            // keep their current values.
            case R.id.reset:
                recordId = -1;
                fileName = "";
                saved = false;
                setTitle(R.string.title_tile);
                lengthInput.setText("");
                widthInput.setText("");
                layerInput.setText("");
                priceInput.setText("");
                reserveInput.setText("");
                groutButton.setText(getString(R.string.expense_grout));
                width_seam = 0;
                squareArea = 0;
                new Cache(this).clear();
                TileList.arr_tile.clear();
                Result();
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The exit dialog appears only when there is an area that has not been saved; otherwise
        // the cache is cleared and the screen closes.
        if (squareArea != 0 & !saved) {
            DialogExit exit = new DialogExit();
            exit.show(getFragmentManager(), "DialogExit");
        } else {
            new Cache(this).clear();
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        Result();
    }

    /**
     * arr_tile is not put in the bundle, and on restore it is read back from the Cache key
     * "arr_tile".
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("L", lengthInput.getText().toString());
        outState.putString("W", widthInput.getText().toString());
        outState.putDouble("w_seam", width_seam);
        outState.putFloat("glue_consumption", sh_k);
        outState.putInt("thickness_tile", th);
        outState.putDouble("p_grout", pr_gr);
        outState.putDouble("pac_grout", pac_gr);
        outState.putString("Reserve", reserveInput.getText().toString());
        outState.putString("Layer", layerInput.getText().toString());
        outState.putString("Price", priceInput.getText().toString());
        outState.putString("Grout", groutButton.getText().toString());
        outState.putBoolean("price_unit", priceUnitSquare);
        outState.putString("filename", fileName);
        outState.putBoolean("save", saved);
        outState.putLong("id", recordId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        lengthInput.setText(savedInstanceState.getString("L"));
        widthInput.setText(savedInstanceState.getString("W"));
        width_seam = savedInstanceState.getDouble("w_seam");
        sh_k = savedInstanceState.getFloat("glue_consumption");
        th = savedInstanceState.getInt("thickness_tile");
        pr_gr = savedInstanceState.getDouble("p_grout");
        pac_gr = savedInstanceState.getDouble("pac_grout");
        reserveInput.setText(savedInstanceState.getString("Reserve"));
        layerInput.setText(savedInstanceState.getString("Layer"));
        priceInput.setText(savedInstanceState.getString("Price"));
        groutButton.setText(savedInstanceState.getString("Grout"));

        priceUnitSquare = savedInstanceState.getBoolean("price_unit");
        // priceUnitSquare equal to true maps to the piece label, the same mapping the load branch
        // uses.
        pricePositionButton.setText(priceUnitSquare ? pieceLabel : priceSquareLabel);

        fileName = savedInstanceState.getString("filename");
        saved = savedInstanceState.getBoolean("save");
        recordId = savedInstanceState.getLong("id");

        // The list is refilled from the cache only when the static list is empty, and the area is
        // recomputed in either case.
        if (TileList.arr_tile.size() == 0)
            TileList.arr_tile.addAll(Converter.arr(new Cache(this).getString("arr_tile")));
        squareArea = TileList.calcTotalArea(TileList.arr_tile);

        // The setText calls above already ran Result() before the seam, area and pricing mode were
        // restored, so a final run is needed to show the complete state.
        Result();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database helper opened in onCreate is closed with the activity.
        database.close();
    }
}
