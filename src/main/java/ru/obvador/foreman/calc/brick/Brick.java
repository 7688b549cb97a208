/*
 * Computes how many bricks, how much brick volume, mortar volume and cost a wall area needs, and
 * lets the user save, reload, export and share that calculation. Brick dimensions in millimetres,
 * a wall-thickness option and a seam width feed Result(). Result() reruns after every size or
 * thickness pick, button click, text edit, resume, load and restore. The total area lives in the
 * static S and is recomputed from the shared BrickList.arr_brick list when a stored record or a
 * recreated instance is restored. Records go through DBSave into the "brick" table, and Text()
 * assembles the report for PDF, text sharing and the journal cache from the values Result() last
 * computed.
 */
package ru.obvador.foreman.calc.brick;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.file_manager.FileManager;
import ru.obvador.foreman.journal.Names_num;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.ListSave;
import ru.obvador.foreman.smeta.est.ListName;
import ru.obvador.foreman.tools.DialogExit;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.SaveToPdfAll;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Brick extends BaseActivity implements TextWatcher, View.OnClickListener, OnDialogClickListener {
    /**
     * Request codes for onActivityResult (SIZE, LOAD_ACTIVITY) and the mode values that
     * onDialogResult receives back from the name dialog (SAVE, SAVE_TO_PDF, SEND_TO_PDF).
     */
    private static final int SAVE_TO_PDF = 4,
            SEND_TO_PDF = 3,
            LOAD_ACTIVITY = 2,
            SAVE = 1,
            SIZE = 0;
    /**
     * Total wall area in square metres; being static, it outlives a single instance of the
     * activity. A value of 0 means nothing to calculate: Result() clears the output, and the save,
     * export, send and estimate actions refuse to run.
     */
    static float S;
    public String tab_name, currency;
    Intent size;
    EditText Seam, Price;
    TextView result, Curr;
    Button addS, SizeBut, PriceButton, thick_walls;
    Context ctx;
    /**
     * koef scales the mortar term for the chosen wall thickness. sum, bricksV and sb are the cost,
     * the total brick volume in cubic metres and the face area of one brick plus its seam, all
     * written by Result().
     */
    double koef, sum, bricksV, sb;
    long id, object_id;
    /**
     * Brick length, width and height in millimetres, plus varWall, the 1-based wall-thickness
     * option. varWall also multiplies the brick count and indexes thickness_walls as varWall - 1.
     */
    int H, L, W, varWall;
    /**
     * True when the price is per piece; kept in step with the PriceButton label and carried
     * through the instance state.
     */
    boolean price_unit;
    /**
     * Last values parsed or computed by Result(): seam is in metres, bricks is the rounded-up
     * count and seamV the mortar volume. Text() reuses them, so Result() must have run before a
     * report is built.
     */
    float bricks, seam, price, seamV;
    DBSave mDBConnector;
    List<String> brick_var;
    AlertDialog TWDialog, SizeDialog;
    ListView list, list_brick;
    /**
     * Whether the current values match the stored record. It is set after a database save, cleared
     * by any text edit or reset, and checked on back press.
     */
    boolean save;
    String[] thickness_walls;
    String Path, filename, txt_price_sht;
    Spanned txt_price_m3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brick);
        tab_name = "brick";
        ctx = this;
        currency = PrefsUtil.currency();
        Path = getString(Names_num.brick.getName());
        object_id = getIntent().getLongExtra("object_id", 0);
        size = new Intent(this, BrickSize.class);
        addS = findViewById(R.id.SWall);
        SizeBut = findViewById(R.id.sizeBrick);
        PriceButton = findViewById(R.id.price_button);
        Seam = findViewById(R.id.shov);
        thick_walls = findViewById(R.id.t_walls);
        Price = findViewById(R.id.price_brick);
        result = findViewById(R.id.res);
        Curr = findViewById(R.id.currency);
        Curr.setText(currency);
        Seam.setFilters(Ft.mm(2));
        Price.setOnClickListener(new CalcPaste(Price, "fin"));
        mDBConnector = new DBSave(this);
        txt_price_sht = getString(R.string.price_piece);
        txt_price_m3 = ViewUtils.fromHtml(getString(R.string.price_kub));
        //Добавление переменного размера блока
        View dView = LayoutInflater.from(this).inflate(R.layout.list, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setView(dView);
        SizeDialog = adb.create();
        // The fixed size labels come from a resource array whose order must match cases 0 to 4 in
        // itemListener_b. The "other size" entry appended last becomes position 5, which opens the
        // custom size screen.
        brick_var = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.brick_size_var)));
        brick_var.add(getString(R.string.other_size));
        list_brick = dView.findViewById(R.id.listView);
        list_brick.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_list_item, brick_var));
        list_brick.setOnItemClickListener(itemListener_b);
        //Добавление толщины стен
        View dTW = LayoutInflater.from(this).inflate(R.layout.list, null);
        AlertDialog.Builder adb_tw = new AlertDialog.Builder(this);
        adb_tw.setView(dTW);
        TWDialog = adb_tw.create();
        // Positions in this array map to the six cases of itemListener and are also indexed by
        // varWall - 1, so it must hold an entry for each option.
        thickness_walls = getResources().getStringArray(R.array.width_wall_var);
        list = dTW.findViewById(R.id.listView);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_list_item, thickness_walls));
        list.setOnItemClickListener(itemListener);
        // Defaults apply only on a fresh start; after recreation onRestoreInstanceState restores
        // these fields instead. The shared brick list and S are cleared so a previous calculation
        // does not carry over.
        if (savedInstanceState == null) {
            filename = "";
            id = -1;
            BrickList.arr_brick.clear();
            S = 0;
            L = 250;
            W = 120;
            H = 65;
            varWall = 1;
            koef = 1.0;
            SizeBut.setText(String.format("%s: %s x %s x %s %s", getString(R.string.brick_custom_size), NF.num(L),
                    NF.num(W), NF.num(H), getString(R.string.unit_mm_)));
            thick_walls.setText(thickness_walls[0]);
            // Reuses the thickness listener to set koef for position varWall - 1. The listener
            // reads only the position, so the null parent is never used; it also recomputes and
            // dismisses the dialog, which has not been shown yet.
            itemListener.onItemClick(null,
                    list, varWall - 1, 0);
            PriceButton.setText(txt_price_sht);
            price_unit = true;
        }
        // When launched with an ID extra, the activity loads that record at once by passing its
        // own intent through the LOAD_ACTIVITY branch.
        if (savedInstanceState == null && getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, Activity.RESULT_OK, getIntent());
        }
        // With menu=1 the activity opens straight into the saved-records list. If that list is
        // cancelled while the extra is still present, onActivityResult finishes this activity.
        if (savedInstanceState == null && getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
        }

    }

    /**
     * Handles a pick in the brick-size dialog. Positions 0 to 4 set fixed L x W x H values.
     * Position 5 starts BrickSize with the current sizes and leaves L, W and H unchanged until its
     * result arrives under SIZE.
     */
    AdapterView.OnItemClickListener itemListener_b = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            //При нажатии на пункт диалога
            switch (position) {
                case 0:
                    L = 250;
                    W = 120;
                    H = 65;
                    break;
                case 1:
                    L = 250;
                    W = 120;
                    H = 88;
                    break;
                case 2:
                    L = 250;
                    W = 120;
                    H = 138;
                    break;
                case 3:
                    L = 250;
                    W = 100;
                    H = 65;
                    break;
                case 4:
                    L = 250;
                    W = 85;
                    H = 65;
                    break;
                case 5:
                    size.putExtra("l", DF.num(L));
                    size.putExtra("w", DF.num(W));
                    size.putExtra("h", DF.num(H));
                    // Removing the menu extra keeps a later cancel from BrickSize from closing
                    // this activity through the RESULT_CANCELED branch.
                    getIntent().removeExtra("menu");
                    startActivityIfNeeded(size, SIZE);
                    break;
            }
            // Runs for every position, so for the custom choice the label still shows the old
            // dimensions until onActivityResult rewrites it.
            SizeBut.setText(String.format("%s: %s x %s x %s %s", getString(R.string.brick_custom_size), NF.num(L),
                    NF.num(W), NF.num(H), getString(R.string.unit_mm_)));
            Result();
            SizeDialog.dismiss();
        }
    };
    /**
     * Maps a thickness pick to varWall = position + 1 and to the mortar coefficient koef, which
     * rises from 1.0 for the first option to 1.16 for the sixth. Example: position 2 sets varWall
     * 3 and koef 1.13, so Result() triples the brick count.
     */
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            //При нажатии на пункт диалога
            switch (position) {
                case 0:
                    varWall = 1;
                    koef = 1.0;
                    break;
                case 1:
                    varWall = 2;
                    koef = 1.12;
                    break;
                case 2:
                    varWall = 3;
                    koef = 1.13;
                    break;
                case 3:
                    varWall = 4;
                    koef = 1.14;
                    break;
                case 4:
                    varWall = 5;
                    koef = 1.15;
                    break;
                case 5:
                    varWall = 6;
                    koef = 1.16;
                    break;
            }
            thick_walls.setText(thickness_walls[position]);
            Result();
            TWDialog.dismiss();
        }
    };


    @Override
    public void onClick(View v) {
        // Shared click handler for the four buttons. Result() runs after any of them, and that
        // recomputation is what applies a price-unit toggle.
        switch (v.getId()) {
            case R.id.t_walls:
                TWDialog.show();
                break;
            case R.id.sizeBrick:
                SizeDialog.show();
                break;
            case R.id.price_button:
                // Flips between the per-piece and per-cubic-metre labels. Result() picks the cost
                // formula by comparing this label to txt_price_sht, so the label and price_unit
                // must change together.
                PriceButton.setText(PriceButton.getText().equals(txt_price_sht) ? txt_price_m3 : txt_price_sht);
                price_unit = !price_unit;
                break;
            case R.id.SWall:
                startActivity(new Intent(this, BrickList.class));
                break;
        }
        Result();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Seam.removeTextChangedListener(this);
        Price.removeTextChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Seam.addTextChangedListener(this);
        Price.addTextChangedListener(this);
        // An empty filename means the calculation has not been saved or loaded, so the default
        // title is kept.
        setTitle(filename.isEmpty() ? getTitle() : filename);
        Result();
    }

    /**
     * Recomputes the brick count, volumes, mortar and cost from the fields and writes them into
     * the result view. When S is 0 it only resets the area button and clears the output. Empty
     * price or seam fields count as 0, and a seam wider than 30 mm shows an error instead of
     * figures.
     */
    public void Result() {
        if (S == 0) {
            addS.setText(R.string.square);
            result.setText("");
        } else {
            addS.setText(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square),
                            NF.num(S), getString(R.string.unit_html_m2))));
            // When Ftr.et returns true for a field, the value counts as 0. The seam input is in
            // millimetres and is divided by 1000, so 10 becomes 0.01 m, and an entry of 35 (0.035)
            // fails the check below.
            price = Ftr.et(Price) ? 0 : Float.parseFloat(Price.getText().toString());
            seam = Ftr.et(Seam) ? 0 : Float.parseFloat(Seam.getText().toString()) / 1000f;

            if (seam > 0.03) {
                result.setText(R.string.error_seam);
            } else {
                // Brick sizes are converted from millimetres to metres.
                double L2 = (double) L / 1000;
                double H2 = (double) H / 1000;
                double W2 = (double) W / 1000;
                double S2 = seam;
                double H22 = seam;
                double L22 = seam;
                // Face area one brick occupies, including one seam along its length and one along
                // its height. Example: L 250, H 65 and seam 10 give (0.25 + 0.01) * (0.01 + 0.065)
                // = 0.0195 m².
                sb = (L2 + H22) * (L22 + H2);
                // The count per face is rounded up and then multiplied by the thickness option.
                // Example: S = 10 gives 10 / 0.0195 = 512.8, so 513 bricks for varWall 1 or 1539
                // for varWall 3.
                bricks = (float) (Math.ceil(S / sb) * varWall);
                // Net brick volume in cubic metres. A 250 x 120 x 65 brick is 0.00195 m³, so 513
                // bricks give about 1.0 m³.
                bricksV = (L2 * W2 * H2) * bricks;
                // only the last term is scaled by the brick count, the mortar factor and the wall coefficient
                seamV = (float) ((L2 * H2 * S2) + (H2 * W2 * H22) + (L2 * W2) * L22 * bricks * 1.8 * koef);
                // With a zero count the text is cleared, so the appends below start from an empty
                // view.
                if (bricks != 0)
                    result.setText(ViewUtils.fromHtml(String.format(BrickText.txt1(),
                            NF.num(bricks), NF.num(bricksV))));
                else result.setText("");

                // The mortar line is added only when a seam width was entered.
                if (seam != 0)
                    result.append(ViewUtils.fromHtml(String.format(BrickText.solution(),
                                                            NF.num(seamV))));
                // Cost uses the piece count or the brick volume, depending on the price label.
                // Example: 513 bricks at 12 per piece give 6156.
                if (price != 0) {
                    if (PriceButton.getText().equals(txt_price_sht))
                        sum = price * bricks;
                    else sum = price * bricksV;
                    result.append(String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency));
                }
            }
        }
    }

    /**
     * Builds the plain-text report from the header lines in AL and the values Result() last
     * stored. Seam, mortar and price lines are added only when those values are non-zero. The
     * final replace turns every "м3" in the text into "куб.м.".
     */
    public String Text(ArrayList<String> AL) {
        StringBuilder text = new StringBuilder();
        String fin_text = "", solution_text = "", seam_text = "";
        if (price != 0) {
            fin_text = String.format("%s: %s %s", PriceButton.getText(), Price.getText(), currency) +
                            String.format("\n%s: %s %s", getString(R.string.sum),
                                              NF.fin(sum), currency);
        }
        if (seam != 0) {
            solution_text = ViewUtils.fromHtml(String.format(BrickText.solution(),
                                                               NF.num(seamV))) + "\n";
        }
        if (seam != 0) {
            seam_text = String.format(BrickText.seam(), Seam.getText());
        }
        // The saved name, when there is one, heads the report.
        text.append(!filename.equals("") ? filename + "\n\n" : "");
        for (int i = 0; i < AL.size(); i++) {
            text.append(AL.get(i)).append("\n");
        }
        text.append(SizeBut.getText()).append("\n");
        text.append(String.format("%s: %s", getString(R.string.thickness_wall),
                thickness_walls[varWall - 1])).append("\n").append(seam_text);
        text.append(ViewUtils.fromHtml(String.format(BrickText.txt1(),
                                                           NF.num(bricks),
                                                               NF.num(bricksV))));
        text.append(solution_text).append(fin_text);
        return text.toString().replace("м3", "куб.м.");
    }

    /**
     * Returns the section name followed by the full report; this two-entry list is what gets
     * stored in the cache under the key "journal".
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> AL = new ArrayList<>();
        AL.add(Path);
        AL.add(Text(BrickText.TextS()));
        return AL;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SIZE) {
                // Any missing extra leaves the corresponding dimension at 0.
                L = data.getIntExtra("L", 0);
                W = data.getIntExtra("W", 0);
                H = data.getIntExtra("H", 0);
                SizeBut.setText(String.format("%s: %s x %s x %s %s",
                        getString(R.string.brick_custom_size),
                        NF.num(L),
                        NF.num(W),
                        NF.num(H), getString(R.string.unit_mm_)));
                Result();
            }

            if (requestCode == LOAD_ACTIVITY) {
                // Removing the menu extra stops a later cancel from finishing the activity once a
                // record is loaded.
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);
                // Each column is read by name as a string from the "brick" table. The sizes go
                // through Float.valueOf(...).intValue(), so a stored "250" or "250.0" both become
                // 250.
                filename = mDBConnector.select(id, tab_name, "name");
                setTitle(filename);
                L = Float.valueOf(mDBConnector.select(id, tab_name, "l")).intValue();
                W = Float.valueOf(mDBConnector.select(id, tab_name, "w")).intValue();
                H = Float.valueOf(mDBConnector.select(id, tab_name, "h")).intValue();
                Seam.setText(mDBConnector.select(id, tab_name, "seam"));
                // t_wall must be between 1 and 6, since it indexes thickness_walls and drives the
                // listener that restores koef.
                varWall = Integer.parseInt(mDBConnector.select(id, tab_name, "t_wall"));
                thick_walls.setText(thickness_walls[varWall - 1]);
                itemListener.onItemClick(null, list, varWall - 1, 0);
                Price.setText(mDBConnector.select(id, tab_name, "price"));
                // The price unit was stored as the button label, so it is matched against the
                // per-piece label from the current resources. Any other text selects the
                // per-cubic-metre unit.
                if (mDBConnector.select(id, tab_name, "price_pos").equals(txt_price_sht)) {
                    PriceButton.setText(txt_price_sht);
                    price_unit = true;
                } else {
                    PriceButton.setText(txt_price_m3);
                    price_unit = false;
                }
                // The wall list is replaced rather than merged, and S is then recomputed from it
                // by Converter.TotalS.
                BrickList.arr_brick.clear();
                BrickList.arr_brick.addAll(Converter.arrayS(mDBConnector.select(id, tab_name, "arr_wall")));
                S = Converter.TotalS(BrickList.arr_brick);
                SizeBut.setText(String.format("%s: %s x %s x %s %s",
                        getString(R.string.brick_custom_size),
                        NF.num(L),
                        NF.num(W),
                        NF.num(H), getString(R.string.unit_mm_)));
                Result();
                // When opened for the journal, the activity only produces the report, stores it in
                // the cache and closes.
                if (getIntent().hasExtra("journal")) {
                    new MyCache().setJournal("journal",  TextJ());
                    finish();
                }
            }
        }
        // A cancelled child closes this activity only if it was launched with the menu extra still
        // present.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (getIntent().hasExtra("menu"))
                finish();
        }
    }

    @Override
    public void onDialogResult(String filename, int mod, int isNew) {
        this.filename = filename;
        setTitle(filename);
        if (mod == SAVE) {
            ContentValues cv = new ContentValues();
            // All fields are stored as text, and price_pos holds the visible label that
            // onActivityResult compares on load.
            cv.put("date", PrefsUtil.currentTime());
            cv.put("name", this.filename);
            cv.put("l", String.valueOf(L));
            cv.put("w", String.valueOf(W));
            cv.put("h", String.valueOf(H));
            cv.put("seam", Seam.getText().toString());
            cv.put("t_wall", String.valueOf(varWall));
            cv.put("arr_wall", new Gson().toJson(BrickList.arr_brick));
            cv.put("price", Price.getText().toString());
            cv.put("price_pos", PriceButton.getText().toString());
            // The object link is written only when the activity was opened with a non-zero
            // object_id.
            if (object_id != 0) cv.put("object", object_id);
            // A new row is inserted when the dialog asks for a new copy or nothing has been saved
            // yet (id -1); otherwise the loaded row is updated. The id returned by insert is kept,
            // so later saves update that row.
            if (isNew == 1) {
                id = mDBConnector.insert(cv, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else if (id == -1) {
                id = mDBConnector.insert(cv, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else {
                mDBConnector.update(cv, tab_name, id);
                ViewUtils.toastLong(ctx, R.string.file_updated);
            }
            save = true;
        }
        if (mod == SAVE_TO_PDF) {
            // Text() rebuilds the report from the last computed values. This call differs from the
            // SEND_TO_PDF one only in its fifth argument: false here and true there.
            new SaveToPdfAll(ctx, this.filename, Path, Text(BrickText.TextS()), false, object_id);
        }
        if (mod == SEND_TO_PDF) {
            new SaveToPdfAll(ctx, this.filename, Path, Text(BrickText.TextS()), true, object_id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pop_menu, menu);
        // The estimate item is hidden when PrefsUtil.estimate_vis_disable() returns true.
        if (PrefsUtil.estimate_vis_disable()) {
            menu.findItem(R.id.est).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A fresh name dialog is built on every menu selection, though only the save and PDF items
        // show it.
        DialogNameFrag2 frag = new DialogNameFrag2(this);
        frag.setOnDialogClickListener(this);
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.save_activity:
                // Saving needs a non-zero area. An unsaved calculation opens the dialog with an
                // empty name; a loaded one passes its current name.
                if (S != 0) {
                    if (id == -1)
                        frag.setArg("", SAVE);
                    else
                        frag.setArg(filename, SAVE, SAVE);
                    frag.show();
                } else {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                }
                break;
            case R.id.help:
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("text", getString(R.string.brick_help));
                startActivity(intent);
                break;
            case R.id.reset:
                // Reset clears the record identity, the cache, the wall list, the seam and the
                // price, but keeps the brick size and wall thickness as they were.
                id = -1;
                filename = "";
                save = false;
                setTitle(R.string.title_brick);
                new MyCache().clear();
                BrickList.arr_brick.clear();
                // These setText calls fire the active text watcher, which also reruns Result().
                Seam.setText("");
                Price.setText("");
                S = 0;
                Result();
                break;
            case R.id.save_pdf:
                if (S != 0) {
                    frag.setArg(filename, SAVE_TO_PDF);
                    frag.show();
                } else {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                }
                break;
            case R.id.send_pdf:
                if (S != 0) {
                    frag.setArg(filename, SEND_TO_PDF);
                    frag.show();
                } else {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                }
                break;
            case R.id.send_text:
                if (S != 0)
                    FileUtil.sendText(this, Text(BrickText.TextS()), Path);
                else
                    ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.est:
                if (S != 0) {
                    // The report is handed over through the cache before the estimate name list
                    // opens.
                    new MyCache().setJournal("journal",  TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else
                    ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;
            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
                break;
        }
        // Returning false leaves further handling of the selected item to the framework.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Exit asks for confirmation only when an area exists and the state is unsaved; otherwise
        // the cache is cleared before closing.
        if ((S != 0) & !save) {
            new DialogExit().show(getSupportFragmentManager(), "DialogExit");
        } else {
            new MyCache().clear();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database helper opened in onCreate is closed together with the activity.
        mDBConnector.close();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit to the seam or price marks the calculation unsaved and recomputes it.
        save = false;
        Result();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("L", L);
        outState.putInt("W", W);
        outState.putInt("H", H);
        outState.putDouble("koef", koef);
        outState.putInt("varWall", varWall);
        outState.putString("thick_walls", thick_walls.getText().toString());
        outState.putString("seam", Seam.getText().toString());
        outState.putString("price", Price.getText().toString());
        outState.putString("size", SizeBut.getText().toString());
        outState.putBoolean("price_unit", price_unit);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        L = savedInstanceState.getInt("L");
        W = savedInstanceState.getInt("W");
        H = savedInstanceState.getInt("H");
        koef = savedInstanceState.getDouble("koef");
        varWall = savedInstanceState.getInt("varWall");
        thick_walls.setText(savedInstanceState.getString("thick_walls"));
        Seam.setText(savedInstanceState.getString("seam"));
        SizeBut.setText(savedInstanceState.getString("size"));
        Price.setText(savedInstanceState.getString("price"));
        price_unit = savedInstanceState.getBoolean("price_unit");
        // The price label is derived from price_unit rather than from saved text, so the label and
        // the flag agree after a restore.
        PriceButton.setText(price_unit ? txt_price_sht : txt_price_m3);
        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
        // The static list survives within the same process; only when it is empty is it refilled
        // from the cache entry "arr_brick".
        if (BrickList.arr_brick.size() == 0) {
            BrickList.arr_brick.addAll(Converter.arrayS(new MyCache().getString("arr_brick")));
        }
        // S is recomputed before Result() so the output matches the restored list.
        S = Converter.TotalS(BrickList.arr_brick);
        Result();
    }
}
