/*
 * Calculates how many tiles, how much glue and how much grout a tiled area needs, and keeps each
 * calculation as a named database record. The area S is the total of the static list arr_tile,
 * which the S button opens for editing. Tile size, reserve, price and glue layer come from edit
 * fields, and each edit passes through afterTextChanged into Result, which recomputes and stores
 * the figures that Text later formats into a report. Grout settings come back from the Grout
 * activity and saved records come back from ListSave, both through onActivityResult. The save flag
 * records whether the shown values match a stored row, and leaving asks for confirmation only when
 * they don't.
 */
package ru.obvador.foreman.calc.tile;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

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
import ru.obvador.foreman.tools.filters.FilterMM;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;

import static ru.obvador.foreman.calc.tile.TileList.arr_tile;
import static ru.obvador.foreman.converter.Converter.TotalS;
import static ru.obvador.foreman.converter.Converter.arrayS;
import static ru.obvador.foreman.tools.filters.Ftr.et;
import static ru.obvador.foreman.tools.filters.Ftr.getF;
import static ru.obvador.foreman.tools.filters.NF.fin;
import static ru.obvador.foreman.tools.filters.NF.num;
import static ru.obvador.foreman.tools.utils.PrefsUtil.currentTime;
import static ru.obvador.foreman.tools.utils.ViewUtils.fromHtml;
import static ru.obvador.foreman.tools.utils.ViewUtils.toastLong;

