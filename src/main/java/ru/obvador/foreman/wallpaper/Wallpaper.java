/*
 * Works out how many wallpaper rolls cover a wall from the wall length p, the height h, an
 * optional pattern repeat and a price per roll. The roll size comes from a list dialog or from
 * WallpaperCustom. Each edit of the four fields runs Result(), which writes the result text and
 * the shared numeric fields. Text() and TextJ() turn those fields into reports for sending, PDF
 * and the estimate and journal screens. onActivityResult dispatches on request code: 0 is a custom
 * size, 1 a save to the DBSave table, 2 loads a saved row, and 3 and 4 produce PDF output. A
 * non-zero square marks that a result exists and guards the menu actions and the exit dialog.
 */
package ru.obvador.foreman.wallpaper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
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
import ru.obvador.foreman.filters.FilterCM;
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

public class Wallpaper extends AppCompatActivity implements TextWatcher{

    EditText p, h, in, price;
    TextView res, currency;
    Button wp_list;
    Intent SizeActivity;
    DecimalFormat df;
    DBSave dbSave;
    /**
     * Database row of the current calculation. -1 means it is not stored yet, so the next save
     * inserts instead of updating.
     */
    long id;
    /**
     * Set after a save or a load, and cleared only by reset. onBackPressed skips the exit dialog
     * while it is set; editing the fields does not clear it.
     */
    boolean save;
    String filename, cur;
    public String tab_name;
    ListView list_size;
    AlertDialog l;
    NumberFormat nf;
    DecimalFormatSymbols sym;
    String[] mSizeWallpaper;
    /**
     * Outputs of Result(), read by Text() and the guards. rul_w and rul_l are the roll size, h_in
     * the strips per roll, l_rul_v the strips needed and kv the rolls needed. a counts full rolls
     * leaving a tail hv_poln, rul_ost is what remains of the last roll and w_ost is the overhang
     * past the wall length.
     */
    double h_in, h_ost, rul_w, rul_l, priceV, sum, height, l_rul_v, l_rul_ost, kv, step, rul_ost, hv_poln, w_ost, a, square;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper);
        // df always uses a dot separator, so the size it hands to WallpaperCustom parses with
        // Float.parseFloat there. nf follows the device locale and is used only for display.
        sym = DecimalFormatSymbols.getInstance();
        sym.setDecimalSeparator('.');
        df = new DecimalFormat("0.##", sym);
        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        cur = Units.currency(this);
        p = (EditText)findViewById(R.id.p);
        h = (EditText)findViewById(R.id.h);
        in = (EditText)findViewById(R.id.step);
        price = (EditText)findViewById(R.id.price);
        wp_list = (Button)findViewById(R.id.wp_list);
        res = (TextView)findViewById(R.id.res);
        currency = (TextView)findViewById(R.id.currency);
        currency.setText(cur);
        // Each field gets an input filter and this activity as a watcher, so any edit reruns
        // Result().
        p.addTextChangedListener(new FilterM(p));
        p.addTextChangedListener(this);
        h.addTextChangedListener(new FilterM(h));
        h.addTextChangedListener(this);
        in.addTextChangedListener(new FilterCM(in));
        in.addTextChangedListener(this);
        price.addTextChangedListener(new FilterM(price));
        price.addTextChangedListener(this);
        // setText fires afterTextChanged, so Result() already runs here, before the roll size
        // below is set; it runs again once the size is set.
        p.setText(getIntent().getStringExtra("l"));
        h.setText(getIntent().getStringExtra("h"));
        dbSave = new DBSave(this);
        tab_name = getString(R.string.tab_name_wallpaper);
        // One Intent is reused for the custom-size screen; its extras are overwritten on each
        // launch.
        SizeActivity = new Intent(this, WallpaperCustom.class);
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams")
        View dialogView = inflater.inflate(R.layout.list, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        // The size list dialog is built once here, shown by Dialog() and dismissed after a pick.
        l = dialogBuilder.create();
        mSizeWallpaper = getResources().getStringArray(R.array.size_wallpaper);
        list_size = (ListView)dialogView.findViewById(R.id.listView);
        list_size.setAdapter(new ArrayAdapter<>(this,R.layout.spinner_list_item, mSizeWallpaper));
        list_size.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long numb) {
                // Positions 0 to 4 set a preset width and length. Position 5 opens WallpaperCustom
                // with the current size, and the chosen size arrives later in onActivityResult
                // with request code 0.
                switch (position){
                    case 0:{
                        rul_w = 0.53;
                        rul_l = 10;
                    }break;
                    case 1:{
                        rul_w = 1.06;
                        rul_l = 10;
                    }break;
                    case 2:{
                        rul_w = 0.53;
                        rul_l = 15;
                    }break;
                    case 3:{
                        rul_w = 1.06;
                        rul_l = 25;
                    }break;
                    case 4:{
                        rul_w = 0.7;
                        rul_l = 10;
                    }break;
                    case 5:{
                        SizeActivity.putExtra("l",df.format(rul_l));
                        SizeActivity.putExtra("w",df.format(rul_w));
                        startActivityForResult(SizeActivity, 0);
                    }
                }
                // For position 5, this label and the Result() below still use the previous size
                // until WallpaperCustom returns and code 0 replaces both.
                wp_list.setText(mSizeWallpaper[position]);
                Result();
                l.dismiss();
            }
        });
        // On a fresh start the default is the first list entry. After recreation,
        // onRestoreInstanceState supplies the size instead.
        if (savedInstanceState == null){
            id = -1;
            filename = "";
            wp_list.setText(mSizeWallpaper[0]);
            rul_w = 0.53;
            rul_l = 10;
            Result();
        }
        // A launching intent carrying "ID" goes through the request-code-2 load path as if
        // ListSave had returned it, and the calculation counts as saved.
        if(getIntent().hasExtra("ID")){
            onActivityResult(2,RESULT_OK,getIntent());
            save = true;
        }
        // With "menu" on a fresh start, the saved-items list opens at once. Code 2 removes "menu"
        // after a load; a cancel while it is still present closes this screen.
        if(savedInstanceState == null && getIntent().hasExtra("menu")){
            Intent smeta1 = new Intent(this, ListSave.class);
            smeta1.putExtra("table",tab_name);
            startActivityForResult(smeta1,2);
            save = true;
        }
    }

    public void Dialog(View v){
        l.show();
    }

    /**
     * Fills res and the fields that Text(), the menu guards and onBackPressed read. While no
     * result is shown, square is 0.
     */
    public void Result(){
        // Reset first, so each early exit (empty field, too high a wall, a strip longer than the
        // roll) leaves square at 0 and the menu guards refuse to act.
        square = 0;
        if (Ftr.et(p) || Ftr.et(h))res.setText("");
        else {
            double p_v = Double.parseDouble(p.getText().toString());
            height = Double.parseDouble(h.getText().toString());
            // The repeat and the price are optional and count as 0 when empty.
            step = Ftr.et(in) ? 0: Double.parseDouble(in.getText().toString());
            priceV = Ftr.et(price) ? 0: Double.parseDouble(price.getText().toString());
            if (height>10){
                res.setText(R.string.error_h_wall);
            }
            else {
            square = p_v * height;
            h_v = height;
            h_ost = 0;
            // pattern repeat given in cm: strip height is rounded up to a whole number of repeats
            if (step != 0){
                step /= 100;
                // Example: height 2.5 with a 64 cm repeat gives step 0.64, ceil(3.906) = 4
                // repeats, h_v 2.56 and h_ost 0.06.
                h_v = Math.ceil(height/step)*step;
                h_ost = h_v - height;
            }
            // strips cut from one roll
            h_in = (int)(rul_l / h_v);
            // A strip longer than the roll gives 0 strips per roll. Returning here avoids dividing
            // by it below.
            if (h_in == 0) {
                square = 0;
                res.setText(R.string.error_h_wall);
                return;
            }
            // Strips needed along the wall, rounded up. l_rul_ost is how many are left after
            // filling whole rolls.
            l_rul_v = Math.ceil(p_v / rul_w);
            l_rul_ost = l_rul_v % h_in;
            // Example with p 10, height 2.5 and a roll of 0.53 by 10: h_in is 4 and l_rul_v is
            // ceil(18.87) = 19 with remainder 3. So kv = (int)(4.75 + 1) = 5, rul_ost = 10 - 3*2.5
            // = 2.5 and a = 4.
            if (l_rul_ost >0){
                kv = (int)(l_rul_v/h_in+1);
                // % and * bind left to right, so this is the roll length minus the remainder
                // strips times the strip length, the unused part of the last roll.
                rul_ost = rul_l-l_rul_v%h_in*h_v;
                a = kv - 1;
            }
            else{ kv = (int)(l_rul_v/h_in);
                a = kv;
                rul_ost = 0;}
            // Overhang of the last strip past the wall length. In the example, 19*0.53 - 10 gives
            // about 0.07.
            w_ost = l_rul_v*rul_w-p_v;
            // Tail left on each full roll after its strips. When strips divide the roll exactly
            // (10 % 2.5 = 0), a is cleared and no full-roll tail is reported.
            hv_poln = rul_l%h_v;
            Log.d("wall",rul_w + "  "+rul_l);
            if (hv_poln == 0) a = 0;
            // Cost counts whole rolls kv, not area, and is 0 when no price is given.
            sum = priceV * kv;
            // The plural resources pick the word form from the integer roll and strip counts.
            String kvartal = getResources().getQuantityString(R.plurals.rul_quantity,(int)kv,(int)kv),
                    l_strong = getResources().getQuantityString(R.plurals.wallpaper_quantity, (int)l_rul_v,(int)l_rul_v);
                res.setText(Span.fromHtml(getString(R.string.text_square,nf.format(square)))); res.append(getString(R.string.wallpaper_text1, nf.format(kv), kvartal, nf.format(l_rul_v), l_strong, nf.format(h_v)));
                // h_ost/0.01 turns the extra height back into centimetres. It is shown only above
                // 0.1.
                if (h_ost > 0.1) res.append(getString(R.string.wallpaper_text2,nf.format(h_ost/0.01)));
                // The offcut section appears only with a repeat or some leftover, and the cost
                // line is printed only inside it.
                if ((step != 0) | (rul_ost != 0) | (a != 0) | (w_ost != 0)){
                    res.append(getString(R.string.wallpaper_text3));
                    if (a != 0) res.append(getString(R.string.wallpaper_text4, nf.format(a),nf.format(rul_w),nf.format(hv_poln)));
                    // Repeat waste per strip reuses the full-roll tail template, filled with the
                    // strip count and the extra height.
                    if ((h_ost != 0) & step != 0 & h_ost>0.1) res.append(getString(R.string.wallpaper_text4,nf.format(l_rul_v),nf.format(rul_w),nf.format(h_ost)));
                    if (w_ost != 0) res.append(getString(R.string.wallpaper_text7,nf.format(w_ost),nf.format(h_v)));
                    if (rul_ost != 0) res.append(getString(R.string.wallpaper_text5,nf.format(rul_w),nf.format(rul_ost)));
                    if (sum != 0)res.append(getString(R.string.text_sum_n,nf.format(sum),cur));
                }
            }
        }
    }

    /**
     * Strip length after rounding up to the repeat, written by Result().
     */
    double h_v;
    /**
     * The report is built from the field texts and the last Result() values. The saved name heads
     * it when set, and the repeat and price lines are empty when step or sum is 0.
     */
    public String Text(){
        String f = (filename.equals("") ? "" : filename+"\n\n"),
                kvartal = getResources().getQuantityString(R.plurals.rul_quantity,(int)kv,(int)kv),
                h_i, su;
        h_i = step == 0 ? "" : getString(R.string.wallpaper_text_out,in.getText());
        su = sum == 0 ? "" : getString(R.string.wallpaper_text_price,price.getText(),cur)+
                getString(R.string.text_sum_n, nf.format(sum),cur);
        // The final replace swaps every "м2" in the report for "кв.м.".
        return f+(getString(R.string.wallpaper_text_out1,p.getText(), h.getText(), Span.fromHtml(getString(R.string.text_square,nf.format(square))),wp_list.getText(), h_i, nf.format(kv),kvartal,su)).replace("м2","кв.м.");
    }

    /**
     * A title-then-report pair, cached under "journal" for the estimate and journal screens.
     */
    public ArrayList TextJ(){
        ArrayList<String> ar = new ArrayList<>();
        ar.add(getString(R.string.wallpaper));
        ar.add(Text());
        return ar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code is handled only on RESULT_OK. The code-2 call from onCreate passes the
        // launching intent as data.
        if (resultCode == RESULT_OK){
            if (requestCode == 0){
                // WallpaperCustom returns the sizes as text. Its back button returns the sizes it
                // was given, so the size stays the same then.
                rul_w = Double.parseDouble(data.getStringExtra("w"));
                rul_l = Double.parseDouble(data.getStringExtra("l"));
                String s = nf.format(rul_w)+" x "+nf.format(rul_l)+" м.";
                wp_list.setText(s);
                Result();
            }
            if (requestCode == 1){
                filename = data.getStringExtra("filename");
                // A fixed locale keeps the saved date format independent of the device settings.
                String date = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH).format(new Date(System.currentTimeMillis()));
                ContentValues cv = new ContentValues();
                cv.put("date", date);
                cv.put("name", filename);
                cv.put("per",this.p.getText().toString());
                cv.put("h",this.h.getText().toString());
                cv.put("step",this.in.getText().toString());
                // The roll size is stored as the text of a double and parsed back on load.
                cv.put("w_roll", ""+rul_w);
                cv.put("l_roll", ""+rul_l);
                cv.put("price",this.price.getText().toString());
                // The first save inserts and reads the new row id back with Last(), so later saves
                // update that row.
                if (id == -1){
                    dbSave.insert(cv, tab_name);
                    id = dbSave.Last(tab_name);
                     Toast.makeText(this, R.string.file_written, Toast.LENGTH_LONG).show();
                }
                else {
                    dbSave.update(cv,tab_name,id);
                     Toast.makeText(this, R.string.file_updated, Toast.LENGTH_LONG).show();
                }
                save = true;
                // AutoBackup runs after every insert or update.
                new AutoBackup(this,true);
            }
            if (requestCode == 2){
                // Cleared so that a later cancel, for example from DialogName, no longer closes
                // this screen.
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID",0);
                filename = dbSave.select(id, tab_name, "name");
                setTitle(filename);
                // Each setText reruns Result() through the watchers with the old roll size until
                // rul_w and rul_l are read. The explicit Result() below runs with everything
                // loaded.
                p.setText(dbSave.select(id, tab_name, "per"));
                h.setText(dbSave.select(id, tab_name, "h"));
                in.setText(dbSave.select(id, tab_name, "step"));
                rul_w = Double.parseDouble(dbSave.select(id, tab_name, "w_roll"));
                rul_l = Double.parseDouble(dbSave.select(id, tab_name, "l_roll"));
                wp_list.setText(getString(R.string.wallpaper_custom_size,nf.format(rul_w),nf.format(rul_l)));
                price.setText(dbSave.select(id, tab_name, "price"));
                Result();
                // When opened from a journal, the report is cached, the journal activity named by
                // the extra is brought back with its ids and this screen closes. An unknown class
                // name is only logged, and finish() still runs.
                if(getIntent().hasExtra("journal")){
                    new Cache(this).setArray("journal",TextJ());
                    try {
                        startActivity(new Intent(this, Class.forName(getIntent().getStringExtra("journal")))
                                .putExtra("name_id",getIntent().getLongExtra("name_id",0))
                                .putExtra("id",getIntent().getLongExtra("id",0))
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            }
            // Codes 3 and 4 differ only in the last SaveToPdfAll flag: true after send_pdf, false
            // after save_pdf.
            if (requestCode == 3){
                filename = data.getStringExtra("filename");
                new SaveToPdfAll(this, filename,getString(R.string.wallpaper), Text(), true);
            }
            if (requestCode == 4){
                filename = data.getStringExtra("filename");
                new SaveToPdfAll(this, filename,getString(R.string.wallpaper), Text(), false);
            }
        }
        // Leaving the picker opened by "menu" without a choice closes this screen too.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each output action needs a computed result (square != 0) and otherwise shows
        // error_no_value. Save and both PDF actions first ask DialogName for a file name and
        // continue in onActivityResult.
        Intent intent;
        switch (item.getItemId()) {
            case R.id.save_activity: {
                // The break inside the if skips the toast. Without a result, execution reaches the
                // toast and then the break after the block.
                if (square !=0){
                    intent = new Intent(this, DialogName.class);
                    intent.putExtra("filename",filename);
                    startActivityForResult(intent, 1);
                    break;
                }
                Toast.makeText(this, R.string.error_no_value , Toast.LENGTH_LONG).show();
            }
            break;
            case R.id.send_txt: {
                if (square != 0) {
                    new Send(this, Text(), getString(R.string.wallpaper));
                    break;
                }
                Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
            }
            break;
            case R.id.help: {
                intent = new Intent(this, Help.class);
                intent.putExtra("text", getString(R.string.wallpaper_help));
                startActivity(intent);
            }
            break;
            // Reset returns to an unsaved, untitled state while keeping the chosen roll size.
            case R.id.reset:
                id = -1;
                filename = "";
                save = false;
                setTitle(R.string.title_wallpapers);
                p.setText("");
                h.setText("");
                in.setText("");
                price.setText("");
                // Result() also zeroes square on the empty fields, which re-arms the empty-input
                // guards.
                square = 0;
                Result();
                break;
            case R.id.journal:
                intent = new Intent(this, ListSave.class);
                intent.putExtra("table", tab_name);
                startActivityForResult(intent, 2);
                break;
            case R.id.smeta_work:
                if (square != 0) {
                    new Cache(this).setArray("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.send_pdf:
                if (square != 0) {
                    intent = new Intent(this, DialogName.class);
                    intent.putExtra("filename", filename);
                    startActivityForResult(intent, 3);
                } else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.save_pdf:
                if (square != 0) {
                    intent = new Intent(this, DialogName.class);
                    intent.putExtra("filename", filename);
                    startActivityForResult(intent, 4);
                } else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.calc: new CalcVar(this);
                        break;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the roll size, its label and the save state are stored here. Result() is rebuilt
        // from them in onRestoreInstanceState.
        savedInstanceState.putString("wallpaper_list", wp_list.getText().toString());
        savedInstanceState.putDouble("width_rul",rul_w);
        savedInstanceState.putDouble("length_rul",rul_l);
        savedInstanceState.putString("filename", filename);
        savedInstanceState.putBoolean("save", save);
        savedInstanceState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The roll size is restored before Result() so the shown result uses the saved size.
        rul_w = savedInstanceState.getDouble("width_rul");
        rul_l = savedInstanceState.getDouble("length_rul");
        wp_list.setText(savedInstanceState.getString("wallpaper_list"));
        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
        Result();
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving only when a result exists and it has not been saved or loaded.
        if ((square != 0) & (!save)) {
            new DialogExit().show(getFragmentManager(), "DialogExit");
        } else finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database helper opened in onCreate.
        dbSave.close();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit of p, h, in or price recomputes the result.
        Result();
    }
}
