/*
 * Calculates cement, sand and water amounts for a mortar of a chosen grade over a total volume,
 * and saves, reloads, exports and shares the result. The grade dialog and the cement radio group
 * set the base rates, and CementDop returns correction indexes through onActivityResult. Each
 * change ends in Result, which recomputes the amounts and rewrites the buttons and result text.
 * The volume lives in the static V and the static CementList.arr_cem list, which SolutionText also
 * reads. Records go to the "solution" table through DBSave, with the corrections stored as one
 * comma-separated string.
 */
package ru.obvador.foreman.calc.cement;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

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
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * Implements OnDialogClickListener so that the name dialog opened from the menu reports the chosen
 * name and action code back through onDialogResult.
 */
public class Solution extends BaseActivity implements OnDialogClickListener {

    /**
     * SOLUTION is sent to CementDop both as the request code and as the "var" extra.
     */
    public static final int SOLUTION = 0;
    /**
     * SAVE, SEND_TO_PDF and SAVE_TO_PDF come back as action codes in onDialogResult. LOAD_ACTIVITY
     * is the request code for the saved-record list.
     */
    private static final int
            SAVE = 2,
            LOAD_ACTIVITY = 3,
            SEND_TO_PDF = 4,
            SAVE_TO_PDF = 5;

    /**
     * Total volume in cubic metres. It is static so SolutionText.TextS can read it without an
     * instance. When it is 0, Result shows nothing, and saving, exporting and the estimate are
     * refused.
     */
    static float V;
    String[] mark_solution;
    AlertDialog alert;
    Button addV, corr, mark;
    TextView result, textView;
    RadioGroup rg;
    /**
     * After Result runs, these hold totals for the whole volume V, not amounts per cubic metre.
     */
    float pes, cem, water;
    Context ctx;
    /**
     * cemK is the cement rate that Result looks up from M and cemM. waterK is set together with M.
     * pesD is added to the water, while humidity_sand is subtracted from it.
     */
    int M, cemM, cemK, waterK, pesD, humidity_sand;
    /**
     * Multiplier applied to cemK, taken from the SpinOldCem table (1 to 1.6).
     */
    double cemOld;
    DBSave mDBConnector;
    /**
     * An id of -1 means the current calculation has no database row yet. An object_id of 0 means
     * no linked object.
     */
    long id, object_id;
    /**
     * Both indexes must stay within 0 to 4, because they index the five-entry label and correction
     * arrays.
     */
    private int SpinOldCem, SpinDSand;
    /**
     * Becomes true after a save or load, and then stops onBackPressed from showing the exit
     * dialog.
     */
    boolean save;
    String Path, filename;
    /**
     * Used as the database table name and as the "table" extra for ListSave.
     */
    public String tab_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cement);
        tab_name = "solution";
        ctx = this;
        // Path is the localized calculator name, used as the title on reset and as the heading in
        // journal, PDF and shared text.
        Path = getString(Names_num.solution.getName());
        // Defaults to 0 when the activity is started without an object.
        object_id = getIntent().getLongExtra("object_id", 0);

        mDBConnector = new DBSave(this);
        result = (TextView) findViewById(R.id.Cem);
        textView = (TextView) findViewById(R.id.mark_txt);
        addV = (Button) findViewById(R.id.addV);
        corr = (Button) findViewById(R.id.dop);
        mark = (Button) findViewById(R.id.mark);
        textView.setText(getString(R.string.mark_solution));

        rg = (RadioGroup) findViewById(R.id.radioGroup);

        // Checking a button sets the cement grade and recomputes at once. This also fires when
        // rg.check runs while a record is loading.
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.m400:
                    cemM = 400;
                    break;
                case R.id.m500:
                    cemM = 500;
                    break;
            }
            Result();
        });

        // The order of this array must match positions 0 to 5 in the click handler below and the
        // mark lookup in onActivityResult.
        mark_solution = getResources().getStringArray(R.array.spin_mark_solution);

        View view = LayoutInflater.from(this).inflate(R.layout.list, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        alert = builder.create();
        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_list_item, mark_solution));
        // Each position sets a grade together with its water rate. For example, position 3 gives
        // M=150 and waterK=185, which is the same pair as the fresh-start defaults.
        listView.setOnItemClickListener((parent, view1, position, id) -> {

            switch (position) {
                case 0:
                    M = 50;
                    waterK = 171;
                    break;
                case 1:
                    M = 75;
                    waterK = 175;
                    break;
                case 2:
                    M = 100;
                    waterK = 178;
                    break;
                case 3:
                    M = 150;
                    waterK = 185;
                    break;
                case 4:
                    M = 200;
                    waterK = 190;
                    break;
                case 5:
                    M = 300;
                    waterK = 198;
                    break;
            }

            mark.setText(mark_solution[position]);
            Result();
            alert.dismiss();
        });

        // The defaults apply only on a fresh start. On recreation these fields come from
        // onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            // The list is static, so it is cleared here to keep volumes from a previous
            // calculation out of a new one.
            CementList.arr_cem.clear();
            V = 0;
            M = 150;
            cemM = 400;
            cemK = 400;
            waterK = 185;
            cemOld = 1;
            pesD = 0;
            cem = 0;
            pes = 0;
            water = 0;
            humidity_sand = 5;
            SpinOldCem = 0;
            // Index 3 matches pesD 0 in the sand table, and index 0 matches cemOld 1, so the
            // defaults are consistent with no correction.
            SpinDSand = 3;
            mark.setText(mark_solution[3]);
        }

        // With an "ID" extra, the record is loaded directly by passing this activity's own intent
        // into the LOAD_ACTIVITY branch. It is marked saved so that going back does not prompt.
        if (savedInstanceState == null && getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }

        // With menu=1, the saved list opens first. If that list is cancelled while the "menu"
        // extra is still present, onActivityResult finishes this activity.
        if (savedInstanceState == null && getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
            save = true;
        }
    }

    public void Dialog(View view) {
        alert.show();
    }

    public void V(View view) {
        startActivity(new Intent(this, CementList.class));
    }

    /**
     * Passes the current correction indexes and humidity to CementDop. The edited values come back
     * in onActivityResult under request code SOLUTION.
     */
    public void Dop(View view) {
        Intent intent = new Intent(this, CementDop.class);
        intent.putExtra("var", SOLUTION);
        intent.putExtra("SpinOldCem", SpinOldCem);
        intent.putExtra("SpinDSand", SpinDSand);
        intent.putExtra("humidity_sand", humidity_sand);
        startActivityIfNeeded(intent, SOLUTION);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // filename must be non-null here. It is set either in onCreate or in
        // onRestoreInstanceState, which runs before onResume.
        setTitle(filename.isEmpty() ? getTitle() : filename);

        // Result runs on every resume, so returning from CementList or CementDop redraws the
        // amounts from the current state.
        Result();
    }

    /**
     * When V is 0, this only restores the button labels and clears the result. Otherwise it looks
     * up cemK from M and cemM. An M outside the six listed grades keeps the previous cemK.
     */
    public void Result() {

        if (V == 0) {
            addV.setText(R.string.volume);
            corr.setText(R.string.correction);
            result.setText("");
            return;
        }

        switch (M) {
            case 50:
                cemK = cemM == 400 ? 175 : 140;
                break;
            case 75:
                cemK = cemM == 400 ? 240 : 195;
                break;
            case 100:
                cemK = cemM == 400 ? 300 : 250;
                break;
            case 150:
                cemK = cemM == 400 ? 400 : 330;
                break;
            case 200:
                cemK = cemM == 400 ? 490 : 410;
                break;
            case 300:
                cemK = cemM == 400 ? 600 : 510;
                break;
        }

        // The age multiplier scales the rate. For example, 400 kg with cemOld 1.2 gives 480 kg per
        // cubic metre.
        cem = (float) (cemK * cemOld);

        // Water per cubic metre corrected for sand humidity and grain size
        int waterCorrected = (waterK + 10) - (humidity_sand) + (pesD);

        // Sand per cubic metre is derived from the unscaled cement and water. With the defaults,
        // cem=400 and waterCorrected=190: 400/3.12 ≈ 128.2, 1000 − 318.2 = 681.8, and × 2 ≈
        // 1363.6.
        pes = (float) ((1000 - ((cem / 3.12) + waterCorrected)) * 2);

        // Scaling by V has to come after the sand formula, which needs the per-cubic-metre cement.
        // For example, V=0.5 with the defaults gives 200 kg cement, 95 l water and about 681.8 kg
        // sand.
        cem = cem * V;
        water = waterCorrected * V;
        pes = pes * V;

        addV.setText(ViewUtils.fromHtml(String.format("%1$s: %2$s %3$s", getString(R.string.volume),
                NF.num(V), getString(R.string.unit_html_m3))));

        // These labels follow the same index order as the cemOld multiplier table in
        // onActivityResult.
        String[] spin_old_cem = new String[]{
                "0 < 1",
                "1 < 3",
                "3 < 6",
                "6 < 12",
                "12 < 24"};

        String old_cem = spin_old_cem[SpinOldCem];

        // These labels follow the same index order as the pesD table in onActivityResult.
        String[] spin_d_sand = new String[]{
                "0,7 - 1",
                "1 - 1,5",
                "1,5 - 2",
                "2 - 2,5",
                "2,5 - 3"};

        String d_sand = spin_d_sand[SpinDSand];

        // Fills the three slots of SolutionText.txt1: age, sand size, and humidity with a percent
        // sign appended.
        corr.setText(String.format(SolutionText.txt1(),
                old_cem,
                d_sand,
                humidity_sand + " %"));

        // The argument order must match SolutionText.txt2: cement, then sand, then water.
        result.setText(String.format(SolutionText.txt2(),
                NF.num(cem),
                NF.num(pes),
                NF.num(water)));

    }

    /**
     * Builds the plain-text report: the filename header when one is set, the given summary lines,
     * the cement and mortar grades, then the result text. The amounts come from the TextView, so
     * Result must already have run with a nonzero V.
     */
    public String Text(ArrayList<String> arrText) {

        String cementMark;
        if (cemM == 400) {
            cementMark = getString(R.string.text_mark_400);
        } else cementMark = getString(R.string.text_mark_500);

        StringBuilder sb = new StringBuilder();
        if (!filename.equals("")) sb.append(filename).append("\n\n");
        for (int i = 0; i < arrText.size(); i++) {
            sb.append(arrText.get(i));
            sb.append("\n");
        }
        sb.append(cementMark).append("\n")
                .append(getString(R.string.mark_solution)).append(": ").append(mark.getText()).append("\n\n")
                .append(result.getText());
        return sb.toString();
    }

    /**
     * Returns the two-entry form, title then report, that is stored in MyCache under "journal".
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> list = new ArrayList<>();

        list.add(Path);
        list.add(Text(SolutionText.TextS()));

        return list;
    }

    /**
     * Handles both CementDop's answer and the saved-list pick. onCreate also calls it directly
     * with its own intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {

            if (requestCode == SOLUTION) {
                SpinOldCem = intent.getIntExtra("SpinOldCem", 0);
                SpinDSand = intent.getIntExtra("SpinDSand", 0);
                // The fallback of 5 matches the fresh-start humidity.
                humidity_sand = intent.getIntExtra("humidity_sand", 5);

                // Age multipliers indexed by SpinOldCem. Index 0 leaves the cement rate unchanged.
                double[] spin_old_cem = new double[]{
                        1,
                        1.1,
                        1.2,
                        1.4,
                        1.6};

                cemOld = spin_old_cem[SpinOldCem];

                // Water adjustments indexed by SpinDSand. Index 3 adds nothing and index 4
                // subtracts 2.
                int[] spin_d_sand = new int[]{
                        12,
                        7,
                        4,
                        0,
                        -2};

                pesD = spin_d_sand[SpinDSand];

                Result();
            }

            if (requestCode == LOAD_ACTIVITY) {

                // Drops "menu" so that later cancels of the saved list no longer finish the
                // activity through the check at the end.
                getIntent().removeExtra("menu");
                id = intent.getLongExtra("ID", 0);
                filename = mDBConnector.select(id, tab_name, "name");
                setTitle(filename);
                // The stored "type" is cemM as text, and any value other than "400" selects the
                // 500 button. The listener's Result call here sees partly loaded state, which the
                // Result call further down replaces.
                rg.check(mDBConnector.select(id, tab_name, "type").equals("400") ? R.id.m400 : R.id.m500);
                // Throws NumberFormatException if the stored mark is not numeric. A number outside
                // the six cases leaves waterK and the mark label unchanged.
                M = Integer.parseInt(mDBConnector.select(id, tab_name, "mark"));
                switch (M) {
                    case 50:
                        waterK = 171;
                        mark.setText(mark_solution[0]);
                        break;
                    case 75:
                        waterK = 175;
                        mark.setText(mark_solution[1]);
                        break;
                    case 100:
                        waterK = 178;
                        mark.setText(mark_solution[2]);
                        break;
                    case 150:
                        waterK = 185;
                        mark.setText(mark_solution[3]);
                        break;
                    case 200:
                        waterK = 190;
                        mark.setText(mark_solution[4]);
                        break;
                    case 300:
                        waterK = 198;
                        mark.setText(mark_solution[5]);
                        break;
                }

                CementList.arr_cem.clear();
                // Replaces the shared list with the stored JSON volumes, and V is then derived
                // from that list.
                CementList.arr_cem.addAll(Converter.arrayV(mDBConnector.select(id, tab_name, "arr_volume")));
                V = Converter.TotalV(CementList.arr_cem);
                // "correction" holds the age index, sand index and humidity, written in that order
                // by onDialogResult.
                String[] str = mDBConnector.select(id, tab_name, "correction").split(",");

                SpinOldCem = Integer.parseInt(str[0]);
                SpinDSand = Integer.parseInt(str[1]);
                humidity_sand = Integer.parseInt(str[2]);
                // These repeat the two tables above, so the value sets must be kept identical.
                cemOld = new double[]{1, 1.1, 1.2, 1.4, 1.6}[SpinOldCem];
                pesD = new int[]{12, 7, 4, 0, -2}[SpinDSand];

                Result();
                // In journal mode, the record is computed and its report cached, and the activity
                // closes without being shown.
                if (getIntent().hasExtra("journal")) {

                    MyCache cache = new MyCache();
                    cache.setJournal("journal", TextJ());
                    finish();
                }
            }
        }
        // Cancelling the saved list that was opened through the "menu" extra closes the calculator
        // too.
        if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) finish();
    }

    @Override
    public void onDialogResult(String name, int action, int isNew) {

        // The entered name becomes the filename and title for every action, including the PDF
        // exports.
        filename = name;
        setTitle(filename);

        if (action == SAVE) {
            // The order must match the split in the LOAD_ACTIVITY branch: age index, sand index,
            // humidity.
            String correction = SpinOldCem +
                    "," + SpinDSand +
                    "," + humidity_sand;

            ContentValues values = new ContentValues();
            values.put("date", PrefsUtil.currentTime());
            values.put("name", filename);
            values.put("type", String.valueOf(cemM));
            values.put("mark", String.valueOf(M));
            // Volumes are stored as JSON and read back through Converter.arrayV.
            values.put("arr_volume", new Gson().toJson(CementList.arr_cem));
            values.put("correction", correction);
            // Link the record to its object, if any
            if (object_id != 0) values.put("object", object_id);

            // isNew == 1 always inserts a new row. Otherwise a new row is inserted only when no
            // record id is known yet, and the existing row is updated when it is.
            if (isNew == 1) {
                id = mDBConnector.insert(values, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else if (id == -1) {
                id = mDBConnector.insert(values, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else {
                mDBConnector.update(values, tab_name, id);
                ViewUtils.toastLong(ctx, R.string.file_updated);
            }
            save = true;
        }
        if (action == SAVE_TO_PDF) {

            // This call passes false for the flag, while SEND_TO_PDF passes true with otherwise
            // the same arguments.
            new SaveToPdfAll(ctx, filename, Path, Text(SolutionText.TextS()), false, object_id);
        }

        if (action == SEND_TO_PDF) {

            new SaveToPdfAll(ctx, filename, Path, Text(SolutionText.TextS()), true, object_id);
        }
    }

    // Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pop_menu, menu);
        // Hides the estimate item when PrefsUtil reports it disabled.
        if (PrefsUtil.estimate_vis_disable())
            menu.findItem(R.id.est).setVisible(false);
        return true;
    }

    // Menu item listener
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // A new dialog is created on each selection, but only the save and PDF items show it.
        DialogNameFrag2 frag = new DialogNameFrag2(this);
        frag.setOnDialogClickListener(this);

        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.est:
                // Caches the report under "journal" before opening ListName.
                if (V != 0) {

                    MyCache cache = new MyCache();
                    cache.setJournal("journal", TextJ());

                    startActivity(new Intent(this, ListName.class));
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;

            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
                break;

            case R.id.save_activity:
                if (V != 0) {
                    // A new record starts with an empty name. An existing one is prefilled with
                    // its filename and given the extra argument 1.
                    if (id == -1) frag.setArg("", SAVE);
                    else frag.setArg(filename, SAVE, 1);
                    frag.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.reset:
                // Resetting id to -1 makes the next save insert a new row instead of updating the
                // old one.
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);
                new MyCache().clear();
                CementList.arr_cem.clear();
                V = 0;
                // With V now 0, Result only restores the default labels and clears the result.
                Result();
                break;

            case R.id.save_pdf:
                if (V != 0) {
                    frag.setArg(filename, SAVE_TO_PDF);
                    frag.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;

            case R.id.send_text:
                if (V != 0) {
                    FileUtil.sendText(this, Text(SolutionText.TextS()), Path);
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;

            case R.id.send_pdf:
                if (V != 0) {
                    frag.setArg(filename, SEND_TO_PDF);
                    frag.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;


            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;

            case R.id.help:
                startActivity(new Intent(this, Help.class)
                        .putExtra("text", getString(R.string.cement_help)));
                break;

        }
        // Always returns false, whichever item was handled.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Prompts only when a volume is entered and the work is unsaved. Otherwise it clears the
        // cache and closes.
        if (V != 0 & !save) new DialogExit().show(getSupportFragmentManager(), "DialogExit");
        else {
            new MyCache().clear();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DBSave connection that was opened in onCreate.
        mDBConnector.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // V and the volume list are not written to the bundle. On restore they come from the
        // static list or from MyCache.
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("M", M);
        savedInstanceState.putInt("cemM", cemM);
        savedInstanceState.putInt("cemK", cemK);
        savedInstanceState.putInt("waterK", waterK);
        savedInstanceState.putInt("pesD", pesD);
        savedInstanceState.putDouble("cemOld", cemOld);
        savedInstanceState.putInt("humidity_sand", humidity_sand);
        savedInstanceState.putInt("SpinOldCem", SpinOldCem);
        savedInstanceState.putInt("SpinDSand", SpinDSand);
        savedInstanceState.putInt("waterK", waterK);
        savedInstanceState.putString("mark", mark.getText().toString());
        savedInstanceState.putString("filename", filename);
        savedInstanceState.putBoolean("save", save);
        savedInstanceState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        M = savedInstanceState.getInt("M");
        cemM = savedInstanceState.getInt("cemM");
        cemK = savedInstanceState.getInt("cemK");
        waterK = savedInstanceState.getInt("waterK");
        pesD = savedInstanceState.getInt("pesD");
        cemOld = savedInstanceState.getDouble("cemOld");
        humidity_sand = savedInstanceState.getInt("humidity_sand");
        SpinOldCem = savedInstanceState.getInt("SpinOldCem");
        SpinDSand = savedInstanceState.getInt("SpinDSand");
        waterK = savedInstanceState.getInt("waterK");
        // The label is restored from the bundle instead of being rebuilt from M.
        mark.setText(savedInstanceState.getString("mark"));
        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");

        // load arr_cem
        if (CementList.arr_cem.size() == 0) {

            // The static list is empty after the process restarts, so it is refilled from the
            // "arr_cem" entry in MyCache.
            MyCache cache = new MyCache();

            CementList.arr_cem.addAll(Converter.arrayV(cache.getString("arr_cem")));
        }
        // V is always recomputed from the list rather than read from the bundle, then Result
        // redraws.
        V = Converter.TotalV(CementList.arr_cem);
        Result();
    }
}