public class Tile extends BaseActivity implements TextWatcher, OnDialogClickListener {
    /**
     * Request codes and dialog keys.
     */
    private static final int LOAD_ACTIVITY = 1, SAVE = 0, SEND_TO_PDF = 2, SAVE_TO_PDF = 3, GROUT = 4;
    /**
     * Table name for every DBSave call and for the "table" extra that ListSave receives.
     */
    public String tab_name;
    Context ctx;
    /**
     * id is the loaded database row, or -1 when none is loaded. object_id comes from the intent,
     * and a record stores it only when it is non-zero.
     */
    long id, object_id;
    /**
     * save is true while the shown values match a stored or just-loaded record. price_unit is true
     * when the price is per piece.
     */
    boolean save, price_unit;
    String currency, Path, filename, txt_price_sht;
    EditText L, W, Reserve, Layer, Price;
    TextView Curr, result;
    Button addS, priceButton, Grout;
    /**
     * These hold the figures from the last Result call; Text and TextJ read them rather than
     * recomputing. l and w are in cm and s_tile is in m2.
     */
    float w, l, sum, reserve, glue_consumption, thickness_glue, kol_glue, kol_tile,
            kol_grout, s_tile, price;
    /**
     * Static, so the value outlives this activity instance. It is zeroed on a fresh start and on
     * reset, and recomputed from arr_tile on load and on restore.
     */
    static float S;
    /**
     * Grout settings exchanged with the Grout activity. A w_seam of 0 leaves out every grout line
     * in the result and in the report.
     */
    double p_grout, pac_grout, w_seam;
    int thickness_tile;
    Spanned txt_price_m2;
    Intent act_grout;
    DBSave mDBConnector;//объект для управления базой данных

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tile);
        ctx = this;
        tab_name = "tile";
        currency = PrefsUtil.currency();
        mDBConnector = new DBSave(this);//создаем объект для работы с БД
        Path = getString(Names_num.tile.getName());
        object_id = getIntent().getLongExtra("object_id", 0);

        txt_price_sht = getString(R.string.price_piece);
        txt_price_m2 = fromHtml(getString(R.string.price_kv_m));
        act_grout = new Intent(this, Grout.class);

        L = (EditText) findViewById(R.id.l);
        W = (EditText) findViewById(R.id.w);
        Reserve = (EditText) findViewById(R.id.reserve);
        Layer = (EditText) findViewById(R.id.layer);
        Price = (EditText) findViewById(R.id.price);
        result = (TextView) findViewById(R.id.res);
        Curr = (TextView) findViewById(R.id.currency);
        Curr.setText(currency);
        addS = (Button) findViewById(R.id.addS);
        Grout = (Button) findViewById(R.id.grout);
        priceButton = (Button) findViewById(R.id.price_button);

        L.setOnClickListener(new CalcPaste(L, "cm"));
        L.addTextChangedListener(this);
        W.setOnClickListener(new CalcPaste(W, "cm"));
        W.addTextChangedListener(this);
        Reserve.setFilters(new InputFilter[]{new FilterMM(2, 0)});
        Reserve.addTextChangedListener(this);
        Layer.setFilters(new InputFilter[]{new FilterMM(2, 0)});
        Layer.addTextChangedListener(this);
        Price.setOnClickListener(new CalcPaste(Price, "m"));
        Price.addTextChangedListener(this);
        // Defaults apply only on a fresh start. After recreation, onRestoreInstanceState supplies
        // these values instead.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            glue_consumption = 1.3f;//расход клея по умолчанию, кг/м.кв
            thickness_tile = 8;//толщина плитки по умолчанию 8мм
            p_grout = 1.8; //средняя плотность затирки кг/дм3
            pac_grout = 2;//вес минимальной фасовки в кг
            // arr_tile is a static list shared with TileList, so it is emptied here to keep a
            // previous calculation's areas out of a new one.
            arr_tile.clear();
            priceButton.setText(txt_price_m2);
            price_unit = false;
            S = 0;
        }


        // Opening with a record ID loads that record through the same path as a pick from the
        // saved list.
        if (savedInstanceState == null && getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }
        // With menu set to 1 the saved list opens at once. A cancel there finishes this activity
        // too, because the "menu" extra is still present; a pick removes that extra first.
        if (savedInstanceState == null && getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
            save = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An unsaved calculation shows the calculator name, and a loaded or saved one shows its
        // record name.
        setTitle(filename.isEmpty() ? Path : filename);
        Result();
    }

    /**
     * Opens the list of areas whose total is S.
     */
    public void S(View v) {
        startActivity(new Intent(this, TileList.class));
    }

    /**
     * Sends the current grout settings so the Grout screen starts from them. Its reply arrives in
     * onActivityResult under GROUT.
     */
    public void Grout(View v) {
        act_grout.putExtra("w_seam", w_seam);
        act_grout.putExtra("th_tile", thickness_tile);
        act_grout.putExtra("p_grout", p_grout);
        act_grout.putExtra("pac_grout", pac_grout);
        startActivityIfNeeded(act_grout, GROUT);
    }

    /**
     * Swaps the price label and price_unit together. Result picks the unit by comparing the label
     * text, and saving stores the label, so the label and the flag must stay in step.
     */
    public void onClick(View v) {
        priceButton.setText(priceButton.getText().equals(txt_price_sht) ? txt_price_m2 : txt_price_sht);
        price_unit = !price_unit;
        Result();
    }

    /**
     * Rebuilds the area caption and the result text from S and the fields, storing every
     * intermediate figure in fields for Text. Each text change and each returning activity calls
     * it.
     */
    public void Result() {
        if (S != 0) {
            addS.setText(fromHtml(String.format("%s: %s %s", getString(R.string.square), num(S), getString(R.string.unit_html_m2))));
        } else {
            addS.setText(getString(R.string.square));
        }
        // With no area or a missing tile side, the result is blank and the stored figures keep
        // their earlier values.
        if ((S == 0) || et(L) || et(W))
            result.setText("");
        else {
            l = getF(L);
            w = getF(W);
            price = getF(Price);
            reserve = getF(Reserve);

            // cm × cm becomes m2: a 30 × 20 cm tile gives 600 / 10000 = 0.06.
            s_tile = l * w / 10000;
            // Tiles for the area plus the reserve percent, rounded up. For S = 10 and s_tile =
            // 0.06 that is 166.67 tiles; a 10 % reserve adds 16.67, giving 183.33, which rounds up
            // to 184.
            kol_tile = (float) Math.ceil(S / s_tile + reserve / 100 * (S / s_tile));
            result.setText(String.format("\n%s: %s %s", getString(R.string.quantity_tile), num(kol_tile), getString(R.string.unit_piece)));

            if (price != 0) {
                // Per piece the sum is price × tiles. Per m2 it is price × the area of all tiles
                // bought, so 184 tiles of 0.06 at 500 gives 11.04 × 500 = 5520.
                if (priceButton.getText().equals(txt_price_sht))
                    sum = price * kol_tile;
                else
                    sum = price * (s_tile * kol_tile);
                result.append(String.format("\n%s: %s %s", getString(R.string.sum), fin(sum), currency));
            }
            if (!et(Layer)) {
                thickness_glue = getF(Layer);
                // Layer thickness × consumption × area, for example 5 × 1.3 × 10 = 65.
                kol_glue = thickness_glue * glue_consumption * S;
                // The count in brackets is the glue divided by 25, rounded up (65 gives 3), and it
                // also picks the plural form of the word.
                String bag_q = getResources().getQuantityString(R.plurals.bag_quantity, (int) Math.ceil(kol_glue / 25), (int) Math.ceil(kol_glue / 25));
                result.append(String.format("\n%1$s: %2$s %3$s (%4$s %5$s)", getString(R.string.expense_glue),
                        num(kol_glue), getString(R.string.unit_kg), num(Math.ceil(kol_glue / 25)), bag_q));
            }
            if (w_seam != 0) {
                // For l = 30, w = 20, tile 8, seam 2 and density 1.8: 50 × 8 × 2 × 1.8 = 1440,
                // divided by 600 gives 2.4, times S / 10 = 1 gives 2.4. With 2 per pack that makes
                // 2 packs.
                kol_grout = (float) (((l + w) * thickness_tile * w_seam * p_grout) / (l * w) * (S / 10));
                String p_q = getResources().getQuantityString(R.plurals.packing_quantity,
                        (int) Math.ceil(kol_grout / pac_grout), (int) Math.ceil(kol_grout / pac_grout));
                result.append(String.format("\n%1$s: %2$s %3$s (%4$s %5$s)", getString(R.string.expense_grout),
                        num(kol_grout), getString(R.string.unit_kg), num(Math.ceil(kol_grout / pac_grout)), p_q));
            }
        }
    }

    /**
     * Builds the shareable report. It starts with the record name, then the lines in text_s, then
     * the inputs and the figures stored by the last Result. Any section whose value is zero or
     * whose field is empty is left out.
     */
    public String Text(ArrayList<String> text_s) {
        String
                currency_txt, reserve_text, seam_txt, grout_txt;
        currency_txt = price == 0 ? "" : String.format("%s: %s %s", priceButton.getText(), Price.getText(), currency)
                + String.format("\n%s: %s %s", getString(R.string.sum), fin(sum), currency);
        // reserve is only set by Result, so this line depends on Result having run with the
        // current fields.
        reserve_text = reserve == 0 ? "" : String.format("%s: %s %s", getString(R.string.reserve), Reserve.getText(), " %");
        String bag_q = getResources().getQuantityString(R.plurals.bag_quantity, (int) Math.ceil(kol_glue / 25), (int) Math.ceil(kol_glue / 25));
        String glue_text_l = kol_glue == 0 || et(Layer) ? "" : String.format("\n%1$s: %2$s %3$s", getString(R.string.thickness_layer_gue), Layer.getText(), getString(R.string.unit_mm_))
                + String.format("\n%1$s: %2$s %3$s (%4$s %5$s)", getString(R.string.expense_glue),
                num(kol_glue), getString(R.string.unit_kg), num(Math.ceil(kol_glue / 25)), bag_q);

        String p_q = getResources().getQuantityString(R.plurals.packing_quantity, (int) Math.ceil(kol_grout / pac_grout), (int) Math.ceil(kol_grout / pac_grout));
        // Grout lines appear only when a seam is set and a non-zero amount was computed.
        if (kol_grout == 0 || w_seam == 0) {
            seam_txt = "";
            grout_txt = "";
        } else {
            seam_txt = String.format("\n%1$s: %2$s %3$s", getString(R.string.width_seam), num(w_seam), getString(R.string.unit_mm_));
            grout_txt = String.format("\n%1$s: %2$s %3$s (%4$s %5$s)", getString(R.string.expense_grout),
                    num(kol_grout), getString(R.string.unit_kg), num(Math.ceil(kol_grout / pac_grout)), p_q);
        }

        String text;
        StringBuilder textBuilder = new StringBuilder();

        // An unnamed calculation has no heading line.
        textBuilder.append(filename.equals("") ? "" : filename + "\n\n");
        for (int i = 0; i < text_s.size(); i++) {
            textBuilder.append(text_s.get(i)).append("\n");
        }
        textBuilder.append(String.format("%s: %s %s", getString(R.string.length_tile), L.getText(), getString(R.string.unit_cm_)))
                .append("\n").append(String.format("%s: %s %s", getString(R.string.width_tile), W.getText(), getString(R.string.unit_cm_)))
                .append("\n").append(reserve_text)
                .append(String.format("\n%s: %s %s", getString(R.string.quantity_tile), num(kol_tile), getString(R.string.unit_piece)))
                .append("\n").append(currency_txt)
                .append("\n").append(glue_text_l)
                .append(seam_txt)
                .append(grout_txt);
        // Swaps the plain "м2" unit text for "кв.м." throughout the finished report.
        text = textBuilder.toString().replace("м2", "кв.м.");
        return text;
    }

    /**
     * Returns the calculator name followed by the full report. The estimate menu caches this pair
     * under "journal" before opening ListName.
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> textj = new ArrayList<>();
        textj.add(Path);
        ArrayList<String> t = TileText.TextS(this);
        textj.add(Text(t));
        return textj;
    }

    /**
     * Takes results from Grout and from ListSave. A cancel finishes the activity only when it was
     * opened straight into the saved list.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Values come back from Grout. A missing extra becomes 0, and a 0 seam turns the
            // grout calculation off.
            if (requestCode == GROUT) {
                w_seam = data.getDoubleExtra("w_seam", 0);
                thickness_tile = data.getIntExtra("th_tile", 0);
                p_grout = data.getDoubleExtra("p_grout", 0);
                pac_grout = data.getDoubleExtra("pac_grout", 0);
                String grout_text;
                if (w_seam != 0) {
                    grout_text = String.format("%1$s: %2$s %3$s<br>%4$s: %5$s %6$s<br>%7$s: %8$s %9$s<sup><small>3</small></sup><br>%10$s: %11$s %12$s",
                            getString(R.string.width_seam), num(w_seam), getString(R.string.unit_mm_),
                            getString(R.string.thickness_tile), num(thickness_tile), getString(R.string.unit_mm_),
                            getString(R.string.p_grout), num(p_grout), getString(R.string.unit_kg_dm),
                            getString(R.string.packing), num(pac_grout), getString(R.string.unit_kg));
                } else {
                    grout_text = getString(R.string.expense_grout);
                }
                Grout.setText(w_seam != 0 ? fromHtml(grout_text) : grout_text);
                Result();

            }
            if (requestCode == LOAD_ACTIVITY) {
                // Removing "menu" stops a later cancel, for example from the grout screen, from
                // closing the calculator.
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);
                // Each column is read by name as a string. These names must match the keys written
                // in onDialogResult.
                filename = mDBConnector.select(id, tab_name, "name");
                setTitle(filename);
                L.setText(mDBConnector.select(id, tab_name, "l"));
                W.setText(mDBConnector.select(id, tab_name, "w"));
                Layer.setText(mDBConnector.select(id, tab_name, "layer"));
                arr_tile.clear();
                // arr_square holds the area list as JSON. It replaces the shared list, and S is
                // recomputed from it.
                arr_tile.addAll(arrayS(mDBConnector.select(id, tab_name, "arr_square")));
                S = TotalS(arr_tile);
                w_seam = Double.parseDouble(mDBConnector.select(id, tab_name, "width_seam"));
                thickness_tile = Integer.parseInt(mDBConnector.select(id, tab_name, "th_tile"));
                p_grout = Double.parseDouble((mDBConnector.select(id, tab_name, "p_grout")));
                pac_grout = Double.parseDouble((mDBConnector.select(id, tab_name, "pack_grout")));
                Price.setText(mDBConnector.select(id, tab_name, "price"));
                // The stored price label, not a flag, decides the unit, so a record saved with the
                // per-piece label reloads as per piece.
                if (mDBConnector.select(id, tab_name, "price_pos").equals(txt_price_sht)) {
                    priceButton.setText(txt_price_sht);
                    price_unit = true;
                } else {
                    priceButton.setText(txt_price_m2);
                    price_unit = false;
                }
                Reserve.setText(mDBConnector.select(id, tab_name, "reserve"));
                String grout_text;
                if (w_seam != 0) {
                    grout_text = String.format("%1$s: %2$s %3$s<br>%4$s: %5$s %6$s<br>%7$s: %8$s %9$s<sup><small>3</small></sup><br>%10$s: %11$s %12$s",
                            getString(R.string.width_seam), num(w_seam), getString(R.string.unit_mm_),
                            getString(R.string.thickness_tile), num(thickness_tile), getString(R.string.unit_mm_),
                            getString(R.string.p_grout), num(p_grout), getString(R.string.unit_kg_dm),
                            getString(R.string.packing), num(pac_grout), getString(R.string.unit_kg));
                } else {
                    grout_text = getString(R.string.expense_grout);
                }
                Grout.setText(w_seam != 0 ? fromHtml(grout_text) : grout_text);
                Result();
                // Set after all the setText calls, because each one triggers afterTextChanged,
                // which clears save.
                save = true;

                // When opened for the journal, the loaded record's text is cached under "journal"
                // and the activity closes without being shown for editing.
                if (getIntent().hasExtra("journal")) {
                    new MyCache().setJournal("journal", TileText.TextS(this));
                    finish();
                }
            }
        }
        if (resultCode == RESULT_CANCELED) {
            if (getIntent().hasExtra("menu")) {
                finish();
            }
        }
    }

    /**
     * Handles the name dialog. The chosen name becomes the title in every case, and key then
     * selects database save, PDF save or PDF send.
     */
    public void onDialogResult(String name, int key, int isNew) {
        filename = name;
        setTitle(filename);
        if (key == SAVE) {
            ContentValues values = new ContentValues();
            values.put("date", currentTime());
            values.put("name", filename);
            values.put("l", L.getText().toString());
            values.put("w", W.getText().toString());
            values.put("layer", Layer.getText().toString());
            // The area list is stored as JSON so that loading can rebuild arr_tile and S from it.
            values.put("arr_square", new Gson().toJson(arr_tile));//сохранаяем arr_tile в строке в view список площадей в Json
            values.put("width_seam", String.valueOf(w_seam));
            values.put("th_tile", String.valueOf(thickness_tile));
            values.put("p_grout", String.valueOf(p_grout));
            values.put("pack_grout", String.valueOf(pac_grout));
            values.put("price", Price.getText().toString());
            values.put("price_pos", priceButton.getText().toString());
            values.put("reserve", Reserve.getText().toString());
            // Rows are linked to an object only when this activity was opened with a non-zero
            // object_id.
            if (object_id != 0) values.put("object", object_id);
            // isNew == 1 always inserts a new row and moves id to it. Otherwise a row is inserted
            // only when none is loaded (id == -1); an existing row is updated.
            if (isNew == 1) {
                id = mDBConnector.insert(values, tab_name);
                toastLong(ctx, R.string.file_written);//Сообщение, что файл записан
            } else {
                if (id == -1) {
                    id = mDBConnector.insert(values, tab_name);
                    toastLong(ctx, R.string.file_written);//Сообщение, что файл записан
                } else {
                    mDBConnector.update(values, tab_name, id);
                    toastLong(ctx, R.string.file_updated);//Сообщение, что файл обновлён
                }
            }
            save = true;

        }
        // The PDF variants differ only in the last boolean: false here, true for SEND_TO_PDF.
        if (key == SAVE_TO_PDF) {
            new SaveToPdfAll(ctx, filename, Path, Text(TileText.TextS(ctx)), false, object_id);
        }
        if (key == SEND_TO_PDF) {
            new SaveToPdfAll(ctx, filename, Path, Text(TileText.TextS(ctx)), true, object_id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pop_menu, menu);
        if (PrefsUtil.estimate_vis_disable()) {
            menu.findItem(R.id.est).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // One dialog serves every menu item that needs a name. Its result comes back through
        // onDialogResult.
        DialogNameFrag2 dialogNameFrag = new DialogNameFrag2(this);//объект диалога
        dialogNameFrag.setOnDialogClickListener(this);//устанавливаем этот класс как слушатель резудтатов диалога
        switch (item.getItemId()) {
            case R.id.save_activity:
                // The same guard as Result applies, so nothing is saved or sent unless the area
                // and both tile sides are present.
                if ((S == 0) || et(L) || et(W)) {
                    toastLong(this, R.string.error_no_value);//Сообщение что не все значения заполнены
                    break;
                }
                // A new calculation opens the dialog with an empty name. A loaded one passes its
                // current name and an extra argument of 1.
                if (id == -1) {
                    dialogNameFrag.setArg("", SAVE);//передаем имя файла
                } else {
                    dialogNameFrag.setArg(filename, SAVE, 1);//передаем имя файла
                }
                dialogNameFrag.show();//открываем диалог
                break;
            case R.id.send_pdf:
                if ((S == 0) || et(L) || et(W)) {
                    toastLong(this, R.string.error_no_value);//Сообщение что не все значения заполнены
                    break;
                }
                dialogNameFrag.setArg(filename, SEND_TO_PDF);//передаем имя файла
                dialogNameFrag.show();//открываем диалог
                break;
            case R.id.save_pdf:
                if ((S == 0) || et(L) || et(W)) {
                    toastLong(this, R.string.error_no_value);//Сообщение что не все значения заполнены
                    break;
                }
                dialogNameFrag.setArg(filename, SAVE_TO_PDF);//передаем имя файла
                dialogNameFrag.show();//открываем диалог
                break;
            case R.id.send_text:
                if ((S == 0) || et(L) || et(W)) {
                    toastLong(this, R.string.error_no_value);//Сообщение что не все значения заполнены
                    break;
                }
                // Shares the same report text that the PDF uses, with the calculator name as the
                // subject.
                FileUtil.sendText(this, Text(TileText.TextS(this)), Path);
                break;
            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
                break;
            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;

            // Clears the record link, the fields and the area list. Every setText also fires
            // afterTextChanged, so Result runs several times here.
            case R.id.reset:
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);
                L.setText("");
                W.setText("");
                Layer.setText("");
                Price.setText("");
                Reserve.setText("");
                Grout.setText(getString(R.string.expense_grout));
                // Only the seam is zeroed; thickness, density and pack size keep their values for
                // the next grout setup.
                w_seam = 0;
                S = 0;
                new MyCache().clear();
                arr_tile.clear();
                Result();
                break;
            case R.id.help:
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("text", getString(R.string.tile_help));
                startActivity(intent);
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.est:
                if ((S == 0) || et(L) || et(W)) {
                    toastLong(this, R.string.error_no_value);//Сообщение что не все значения заполнены
                    break;
                }
                new MyCache().setJournal("journal", TextJ());
                startActivity(new Intent(this, ListName.class));
                break;
        }
        // Returning false in every case lets other menu handlers still see the item.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation only when there is an area and the values are unsaved. Otherwise
        // it clears the shared cache and closes.
        if (S != 0) {
            if (!save) {
                new DialogExit().show(getSupportFragmentManager(), "DialogExit");
            } else {
                new MyCache().clear();
                finish();
            }
        } else {
            new MyCache().clear();
            finish();
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Any edit to a watched field marks the calculation unsaved and recomputes the result at once.
     */
    public void afterTextChanged(Editable s) {
        save = false;
        Result();
    }

    /**
     * S and arr_tile are not in the bundle. Restore rebuilds them from the shared list or the
     * cache.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("L", L.getText().toString());
        outState.putString("W", W.getText().toString());
        outState.putDouble("w_seam", w_seam);
        outState.putFloat("glue_consumption", glue_consumption);
        outState.putInt("thickness_tile", thickness_tile);
        outState.putDouble("p_grout", p_grout);
        outState.putDouble("pac_grout", pac_grout);
        outState.putString("Reserve", Reserve.getText().toString());
        outState.putString("Layer", Layer.getText().toString());
        outState.putString("Price", Price.getText().toString());
        outState.putString("Grout", Grout.getText().toString());
        outState.putBoolean("price_unit", price_unit);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
    }

    /**
     * The field setText calls fire afterTextChanged, so save and id are restored after them to
     * undo the changes those calls make.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        L.setText(savedInstanceState.getString("L"));
        W.setText(savedInstanceState.getString("W"));
        w_seam = savedInstanceState.getDouble("w_seam");
        glue_consumption = savedInstanceState.getFloat("glue_consumption");
        thickness_tile = savedInstanceState.getInt("thickness_tile");
        p_grout = savedInstanceState.getDouble("p_grout");
        pac_grout = savedInstanceState.getDouble("pac_grout");
        Reserve.setText(savedInstanceState.getString("Reserve"));
        Layer.setText(savedInstanceState.getString("Layer"));
        Price.setText(savedInstanceState.getString("Price"));
        Grout.setText(savedInstanceState.getString("Grout"));

        price_unit = savedInstanceState.getBoolean("price_unit");
        // The label is rebuilt from price_unit so that Result's text comparison sees the right
        // unit.
        priceButton.setText(price_unit ? txt_price_sht : txt_price_m2);
        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");

        // A surviving static list is kept. Only an empty one is refilled from the "arr_tile" entry
        // in the cache.
        if (arr_tile.size() == 0) {
            arr_tile.addAll(arrayS(new MyCache().getString("arr_tile")));
        }
        S = TotalS(arr_tile);
        Result();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the database helper created in onCreate.
        mDBConnector.close();
    }
}
