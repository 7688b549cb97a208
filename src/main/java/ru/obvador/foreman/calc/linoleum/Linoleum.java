/*
 * Calculates linoleum for a rectangular room from two sides and an optional price. Every edit to
 * the side or price fields runs Result() through the TextWatcher. Result() shows area, perimeter,
 * roll size, roll area and cost, and keeps the values in fields that the share, save and PDF paths
 * reuse. The direction button swaps which input view the fields A and B point to, so the same
 * formulas read width and length from opposite views. Records are saved to and loaded from the
 * "linoleum" table through DBSave. A loaded record can also be exported to the cache and the
 * screen closed at once when the intent carries "journal".
 */
package ru.obvador.foreman.calc.linoleum;

import android.app.Dialog;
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Linoleum extends BaseActivity implements TextWatcher, OnDialogClickListener {

    /**
     * LOAD_ACTIVITY is the request code for the saved-records list; SAVE, SEND_TO_PDF and
     * SAVE_TO_PDF are passed to the name dialog and come back as the mode in onDialogResult.
     */
    private static final int LOAD_ACTIVITY = 2;
    private static final int SAVE = 1;
    private static final int SEND_TO_PDF = 3;
    private static final int SAVE_TO_PDF = 4;
    Context ctx;
    String Path, filename, wL, currency;
    /**
     * sR and wL hold the roll-area and roll-size lines from the last successful Result(), so
     * TextShare() can reuse them without recomputing.
     */
    Spanned txt_price_m2, sR;
    EditText A, B, Price;
    TextView result, Curr;
    /**
     * save is false while the form has changes that are not stored. side_a records the direction,
     * and price_unit is true when the price is per running metre.
     */
    boolean save, price_unit, side_a;
    Button checkButton, priceButton;
    /**
     * w is read from A and l from B. s is the room area and doubles as a "has a result" flag:
     * every menu action that exports or saves, and the back-press prompt, test s != 0. s_l is the
     * roll area.
     */
    float w, l, p, s, s_l, w_roll, l_roll, sum, price;
    DBSave mDBConnector;
    /**
     * id is -1 when no stored record is loaded; object_id is 0 when the intent gives no object.
     */
    long id, object_id;
    String txt_price_pm;
    public String tab_name;
    Dialog item_dialog;
    ImageView scr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linoleum);
        ctx = this;
        tab_name = "linoleum";
        mDBConnector = new DBSave(this);
        currency = PrefsUtil.currency();
        Path = getString(Names_num.linoleum.getName());
        object_id = getIntent().getLongExtra("object_id", 0);
        txt_price_pm = getString(R.string.price_pm);
        txt_price_m2 = (ViewUtils.fromHtml(getString(R.string.price_kv_m)));


        A = findViewById(R.id.a);
        B = findViewById(R.id.b);
        checkButton = findViewById(R.id.check_button);
        priceButton = findViewById(R.id.price_button);
        Price = findViewById(R.id.price);
        result = findViewById(R.id.result);
        Curr = findViewById(R.id.currency);

        Curr.setText(currency);

        // The listeners are attached before the intent extras are written, so these setText calls
        // already run Result() and clear save.
        A.setOnClickListener(new CalcPaste(A,"m"));
        A.addTextChangedListener(this);

        B.setOnClickListener(new CalcPaste(B,"m"));
        B.addTextChangedListener(this);

        Price.setOnClickListener(new CalcPaste(Price, "m"));
        Price.addTextChangedListener(this);

        A.setText(getIntent().getStringExtra("l"));
        B.setText(getIntent().getStringExtra("w"));

        LayoutInflater inflater = LayoutInflater.from(this);
        View item_layout = inflater.inflate(R.layout.dialog_image, null);
        scr = item_layout.findViewById(R.id.scr);

        item_dialog = new Dialog(this);
        item_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        item_dialog.setContentView(item_layout);

        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            priceButton.setText(txt_price_m2);
            price_unit = false;
            side_a = true;
        }
        // A record ID in the launching intent is loaded by calling onActivityResult directly with
        // that intent, as if the list had returned it.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }
        // With menu == 1 the list opens straight away. If the list is cancelled, the still-present
        // "menu" extra makes onActivityResult finish this screen; a successful load removes the
        // extra first.
        if (savedInstanceState == null && getIntent().getIntExtra("menu", 0)==1) {
            startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
            save = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(filename.isEmpty() ? Path : filename);
        Result();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iButton:
                // The picture shown matches the current direction, using the lin_b image for side
                // B.
                if (checkButton.getText().equals(getString(R.string.ot_side_b)))
                    scr.setImageResource(R.drawable.lin_b);
                else scr.setImageResource(R.drawable.lin_a);
                item_dialog.show();
                break;
            case R.id.check_button:

                // Toggling the direction only re-points A and B at the other view; the text in the
                // views stays put. Width and length therefore trade places in the next Result().
                if (checkButton.getText().equals(getString(R.string.ot_side_b))) {
                    checkButton.setText(getString(R.string.ot_side_a));
                    side_a = true;
                    A = (EditText) findViewById(R.id.a);
                    B = (EditText) findViewById(R.id.b);
                } else {
                    checkButton.setText(getString(R.string.ot_side_b));
                    side_a = false;
                    A = (EditText) findViewById(R.id.b);
                    B = (EditText) findViewById(R.id.a);
                }
                Result();
                break;
            case R.id.price_button:
                // The label is flipped by comparing its text. Result() chooses the pricing formula
                // from this label, not from price_unit.
                priceButton.setText(priceButton.getText().equals(txt_price_pm) ? txt_price_m2 : txt_price_pm);
                price_unit = !price_unit;
                Result();
                break;
        }
    }

    public void Result() {
        Spanned sResult = null;
        // If Ftr.et is true for either side field, no roll is computed and the area and sum are
        // reset to zero.
        if (Ftr.et(A) || Ftr.et(B)) {
            s = 0;
            sum = 0;
            result.setText("");
        } else {
            w = Ftr.getF(A);
            l = Ftr.getF(B);
            // The 5 m limit matches the largest roll width Width() can return. This early return
            // zeroes s but leaves p and the roll sizes from the previous calculation.
            if (w > 5) {
                s = 0;
                result.setText("Ширина комнаты больше возможной ширины линолеума!");
                return;
            }
            s = w * l;
            p = (w + l) * 2;
            // The roll length adds 0.1 m to the room length, for example 4 m becomes 4.1 m.
            l_roll = (float) (l + 0.1);
            Width();
            // Example: w 3.2 and l 4 give s 12.8, p 14.4, w_roll 3.5, l_roll 4.1 and s_l 14.35.
            s_l = w_roll * l_roll;
            result.setText((ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square),
                    NF.num(s), getString(R.string.unit_html_m2)))));

            result.append(String.format("\n%s: %s %s", getString(R.string.perimetr),
                    NF.num(p), getString(R.string.unit_m)));
            result.append(wL = String.format("\n%s: %s x %s %s", getString(R.string.linoleum),
                    NF.num(w_roll), NF.num(l_roll), getString(R.string.unit_m)));
            sR = sResult = ViewUtils.fromHtml(String.format("<br>%s: %s %s", getString(R.string.linoleum_square),
                    NF.num(s_l), getString(R.string.unit_html_m2)));

            result.append(sResult);

            price = Ftr.et(Price) ? 0 : Ftr.getF(Price);
            // A zero price adds no sum line, and sum is reset to zero.
            if (price != 0) {
                // With the same example and a price of 100, the per-running-metre label gives 100
                // × 4.1 = 410. The square-metre label gives 100 × 14.35 = 1435.
                if (priceButton.getText().equals(txt_price_pm)) {
                    sum = price * l_roll;
                } else {
                    sum = price * s_l;
                }

                result.append(String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency));
            } else sum = 0;
        }
    }

    // Rounds the room width up to a roll width in 0.5 m steps, at most 5 m
    public void Width() {
        // Result() returns early for w above 5, so only widths up to 5 reach this method; w_roll
        // keeps its old value otherwise.
        if (w < 5.01) {
            // A whole width is used as is, for example 3 stays 3. A fraction up to 0.5 rounds to
            // the half, for example 3.2 gives 3.5, and a larger fraction goes to the next whole
            // metre, for example 3.7 gives 4.
            if ((int) w == w) {
                w_roll = w;
            } else {
                if (w - (int) w <= 0.5) w_roll = (float) ((int) w + 0.5);
                if (w - (int) w > 0.5) w_roll = (int) w + 1;
            }
            // Any width above 4 jumps straight to the 5 m roll, so 4.2 gives 5 rather than 4.5.
            // Exactly 4 still gives 4.
            if (w > 4) w_roll = 5;
        }
    }

    public String TextShare() {
        String W, L, Sum, T, sF;
        // The record name and a blank line head the text only when a name is set.
        sF = filename.equals("") ? "" : filename + "\n\n";
        W = String.format("%s: %s %s", getString(R.string.length_room),A.getText(), getString(R.string.unit_m_));
        L = String.format("\n%s: %s %s", getString(R.string.width_room), B.getText(), getString(R.string.unit_m_));
        // The price and sum lines are left out when sum is zero. The sum line is formatted inside
        // the currency argument, so it follows the price line.
        Sum = sum==0 ? "" : String.format("\n%s: %s %s", priceButton.getText(), Price.getText(), currency +
                String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency));
        // The square-metre unit text "м2" is replaced with "кв.м." throughout, including in the
        // reused roll lines wL and sR.
        T = sF + (W + L + "\n"
                + ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square), NF.num(s), getString(R.string.unit_2_m))) +
                wL + sR + Sum).replace("м2", "кв.м.");
        return T;
    }

    /**
     * Pairs the calculator title with the share text. This pair is what gets stored under
     * "journal" in MyCache.
     */
    public ArrayList TextJ() {
        ArrayList<String> txt = new ArrayList<>();
        txt.add(Path);
        txt.add(TextShare());
        return txt;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && requestCode == LOAD_ACTIVITY) {
            getIntent().removeExtra("menu");
            // The direction is applied before the sides are filled, because the stored "w" and "l"
            // were taken from A and B as they pointed at save time.
            id = intent.getLongExtra("ID", 0);
            filename = mDBConnector.select(id, tab_name, "name");
            setTitle(filename);

            if (mDBConnector.select(id, tab_name, "direction").equals(getString(R.string.ot_side_a))) {
                checkButton.setText(getString(R.string.ot_side_a));
                side_a = true;
                A = (EditText) findViewById(R.id.a);
                B = (EditText) findViewById(R.id.b);
            } else {
                checkButton.setText(getString(R.string.ot_side_b));
                side_a = false;
                A = (EditText) findViewById(R.id.b);
                B = (EditText) findViewById(R.id.a);
            }
            // Writing these fields fires afterTextChanged, which clears save. save is set back to
            // true only after the final Result() below.
            A.setText(mDBConnector.select(id, tab_name, "w"));
            B.setText(mDBConnector.select(id, tab_name, "l"));
            // These stored roll sizes stand only until Result() runs; when both sides hold values,
            // Result() computes l_roll and w_roll again from them.
            w_roll = Float.parseFloat(mDBConnector.select(id, tab_name, "w_roll"));
            l_roll = Float.parseFloat(mDBConnector.select(id, tab_name, "l_roll"));
            Price.setText(mDBConnector.select(id, tab_name, "price"));
            if (mDBConnector.select(id, tab_name, "price_pos").equals(txt_price_pm)) {
                priceButton.setText(txt_price_pm);
                price_unit = true;
            } else {
                priceButton.setText(txt_price_m2);
                price_unit = false;
            }
            Result();
            save = true;

            // With a "journal" extra, the loaded result is handed to MyCache as text and the
            // screen closes without staying open.
            if (getIntent().hasExtra("journal")) {
                new MyCache().setJournal("journal", TextJ());
                this.finish();
            }
        }
        if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu"))
            finish();
    }

    @Override
    public void onDialogResult(String result, int mode, int isNew) {
        // Every mode renames the current record and retitles the screen, even the PDF modes that
        // write nothing to the table.
        filename = result;
        setTitle(result);

        if (mode == SAVE) {
            ContentValues val = new ContentValues();
            val.put("date", PrefsUtil.currentTime());
            val.put("name", filename);
            val.put("w", A.getText().toString());
            val.put("l", B.getText().toString());
            // The direction and price unit are stored as the button labels. Loading compares them
            // with the same string resources to restore the state.
            val.put("direction", checkButton.getText().toString());
            val.put("w_roll", w_roll);
            val.put("l_roll", l_roll);
            val.put("price", Price.getText().toString());
            val.put("price_pos", priceButton.getText().toString());
            if (object_id!=0) val.put("object",object_id);

            // isNew 1 always inserts a new row, even over a loaded record. Otherwise a row is
            // inserted only when nothing is loaded (id == -1), and the loaded row is updated in
            // place.
            if (isNew == 1) {
                id = mDBConnector.insert(val, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else if (id == -1) {
                id = mDBConnector.insert(val, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else {
                mDBConnector.update(val, tab_name, id);
                ViewUtils.toastLong(ctx, R.string.file_updated);
            }
            save = true;
        }
        // Both PDF modes build their content from TextShare(). The boolean sets SEND_TO_PDF apart
        // from SAVE_TO_PDF.
        if (mode == SAVE_TO_PDF)
            new SaveToPdfAll(ctx, filename, Path, TextShare(),false, object_id);
        if (mode == SEND_TO_PDF)
            new SaveToPdfAll(ctx, filename, Path, TextShare(),true, object_id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pop_menu, menu);
        // The estimate item is hidden when the preference reports it disabled.
        if (PrefsUtil.estimate_vis_disable()) {
            MenuItem item = menu.findItem(R.id.est);
            item.setVisible(false);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DialogNameFrag2 dialog = new DialogNameFrag2(this);
        dialog.setOnDialogClickListener(this);
        switch (item.getItemId()) {
            case R.id.send_text:
                if (s != 0) {
                    FileUtil.sendText(this, TextShare(), Path);
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.send_pdf:
                if (s != 0) {
                    dialog.setArg(filename, SEND_TO_PDF);
                    dialog.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.save_pdf:
                if (s != 0) {
                    dialog.setArg(filename, SAVE_TO_PDF);
                    dialog.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.save_activity:
                if (s != 0) {
                    // With no record loaded the dialog starts with an empty name. Otherwise it
                    // gets the current name and an extra argument of 1.
                    if (id == -1) dialog.setArg("", SAVE);
                    else dialog.setArg(filename, SAVE, 1);
                    dialog.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
                break;
            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;
            case R.id.est:
                if (s != 0) {
                    // The result is placed in the cache under "journal" before ListName opens.
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.help:
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("text", getString(R.string.lin_help));
                startActivity(intent);
                break;
            case R.id.reset:
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);
                // Clearing the fields triggers Result(), which zeroes s when the fields are
                // empty. s is also zeroed explicitly, so the back button and the menu
                // checks treat the form as empty.
                A.setText("");
                B.setText("");
                Price.setText("");
                s = 0;
                checkButton.setText(getString(R.string.ot_side_a));
                side_a = true;
                A = (EditText) findViewById(R.id.a);
                B = (EditText) findViewById(R.id.b);
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The exit dialog appears only when a result exists and has not been saved; otherwise the
        // screen closes right away.
        if ((s != 0) & (save == false))
            new DialogExit().show(getSupportFragmentManager(), "DialogExit");
        else finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DBSave connection made in onCreate once the activity is destroyed.
        mDBConnector.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only flags, the name and the record id are kept here. The text in the input views is not
        // written to the bundle.
        outState.putBoolean("side_a", side_a);
        outState.putBoolean("price_unit", price_unit);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        side_a = savedInstanceState.getBoolean("side_a");
        price_unit = savedInstanceState.getBoolean("price_unit");

        // Direction is reapplied after super has restored the views. The last Result() then reads
        // width and length through the restored direction.
        if (side_a) {
            checkButton.setText(getString(R.string.ot_side_a));
            side_a = true;
            A = (EditText) findViewById(R.id.a);
            B = (EditText) findViewById(R.id.b);
        } else {
            checkButton.setText(getString(R.string.ot_side_b));
            side_a = false;
            A = (EditText) findViewById(R.id.b);
            B = (EditText) findViewById(R.id.a);
        }
        priceButton.setText(price_unit ? txt_price_pm : txt_price_m2);
        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");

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
        // Any edit to a side or the price marks the form unsaved and recomputes the result.
        save = false;
        Result();
    }

}
