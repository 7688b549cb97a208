/*
 * Estimates soft insulation for a wall area: given panel length and width in millimetres, the
 * layer count and the total area S, it works out panels, packs, total thickness and cost. Every
 * text field and the type picker run Result, which reads the fields, stores the derived numbers in
 * instance fields and rewrites the result view. Text and TextJ reuse those fields, so they must
 * run after Result. Calculations are saved to and loaded from the "soft_insulant" table through
 * DBSave, and the area list is shared with InsulantListWall through its static arr_insulant and
 * the static S.
 */
package ru.obvador.foreman.calc.insulant;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.ListView;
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
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class SoftInsulant extends BaseActivity implements TextWatcher,
        OnDialogClickListener {

    /**
     * Screen title taken from the Names_num entry; it is used when no file name is set and as the
     * heading of exported text.
     */
    String Path;
    ListView list;
    /**
     * Derived values written by Result: s_tile is one panel's area in m2, kol_pan is the panel
     * count over all layers, kol_pack is the pack count and sum is the cost; Text reads them later
     * without recomputing.
     */
    float l, w, h, pack, s_tile, price, kol_pan, kol_pack, sum;
    /**
     * var is the insulation type index (0 or 1) into insulant_arr and the value stored in the
     * "type" column; kol is the layer count, kept between 1 and 5 by plus and minus.
     */
    int var, kol;
    /**
     * Static total area in m2, so it outlives this instance; a zero value blocks calculation,
     * saving and export.
     */
    static float S;
    Button addS, insulant_spin;
    String txt_price_sht, txt_price_pack, currency, filename;
    EditText L, W, H, quant_pack, Price;
    TextView Kol, result, Curr;
    Context ctx;
    LinearLayout Pack;
    AlertDialog alert;
    String[] insulant_arr;
    /**
     * Opened in onCreate and closed in onDestroy, so it must not be used after the activity is
     * destroyed.
     */
    DBSave mDBConnector;

    /**
     * Object the record is linked to; 0 means none, and then no "object" column is written.
     */
    long object_id;

    /**
     * Row id of the loaded or saved record; -1 means not yet saved, which makes a save insert
     * instead of update.
     */
    long id;
    /**
     * True while the screen matches what is stored; any text edit clears it, and onBackPressed
     * uses it to decide whether to ask before leaving.
     */
    boolean save;

    /**
     * SAVE, SEND_TO_PDF and SAVE_TO_PDF are passed to the name dialog and come back as the code in
     * onDialogResult; LOAD_ACTIVITY is the request code for picking a saved record.
     */
    private static final int SAVE = 0, LOAD_ACTIVITY = 1, SEND_TO_PDF = 2,
            SAVE_TO_PDF = 3;
    public String tab_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insulant);

        ctx = this;

        tab_name = "soft_insulant";

        // The connector is opened before any load path below runs, because onActivityResult reads
        // from it straight away.
        mDBConnector = new DBSave(this);

        Path = getString(Names_num.soft_insulant.getName());

        object_id = getIntent().getLongExtra("object_id", 0);


        txt_price_sht = getString(R.string.price_piece);
        txt_price_pack = getString(R.string.price_pack);
        currency = PrefsUtil.currency();

        insulant_spin = findViewById(R.id.insulant_spin);
        // Shows the first type as the default label, matching var = 0 set below.
        insulant_spin.setText(getResources().getTextArray(R.array.insulant_var)[0]);
        L = findViewById(R.id.l);
        W = findViewById(R.id.w);
        H = findViewById(R.id.h);
        Kol = findViewById(R.id.kol_vo);
        Pack = findViewById(R.id.pack_pps);
        quant_pack = findViewById(R.id.quant_pack);
        Price = findViewById(R.id.price);
        result = findViewById(R.id.res);
        Curr = findViewById(R.id.currency);
        Curr.setText(currency);
        addS = findViewById(R.id.addSWall);

        L.setFilters(Ft.mm(7));
        L.setOnClickListener(new CalcPaste(L, "mm"));

        // Every field registers this activity as its watcher, so each edit runs afterTextChanged,
        // which clears save and recalculates.
        L.addTextChangedListener(this);

        W.setFilters(Ft.mm(7));
        W.setOnClickListener(new CalcPaste(W, "mm"));

        W.addTextChangedListener(this);

        H.setFilters(Ft.mm(7));
        H.setOnClickListener(new CalcPaste(H, "mm"));

        H.addTextChangedListener(this);

        quant_pack.setFilters(Ft.mm(7));
        quant_pack.addTextChangedListener(this);

        Price.setOnClickListener(new CalcPaste(Price, "fin"));

        Price.addTextChangedListener(this);

        insulant_arr = getResources().getStringArray(R.array.insulant_var);
        LayoutInflater li = LayoutInflater.from(this);
        // The picker list lives in one dialog built once here and reused by each Dialog call.
        View view = li.inflate(R.layout.list, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        alert = builder.create();

        list = view.findViewById(R.id.listView);


        list.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_list_item,
                insulant_arr));

        list.setOnItemClickListener(itemListener);

        // Only a fresh start resets state; after recreation onRestoreInstanceState refills the
        // fields instead.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";

            var = 0;

            kol = 1;
            // These setText calls already fire the watchers, but with S still zero Result just
            // clears the result view.
            L.setText(String.valueOf(1000));
            W.setText(String.valueOf(600));
            H.setText(String.valueOf(50));
            Pack.setVisibility(View.VISIBLE);

            // Clears the shared static area list and S so a new calculation does not inherit areas
            // from an earlier one.
            InsulantListWall.arr_insulant.clear();

            S = 0;
        }

        // A record id passed straight in the intent is loaded by feeding this intent to
        // onActivityResult as if the saved list had returned it.
        if (savedInstanceState == null && getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }

        // With menu = 1 the saved list opens at once; if it is cancelled, onActivityResult closes
        // this screen.
        if (savedInstanceState == null && getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(
                    new Intent(this, ListSave.class).putExtra("table", tab_name),
                    LOAD_ACTIVITY);
            save = true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Result runs on every resume, so coming back from another screen redraws from the current
        // fields and S.
        setTitle(filename.isEmpty() ? Path : filename);
        Result();
    }

    public void Dialog(View v) {
        alert.show();

    }

    /**
     * Caps layers at 5; each change updates the counter label and recalculates.
     */
    public void plus(View v) {
        if (kol == 5) {
            return;
        } else {
            kol++;
            Kol.setText(String.format("%s", kol));
            Result();
        }
    }

    /**
     * Keeps at least one layer.
     */
    public void minus(View v) {
        if (kol == 1) {
            return;
        } else {
            kol--;
            Kol.setText(String.format("%s", kol));
            Result();
        }
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Type 0 shows the pack-size row and counts packs from it; type 1 hides the row. Any
            // other position leaves var and the row unchanged but still relabels.
            switch (position) {
                case 0:
                    var = 0;


                    Pack.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    var = 1;
                    Pack.setVisibility(View.GONE);
                    break;
            }
            insulant_spin.setText(insulant_arr[position]);
            Result();
            alert.dismiss();
        }
    };

    public void S(View v) {
        startActivity(new Intent(this, InsulantListWall.class));
    }

    public void Result() {
        // The area button shows the current total when there is one, otherwise only its caption.
        if (S != 0) {
            addS.setText(ViewUtils.fromHtml(String.format("%s: %s %s",
                    getString(R.string.square),
                    NF.num(S), getString(R.string.unit_html_m2))));
        } else {
            addS.setText(getString(R.string.square));
        }
        // Nothing is computed without an area or when the Ftr.et check holds for any of the three
        // size fields; the old result is cleared instead.
        if (S == 0 || Ftr.et(L) || Ftr.et(W) || Ftr.et(H)) {
            result.setText("");
            return;
        }

        l = Ftr.getF(L);
        w = Ftr.getF(W);
        h = Ftr.getF(H);

        // When the Ftr.et check holds for the pack-size field, pack falls back to 1, so kol_pack
        // equals kol_pan.
        pack = Ftr.et(quant_pack) ? 1 : Ftr.getF(quant_pack);
        price = Ftr.getF(Price);

        // panel area in m2, dimensions are entered in mm
        s_tile = (float) (l * w * 0.000001);
        // Panels per layer are rounded up, then multiplied by layers. Example: 1000 x 600 mm gives
        // s_tile 0.6, S = 10 gives ceil(16.67) = 17, two layers give 34; with 8 per pack, ceil(34
        // / 8) = 5 packs.
        kol_pan = (float) Math.ceil(S / s_tile) * kol;
        kol_pack = (float) Math.ceil(kol_pan / pack);

        // Type 0 lists panels and, if a pack size was entered, packs; type 1 shows kol_pan under
        // the pack label, since that type has no pack size.
        if (var == 0) {
            result.setText(String.format("%s: %s %s",
                    getString(R.string.quant_ins),
                    NF.num(kol_pan),
                    getString(R.string.unit_piece)));

            if (!Ftr.et(quant_pack)) {
                result.append(String.format("\n%s: %s %s",
                        getString(R.string.quant_pack),
                        NF.num(kol_pack),
                        getString(R.string.unit_piece)));
            }

        } else {
            result.setText(String.format("\n%s: %s %s",
                    getString(R.string.quant_pack),
                    NF.num(kol_pan),
                    getString(R.string.unit_piece)));
        }

        // Total thickness is one panel's thickness times the layers, for example 50 mm x 2 = 100
        // mm.
        result.append(String.format("\n%s: %s %s",
                getString(R.string.ins_thick_text),
                NF.num(h * kol),
                getString(R.string.unit_mm_)));

        // Cost is price times kol_pan for type 1 and price times kol_pack for type 0; the type 0
        // line is skipped when pack is 0, where the float division would give Infinity.
        if (price != 0) {
            if (var == 1) {
                sum = price * kol_pan;
                result.append(String.format("\n%s: %s %s",
                        getString(R.string.sum),
                        NF.fin(sum), currency));
            } else {
                if (pack != 0) {
                    sum = price * kol_pack;
                    result.append(String.format("\n%s: %s %s",
                            getString(R.string.sum),
                            NF.fin(sum), currency));
                }
            }
        }
    }

    /**
     * Builds the export text: optional file name, the lines passed in, sizes, type, thickness,
     * panel count, the optional pack line and the price block. Price and sum come from the last
     * Result run, so that must have run first.
     */
    public String Text(ArrayList<String> StringS) {
        String item = "", price_st = "";
        // Price and sum lines are added only when a non-zero price was read by the last Result.
        if (price != 0) {
            price_st = String.format("%s: %s %s", getString(R.string.price_pack),
                    Price.getText(), currency);
            price_st += String.format(
                    "\n%s: %s %s",
                    getString(R.string.sum),
                    NF.fin(sum), currency);
        }
        // The extra pack line matches the screen: type 1 always, type 0 when a pack size is entered.
        if (var != 0 || !Ftr.et(quant_pack)) {
            item = String.format("\n%s: %s %s",
                    getString(R.string.quant_pack),
                    NF.num(var != 0 ? kol_pan : kol_pack),
                    getString(R.string.unit_piece)) + "\n";
        }

        StringBuilder sb = new StringBuilder();
        // A blank line separates the file name from the body only when a name is set.
        sb.append(!filename.equals("") ? filename + "\n\n" : "");

        for (int i = 0; i < StringS.size(); i++) {
            sb.append(StringS.get(i)).append("\n");
        }
        // The whole text has "м2" replaced with "кв.м." before it is returned.
        return sb.append(String.format("%s: %s %s", getString(R.string.length),
                L.getText(), getString(R.string.unit_mm_))).append("\n")
                .append(String.format("%s: %s %s", getString(R.string.width),
                        W.getText(), getString(R.string.unit_mm_)))
                .append("\n")
                .append(String.format("%s: %s %s", getString(R.string.thickness),
                        H.getText(), getString(R.string.unit_mm_)))
                .append("\n")
                .append(String.format("%s: %s", getString(R.string.type_insulat),
                        insulant_arr[var])).append("\n")
                .append(String.format("%s: %s %s", getString(R.string.ins_thick_text),
                        NF.num(h * kol),
                        getString(R.string.unit_mm_))).append("\n")
                .append(String.format("%s: %s %s", getString(R.string.quant_ins),
                        NF.num(kol_pan), getString(R.string.unit_piece)))
                .append("\n").append(item).append(price_st).toString()
                .replace("м2", "кв.м.");
    }

    /**
     * Two-entry journal form: the screen title, then the full text built from
     * InsulantText.TextS().
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> TEXT_ARRAY_J = new ArrayList<>();
        TEXT_ARRAY_J.add(Path);
        TEXT_ARRAY_J.add(Text(InsulantText.TextS()));
        return TEXT_ARRAY_J;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Loads a record picked from the saved list, or passed by id, into the fields and the
        // shared area list.
        if (resultCode == RESULT_OK && requestCode == LOAD_ACTIVITY) {
            // Removing "menu" keeps a later cancelled pick from closing the screen through the
            // check at the end.
            getIntent().removeExtra("menu");
            id = data.getLongExtra("ID", 0);
            filename = mDBConnector.select(id, tab_name, "name");
            setTitle(filename);


            // The stored type must parse as an int and index insulant_arr, or these two lines
            // throw.
            var = Integer.parseInt(mDBConnector.select(id, tab_name, "type"));
            insulant_spin.setText(insulant_arr[var]);
            // Reuses the picker handler to set var, the pack row and the label; its dismiss is
            // harmless when the dialog is not showing.
            itemListener.onItemClick(null, list, var, var);

            // Each setText fires the watchers, which clear save and recalculate with the old S;
            // the final Result below runs once S and all fields are loaded.
            L.setText(mDBConnector.select(id, tab_name, "l"));
            W.setText(mDBConnector.select(id, tab_name, "w"));
            H.setText(mDBConnector.select(id, tab_name, "h"));

            InsulantListWall.arr_insulant.clear();
            // The stored JSON replaces the shared area list, and S is recomputed from it rather
            // than read from a column.
            InsulantListWall.arr_insulant.addAll(Converter.arrayS(mDBConnector.select(id, tab_name, "arr_square")));
            S = Converter.TotalS(InsulantListWall.arr_insulant);

            kol = Integer.parseInt(mDBConnector.select(id, tab_name, "layer"));
            Kol.setText(String.valueOf(kol));

            quant_pack.setText(mDBConnector.select(id, tab_name, "pieces"));
            Price.setText(mDBConnector.select(id, tab_name, "price"));

            if (var == 0)
                Pack.setVisibility(View.VISIBLE);
            else
                Pack.setVisibility(View.GONE);

            Result();
            // Set after the watcher-driven recalculations so the loaded record counts as saved.
            save = true;

            // Called with "journal", the screen only hands the built text to MyCache and closes
            // without showing itself.
            if (getIntent().hasExtra("journal")) {
                new MyCache().setJournal("journal", TextJ());
                finish();
            }
        }
        // A cancelled pick closes the screen only when it was opened with "menu".
        if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) {
            finish();
        }
    }

    @Override
    public void onDialogResult(String filename, int code, int isNew) {
        this.filename = filename;
        setTitle(this.filename);

        if (code == SAVE) {
            // Every input is stored as text, the area list as JSON and the type and layers as
            // strings; the load path parses them back.
            ContentValues cv = new ContentValues();

            cv.put("date", PrefsUtil.currentTime());
            cv.put("name", this.filename);
            cv.put("arr_square", new Gson().toJson(InsulantListWall.arr_insulant));
            cv.put("type", String.valueOf(var));
            cv.put("l", L.getText().toString());
            cv.put("w", W.getText().toString());
            cv.put("h", H.getText().toString());
            cv.put("layer", String.valueOf(kol));
            cv.put("pieces", quant_pack.getText().toString());
            cv.put("price", Price.getText().toString());


            // The object link is written only when one was passed in, so an update does not change
            // an existing link.
            if (object_id != 0) cv.put("object", object_id);

            // An isNew value of 1 always inserts a new row. Otherwise an unsaved record is inserted
            // and a loaded one is updated in place.
            if (isNew == 1) {
                this.id = mDBConnector.insert(cv, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else {
                if (this.id == -1) {
                    this.id = mDBConnector.insert(cv, tab_name);
                    ViewUtils.toastLong(ctx, R.string.file_written);
                } else {
                    mDBConnector.update(cv, tab_name, this.id);
                    ViewUtils.toastLong(ctx, R.string.file_updated);
                }
            }

            save = true;
        }
        // Both PDF paths export the same text; the boolean passed chooses between sending and
        // saving.
        if (code == SAVE_TO_PDF) {
            new SaveToPdfAll(ctx, this.filename, Path,
                    Text(InsulantText.TextS()), false, object_id);
        }
        if (code == SEND_TO_PDF) {
            new SaveToPdfAll(ctx, this.filename, Path,
                    Text(InsulantText.TextS()), true, object_id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        if (PrefsUtil.estimate_vis_disable())
            menu.findItem(R.id.est).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        DialogNameFrag2 dialoglist = new DialogNameFrag2(this);
        dialoglist.setOnDialogClickListener(this);
        switch (id) {
            case R.id.help:
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("text", getString(R.string.insulant_help));
                startActivity(intent);
                break;
            case R.id.save_activity:
                // Saving needs an area; a record that is not yet saved opens the dialog with an
                // empty name, a stored one opens with its name and an extra 1.
                if (S != 0) {
                    if (SoftInsulant.this.id == -1) {
                        dialoglist.setArg("", SAVE);
                    } else {
                        dialoglist.setArg(filename, SAVE, 1);
                    }
                    dialoglist.show();
                } else {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                }
                break;
            case R.id.journal:
                startActivityIfNeeded(
                        new Intent(this, ListSave.class).putExtra("table", tab_name),
                        LOAD_ACTIVITY);
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.est:

                // Passes the journal text to the estimate screen through MyCache before opening
                // it.
                if (S != 0) {
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else
                    ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;
            // Returns to an unsaved, empty calculation: id -1, no name, cleared fields, one layer
            // and an empty shared area list; var and the type label stay as they were.
            case R.id.reset:
                SoftInsulant.this.id = -1;
                filename = "";
                save = false;
                setTitle(Path);

                L.setText("");
                W.setText("");
                H.setText("");
                Kol.setText("1");
                kol = 1;
                quant_pack.setText("");
                Price.setText("");
                S = 0;
                new MyCache().clear();
                InsulantListWall.arr_insulant.clear();
                Result();
                break;
            case R.id.send_text:
                if (S != 0) {
                    FileUtil.sendText(this, Text(InsulantText.TextS()), Path);
                } else
                    ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.send_pdf:
                if (S != 0) {
                    dialoglist.setArg(filename, SEND_TO_PDF);
                    dialoglist.show();
                } else
                    ViewUtils.toastLong(this, R.string.error_no_value);

                break;
            case R.id.save_pdf:
                if (S != 0) {
                    dialoglist.setArg(filename, SAVE_TO_PDF);
                    dialoglist.show();
                } else
                    ViewUtils.toastLong(this, R.string.error_no_value);
                break;

        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The exit dialog appears only when there is an area that has not been saved since the
        // last edit.
        if ((S != 0) & (!save)) {
            DialogExit dialog = new DialogExit();
            dialog.show(getSupportFragmentManager(),
                    "DialogExit");
        } else {
            new MyCache().clear();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Any edit marks the data unsaved and recalculates at once.
     */
    @Override
    public void afterTextChanged(Editable s) {
        save = false;
        Result();
    }

    /**
     * S and the area list are not put in the bundle; they stay in static fields or are read back
     * from MyCache on restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("insulant_spin", insulant_spin.getText().toString());
        outState.putInt("var", var);
        outState.putString("L", L.getText().toString());
        outState.putString("W", W.getText().toString());
        outState.putString("H", H.getText().toString());
        outState.putInt("kol", kol);
        outState.putString("Kol", Kol.getText().toString());
        outState.putString("quant_pack", quant_pack.getText().toString());
        outState.putString("Price", Price.getText().toString());

        outState.putString("filename", filename);
        outState.putBoolean("save", save);

        outState.putLong("id", id);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring the fields fires the watchers, so save and id are read back afterwards to
        // overwrite what those calls changed.
        insulant_spin.setText(savedInstanceState.getString("insulant_spin"));
        var = savedInstanceState.getInt("var");
        L.setText(savedInstanceState.getString("L"));
        W.setText(savedInstanceState.getString("W"));
        H.setText(savedInstanceState.getString("H"));
        kol = savedInstanceState.getInt("kol");
        Kol.setText(savedInstanceState.getString("Kol"));
        quant_pack.setText(savedInstanceState.getString("quant_pack"));
        Price.setText(savedInstanceState.getString("Price"));
        // Pack-row visibility is not saved, so it is derived from var.
        Pack.setVisibility(var == 1 ? View.GONE : View.VISIBLE);

        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");

        id = savedInstanceState.getLong("id");

        // The static list survives a plain recreation, but if it is empty, for example after the
        // process is restarted, it is refilled from the MyCache "arr_insulant" entry and S is
        // recomputed.
        if (InsulantListWall.arr_insulant.size() == 0) {
            InsulantListWall.arr_insulant.addAll(Converter.arrayS(new MyCache().getString("arr_insulant")));
            S = Converter.TotalS(InsulantListWall.arr_insulant);
        }

        Result();

    }

}
