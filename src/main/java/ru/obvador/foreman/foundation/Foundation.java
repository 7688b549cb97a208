/*
 * Computes concrete figures for a foundation from the typed dimensions, for one of six layouts
 * chosen by the integer type, and handles saving, loading and exporting them. Each edit, a grade
 * pick, onResume and a restore call Result, which reads the fields into shared float members.
 * Text, Converter and the menu handlers then read those members, so they reflect the last Result
 * run. Saved records live in a DBSave table as type, grade index and a key-value string from
 * Converter, and Converter_ parses that string back. onActivityResult dispatches on request codes
 * 1 to 4 for save, load and the two PDF exports.
 */
package ru.obvador.foreman.foundation;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.content.res.ResourcesCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.backup.AutoBackup;
import ru.obvador.foreman.cement.Concrete;
import ru.obvador.foreman.filters.FilterCM;
import ru.obvador.foreman.filters.FilterM;
import ru.obvador.foreman.filters.Ftr;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.DialogExit;
import ru.obvador.foreman.other.DialogName;
import ru.obvador.foreman.other.SaveToPdfAll;
import ru.obvador.foreman.other.Send;
import ru.obvador.foreman.other.Span;
import ru.obvador.foreman.other.Units;
import ru.obvador.foreman.save_activity.DBSave;
import ru.obvador.foreman.save_activity.ListSave;
import ru.obvador.foreman.smeta.ListName;

public class Foundation extends AppCompatActivity implements TextWatcher {

    /**
     * type picks the layout from 1 to 6; markIndex indexes markNames and is the value that gets
     * saved, while markValue is set together with it from the table in the grade list's click
     * handler.
     */
    int markValue, markIndex, type;
    /**
     * saved becomes true once a record has been written or loaded; onBackPressed uses it to decide
     * whether to ask before leaving.
     */
    boolean saved;

    /**
     * heightRatio, widthRatio and width1Ratio hold the typed value divided by 100; the rest are
     * outputs of Result and keep their last values until the next run overwrites them, except
     * volume, which is zeroed whenever inputs are missing or rejected.
     */
    float sideA, sideB, sideC, mass, sectionArea, perimeter, surfaceArea, heightRatio, widthRatio, width1Ratio, price,
            lengthL, lengthL1, innerPerimeter, volume, consumption, totalCost;

    LinearLayout sideLayout, widthLayout, columnLayout;
    EditText editA, editB, editC, editHeight, editW, editW1, editPrice;
    TextView resultView, currencyView, labelA, labelB;
    ImageView imageView;
    Button markButton;
    String[] markNames;
    String currency, tableName, fileName;
    DecimalFormat decimalFormat;
    DecimalFormatSymbols symbols;
    NumberFormat numberFormat;
    AlertDialog markDialog;
    /**
     * recordId is -1 for a calculation not yet in the database; after the first insert it holds
     * that row's id, so later saves update the row instead of inserting.
     */
    long recordId;
    DBSave database;

    @Override
    protected void onCreate(Bundle save) {
        super.onCreate(save);
        setContentView(R.layout.foundation);

        tableName = getString(R.string.tab_name_foundation);
        currency = Units.currency(this);

        symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator('.');
        decimalFormat = new DecimalFormat("0.##", symbols);

        // Every number shown or exported goes through this default-locale formatter, capped at two
        // fraction digits, so 0.1175 is shown as 0.12.
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);

        database = new DBSave(this);

        Intent i = getIntent();
        // The launcher passes the layout as the extra var; without it, layout 1 is used.
        type = i.getIntExtra("var", 1);

        currencyView = findViewById(R.id.currency);
        currencyView.setText(currency);

        imageView = findViewById(R.id.imageView);
        columnLayout = findViewById(R.id.lc);
        sideLayout = findViewById(R.id.lw);
        widthLayout = findViewById(R.id.lw1);
        labelA = findViewById(R.id.text_a);
        labelB = findViewById(R.id.text_b);
        editA = findViewById(R.id.a);
        editB = findViewById(R.id.b);
        editC = findViewById(R.id.c);
        editHeight = findViewById(R.id.h);
        editW = findViewById(R.id.w);
        editW1 = findViewById(R.id.w1);
        markButton = findViewById(R.id.mark);
        editPrice = findViewById(R.id.price);
        resultView = findViewById(R.id.result);

