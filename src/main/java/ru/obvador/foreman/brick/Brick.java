/*
 * Activity that works out how many bricks a wall area needs, their volume, the mortar volume and
 * the cost. The area is the static square, computed from BrickList.arr_brick. Brick size comes
 * back from BrickSize, wall thickness from a list dialog, and seam and price from two text fields.
 * Every change ends in Result, which rewrites the summary text. The request code passed to
 * startActivityForResult picks the onActivityResult branch: size update, save to the DBSave table
 * named by tab_name, load from that table, or PDF export. Text builds the plain-text report that
 * sending, PDF and TextJ reuse.
 */
package ru.obvador.foreman.brick;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
 * Registered as TextWatcher on both the seam and the price field, so any edit of either
 * recalculates through afterTextChanged.
 */
public class Brick extends AppCompatActivity implements TextWatcher {
    /**
     * Static and paired with the static BrickList.arr_brick, so both outlive one activity
     * instance; zero means no wall area yet, and Result, saving, sending and back navigation all
     * branch on it.
     */
    static float square;
    /**
     * Indexed by varWall - 1, so option 1 is element 0.
     */
    String[] wallNames;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brick);
        tab_name = getString(R.string.tab_name_brick);
        currency = Units.currency(this);
        // DecimalFormat with a forced '.' separator is used for values handed to BrickSize. The
        // locale NumberFormat, capped at two fraction digits, is used only for display.
        formatSymbols = DecimalFormatSymbols.getInstance();
        formatSymbols.setDecimalSeparator('.');
        decimalFormat = new DecimalFormat("0.##", formatSymbols);
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        sizeIntent = new Intent(this, BrickSize.class);

        brickButton = (Button) findViewById(R.id.SBrick);
        sizeButton = (Button) findViewById(R.id.sizeBrick);
        pricePosButton= (Button) findViewById(R.id.price_button);
        seamEdit = (EditText) findViewById(R.id.shov);
        wallButton = (Button) findViewById(R.id.t_walls);
        priceEdit = (EditText) findViewById(R.id.price_brick);
        resultView = (TextView) findViewById(R.id.res);
        currencyView = (TextView) findViewById(R.id.currency);

        currencyView.setText(currency);
        // Each filter is added before the activity itself, so TextView calls the filter first and
        // Result reads the text after the filter has seen it.
        seamEdit.addTextChangedListener(new FilterMM(seamEdit));
        seamEdit.addTextChangedListener(this);
        priceEdit.addTextChangedListener(new FilterM(priceEdit));
        priceEdit.addTextChangedListener(this);
        database = new DBSave(this);

        pieceLabel = getString(R.string.price_sht);
        cubicLabel = Span.fromHtml(getString(R.string.price_kub));

        // On a fresh start the size fields are still 0 here; the defaults block below redraws the
        // button after setting them.
        sizeButton.setText(getString(R.string.brick_custom_size,
                numberFormat.format(length), numberFormat.format(width), numberFormat.format(height)));
        wallNames = getResources().getStringArray(R.array.width_wall_var);
        View listView = LayoutInflater.from(this).inflate(R.layout.list, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(listView);
        listDialog = builder.create();
        listView1 = (ListView) listView.findViewById(R.id.listView);
        listView1.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_list_item, wallNames));
        listView1.setOnItemClickListener(wallItemListener);
        // Fresh start: clears the static wall list and area left by a previous instance and sets
        // defaults of 250 x 120 x 88, the first wall option and per-piece pricing.
        if (savedInstanceState == null) {
            fileName = "";
            id = -1;
            BrickList.arr_brick.clear();
            square = 0;
            length = 250;
            width = 120;
            height = 88;
            varWall = 1;
            coefficient = 1;
            sizeButton.setText(getString(R.string.brick_custom_size, numberFormat.format(length),
                    numberFormat.format(width), numberFormat.format(height)));
            wallButton.setText(wallNames[0]);
            // Runs the listener as if row 0 were tapped, which sets coefficient, labels the button
            // and runs Result.
            wallItemListener.onItemClick(null, listView1, 0, varWall - 1);
            pricePosButton.setText(pieceLabel);
            priceUnit = true;
        }
        // An "ID" extra is handled exactly like a record picked from the saved list, so the
        // activity opens with that calculation loaded.
        if (savedInstanceState == null && getIntent().hasExtra("ID"))onActivityResult(2, RESULT_OK, getIntent());
        // A "menu" extra opens the saved list at once; if that list is cancelled, onActivityResult
        // finishes this activity.
        if (savedInstanceState == null && getIntent().hasExtra("menu")) {
            Intent intent = new Intent(this, ListSave.class);
            intent.putExtra("table", tab_name);
            startActivityForResult(intent, 2);
        }

    } //onCreate
    AlertDialog listDialog;
    ListView listView1;
    /**
     * Maps row position p to varWall = p + 1 and a fixed coefficient (1 for row 0, 1.12 to 1.16
     * for rows 1 to 5). Positions outside 0..5 leave both unchanged.
     */
    AdapterView.OnItemClickListener wallItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    varWall = 1;
                    coefficient = 1;
                    break;
                case 1:
                    varWall = 2;
                    coefficient = 1.12;
                    break;
                case 2:
                    varWall = 3;
                    coefficient = 1.13;
                    break;
                case 3:
                    varWall = 4;
                    coefficient = 1.14;
                    break;
                case 4:
                    varWall = 5;
                    coefficient = 1.15;
                    break;
                case 5:
                    varWall = 6;
                    coefficient = 1.16;
                    break;
            }
            wallButton.setText(wallNames[position]);
            // Recomputes before closing so the summary reflects the new thickness.
            Result();
            listDialog.dismiss();
        }
    };
    public void Dialog(View v)
    {
        listDialog.show();
    }
    /**
     * Brick sizes and seamThickness hold the raw field values until Result divides them by 1000;
     * the volumes come out in the cube of that unit.
     */
    float sum, brickCount, brickVolume, length, width, height, price, solutionVolume, seamThickness,
            blockArea;
    /**
     * Multiplier applied only to the mortar term in Result.
     */
    double coefficient;
    int varWall;
    EditText seamEdit;
    TextView resultView, currencyView;
    /**
     * saved decides whether back navigation asks before leaving. priceUnit is true for per-piece
     * pricing and false for per-volume pricing.
     */
    boolean saved, priceUnit;
    Button brickButton, sizeButton,pricePosButton,wallButton;
    Intent sizeIntent;
    DecimalFormat decimalFormat;
    DecimalFormatSymbols formatSymbols;
    NumberFormat numberFormat;
    Spanned cubicLabel;
    String pieceLabel;
    String fileName;
    public String tab_name, currency;
    DBSave database;
    EditText priceEdit;
    /**
     * -1 means the calculation has no database row yet, so the next save inserts instead of
     * updating.
     */
    long id;
    /**
     * Dispatches on view id for the brick-area, size and price-unit buttons, then always
     * recalculates.
     */
    public void onClick(View v)
    {
       switch (v.getId())
       {
           case R.id.SBrick:
               startActivity(new Intent(this, BrickList.class));
               break;
           case R.id.sizeBrick:
               // Sizes travel as '.'-separated strings so BrickSize receives them independent of
               // the device locale.
               sizeIntent.putExtra("l", decimalFormat.format(length));
               sizeIntent.putExtra("w", decimalFormat.format(width));
               sizeIntent.putExtra("h", decimalFormat.format(height));
               startActivityForResult(sizeIntent, 0);
               break;
           case R.id.price_button:
               // Flips the label between the piece and volume texts and flips priceUnit in step.
               pricePosButton.setText(pricePosButton.getText().equals(pieceLabel)? cubicLabel: pieceLabel);
               priceUnit = !priceUnit;
               break;
       }
        Result();
    }
    @Override
    protected void onResume() {
        super.onResume();
        Result();
    }
    /**
     * With no area it only resets the texts. Otherwise it reads price and seam, rejects seams over
     * 20 (0.02 after scaling), and builds the count, volume, mortar and cost lines.
     */
    public void Result()
    {
        if (square == 0) {
            brickButton.setText(R.string.square);
            resultView.setText("");
        }
        else {
            brickButton.setText(Span.fromHtml(getString(R.string.text_square, numberFormat.format(square))));
            // When Ftr.et reports true for the field the price is 0; otherwise the text is parsed
            // as a float.
            price = Ftr.et(priceEdit) ? 0 : Float.parseFloat(priceEdit.getText().toString());
            // The seam is divided by 1000 so it shares a scale with the brick sizes below.
            seamThickness = Ftr.et(seamEdit) ? 0 : Float.parseFloat(seamEdit.getText().toString()) / 1000;
            if (seamThickness > 20f / 1000) {
                resultView.setText(R.string.error_seam);
            } else {
                float dL = length / 1000;
                float dH = height / 1000;
                float dW = width / 1000;
                // Face of one brick plus one seam on each side. Example with 250 x 120 x 88 and a
                // 10 seam: (0.01 + 0.25) * (0.01 + 0.088) = 0.02548.
                blockArea = (seamThickness + dL) * (seamThickness + dH);
                // Rounded up to whole bricks, then multiplied by the layer count. Example: an area
                // of 10 gives ceil(10 / 0.02548) = ceil(392.46) = 393, and times varWall 1 that is
                // 393.
                brickCount = (float) (Math.ceil(square / blockArea) * varWall);
                // Example: 393 * (0.25 * 0.12 * 0.088) = 393 * 0.00264 = 1.03752.
                brickVolume = brickCount * (dL * dW * dH);
                // Mortar is two single-brick seam slabs plus a per-brick slab scaled by 1.8 and
                // coefficient. Example: 0.00022 + 0.0001056 + 0.25 * 0.12 * 0.01 * 393 * 1.8 * 1 =
                // 0.21255.
                float temp = dL * dH * seamThickness;
                float temp_2 = dH * dW * seamThickness;
                double temp_3 = dL * dW * seamThickness * brickCount;
                temp_3 *= 1.8;
                temp_3 *= coefficient;
                solutionVolume = (float) (temp + temp_2 + temp_3);
                Log.d("dddd", ""+solutionVolume);
                // A zero count clears the text, so the mortar and price lines below start on an
                // empty view.
                if (brickCount != 0) {
                    resultView.setText(Span.fromHtml(getString(R.string.quantity_brick,
                            numberFormat.format(brickCount),
                            numberFormat.format(brickVolume))));
                } else {
                    resultView.setText("");
                }
                if (seamThickness!=0)
                    resultView.append(Span.fromHtml(getString(R.string.solution_brick,
                            numberFormat.format(solutionVolume))));

                // The formula is picked by the button label, not by priceUnit: per piece it
                // multiplies the count, per volume it multiplies brickVolume. A zero price adds no
                // cost line.
                if (price != 0) {
                    if (pricePosButton.getText().equals(pieceLabel)) {
                        sum = brickCount * price;
                    }
                    else
                    {
                        sum = brickVolume * price;
                    }
                    resultView.append(getString(R.string.text_sum_n, numberFormat.format(sum), currency));

                } //prc
            }//osh

        } // close plochad 0
    }
    /**
     * Builds the report from the state left by the last Result call. arr holds the wall
     * description lines and is written after the file name, or first when no name is set.
     */
    public String Text(ArrayList arr)
    {
        String price1 = price == 0 ? "" : pricePosButton.getText() + ": "+priceEdit.getText() + " " + currency +  getString(R.string.text_sum_n,
                numberFormat.format(sum), currency);
        String solution = seamThickness == 0? "" : Span.fromHtml(getString(R.string.solution_brick,
                numberFormat.format(solutionVolume)).replace("<br>", ""))+"\n";
        String solution_h = seamThickness ==0 ? "" : getString(R.string.height_solution)+": "+seamEdit.getText()
                + "мм.\n";
        StringBuilder messageText = new StringBuilder();
        messageText.append(fileName.equals("")? "": fileName+"\n\n");
        for (int i=0; i<arr.size(); i++) {
            messageText.append(arr.get(i)).append("\n");
        }
        messageText.append(sizeButton.getText()).append("\n");
        messageText.append(getString(R.string.thickness_wall)).append(": ").
                append(wallNames[varWall - 1]).append("\n");
        messageText.append(solution_h);
        messageText.append(Span.fromHtml(getString(R.string.quantity_brick, numberFormat.format(brickCount), numberFormat.format(brickVolume)))).append("\n");
        messageText.append(solution).append(price1);
        // Rewrites the short cubic unit into its longer spelled-out form throughout the report.
        return messageText.toString().replace("м3", "куб.м.");
    }
    /**
     * Two-element list of the calculator title and the full report, stored in Cache under
     * "journal" for the estimate and journal screens.
     */
    public ArrayList TextJ(){
        ArrayList array = new ArrayList();
        array.add(getString(R.string.brick));
        array.add(Text(BrickText.TextS(this)));
        return array;
    }
    /**
     * Request codes for startActivityForResult; 3 and 4 are matched below as plain numbers.
     */
    static final int DIALOG_NAME = 1,
            DIALOG_NAME_SMETA = 3,
            DIALOG_NAME_PDF = 4,
            LIST = 2,
            SIZE = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK skip every branch; only the cancel check further down still
        // applies.
        if (resultCode == RESULT_OK)  {
            if (requestCode == SIZE)
            {
                // A missing extra gives 0 for that dimension.
                length = data.getFloatExtra("L", 0);
                width = data.getFloatExtra("W", 0);
                height = data.getFloatExtra("H", 0);
                sizeButton.setText(getString(R.string.brick_custom_size, numberFormat.format(length), numberFormat.format(width), numberFormat.format(height)));
                Result();
            }
            // Saves all inputs as strings together with the wall list converted through
            // Converter.arr and a timestamp. The row is inserted the first time and updated after
            // that.
            if (requestCode == DIALOG_NAME) {
                fileName = data.getStringExtra("filename");
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm",
                        Locale.ENGLISH);
                String currentDateandTime = sdf.format(new Date(System.currentTimeMillis()));
                ContentValues contentValues= new ContentValues();
                contentValues.put("date", currentDateandTime);
                contentValues.put("name", fileName);
                contentValues.put("l", "" + length);
                contentValues.put("w", "" + width);
                contentValues.put("h", "" + height);
                contentValues.put("seam", seamEdit.getText().toString());
                contentValues.put("t_wall", String.valueOf(varWall));
                contentValues.put("arr_wall", Converter.arr(BrickList.arr_brick));
                contentValues.put("price", priceEdit.getText().toString());
                contentValues.put("price_pos", pricePosButton.getText().toString());
                if (id == -1) {
                    database.insert(contentValues, tab_name);
                    // Keeps the new row's id from DBSave.Last so the next save updates this row
                    // instead of inserting again.
                    id = database.Last(tab_name);
                    Toast.makeText(this, R.string.file_written, Toast.LENGTH_LONG).show();

                }
                else {
                    database.update(contentValues, tab_name, id);
                    Toast.makeText(this, R.string.file_updated, Toast.LENGTH_LONG).show();
                }
                saved = true;
                // After every successful save an AutoBackup is started with this activity.
                new AutoBackup(this, true);
            }

            // Loads a saved row and rebuilds the whole screen from it. Setting seamEdit and
            // priceEdit fires afterTextChanged, so Result also runs part-way through the load.
            if (requestCode == LIST)
            {
                saved = true;
                // Removing "menu" keeps a later cancelled result from closing the activity.
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);
                fileName = database.select(id, tab_name, "name");
                this.setTitle(fileName);
                length = Float.parseFloat(database.select(id, tab_name, "l"));
                width = Float.parseFloat(database.select(id, tab_name, "w"));
                height = Float.parseFloat(database.select(id, tab_name, "h"));
                seamEdit.setText(database.select(id, tab_name, "seam"));
                varWall = Integer.parseInt(database.select(id, tab_name, "t_wall"));
                wallButton.setText(wallNames[varWall - 1]);
                // Runs the listener with the stored option's position so coefficient matches the
                // loaded wall thickness; the stored value must be 1..6 to index wallNames.
                wallItemListener.onItemClick(null, listView1, varWall - 1, 0);
                priceEdit.setText(database.select(id, tab_name, "price"));
                // The unit is recovered by comparing the stored label with the current per-piece
                // text; any other text means per-volume pricing.
                if (database.select(id, tab_name, "price_pos").equals(pieceLabel))
                {
                    pricePosButton.setText(pieceLabel);
                    priceUnit = true;
                }
                 else {
                    pricePosButton.setText(cubicLabel);
                    priceUnit = false;
                }
                // The static list is refilled in place, then square is recomputed from it before
                // Result.
                BrickList.arr_brick.clear();
                BrickList.arr_brick.addAll(Converter.arr(database.select(id, tab_name, "arr_wall")));


                square = BrickList.Square(BrickList.arr_brick);
                sizeButton.setText(getString(R.string.brick_custom_size,
                        numberFormat.format(length), numberFormat.format(width), numberFormat.format(height)));
                Result();
                // Opened from a journal: caches the report, starts the activity named by the
                // "journal" extra with the caller's ids on top of the stack, and finishes this
                // one.
                if (getIntent().hasExtra("journal")){
                    new Cache(this).setArray("journal", TextJ());
                    try {
                        startActivity(new Intent(this, Class.forName(getIntent().getStringExtra("journal"))).
                                putExtra("name_id", getIntent().getLongExtra("name_id", 0)).
                                putExtra("id", getIntent().getLongExtra("id", 0)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    finish();
                }

            }
            // PDF export; the final argument is true on the send_pdf menu path and false on the
            // save_pdf path.
            if (requestCode == 3)
            {
                fileName=data.getStringExtra("filename");
                new SaveToPdfAll(this, fileName, getString(R.string.brick), Text(BrickText.TextS(this)), true);
            }
            if (requestCode == 4)
            {
                fileName=data.getStringExtra("filename");
                new SaveToPdfAll(this, fileName, getString(R.string.brick), Text(BrickText.TextS(this)),false);
            }

        }
        // Only when the activity was opened with a "menu" extra (removed once a record loads):
        // cancelling any child activity closes it.
        if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")){
            finish();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pop_menu, menu);
        return true;
    }
    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Reset drops the record link and the file name, clears the cache, the wall list and
            // both fields, and zeroes the area. Brick size, wall option and price unit are kept.
            case R.id.reset:
                id = -1;
                fileName = "";
                saved = false;
                this.setTitle(R.string.title_brick);
                new Cache(this).clear();
                BrickList.arr_brick.clear();
                seamEdit.setText("");
                priceEdit.setText("");
                square=0;
                Result();
                break;
            case R.id.journal:
                Intent intent = new Intent(this, ListSave.class);
                intent.putExtra("table", tab_name);
                startActivityForResult(intent, LIST);
                break;
            case R.id.save_activity:
                // Save, send, estimate and both PDF actions do nothing except show an error while
                // the area is 0.
                if (square!=0) {
                    intent = new Intent(this, DialogName.class);
                    intent.putExtra("filename", fileName);
                    startActivityForResult(intent, DIALOG_NAME);
                } else    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;

            case R.id.send_txt:
                if (square!=0) {
                    new Send(this, Text(BrickText.TextS(this)), getString(R.string.brick));
                }
                else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();

                break;
            case R.id.calc:
                new CalcVar(this);
                break;

            // Hands the report to the estimate screen through the "journal" cache entry.
            case R.id.smeta_work:
                if (square!=0) {
                    new Cache(this).setArray("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.help:
                intent = new Intent(this, Help.class);
                intent.putExtra("text", getString(R.string.brick_help));
                startActivity(intent);
                break;
            case R.id.send_pdf:
                if(square!=0) {
                    intent = new Intent(this, DialogName.class);
                    intent.putExtra("filename", fileName);
                    startActivityForResult(intent, DIALOG_NAME_SMETA);
                }else    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.save_pdf:
                if (square!=0) {
                    intent = new Intent(this, DialogName.class);
                    intent.putExtra("filename", fileName);
                    startActivityForResult(intent, DIALOG_NAME_PDF);
                } else    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
        }
        // Returns false for every item, including handled ones.
        return false;
    }
    @Override
    public void onBackPressed() {
        // Asks through DialogExit only when there is an area and it has not been saved or loaded.
        // The non-short-circuit & evaluates both sides, with the same result.
        if (square != 0 & !saved) {
            DialogExit dialogExit = new DialogExit();
            dialogExit.show(getFragmentManager(), "DialogExit");
        } else {
            // Leaving clears the shared cache so the next screen starts without this calculation.
            new Cache(this).clear();
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DBSave helper opened in onCreate.
        database.close();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState)
    { // вызывается перед исчезновением
        // Stores every input and label. square and the wall list are not put in the bundle because
        // they are static fields.
        super.onSaveInstanceState(outState);
        outState.putFloat("L", length);
        outState.putFloat("W", width);
        outState.putFloat("H", height);
        outState.putDouble("koef", coefficient);
        outState.putInt("varWall", varWall);
        outState.putString("thick_walls", wallButton.getText().toString());
        outState.putString("seam", seamEdit.getText().toString());
        outState.putString("price", priceEdit.getText().toString());
        outState.putString("size", sizeButton.getText().toString());
        outState.putBoolean("price_unit", priceUnit);
        outState.putString("filename", fileName);
        outState.putBoolean("save", saved);
        outState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    { // вызывается после
        super.onRestoreInstanceState(savedInstanceState);
        length = savedInstanceState.getFloat("L");
        width = savedInstanceState.getFloat("W");
        height = savedInstanceState.getFloat("H");
        coefficient = savedInstanceState.getDouble("koef");
        varWall = savedInstanceState.getInt("varWall");
        wallButton.setText(savedInstanceState.getString("thick_walls"));
        seamEdit.setText(savedInstanceState.getString("seam"));
        sizeButton.setText(savedInstanceState.getString("size"));
        priceEdit.setText(savedInstanceState.getString("price"));
        priceUnit =savedInstanceState.getBoolean("price_unit");
        pricePosButton.setText(priceUnit ? pieceLabel : cubicLabel);
        fileName = savedInstanceState.getString("filename");
        saved = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
        // After process death the static list is empty, so it is refilled from the "arr_brick"
        // cache entry and the area is recomputed.
        if (BrickList.arr_brick.size() == 0) {
        BrickList.arr_brick.addAll(Converter.arr(new Cache(this).getString("arr_brick")));
        square = BrickList.Square(BrickList.arr_brick);
        }
        Result();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Both watched fields end here, so each edit reruns Result.
     */
    @Override
    public void afterTextChanged(Editable s) {

        Result();
    }
}
