/*
 * Calculates concrete quantities for strip and slab foundations from sizes typed into an Android
 * screen, and lets the user save, load, export and share the results. Every edit to an input field
 * runs Result through the TextWatcher callbacks. Result parses the fields, converts the centimetre
 * inputs to metres, fills the shared numeric fields (volume, weight, perimeter, areas, load) and
 * prints them. The variant number var comes from the intent, a loaded record or saved state, and
 * it picks both the layout shown by Var and the formula used in Result. Records go through DBSave
 * as a name, variant, mark index and a field string built by Converter and read back by
 * Converter_, while Text feeds the text, PDF and journal exports.
 */
package ru.obvador.foreman.calc.foundation;

import android.annotation.SuppressLint;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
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
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Foundation extends BaseActivity implements TextWatcher, OnDialogClickListener {

    /**
     * Request codes for the list screen and action codes handed to the name dialog; onDialogResult
     * compares the returned button against SAVE, SAVE_TO_PDF and SEND_TO_PDF.
     */
    private static final int LOAD_ACTIVITY = 2, SAVE = 1;
    private static final int SEND_TO_PDF = 3, SAVE_TO_PDF = 4;
    private static final int SIZE = 0;
    AlertDialog alert;
    EditText A, B, C, W, W1, H, Price;
    TextView result, Text_a, Text_b, Curr;
    /**
     * The layout's original captions for the A and B labels, kept so Var can restore them after
     * variant 5 replaces them.
     */
    private CharSequence captionA, captionB;
    String Path;
    ImageView image;
    String currency;
    int var, varConc, betM;
    String[] text_mark;
    LinearLayout lc, lw, lw1;
    /**
     * Results of the last successful Result call, all in metres, square metres, cubic metres or
     * tonnes; Text, Converter and the menu actions read them rather than re-parsing the fields.
     */
    float h, a, b, c, w, w1, l, l1, l_len, s_len, s_len_bok, per, V, weight, z, price;
    Button mark;
    String filename, tab_name;
    Context ctx;
    long id, object_id;
    /**
     * save is true while the shown values match a stored record, and any text edit sets it back to
     * false; onBackPressed uses it to decide whether to show the exit dialog.
     */
    boolean save, price_unit;
    DBSave mDBConnector;
    float sum;
    Spanned txt_price_m3;
    String txt_price_sht;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foundation);
        tab_name = "foundation";
        ctx = this;
        currency = PrefsUtil.currency();
        mDBConnector = new DBSave(this);
        Path = getString(Names_num.foundation.getName());
        var = getIntent().getIntExtra("var", 1);
        object_id = getIntent().getLongExtra("object_id", 0);
        Curr = findViewById(R.id.currency);
        Curr.setText(currency);
        image = findViewById(R.id.imageView);
        lc = findViewById(R.id.lc);
        lw = findViewById(R.id.lw);
        lw1 = findViewById(R.id.lw1);
        Text_a = findViewById(R.id.text_a);
        Text_b = findViewById(R.id.text_b);
        captionA = Text_a.getText();
        captionB = Text_b.getText();
        A = findViewById(R.id.a);
        B = findViewById(R.id.b);
        C = findViewById(R.id.c);
        H = findViewById(R.id.h);
        W = findViewById(R.id.w);
        W1 = findViewById(R.id.w1);
        mark = findViewById(R.id.mark);
        Price = findViewById(R.id.price);
        result = findViewById(R.id.result);
        A.setOnClickListener(new CalcPaste(A, "m"));
        A.addTextChangedListener(this);
        B.setOnClickListener(new CalcPaste(B, "m"));
        B.addTextChangedListener(this);
        C.setOnClickListener(new CalcPaste(C, "m"));
        C.addTextChangedListener(this);
        H.setOnClickListener(new CalcPaste(H, "cm"));
        H.addTextChangedListener(this);
        W.setOnClickListener(new CalcPaste(W, "cm"));
        W.addTextChangedListener(this);
        W1.setOnClickListener(new CalcPaste(W1, "cm"));
        W1.addTextChangedListener(this);
        Price.setOnClickListener(new CalcPaste(Price, "m"));
        Price.addTextChangedListener(this);
        // The mark chooser is built once here and only shown later by Dialog, so the list and its
        // click handler outlive each showing.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.list, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        alert = builder.create();
        ListView listView = view.findViewById(R.id.listView);
        text_mark = getResources().getStringArray(R.array.spin_mark_concrete);
        listView.setAdapter(
                new ArrayAdapter<>(this, R.layout.spinner_list_item, text_mark));
        // Picking a row stores its position as varConc, which is what gets saved and passed on,
        // shows its label on the button and recomputes immediately.
        listView.setOnItemClickListener((parent, v, position, id) -> {
            // betM is taken from this fixed table at the same index as the chosen row, so the
            // table must keep one entry per item in spin_mark_concrete.
            int[] mark = {98, 131, 164, 196, 262, 290, 328, 360};
            betM = mark[position];
            varConc = position;
            this.mark.setText(text_mark[position]);
            Result();
            alert.dismiss();
        });
        // Var runs before any record is loaded so the default variant's layout is in place;
        // loading calls Var again with the stored variant.
        Var();
        // Only a fresh start gets the defaults (no record, no name, the fourth mark); after
        // recreation onRestoreInstanceState fills these fields instead.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            varConc = 3;
            mark.setText(text_mark[varConc]);
        }
        // A caller that passes a record ID gets the same loading path as a pick from the list, by
        // feeding this activity's own intent into onActivityResult.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, Activity.RESULT_OK, getIntent());
            save = true;
        }
        // Opening from the menu goes straight to the saved list; if that list is cancelled,
        // onActivityResult finishes this screen because the "menu" extra is still present.
        if (savedInstanceState == null && getIntent().getIntExtra("menu", 0) == 1) {
            Intent i = new Intent(this, ListSave.class);
            i.putExtra("table", tab_name);
            startActivityIfNeeded(i, LOAD_ACTIVITY);
        }
    }

    @SuppressLint("NonConstantResourceId")
    void Var() {
        lc.setVisibility(View.GONE);
        lw1.setVisibility(View.GONE);
        lw.setVisibility(View.VISIBLE);
        Text_a.setText(captionA);
        Text_b.setText(captionB);
        switch (var) {
            case 1:
                image.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.f1, null));
                break;
            case 2:
                image.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.f2, null));
                lw1.setVisibility(View.VISIBLE);
                break;
            case 3:
                image.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.f3, null));
                lw1.setVisibility(View.VISIBLE);
                lc.setVisibility(View.VISIBLE);
                break;
            case 4:
                image.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.f4, null));
                lw1.setVisibility(View.VISIBLE);
                break;
            case 5:
                image.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.f5, null));
                lw1.setVisibility(View.VISIBLE);
                Text_a.setText(getString(R.string.l_len));
                Text_b.setText(getString(R.string.l_len1));
                break;
            case 6:
                image.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.f6, null));
                lw.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Called from the layout for the mark button; it only shows the chooser prepared in onCreate.
     */
    public void Dialog(View v) {
        alert.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title falls back to the calculator's name when no record name is set.
        setTitle(filename.isEmpty() ? Path : filename);
        Result();
    }

    /**
     * Each early return clears the output and sets V to 0, and that zero is what blocks the save,
     * export and pass-on menu items and skips the exit dialog. Variant 1 needs A, B, H and W,
     * variants 2 to 5 also need W1, variant 6 needs only A, B and H, and C and Price are optional.
     */
    public void Result() {
        if (var == 1) if (Ftr.et(A) | Ftr.et(B) | Ftr.et(H) | Ftr.et(W)) {
            result.setText("");
            V = 0;
            return;
        }
        if (var == 2 | var == 3 | var == 4 | var == 5)
            if (Ftr.et(A) | Ftr.et(B) | Ftr.et(H) | Ftr.et(W) |
                    Ftr.et(W1)) {
                result.setText("");
                V = 0;
                return;
            }
        if (var == 6) if (Ftr.et(A) | Ftr.et(B) | Ftr.et(H)) {
            result.setText("");
            V = 0;
            return;
        }
        a = Ftr.getF(A);
        b = Ftr.getF(B);
        c = Ftr.getF(C);
        h = Ftr.getF(H);
        // H, W and W1 are typed in centimetres and converted to metres here, so an H of 50 becomes
        // 0.5.
        h /= 100;
        w = Ftr.getF(W);
        w /= 100;
        w1 = Ftr.getF(W1);
        w1 /= 100;
        price = Ftr.getF(Price);
        // The check runs after conversion, so it trips when W or W1 was entered above 10000 cm.
        if (w > 100 | w1 > 100) {
            result.setText(R.string.error_big);
            V = 0;
            return;
        }
        // Side C has to fit between the two outer strips and the inner strip: with B = 4, W = 40
        // cm and W1 = 30 cm the limit is 4 - (0.8 + 0.3) = 2.9, so C = 3 is rejected.
        if (c > b - (w * 2 + w1)) {
            result.setText(R.string.side_c);
            result.append("\n");
            result.append(getString(R.string.error_big));
            V = 0;
            return;
        }
        // These defaults hold for variants 1 to 4; variants 5 and 6 overwrite per and s_len_bok
        // below.
        per = (a + b) * 2;
        s_len_bok = per * h;
        // The strip's centre length is two A sides plus two B sides shortened by the strip width
        // at each end. For example, A = 6, B = 4, W = 40 cm gives (6 + 3.2) * 2 = 18.4 m.
        l_len = (a + (b - w * 2)) * 2;
        switch (var) {
            // Traced for variant 1 with A = 6, B = 4, H = 50 cm, W = 40 cm: l = 18.4, footprint
            // 18.4 * 0.4 = 7.36 m², V = 7.36 * 0.5 = 3.68 m³ and weight = 3.68 * 2.35 = 8.648 t.
            case 1:
                l = l_len;
                s_len = l * w;
                V = s_len * h;
                weight = (float) (V * 2.35);
                break;
            case 2:
                // Adds one inner strip of width W1 running across A between the outer strips, and
                // l1 carries its length on to the concrete screen.
                l = l_len;
                l1 = a - w * 2;
                s_len = l * w + (a - w * 2) * w1;
                V = s_len * h;
                weight = (float) (V * 2.35);
                break;
            case 3:
                // Like variant 2 plus a second inner strip of length C, and both inner lengths are
                // summed into l1.
                l = l_len;
                l1 = (a - w * 2) + c;
                s_len = l * w + (a - w * 2) * w1 + c * w1;
                V = s_len * h;
                weight = (float) (V * 2.35);
                break;
            case 4:
                l = l_len;
                l1 = c * w1 + (a - w * 2) + (b - w * 2 - w1);
                s_len = l * w + ((a - w * 2) + (b - w * 2 - w1)) * w1;
                V = s_len * h;
                weight = (float) (V * 2.35);
                break;
            case 5:
                // Variant 5 has no closed rectangle: the perimeter and side area are taken from A
                // alone, and the footprint is one run of width W plus one run of length B and
                // width W1.
                l = a - w * 2 * 2;
                l1 = b;
                s_len_bok = a * h;
                s_len = l * w + b * w1;
                V = s_len * h;
                weight = (float) (V * 2.35);
                per = a;
                break;
            case 6:
                // The slab case reuses w and l for the slab's B and A, so the values passed to the
                // concrete screen describe the whole slab.
                w = b;
                l = a;
                s_len = a * b;
                V = a * b * h;
                per = (a + b) * 2;
                s_len_bok = per * h;
                weight = (float) (V * 2.35);
                break;
        }
        // Load is weight over footprint scaled by one tenth. In the variant 1 example, 8.648 /
        // 7.36 / 10 gives about 0.118.
        z = weight / s_len / 10;
        sum = V * price;
        result.setText(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.v_concrete),
                NF.num(V), getString(R.string.unit_html_m3))));
        result.append(String.format("\n%s: %s %s", getString(R.string.weight_concrete), NF.num(weight),
                getString(R.string.unit_t_)));
        result.append(String.format("\n%s: %s %s", getString(R.string.out_perimeter), NF.num(per),
                getString(R.string.unit_m_)));
        result.append(ViewUtils.fromHtml(String.format("<br>%s: %s %s", getString(R.string.square_foot),
                NF.num(s_len), getString(R.string.unit_html_m2))));
        result.append(ViewUtils.fromHtml(String.format("<br>%s: %s %s", getString(R.string.load_ground),
                NF.num(z), getString(R.string.unit_html_kg_cm))));
        result.append(ViewUtils.fromHtml(String.format("<br>%s: %s %s", getString(R.string.square_side),
                NF.num(s_len_bok), getString(R.string.unit_html_m2))));
        // The cost line is printed only when a price was entered; sum is still computed as 0
        // otherwise.
        if (price != 0) {
            result.append(String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency));
        }
    }

    /**
     * Builds the export text from the fields of the last Result call, not from the input views,
     * except that the price and mark are copied from their views as typed. Optional lines for C,
     * W1 and price are left out when their values are zero. The heights and widths are multiplied
     * back by 100 so they show in centimetres as entered.
     */
    public String Text() {
        String text;
        String nam = filename.equals("") ? "" : filename + "\n\n";
        String price = this.price == 0 ? "" : String.format("\n%s: %s %s", getString(R.string.price_kub_), Price.getText(),
                currency) + String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency);
        String c = this.c == 0 ? "" :
                String.format("\n%s: %s %s", getString(R.string.side_c), NF.num(this.c), getString(R.string.unit_m_));
        String w1 = this.w1 != 0 ? String.format("\n%s: %s %s", getString(R.string.width_W_1), NF.num(this.w1 * 100),
                getString(R.string.unit_cm_)) : "";
        String ty = String.format("%s: %s %s", getString(R.string.side_a), NF.num(a), getString(R.string.unit_m_));
        ty += String.format("\n%s: %s %s", getString(R.string.side_d), NF.num(b), getString(R.string.unit_m_));
        ty += c;
        ty += String.format("\n%s: %s %s", getString(R.string.height_H), NF.num(h * 100),
                getString(R.string.unit_cm_));
        ty += String.format("\n%s: %s %s", getString(R.string.width_W), NF.num(w * 100),
                getString(R.string.unit_cm_));
        ty += w1;
        ty += String.format("\n%s: %s", getString(R.string.mark_concrete), mark.getText());
        ty += price;
        // Adding the Spanned to a String keeps only its plain text, so the HTML unit markup does
        // not reach the export.
        ty += ViewUtils.fromHtml(String.format("<br>%s: %s %s", getString(R.string.v_concrete), NF.num(V),
                getString(R.string.unit_cub_m)));
        ty += String.format("\n%s: %s %s", getString(R.string.weight_concrete), NF.num(weight),
                getString(R.string.unit_t_));
        ty += String.format("\n%s: %s %s", getString(R.string.out_perimeter), NF.num(per),
                getString(R.string.unit_m_));
        ty += String.format("\n%s: %s %s", getString(R.string.square_foot), NF.num(s_len),
                getString(R.string.unit_2_m));
        ty += String.format("\n%s: %s %s", getString(R.string.load_ground), NF.num(z), getString(R.string.unit_kg_cm));
        ty += String.format("\n%s: %s %s", getString(R.string.square_side), NF.num(s_len_bok),
                getString(R.string.unit_2_m));

        text = nam + ty;
        // The short square and cubic metre marks are swapped for their spelled-out forms in the
        // final text, for both the HTML-derived and plain unit strings.
        return text.replace("м2", "кв.м.").replace("м3", "куб.м.");
    }

    /**
     * Two entries, the calculator's title and then the full text; this is the shape stored in
     * MyCache under "journal".
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> text = new ArrayList<>();
        text.add(Path);
        text.add(Text());
        return text;
    }

    // Serializes the input fields as key\uFFEBvalue pairs, each terminated by \u00A6
    public String Converter() {
        StringBuilder text = new StringBuilder();

        text.append("A\uFFEB").append(A.getText().toString()).append("\u00A6");
        text.append("B\uFFEB").append(B.getText().toString()).append("\u00A6");
        // C, W1 and Price are written only when the value last parsed by Result is non-zero, while
        // W is written whenever Ftr.et reports its field as filled.
        if (c != 0) text.append("C\uFFEB").append(C.getText().toString()).append("\u00A6");
        text.append("H\uFFEB").append(H.getText().toString()).append("\u00A6");
        if (!Ftr.et(W)) text.append("W\uFFEB").append(W.getText().toString()).append("\u00A6");
        if (w1 != 0) text.append("W1\uFFEB").append(W1.getText().toString()).append("\u00A6");
        if (price != 0) text.append("Price\uFFEB").append(Price.getText().toString()).append("\u00A6");

        return text.toString();
    }

    /**
     * The optional fields are cleared first because Converter leaves out their keys when they were
     * empty or zero, so a loaded record must not keep values from the previous one. Each setText
     * fires afterTextChanged, which reruns Result and clears save.
     */
    public void Converter_(String text) {
        C.setText("");
        W1.setText("");
        Price.setText("");
        String[] split = text.split("\u00A6");
        for (String s : split) {
            String[] var_ = s.split("\uFFEB");
            // A, B, C, H and Price are matched with contains, while W and W1 need equals, because
            // "W1" would otherwise also match a contains test for W.
            if (var_[0].contains("A")) A.setText(var_[1]);
            if (var_[0].contains("B")) B.setText(var_[1]);
            if (var_[0].contains("C")) C.setText(var_[1]);
            if (var_[0].contains("H")) H.setText(var_[1]);
            if (var_[0].equals("W")) W.setText(var_[1]);
            if (var_[0].equals("W1")) W1.setText(var_[1]);
            if (var_[0].contains("Price")) Price.setText(var_[1]);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request code 0 has no loading to do and only recomputes the output.
            if (requestCode == 0) Result();
            if (requestCode == LOAD_ACTIVITY) {
                // Dropping "menu" stops a later cancelled list pick from closing this screen.
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);
                filename = mDBConnector.select(id, tab_name, "name");
                setTitle(filename);
                // The type and mark columns are parsed as integers and mark indexes text_mark
                // directly, so a non-numeric value throws and an index outside the mark array
                // fails.
                var = Integer.parseInt(mDBConnector.select(id, tab_name, "type"));
                varConc = Integer.parseInt(mDBConnector.select(id, tab_name, "mark"));
                mark.setText(text_mark[varConc]);
                Converter_(mDBConnector.select(id, tab_name, "arr_1"));
                // Var must follow Converter_ so the rows match the stored variant, and save is set
                // after the setText calls because each of those clears it.
                Var();
                Result();
                save = true;
                // When opened for the journal, the screen loads, caches the text and closes
                // without showing anything to edit.
                if (getIntent().hasExtra("journal")) {
                    new MyCache().setJournal("journal", TextJ());
                    finish();
                }
            }
        }
        // A cancelled list pick closes the screen only when it was opened through the menu path.
        if (resultCode == Activity.RESULT_CANCELED) if (getIntent().hasExtra("menu")) finish();
    }

    @Override
    public void onDialogResult(String filename, int button, int isNew) {
        // The name from the dialog becomes the title for every button, including the PDF actions,
        // which do not write to the database.
        this.filename = filename;
        setTitle(filename);
        if (button == SAVE) {
            ContentValues newValues = new ContentValues();
            newValues.put("date", PrefsUtil.currentTime());
            newValues.put("name", this.filename);
            newValues.put("type", String.valueOf(var));
            newValues.put("mark", String.valueOf(varConc));
            newValues.put("arr_1", Converter());
            // The object link is stored only when the intent named a non-zero object.
            if (object_id != 0) newValues.put("object", object_id);
            // isNew 1 always inserts a new row.
            // Otherwise a new row is inserted only when no record is loaded (this.id == -1), and
            // the existing row is updated in all other cases.
            if (isNew == 1) {
                this.id = mDBConnector.insert(newValues, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else {
                if (this.id == -1) {
                    this.id = mDBConnector.insert(newValues, tab_name);
                    ViewUtils.toastLong(ctx, R.string.file_written);
                } else {
                    mDBConnector.update(newValues, tab_name, this.id);
                    ViewUtils.toastLong(ctx, R.string.file_updated);
                }
            }
            save = true;
        }
        // The two PDF actions differ only in the final flag passed to SaveToPdfAll, which is true
        // for sending.
        if (button == SAVE_TO_PDF) new SaveToPdfAll(ctx, this.filename, Path, Text(), false, object_id);
        if (button == SEND_TO_PDF) new SaveToPdfAll(ctx, this.filename, Path, Text(), true, object_id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.found_menu, menu);
        // The estimate item is hidden when the preference disables estimates.
        if (PrefsUtil.estimate_vis_disable()) menu.findItem(R.id.est).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        // One name dialog is created per menu selection and given this activity as its listener,
        // so its result returns through onDialogResult.
        final DialogNameFrag2 dialog = new DialogNameFrag2(this);
        dialog.setOnDialogClickListener(this);
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;
            case R.id.send_text:
                // Each action below that needs results is refused with a toast while V is 0, which
                // happens whenever Result found a required field empty or a size too large.
                if (V != 0) FileUtil.sendText(this, Text(), Path);
                else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class)
                        .putExtra("table", tab_name), LOAD_ACTIVITY);
                break;
            case R.id.reset:
                // The reset unlinks the screen from any stored record, so the next save inserts a
                // new row. Clearing the fields fires afterTextChanged repeatedly, and the final
                // Result call leaves V at 0.
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);
                A.setText("");
                B.setText("");
                C.setText("");
                H.setText("");
                W.setText("");
                W1.setText("");
                Price.setText("");
                Result();
                break;
            case R.id.send_pdf:
                if (V != 0) {
                    dialog.setArg(filename, SEND_TO_PDF);
                    dialog.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.est:
                if (V != 0) {
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.save_pdf:
                if (V != 0) {
                    dialog.setArg(filename, SAVE_TO_PDF);
                    dialog.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.save_activity:
                if (V != 0) {
                    // With no record loaded the dialog starts with an empty name; otherwise it
                    // gets the current name and the extra argument.
                    if (id == -1) dialog.setArg("", SAVE);
                    else dialog.setArg(filename, SAVE, 1);
                    dialog.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.calc_conc:
                if (V != 0) {
                    // Passes lengths, widths and height in metres with the mark index as extras to
                    // the concrete screen.
                    i = new Intent(this, ru.obvador.foreman.calc.cement.Concrete.class);
                    i.putExtra("l", l);
                    i.putExtra("l1", l1);
                    i.putExtra("w", w);
                    i.putExtra("w1", w1);
                    i.putExtra("h", h);
                    i.putExtra("mark", varConc);
                    startActivity(i);
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
        }
        // Always reports the item as not consumed.
        return false;
    }

    @Override
    public void onBackPressed() {
        // The exit dialog appears only for computed but unsaved results; otherwise the shared
        // cache is cleared before closing.
        if ((V != 0) & !save) {
            new DialogExit().show(getSupportFragmentManager(), "DialogExit");
        } else {
            new MyCache().clear();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The DBSave connection opened in onCreate is closed with the activity.
        mDBConnector.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the choices and record link are stored here; the EditText contents come back
        // through Android's own view state, which then fires the text watchers.
        outState.putInt("var", var);
        outState.putInt("varConc", varConc);
        outState.putString("mark", mark.getText().toString());
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        varConc = savedInstanceState.getInt("varConc");
        var = savedInstanceState.getInt("var");
        // Var runs before the mark label is set and Result is called, so the restored variant's
        // rows and formula are in place.
        Var();
        mark.setText(savedInstanceState.getString("mark"));
        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
        Result();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit marks the values as unsaved and recomputes straight away, so the output always
        // follows the fields.
        save = false;
        Result();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