        // Each input gets its filter first and this activity second, so Result runs after the
        // filter has had its turn on the text.
        editA.addTextChangedListener(new FilterM(editA));
        editA.addTextChangedListener(this);
        editB.addTextChangedListener(new FilterM(editB));
        editB.addTextChangedListener(this);
        editC.addTextChangedListener(new FilterM(editC));
        editC.addTextChangedListener(this);
        editHeight.addTextChangedListener(new FilterCM(editHeight));
        editHeight.addTextChangedListener(this);
        editW.addTextChangedListener(new FilterCM(editW));
        editW.addTextChangedListener(this);
        editW1.addTextChangedListener(new FilterCM(editW1));
        editW1.addTextChangedListener(this);
        editPrice.addTextChangedListener(new FilterCM(editPrice));
        editPrice.addTextChangedListener(this);

        // The grade picker is a dialog built once here around a list view and reused by Dialog.
        View view = LayoutInflater.from(this).inflate(R.layout.list, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        markDialog = builder.create();

        ListView lv = view.findViewById(R.id.listView);
        markNames = getResources().getStringArray(R.array.spin_mark_concrete);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.spinner_list_item, markNames);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position indexes this eight-value table directly, so the list from
                // spin_mark_concrete must not have more than eight entries.
                int[] nameInt = {98, 131, 164, 196, 262, 290, 328, 360};
                markValue = nameInt[position];
                markIndex = position;
                markButton.setText(markNames[position]);
                Result();
                markDialog.dismiss();
            }
        });
        // updateLayout runs here with the intent's type; a restore or a load runs it again with
        // its own type.
        updateLayout();
        // Only a fresh start sets these defaults (new record, no name, grade index 3); after
        // recreation onRestoreInstanceState supplies them.
        if (save == null) {
            recordId = -1;
            fileName = "";
            markIndex = 3;
            markButton.setText(markNames[markIndex]);
        }
        // With an ID extra, the launching intent is handed to the load branch as if ListSave had
        // returned it, so the record is filled in during onCreate.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(2, RESULT_OK, getIntent());
            saved = true;
        }
        // With a menu extra on a fresh start, the saved-records list opens at once; if it is
        // cancelled, onActivityResult finishes this activity because the extra is still present.
        if (save == null && getIntent().hasExtra("menu")) {
            Intent t = new Intent(this, ListSave.class);
			t.putExtra("table", tableName);
			startActivityForResult(t, 2);
        }
    }

    /**
     * The optional rows and the captions are first put back to the layout's defaults, then each
     * type switches its own rows to VISIBLE or GONE.
     */
    private void updateLayout() {
        sideLayout.setVisibility(View.VISIBLE);
        widthLayout.setVisibility(View.GONE);
        columnLayout.setVisibility(View.GONE);
        labelA.setText(getString(R.string.side_a));
        labelB.setText(getString(R.string.side_d));
        switch (type) {
            case 1:
                imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.f1, null));
                break;
            case 2:
                imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.f2, null));
                widthLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.f3, null));
                widthLayout.setVisibility(View.VISIBLE);
                columnLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.f4, null));
                widthLayout.setVisibility(View.VISIBLE);
                break;
            case 5:
                imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.f5, null));
                widthLayout.setVisibility(View.VISIBLE);
                labelA.setText(getString(R.string.l_len));
                labelB.setText(getString(R.string.l_len1));
                break;
            case 6:
                imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.f6, null));
                sideLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows the prebuilt grade picker; the View parameter is not read.
     */
    public void Dialog(View view) {
        markDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputing here makes the result match the current fields when a child activity closes.
        Result();
    }

    /**
     * Checks that the fields the current type needs are filled, reads every field, and rejects
     * out-of-range widths or an oversized side C. It then fills the geometry members per type and
     * derives volume, mass, consumption and cost from them. Example for type 1 with A 6, B 4, H
     * 50, W 40: heightRatio 0.5, widthRatio 0.4, perimeter 20, surfaceArea 10, innerPerimeter (6 +
     * 3.2) * 2 = 18.4, sectionArea 7.36, volume 3.68, mass 8.648, consumption 0.1175.
     */
    public void Result() {

        // The required fields differ by type: 1 needs A, B, H and W, types 2 to 5 also need W1,
        // and 6 needs only A, B and H. If Ftr.et is true for any of them, the result is cleared
        // and volume zeroed, which the menu and back handlers treat as having no result.
        if (type == 1) {
            if (Ftr.et(editA) | Ftr.et(editB) | Ftr.et(editHeight)
                    | Ftr.et(editW)) {
                resultView.setText("");
                volume = 0;
                return;
            }
        } else if (type == 2 | type == 3 | type == 4 | type == 5) {
            if (Ftr.et(editA) | Ftr.et(editB) | Ftr.et(editHeight)
                    | Ftr.et(editW) | Ftr.et(editW1)) {
                resultView.setText("");
                volume = 0;
                return;
            }
        } else if (type == 6) {
            if (Ftr.et(editA) | Ftr.et(editB) | Ftr.et(editHeight)) {
                resultView.setText("");
                volume = 0;
                return;
            }
        }

        // f divides the three width-like fields by 100, and a is the factor 2 used for doubled
        // widths and perimeters; optional fields such as C and price read as 0 when Ftr.et is
        // true.
        float f = 100, a = 2;
        sideA = Ftr.et(editA) ? 0 : Float.parseFloat(editA.getText().toString());
        sideB = Ftr.et(editB) ? 0 : Float.parseFloat(editB.getText().toString());
        sideC = Ftr.et(editC) ? 0 : Float.parseFloat(editC.getText().toString());
        heightRatio = Ftr.et(editHeight) ? 0 :
                Float.parseFloat(editHeight.getText().toString()) / f;
        widthRatio = Ftr.et(editW) ? 0 :
                Float.parseFloat(editW.getText().toString()) / f;
        width1Ratio = Ftr.et(editW1) ? 0 :
                Float.parseFloat(editW1.getText().toString()) / f;

        price = Ftr.et(editPrice) ? 0 : Float.parseFloat(editPrice.getText().toString());

        // Because of the division by 100, this rejects a typed W or W1 above 10000.
        if (widthRatio > 100 | width1Ratio > 100) {
            resultView.setText(R.string.error_big);
            volume = 0;
        } else if ((sideC > sideB - (widthRatio * a + width1Ratio))) {
            volume = 0;
            resultView.setText(R.string.side_c);
            resultView.append("\n");
            resultView.append(getString(R.string.error_big));
        } else {
            // widthOffset2 is W taken off B once for each side; a2 is A minus that amount, b2 is
            // the reduced B minus one W1, and innerPerimeter doubles A plus the reduced B.
            float widthOffset2 = widthRatio * a;
            perimeter = (sideA + sideB) * a;
            surfaceArea = perimeter * heightRatio;

            float a2 = sideA - widthOffset2;
            float c2 = sideC * width1Ratio;
            float b2 = (sideB - widthOffset2) - width1Ratio;
            innerPerimeter = ((sideA + (sideB - widthOffset2)) * a);

            // Each case sets lengthL and lengthL1, which are later handed to Concrete, and
            // sectionArea. Types 1 to 4 keep the doubled perimeter computed above, while type 5
            // uses A alone as the perimeter and subtracts four W from A for lengthL.
            switch (type) {
                case 1:
                    lengthL = innerPerimeter;
                    sectionArea = innerPerimeter * widthRatio;
                    break;

                case 2:
                    lengthL = innerPerimeter;
                    lengthL1 = a2;
                    sectionArea = (innerPerimeter * widthRatio) + (a2 * width1Ratio);
                    break;

                case 3:
                    lengthL = innerPerimeter;
                    lengthL1 = a2 + sideC;
                    // c2 already multiplies C by W1, so the column area is added without another
                    // width factor.
                    sectionArea = (innerPerimeter * widthRatio) + (a2 * width1Ratio) + c2;
                    break;

                case 4:
                    lengthL = innerPerimeter;
                    lengthL1 = a2 + c2 + b2;
                    sectionArea = (innerPerimeter * widthRatio) + ((a2 + b2) * width1Ratio);
                    break;

                case 5:
                    lengthL = sideA - widthOffset2 * a;
                    lengthL1 = sideB;
                    perimeter = sideA;
                    surfaceArea = sideA * heightRatio;
                    sectionArea = ((sideA - widthOffset2 * a) * widthRatio) + (sideB * width1Ratio);
                    break;

                // Type 6 hides the side row and uses A and B as the two section sides; B is
                // written into widthRatio, so Text and the Concrete extras then carry B there
                // rather than W.
                case 6:
                    lengthL = sideA;
                    widthRatio = sideB;
                    perimeter = (sideA + sideB) * a;
                    surfaceArea = perimeter * heightRatio;
                    sectionArea = sideA * sideB;
                    break;

            }
            // Volume is section area times height; mass multiplies it by 2.35, and consumption
            // divides mass by section area and then by 10, e.g. 8.648 / 7.36 / 10 = 0.1175.
            volume = sectionArea * heightRatio;
            mass = (float) (volume * 2.35);
            consumption = (mass / sectionArea) / 10;
            totalCost = volume * price;

            resultView.setText(Span.fromHtml(getString(R.string.text_foundation,
                    numberFormat.format(volume), numberFormat.format(mass),
                    numberFormat.format(perimeter), numberFormat.format(sectionArea),
                    numberFormat.format(consumption), numberFormat.format(surfaceArea))));

            // The cost line is appended only when a price was entered.
            if (price != 0) {
                resultView.append(getString(R.string.text_sum_n, numberFormat.format(totalCost),
                        currency));
            }
        }
    }

    /**
     * Builds the plain export text: an optional name header, then the input summary with C, W1 and
     * price lines only when they are non-zero, then the same result block Result shows. It reads
     * the members left by the last Result run, and its callers in this class first check volume or
     * run Result.
     */
    public String Text() {

        String str = fileName.equals("") ? "" : fileName + "\n\n";
        String str1 = price == 0 ? "" : getString(R.string.price_kub_)
                + ": " + editPrice.getText() + " " + currency
                + getString(R.string.text_sum_n, numberFormat.format(totalCost), currency);
        String c = sideC == 0 ? "" : getString(R.string.side_c)
                + ": " + numberFormat.format(sideC) + " \u043c.\n";
        // width1Ratio is stored divided by 100, so it is multiplied back for display; height and W
        // below get the same treatment.
        String w1 = width1Ratio == 0 ? "" : getString(R.string.width_W_1)
                + ": " + numberFormat.format(width1Ratio * 100) + " \u0441\u043c.\n";

        String text = str + getString(R.string.foundation_text,
                numberFormat.format(sideA), numberFormat.format(sideB), c,
                numberFormat.format(heightRatio * 100), numberFormat.format(widthRatio * 100), w1,
                markButton.getText(), str1)

                + Span.fromHtml(getString(R.string.text_foundation,
                numberFormat.format(volume), numberFormat.format(mass),
                numberFormat.format(perimeter), numberFormat.format(sectionArea),
                numberFormat.format(consumption), numberFormat.format(surfaceArea)));

        // Three suffix strings are rewritten into longer forms; the second pattern ends with the
        // third, so it must be replaced first, or the third replacement would break its match.
        text = text.replace("\u043c3", "\u043a\u0443\u0431.\u043c.");
        text = text.replace("\u0441\u043c2", "\u043a\u0432.\u0441\u043c.");
        text = text.replace("\u043c2", "\u043a\u0432.\u043c.");
        return text;
    }

    /**
     * Returns a two-item list, the title and then Text(), which is stored in Cache under journal
     * before ListName or the activity named in the journal extra is opened.
     */
    public ArrayList TextJ() {
        ArrayList<String> array = new ArrayList<String>();
        String[] stringsArray = {getString(R.string.foundation), Text()};
        Collections.addAll(array, stringsArray);
        return array;
    }

    // Stores the inputs as "key\uffebvalue" entries separated by "\u00a6"
    public String Converter() {
        // Only A, B and H are written every time. C, W1 and price depend on the numeric members
        // from the last Result run, and W on its field being non-empty, so Converter must run
        // after Result.
        StringBuilder sb = new StringBuilder();
        sb.append("A\uffeb").append(editA.getText().toString()).append("\u00a6");
        sb.append("B\uffeb").append(editB.getText().toString()).append("\u00a6");
        if (sideC != 0)
            sb.append("C\uffeb").append(editC.getText().toString()).append("\u00a6");
        sb.append("H\uffeb").append(editHeight.getText().toString()).append("\u00a6");
        if (!Ftr.et(editW))
            sb.append("W\uffeb").append(editW.getText().toString()).append("\u00a6");
        if (width1Ratio != 0)
            sb.append("W1\uffeb").append(editW1.getText().toString()).append("\u00a6");
        if (price != 0)
            sb.append("Price\uffeb").append(editPrice.getText().toString()).append("\u00a6");
        return sb.toString();
    }

    /**
     * Clears the optional fields first, so keys missing from the stored string leave them empty,
     * then sets each field from its key. Most keys are matched with contains, so W uses equals to
     * keep the W1 entry out of editW; each setText fires the watchers, so Result runs after every
     * field is set.
     */
    public void Converter_(String str) {
        editC.setText("");
        editW.setText("");
        editW1.setText("");
        editPrice.setText("");
        String[] array = str.split("\u00a6");

        for (String anA : array) {
            String[] mas = anA.split("\uffeb");

            if (mas[0].contains("A"))
                editA.setText(mas[1]);
            if (mas[0].contains("B"))
                editB.setText(mas[1]);
            if (mas[0].contains("C"))
                editC.setText(mas[1]);
            if (mas[0].contains("H"))
                editHeight.setText(mas[1]);
            if (mas[0].equals("W"))
                editW.setText(mas[1]);
            if (mas[0].contains("W1"))
                editW1.setText(mas[1]);
            if (mas[0].contains("Price"))
                editPrice.setText(mas[1]);
        }
    }

    @Override
    protected void onActivityResult(int req, int res, Intent date) {
        super.onActivityResult(req, res, date);
        if (res == RESULT_OK) {
            if (req == 0)
                Result();
            if (req == 1) {
                fileName = date.getStringExtra("filename");
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH);
                String currentDateTimeString = sdf.format(new Date(System.currentTimeMillis()));
                ContentValues cv = new ContentValues();
                cv.put("date", currentDateTimeString);
                cv.put("name", fileName);
                cv.put("type", String.valueOf(type));
                cv.put("mark", String.valueOf(markIndex));
                cv.put("arr_1", Converter());
                // A new record is inserted and its id fetched with Last, so the next save of the
                // same calculation updates that row.
                if (recordId == -1) {
                    database.insert(cv, tableName);
                    recordId = database.Last(tableName);
                    Toast.makeText(this, R.string.file_written, Toast.LENGTH_LONG).show();
                } else {
                    database.update(cv, tableName, recordId);
                    Toast.makeText(this, R.string.file_updated, Toast.LENGTH_LONG).show();
                }
                saved = true;
                new AutoBackup(this, true);
            }
            if (req == 2) {
                // Removing menu here keeps a later cancelled request from closing the activity.
                saved = true;
                getIntent().removeExtra("menu");
                recordId = date.getLongExtra("ID", 0);
                fileName = database.select(recordId, tableName, "name");
                setTitle(fileName);
                // Type and grade are read before the fields are filled, so the updateLayout and
                // Result calls that follow Converter_ use the loaded layout; markIndex indexes
                // markNames directly.
                type = Integer.parseInt(database.select(recordId, tableName, "type"));
                markIndex = Integer.parseInt(database.select(recordId, tableName, "mark"));
                markButton.setText(markNames[markIndex]);
                Converter_(database.select(recordId, tableName, "arr_1"));
                updateLayout();
                Result();
                // When this screen was opened to fetch a record for another screen, the text goes
                // into Cache, the activity named by the journal extra is started with the passed
                // ids, and this one finishes.
                if (getIntent().hasExtra("journal")) {
                    new Cache(this).setArray("journal", TextJ());
                    try {
                        startActivity(new Intent(this, Class.forName(getIntent()
                                .getStringExtra("journal")))
                                .putExtra("name_id", getIntent().getLongExtra("name_id", 0))
                                .putExtra("id", getIntent().getLongExtra("id", 0))
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            }
            if (req == 3) {
                fileName = date.getStringExtra("filename");
                new SaveToPdfAll(this, fileName, getString(R.string.foundation), Text(), true);
            }
            if (req == 4) {
                fileName = date.getStringExtra("filename");
                new SaveToPdfAll(this, fileName, getString(R.string.foundation), Text(), false);
            }
        }
        // Cancelling any request while the menu extra is still present closes the activity, which
        // covers backing out of the list opened from onCreate.
        if (res == RESULT_CANCELED)
            if (getIntent().hasExtra("menu"))
                finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.found_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // The PDF, send, estimate, concrete and save items are gated on volume != 0, that is, on
        // Result having produced figures; journal, calc and reset are not gated.
        switch (item.getItemId()) {
            case R.id.send_pdf:
                if (volume != 0) {
                    intent = new Intent(this, DialogName.class);
                    intent.putExtra("filename", fileName);
                    startActivityForResult(intent, 3);
                } else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.smeta_work:
                if (volume != 0) {
                    new Cache(this).setArray("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.calc_conc:
                if (volume != 0) {
                    intent = new Intent(this, Concrete.class);
                    // Concrete receives the computed lengths and the divided widths and height,
                    // not the raw typed values.
                    intent.putExtra("l", lengthL);
                    intent.putExtra("l1", lengthL1);
                    intent.putExtra("w", widthRatio);
                    intent.putExtra("w1", width1Ratio);
                    intent.putExtra("h", heightRatio);
                    intent.putExtra("mark", markIndex);
                    startActivity(intent);
                } else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.save_activity:
                if (volume != 0) {
                    intent = new Intent(this, DialogName.class);
                    intent.putExtra("filename", fileName);
                    startActivityForResult(intent, 1);
                } else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.save_pdf:
                if (volume != 0) {
                    intent = new Intent(this, DialogName.class);
                    intent.putExtra("filename", fileName);
                    startActivityForResult(intent, 4);
                } else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.journal:
                intent = new Intent(this, ListSave.class);
                intent.putExtra("table", tableName);
                startActivityForResult(intent, 2);
                break;
            case R.id.send_txt:
                if (volume != 0)
                    new Send(this, Text(), getString(R.string.foundation));
                else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            // Reset returns to the unsaved state of a new calculation; clearing the fields already
            // triggers Result through the watchers, and the call at the end recomputes once more
            // with everything empty.
            case R.id.reset:
                recordId = -1;
                fileName = "";
                saved = false;
                setTitle(R.string.title_foundation);
                editA.setText("");
                editB.setText("");
                editC.setText("");
                editHeight.setText("");
                editW.setText("");
                editW1.setText("");
                editPrice.setText("");
                Result();
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Leaving with an unsaved result asks first through DialogExit; otherwise the Cache is
        // cleared before finishing.
        if (volume != 0 & !saved)
            new DialogExit().show(getFragmentManager(), "DialogExit");
        else {
            new Cache(this).clear();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The DBSave helper created in onCreate is closed with the activity.
        database.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle save) {
        // Only identity and choices are stored here; the computed figures are rebuilt by Result
        // after a restore.
        super.onSaveInstanceState(save);
        save.putInt("var", type);
        save.putInt("varConc", markIndex);
        save.putString("mark", markButton.getText().toString());
        save.putString("filename", fileName);
        save.putBoolean("save", saved);
        save.putLong("id", recordId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle save) {
        super.onRestoreInstanceState(save);
        markIndex = save.getInt("varConc");
        type = save.getInt("var");
        markButton.setText(save.getString("mark"));
        fileName = save.getString("filename");
        saved = save.getBoolean("save");
        recordId = save.getLong("id");
        // updateLayout runs again because the restored type can differ from the intent's value
        // after a load.
        updateLayout();
        Result();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every watched field ends up here, so any edit recomputes the whole result.
        Result();
    }
}
