/*
 * Computes a panel ceiling layout from room length, room width, panel width and an optional insert
 * width, and shows the totals as text. Every edit in the four fields passes through
 * afterTextChanged into Result, which rewrites the shared numeric fields and clears the save flag.
 * The menu and dialog callbacks then read those fields, with a nonzero square acting as the sign
 * that a result exists. Inputs are stored as rows of the ceiling table through DBSave and reloaded
 * through onActivityResult, either from the saved-list screen or directly from the launching
 * intent's ID extra.
 */
package ru.obvador.foreman.calc.ceiling;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Ceiling extends BaseActivity implements TextWatcher, OnDialogClickListener {
    /**
     * LOAD_ACTIVITY is the request code for the saved-list screen; SAVE, SEND_TO_PDF and
     * SAVE_TO_PDF are button codes handed to the name dialog and returned through onDialogResult.
     */
    private static final int LOAD_ACTIVITY = 1;
    private static final int SAVE_TO_PDF = 3;
    private static final int SEND_TO_PDF = 2;
    private static final int SAVE = 0;
    /**
     * Lengths here are in metres, except panelWidth and vstWidth, which keep the millimetres typed
     * by the user; each run of Result rewrites these fields.
     */
    float panelWidth, vstWidth, square, panelStep, panelLength, panels, panelRest, perimeter, roofLength, roofWidth, panelRest3, panelRest4, total3, total4, cut, cut3, cut4, panelsAcross, stripRest, stripRest3, stripRest4, strips, perimeterShift, shelfRest;
    int perRow3, perRow4, panels3, panels4, strips3, strips4, rows, shelfLength, shk, sections, sections3, sections4, bigSectionLength;
    int perimeterPieces;
    /**
     * Zero means no linked object; a nonzero value is written to the "object" column on save.
     */
    long object_id;
    EditText L, W, W_PAN, W_VST;
    TextView result;
    String filename = "", Path;
    /**
     * -1 means the current inputs are not tied to a stored row, so saving inserts instead of
     * updating.
     */
    long id;
    public String tab_name;
    DBSave mDBConnector;
    /**
     * True while the inputs match a stored or freshly loaded record; any text edit sets it back to
     * false.
     */
    boolean save;
    Context ctx;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ceiling);
        tab_name = "ceiling";
        // Kept so that dialog callbacks and toasts can use this activity as their context.
        ctx = this;

        mDBConnector = new DBSave(this);
        Path = getString(Names_num.ceiling.getName());

        // Zero when the launching intent carries no object_id extra.
        object_id = getIntent().getLongExtra("object_id", 0);
        L = findViewById(R.id.l_room);
        W = findViewById(R.id.w_room);
        W_PAN = findViewById(R.id.w_pan);
        W_VST = findViewById(R.id.w_vst);
        result = findViewById(R.id.res);


        L.setOnClickListener(new CalcPaste(L, "m"));
        L.addTextChangedListener(this);
        W.setOnClickListener(new CalcPaste(W, "m"));
        W.addTextChangedListener(this);
        W_PAN.setFilters(Ft.mm(4));
        W_PAN.addTextChangedListener(this);
        W_VST.setFilters(Ft.mm(4));
        W_VST.addTextChangedListener(this);
        // Only on a fresh start; after recreation, id and filename come from
        // onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            id = -1; // нет записи
            filename = "";
        }
        if (getIntent().hasExtra("ID")) {
            // Reuses the result handler with the launching intent itself, so a record passed by ID
            // loads exactly as if it had been picked from the list.
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }
        // A menu extra of 1 opens the saved list at once; if that list is cancelled,
        // onActivityResult finishes this screen because the extra is still present.
        if (savedInstanceState == null && getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class)
                    .putExtra("table", tab_name), LOAD_ACTIVITY);
            save = true;
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to the activity's own label while no file name is set.
        setTitle(filename.isEmpty() ? getTitle() : filename);
        // Recomputes on every return, so the text always matches the current fields.
        Result();
    }


    public void Result() {
        // When any of the three required fields is empty, the text and square are cleared, so
        // saving, sending and the exit prompt are locked again.
        if (Ftr.et(L) || Ftr.et(W) || Ftr.et(W_PAN)) {
            result.setText("");
            square = 0;
        } else {
            // Length and width are read in metres, the panel width in millimetres.
            roofLength = Ftr.getF(L);
            roofWidth = Ftr.getF(W);
            panelWidth = (Ftr.getF(W_PAN));
            // The longest panel considered below is 4 m, so a longer room gets a message and an
            // empty result.
            if (roofLength > 4) {
                Toast.makeText(this, R.string.error_ceiling_roof, Toast.LENGTH_SHORT).show();
                result.setText("");
                square = 0;
                return;
            }
            if (panelWidth > 600) {
                Toast.makeText(this, R.string.error_ceiling_pan, Toast.LENGTH_SHORT).show();
                result.setText("");
                square = 0;
                return;
            }
            vstWidth = (Ftr.getF(W_VST));
            square = roofLength * roofWidth;
            perimeter = 2 * (roofLength + roofWidth);
            // Количество рядов панелей
            panelStep = (float) ((panelWidth + vstWidth) * 0.001);
            // panelsAcross rounds a partial row up, while rows counts only full rows; a 3.1 m
            // width at 0.25 gives 13 and 12.
            panelsAcross = (int) Math.ceil(roofWidth / panelStep);
            // Количество целых рядов
            rows = (int) (roofWidth / panelStep);
            // Сколько отрезков помещается в панели 3м и 4м
            perRow3 = (int) (3 / roofLength);
            perRow4 = (int) (4 / roofLength);
            // For lengths between 3 and 4 the 3 m division gives 0, so both values are forced to 1
            // to keep the divisors below nonzero.
            if (roofLength > 3) {
                perRow3 = 1;
                perRow4 = 1;
            }
            // Количество панелей 3м
            panels3 = (int) Math.ceil(panelsAcross / perRow3);
            // Количество панелей 4м
            panels4 = (int) Math.ceil(panelsAcross / perRow4);
            // Количество полос 3м
            strips3 = (int) Math.ceil((float) rows / perRow3);
            // Количество полос 4м
            strips4 = (int) Math.ceil((float) rows / perRow4);
            // Обрезки панели 3м и 4м
            cut3 = 3 - perRow3 * roofLength;
            cut4 = 4 - perRow4 * roofLength;
            // Остаток 3м
            if ((panelRest3 = cut3 + (panels3 * perRow3 - panelsAcross) * roofLength) == cut3) {
                panelRest3 = 0;
            }
            // Остаток 4м
            if ((panelRest4 = cut4 + (panels4 * perRow4 - panelsAcross) * roofLength) == cut4) {
                panelRest4 = 0;
            }
            if ((stripRest3 = cut3 + (strips3 * perRow3 - rows) * roofLength) == cut3) {
                stripRest3 = 0;
            }
            if ((stripRest4 = cut4 + (strips4 * perRow4 - rows) * roofLength) == cut4) {
                stripRest4 = 0;
            }
            // Total waste for each stock length, with ties going to 3 m: a length of 2.5 over 12
            // rows gives 6 m against 18 m, so 3 m panels are chosen.
            total3 = cut3 * panels3 + panelRest3;
            total4 = cut4 * panels4 + panelRest4;
            if (total3 > total4) {
                panels = panels4;
                panelLength = 4;
                cut = cut4;
                panelRest = panelRest4;
                strips = strips4;
                stripRest = stripRest4;
            } else {
                panels = panels3;
                panelLength = 3;
                cut = cut3;
                panelRest = panelRest3;
                strips = strips3;
                stripRest = stripRest3;
            }
            // Above 3 m every row needs its own 4 m panel, which overrides the comparison; a
            // length of 3.5 leaves a 0.5 cut per panel.
            if (roofLength > 3) {
                panels = panelsAcross;
                panelLength = 4;
                cut = 4 - roofLength;
                panelRest = 0;
                strips = rows;
                stripRest = 0f;
            }
            // With no insert width there are no insert strips, so their remainder is never shown.
            if (vstWidth == 0) {
                stripRest = 0;
            }
            // Периметр
            perimeterPieces = (int) Math.ceil(perimeter / 3);
            perimeterShift = (perimeterPieces * 3) - perimeter;
            // Полки
            if (roofWidth > 12) {
                roofWidth = roofWidth - 12;
                shelfRest = shk * 3;
                bigSectionLength = 4;
            }
            if (roofWidth > 8) {
                roofWidth = roofWidth - 8;
                shelfRest = shk * 2;
                bigSectionLength = 4;
            }
            if (roofWidth > 4 && (roofWidth / 4 - (int) (roofWidth / 4)) < (roofWidth / 3 - (int) (roofWidth / 3))) {
                sections = (int) Math.floor(roofWidth / 4);
                shelfRest = sections * 4 - roofWidth;
                shelfLength = 4;
            }
            float S = roofWidth * shk;
            sections3 = (int) Math.ceil(S / 3);
            sections4 = (int) Math.ceil(S / 4);
            if (S >= 4) {
                sections = (3 / roofWidth) < 2 ? sections4 : sections3;
                shelfLength = (3 / roofWidth) < 2 ? 4 : 3;
            } else {
                sections = S / 4 > S / 3 ? sections3 : sections4;
                shelfLength = S / 4 > S / 3 ? 3 : 4;
            }
            if (S <= 3) {
                sections = sections3;
                shelfLength = 3;
            }

            // Вывод рузультата
            result.setText(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square)
                    , NF.num(square)
                    , getString(R.string.unit_html_m2)
            )));
            result.append(String.format("\n%s: %s %s %s %s %s"
                    , getString(R.string.panels)
                    , NF.num(panels)
                    , getString(R.string.unit_piece)
                    , getString(R.string.for_)
                    , NF.num(panelLength)
                    , getString(R.string.unit_m_)
            ));
            // This line is left out when the room length fits the stock length exactly, for
            // example 1.5 m on 3 m panels.
            if (cut != 0) {
                result.append(String.format("\n%s: %s %s %s %s %s"
                        , getString(R.string.cutting)
                        , NF.num(strips)
                        , getString(R.string.unit_piece)
                        , getString(R.string.for_)
                        , NF.num(cut)
                        , getString(R.string.unit_m_)
                ));
            }
            if (panelRest != 0) {
                result.append(String.format("\n%s: %s %s"
                        , getString(R.string.ceiling_text3)
                        , NF.num(panelRest)
                        , getString(R.string.unit_m_)
                ));
            }
            // Insert strips are listed, in the chosen stock length, only when an insert width is
            // set.
            if (vstWidth != 0) {
                result.append(String.format("\n%s: %s %s %s %s %s"
                        , getString(R.string.ceiling_text4)
                        , NF.num(strips)
                        , getString(R.string.unit_piece)
                        , getString(R.string.for_)
                        , NF.num(panelLength)
                        , getString(R.string.unit_m_)
                ));
            }
            if (stripRest > 0) {
                result.append(String.format("\n%s: %s %s"
                        , getString(R.string.ceiling_text5)
                        , NF.num(stripRest)
                        , getString(R.string.unit_m_)
                ));
            }
            if (perimeterPieces != 0) {
                result.append(String.format("\n%s: %s %s"
                        , getString(R.string.ceiling_text6)
                        , NF.num(perimeterPieces)
                        , getString(R.string.unit_piece)
                ));
            }
            if (perimeterShift != 0) {
                result.append(String.format("\n%s: %s %s"
                        , getString(R.string.ceiling_text7)
                        , NF.num(perimeterShift)
                        , getString(R.string.unit_m_)
                ));
            }
        }
    }


    /**
     * Builds the plain-text report: the file name as a header when there is one, then the raw
     * inputs as typed, the insert width only when nonzero, and the current result text. It depends
     * on the fields from the last Result run, and the square-metre unit text is replaced by
     * "кв.м.".
     */
    public String Text() {
        String vstText = vstWidth == 0 ? "" : String.format("\n%s: %s %s"
                , getString(R.string.ceiling_text8)
                , W_VST.getText()
                , getString(R.string.unit_mm_)
        );
        return (filename.equals("") ? "" : filename + "\n\n") +
                String.format("%s: %s %s"
                        , getString(R.string.length_roof)
                        , L.getText()
                        , getString(R.string.unit_m_)) +
                String.format("\n%s: %s %s"
                        , getString(R.string.width_roof)
                        , W.getText()
                        , getString(R.string.unit_m_)) +
                String.format("\n%s: %s %s"
                        , getString(R.string.width_panel)
                        , W_PAN.getText()
                        , getString(R.string.unit_mm_)) + vstText +
                "\n" + result.getText().toString().replace("м2", "кв.м.");
    }

    /**
     * Pairs the calculator's title with its report; callers place this list in MyCache under the
     * "journal" key.
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> textJ = new ArrayList<>();
        textJ.add(Path);
        textJ.add(Text());
        return textJ;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each column of the chosen row is copied back into its input field.
        if (resultCode == RESULT_OK && requestCode == LOAD_ACTIVITY) {
            getIntent().removeExtra("menu");
            id = data.getLongExtra("ID", 0);
            filename = mDBConnector.select(id, tab_name, "name");
            setTitle(filename);
            // Each setText fires afterTextChanged, which clears save and reruns Result, so save is
            // set to true only after all four loads.
            L.setText(mDBConnector.select(id, tab_name, "l"));
            W.setText(mDBConnector.select(id, tab_name, "w"));
            W_PAN.setText(mDBConnector.select(id, tab_name, "w_pan"));
            W_VST.setText(mDBConnector.select(id, tab_name, "w_vst"));
            Result();
            save = true;
            // When the screen was opened only to produce journal text, the report is cached and
            // the screen closes without being shown.
            if (getIntent().hasExtra("journal")) {
                new MyCache().setJournal("journal", TextJ());
                finish();
            }

        }
        // Cancelling the list that was opened at launch closes this screen; once a record has
        // loaded, the menu extra is gone and later cancels keep the screen open.
        if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) finish();
    }

    @Override
    public void onDialogResult(String result, int button, int isNew) {
        // The dialog's name is taken for every button, so PDF exports also rename the title.
        filename = result;
        setTitle(filename);

        if (button == SAVE) {
            ContentValues cv = new ContentValues();
            // The row stores the raw field text, not the computed figures; loading it recomputes
            // them through Result.
            cv.put("date", PrefsUtil.currentTime());
            cv.put("name", filename);
            cv.put("l", L.getText().toString());
            cv.put("w", W.getText().toString());
            cv.put("w_pan", W_PAN.getText().toString());
            cv.put("w_vst", W_VST.getText().toString());
            if (object_id != 0) cv.put("object", object_id);
            // isNew 1 always inserts a new row. Otherwise a field of -1 inserts and any other
            // value updates that row.
            if (isNew == 1) {
                this.id = mDBConnector.insert(cv, tab_name);
                ViewUtils.toastLong(ctx,R.string.file_written);
            } else {
                if (this.id == -1) {
                    this.id = mDBConnector.insert(cv, tab_name);
                    ViewUtils.toastLong(ctx,R.string.file_written);
                } else {
                    mDBConnector.update(cv, tab_name, this.id);
                    ViewUtils.toastLong(ctx,R.string.file_updated);
                }
            }
            save = true;
        }
        // The PDF path differs from sending only by the boolean flag passed to SaveToPdfAll.
        if (button == SAVE_TO_PDF)
             new SaveToPdfAll(ctx, filename, Path, Text(), false, object_id);
         if (button == SEND_TO_PDF)
             new SaveToPdfAll(ctx, filename, Path, Text(), true, object_id);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pop_menu, menu);
        // The estimate entry is hidden when the preference disables estimates.
        if (PrefsUtil.estimate_vis_disable()) menu.findItem(R.id.est).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A fresh dialog is built on every selection but is shown only by the save and PDF items.
        DialogNameFrag2 dialog = new DialogNameFrag2(this);
        dialog.setOnDialogClickListener(this);
        switch (item.getItemId()) {

            case R.id.files:
                startActivity(new Intent(this,FileManager.class));
                break;
            case R.id.help:
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("text", this.getString(R.string.ceiling_help));
                startActivity(intent);
                break;
            case R.id.send_text:
                // A zero square means there is no valid result, so nothing is sent.
                if (square != 0) {
                    FileUtil.sendText(this, Text(), Path);
                } else {
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.est:
                if (square != 0) {
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else {
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class)
                        .putExtra("table", tab_name), LOAD_ACTIVITY);
                break;

            case R.id.save_activity:
                if (square != 0) {
                    // An unsaved calculation opens the dialog with an empty name; a stored one
                    // passes its name and 1.
                    if (id == -1) {
                        dialog.setArg("", SAVE);
                    } else {
                        dialog.setArg(filename, SAVE, 1);
                    }
                    dialog.show();
                } else {
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.reset:
                // Clears the link to any stored row. Each setText fires the watcher, which clears
                // save and reruns Result, and the final Result empties the output once all fields
                // are blank.
                filename = "";
                id = -1;
                save = false;
                setTitle(Path);
                L.setText("");
                W.setText("");
                W_PAN.setText("");
                W_VST.setText("");
                square = 0;
                Result();
                break;
            case R.id.save_pdf:
                if (square != 0) {
                    dialog.setArg(filename, SAVE_TO_PDF);
                    dialog.show();
                } else {
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.send_pdf:
                if (square != 0) {
                    dialog.setArg(filename, SEND_TO_PDF);
                    dialog.show();
                } else {
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                }
                break;
        }
        // Returns false for every item, handled or not.
        return false;
    }

    @Override
    public void onBackPressed() {
        // The exit prompt appears only when a result exists and has not been saved; otherwise the
        // screen closes at once.
        if (!(square == 0 | save)) {
            new DialogExit().show(getSupportFragmentManager(), "DialogExit");
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DBSave helper that onCreate opened.
        mDBConnector.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only raw inputs, the name, the save flag and the row id are kept; the result text is
        // rebuilt by Result on restore.
        super.onSaveInstanceState(outState);
        outState.putString("L", L.getText().toString());
        outState.putString("W", W.getText().toString());
        outState.putString("W_PAN", W_PAN.getText().toString());
        outState.putString("W_VST", W_VST.getText().toString());
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring the text fires the watcher, which sets save to false, so filename, save and id
        // are restored afterwards to win.
        L.setText(savedInstanceState.getString("L"));
        W.setText(savedInstanceState.getString("W"));
        W_PAN.setText(savedInstanceState.getString("W_PAN"));
        W_VST.setText(savedInstanceState.getString("W_VST"));
        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
        Result();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit makes the shown result differ from what was stored, and Result recomputes it
        // immediately.
        save = false;
        Result();
    }
}
