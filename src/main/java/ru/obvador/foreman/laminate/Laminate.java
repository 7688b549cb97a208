/*
 * Computes how many laminate panels cover a rectangular room and what they cost, and redraws the
 * result on every edit. It does this because the activity registers itself as a TextWatcher on all
 * five input fields, after each field's input filter. Result subtracts the wall gap from
 * preferences, counts rows across the width and panels along the length, picks a laying pattern
 * through LamCalc, and lets Quantity turn that pattern into a panel count. A side toggle swaps
 * which field is read as length, and that mapping must be applied before fields are filled or
 * read. Calculations are saved to and loaded from DBSave through request codes in
 * onActivityResult, and exported as text, PDF or journal entries.
 */
package ru.obvador.foreman.laminate;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.backup.AutoBackup;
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

public class Laminate extends AppCompatActivity implements TextWatcher {

	/**
	 * Table name used for every DBSave call and passed to ListSave, so loaded records come from
	 * the same table they were written to.
	 */
	public String tab_name;

	SharedPreferences prefs;
	DBSave db;

    /**
     * The text of priceButton, not only priceByPiece, decides the pricing mode in Result, so the
     * two must be kept in step.
     */
    Button priceButton, schemeButton, sideButton;
	/**
	 * lengthEdit and widthEdit are references that get swapped between the l_kom and w_room views
	 * when side B is chosen; the text watchers stay on the views themselves.
	 */
	EditText lengthEdit, widthEdit, panelLengthEdit, panelWidthEdit, priceEdit;
	ImageButton infoButton;
	TextView resultView, currencyView;
	ImageView schemeImage;
	Dialog schemeDialog;
	Intent outlineIntent;
	/**
	 * Text describing how many whole panels are cut into each row, built in Result and handed to
	 * the scheme screen.
	 */
	String currency, ceilText;
	String[] labels;


	/**
	 * Working values of the last Result run; usableLength starts as room length minus gap and is
	 * later reduced by the whole panels already counted, which is the length Scheme sends on.
	 */
	float panelLength, panelWidth, usableLength, usableWidth, fittedLength, gap,
    absoluteRemainder, fractionRemainder, pricePerUnit, totalSum;
	/**
	 * layoutPattern selects a case in Quantity; rowCount doubles as the "has a result" flag for
	 * saving, exporting and the exit dialog.
	 */
	int fullPanels, stripCount, rowCount, quantity, layoutPattern;

	NumberFormat numberFormat;
	/**
	 * -1 means the current calculation has no database row yet, so saving inserts instead of
	 * updating.
	 */
	long recordId;
	boolean saved, priceByPiece, sideA;
	String fileName, pieceUnit;
	Spanned squareUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.laminate);
		
		db = new DBSave(this);

        pieceUnit = getString(R.string.price_sht);
		squareUnit = Span.fromHtml(getString(R.string.price_kv_m));
		tab_name = getString(R.string.tab_name_laminate);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
        currency = Units.currency(this);
		outlineIntent = new Intent(this, Laminate_outline.class);

		schemeButton = findViewById(R.id.schema);
		lengthEdit = findViewById(R.id.l_kom);
		widthEdit = findViewById(R.id.w_room);
		panelLengthEdit = findViewById(R.id.l_pan);
		panelWidthEdit = findViewById(R.id.w_pan);
        sideButton = findViewById(R.id.check_button);
		infoButton = findViewById(R.id.iButton);
		priceButton = findViewById(R.id.price_button);
		priceEdit = findViewById(R.id.price);
		resultView = findViewById(R.id.result);
		currencyView = findViewById(R.id.currency);
		currencyView.setText(currency);
		
		numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(2);
		
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.custom_dialog, null);
		schemeImage = view.findViewById(R.id.scr);		
		schemeDialog = new Dialog(this);
		// The scheme picture dialog is built once here and only has its image swapped before each
		// show.
		schemeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		schemeDialog.setContentView(view);
		// Hidden until Result finds panels shorter than the room, because only then is there a
		// multi-panel layout to show.
		schemeButton.setVisibility(View.GONE);

        // Each filter is added before the activity itself, so by the time afterTextChanged
        // triggers Result the filter has already had its turn on the text.
        lengthEdit.addTextChangedListener(new FilterMM(lengthEdit));
        lengthEdit.addTextChangedListener(this);
		widthEdit.addTextChangedListener(new FilterMM(widthEdit));
		widthEdit.addTextChangedListener(this);
		panelLengthEdit.addTextChangedListener(new FilterMM(panelLengthEdit));
		panelLengthEdit.addTextChangedListener(this);
		panelWidthEdit.addTextChangedListener(new FilterMM(panelWidthEdit));
		panelWidthEdit.addTextChangedListener(this);
		priceEdit.addTextChangedListener(new FilterM(priceEdit));
		priceEdit.addTextChangedListener(this);
		labels = getResources().getStringArray(R.array.laminate_txt);
		
		// Defaults are set only on a fresh start; after recreation onRestoreInstanceState supplies
		// these values instead.
		if (savedInstanceState == null) {
			recordId = -1;
			fileName = "";
			priceButton.setText(squareUnit);
			priceByPiece = false;
			sideA = true;
		}
		
		// onActivityResult reads the "ID" extra from whatever intent it gets, so passing the
		// launch intent with code 2 loads that saved record directly.
		if (getIntent().hasExtra("ID")) {
			onActivityResult(2, RESULT_OK, getIntent());
			saved = true;
		}
		
		// Opened from a menu, the screen goes straight to the saved-record list; a cancel there
		// finishes this activity too (see the end of onActivityResult).
		if (savedInstanceState == null && getIntent().hasExtra("menu")){
			startActivityForResult(new Intent(this, ListSave.class)
					.putExtra("table", tab_name), 2);
			saved = true;
		}
	}

	/**
	 * Shared click handler for the side, info and price buttons; every branch falls through to a
	 * full recalculation so the new side or price unit shows at once.
	 */
	public void onClick(View v) {
        switch (v.getId()) {
		case R.id.check_button:
			if (sideButton.getText().equals(getString(R.string.ot_side_b))){
				sideButton.setText(getString(R.string.ot_side_a));
				sideA = true;
                // Swapping the references makes Result read the w_room field as length on side B,
                // so rows then run the other way across the room.
                lengthEdit = findViewById(R.id.l_kom);
                widthEdit = findViewById(R.id.w_room);
            }else{
				sideButton.setText(getString(R.string.ot_side_b));
				sideA = false;
                lengthEdit = findViewById(R.id.w_room);
                widthEdit = findViewById(R.id.l_kom);
            }
			break;
		case R.id.iButton:
			// The picture follows the side button's label, so it matches whatever side is
			// currently in force.
			if (sideButton.getText().equals(getString(R.string.ot_side_b)))
				schemeImage.setImageResource(R.drawable.lam_b);
			else 
				schemeImage.setImageResource(R.drawable.lam_a);
			schemeDialog.show();
			break;
		case R.id.price_button:
			priceButton.setText(priceButton.getText().equals(pieceUnit) ?
					squareUnit : pieceUnit);
			priceByPiece = !priceByPiece;
			break;
		}
        Result();
		LamCalc layout = new LamCalc();
		// Recomputed from the remainders of the Result just run; when the panel fits the room
		// length those remainders are left over from an earlier run.
		layoutPattern = layout.var(fractionRemainder,absoluteRemainder);
	}

	/**
	 * Rebuilds the whole result text from the five fields; any empty field, or a panel side under
	 * 80, clears the output and hides the scheme button without touching the stored numbers.
	 */
	public void Result() {
		if  (
			lengthEdit.length() == 0 | widthEdit.length() == 0 
			| panelLengthEdit.length() == 0 | panelWidthEdit.length() == 0) {
			resultView.setText("");
			schemeButton.setVisibility(View.GONE);
			return;
		}
		if (
			Float.parseFloat(panelLengthEdit.getText().toString()) < 80
			|
			Float.parseFloat(panelWidthEdit.getText().toString()) < 80
		) {
			resultView.setText("");
			schemeButton.setVisibility(View.GONE);
			return;
		}
		// The gap preference is stored as a string; it is doubled for both opposite walls, so the
		// default 9 takes 18 off each room dimension.
		gap = Float.parseFloat(prefs.getString("laminate_gap", "9")) * 2;
        usableLength = Float.parseFloat(lengthEdit.getText().toString()) - gap;
		usableWidth = Float.parseFloat(widthEdit.getText().toString()) - gap;
		panelLength = Float.parseFloat(panelLengthEdit.getText().toString());
		panelWidth = Float.parseFloat(panelWidthEdit.getText().toString());
		// Width of the last, partial row. Example: room width 3000 gives usable 2982; with panel
		// width 193 that is 15 full rows and 2982 - 2895 = 87 left over.
		float mess =  (float) ((usableWidth / panelWidth - Math.floor(usableWidth / panelWidth)) * panelWidth);
		// Rows needed across the usable width, counting a partial row as whole: 2982 / 193 =
		// 15.45, so 16.
		rowCount = (int) Math.ceil(usableWidth / panelWidth);
		resultView.setText("");
		// A panel at least as long as the usable length covers each row in one piece, so one panel
		// per row and no scheme.
		if (panelLength >= usableLength) {
			fittedLength = usableLength;
			quantity = rowCount;
			schemeButton.setVisibility(View.GONE);
			resultView.append(String.format(labels[2], 
					numberFormat.format(fittedLength)));
		}else {
			schemeButton.setVisibility(View.VISIBLE);
			// Example: usable length 4982 with panel 1380 gives 3 whole panels, fraction 0.61 and
			// an absolute remainder of 842.
			fullPanels = (int) Math.floor(usableLength / panelLength);
			fractionRemainder = usableLength / panelLength - fullPanels;
			absoluteRemainder = usableLength - panelLength * fullPanels;
			// проверка кол-ва слитков
			if (fullPanels < 2) {
				fullPanels--;
				ceilText = "";
			}
			if (fullPanels >= 2 && fractionRemainder != 0) {
				fullPanels--;
				ceilText = fullPanels + 
					getString(R.string.laminate_ceil);
				usableLength -= panelLength * fullPanels;
			}	
			if (fullPanels >= 3 && fractionRemainder == 0) {
				fullPanels--;
				fullPanels--;
				ceilText = (fullPanels + 1) + 
					getString(R.string.laminate_ceil);
				usableLength -= panelLength * fullPanels;
			}
			Log.d("Log text", String.valueOf(ceilText));
			LamCalc layout = new LamCalc();
			layoutPattern = layout.var(fractionRemainder,absoluteRemainder);
			quantity = Quantity();
		}
		// Floor area uses the raw room sizes, not the gap-reduced ones; both products are divided
		// by 1,000,000 to turn square millimetres into square metres for display.
		resultView.append(Span.fromHtml(getString(R.string.text_square_floor,
                numberFormat.format(Float.parseFloat(lengthEdit.getText().toString()) *
                        Float.parseFloat(widthEdit.getText().toString()) / 1000000),
                numberFormat.format(quantity * (panelLength * panelWidth / 1000000)))));
		resultView.append(String.format(labels[0], numberFormat.format(rowCount)));
		// The narrow last-row note appears only when that strip is strictly between 0 and 5 wide.
		if( mess > 0 & mess < 5)
			resultView.append(String.format(labels[1], numberFormat.format(mess)));
		resultView.append(String.format(labels[3], quantity));
        // When Ftr.et returns true for the price field, the price counts as 0 and no sum is shown.
        pricePerUnit = Ftr.et(priceEdit) ?
                0 : Float.parseFloat(priceEdit.getText().toString());
		totalSum = 0;
		if (pricePerUnit != 0) {
		    // Per-piece pricing multiplies by the panel count; otherwise the price is applied to
		    // the total panel area in square metres.
		    if (priceButton.getText().equals(pieceUnit))
                totalSum = pricePerUnit * quantity;
		    else
                totalSum = pricePerUnit * (quantity * (panelLength * panelWidth / 1000000));
			resultView.append(getString(R.string.text_sum_n,
                    numberFormat.format(totalSum), currency));
        }
	}

	/**
	 * Each pattern repeats over a fixed cycle of rows (6, 5, 4, 3 or 2). stripCount prices the
	 * complete cycles, and panelCount adds the panels for the rows left over. Example for case 3
	 * with 14 rows and fullPanels 2: 3 cycles × (2×4+5) = 39, plus 2 leftover rows × 2 + 4 = 8,
	 * total 47.
	 */
	public int Quantity() {
		int panelCount = 0;
		// Any layoutPattern outside 1 to 9 leaves panelCount at 0.
		switch (layoutPattern) {
			case 1:
				stripCount = rowCount / 6 * (fullPanels * 6 + 7);
				if (kol_obr(6) == 1)
					panelCount = fullPanels + 2;
				if (kol_obr(6) == 2)
					panelCount = fullPanels * 2 + 4;
				if (kol_obr(6) == 3)
					panelCount = fullPanels * 3 + 5;
				if (kol_obr(6) == 4)
					panelCount = fullPanels * 4 + 6;
				if (kol_obr(6) == 5)
					panelCount = fullPanels * 5 + 6;
				if (kol_obr(6) == 6)
					panelCount = fullPanels * 6 + 7;
				break;
			case 2:
				stripCount = rowCount / 5 * (fullPanels * 5 + 6);
				if (kol_obr(5) == 1)
					panelCount = fullPanels + 2;
				if (kol_obr(5) == 2)
					panelCount = fullPanels * 2 + 4;
				if (kol_obr(5) == 3)
					panelCount = fullPanels * 3 + 5;
				if (kol_obr(5) == 4)
					panelCount = fullPanels * 4 + 6;
				if (kol_obr(5) == 5)
					panelCount = fullPanels * 5;
				break;
			case 3:
				stripCount = rowCount / 4 * (fullPanels * 4 + 5);
				if (kol_obr(4) == 1)
					panelCount = fullPanels + 2;
				if (kol_obr(4) == 2)
					panelCount = fullPanels * 2 + 4;
				if (kol_obr(4) == 3)
					panelCount = fullPanels * 3 + 5;
				if (kol_obr(4) == 4)
					panelCount = fullPanels * 4 + 6;
				break;
			case 4:
				stripCount = rowCount / 3 * (fullPanels * 3 + 5);
				if (kol_obr(3) == 1)
					panelCount = fullPanels + 2;
				if (kol_obr(3) == 2)
					panelCount = fullPanels * 2 + 4;
				if (kol_obr(3) == 3)
					panelCount = fullPanels * 3 + 5;
				break;
			case 5:
				stripCount = rowCount / 2 * (fullPanels * 2 + 3);
				if (kol_obr(2) == 1)
					panelCount = fullPanels + 2;
				if (kol_obr(2) == 2)
					panelCount = fullPanels * 2 + 3;
				break;
			case 6:
				stripCount = rowCount / 5 * (fullPanels * 5 + 8);
				if (kol_obr(5) == 1)
					panelCount = fullPanels + 2;
				if (kol_obr(5) == 2)
					panelCount = fullPanels * 2 + 4;
				if (kol_obr(5) == 3)
					panelCount = fullPanels * 3 + 5;
				if (kol_obr(5) == 4)
					panelCount = fullPanels * 4 + 7;
				if (kol_obr(5) == 5)
					panelCount = fullPanels * 5 + 8;
				break;
			case 7:
				stripCount = rowCount / 3 * (fullPanels * 3 + 5);
				if (kol_obr(3) == 1)
					panelCount = fullPanels + 2;
				if (kol_obr(3) == 2)
					panelCount = fullPanels * 2 + 4;
				if (kol_obr(3) == 3)
					panelCount = fullPanels * 3 + 5;
				break;
			case 8:
				stripCount = rowCount / 4 * (fullPanels * 4 + 7);
				if (kol_obr(4) == 1)
					panelCount = fullPanels + 2;
				if (kol_obr(4) == 2)
					panelCount = fullPanels * 2 + 5;
				if (kol_obr(4) == 3)
					panelCount = fullPanels * 3 + 6;
				if (kol_obr(4) == 4)
					panelCount = fullPanels * 4 + 7;
				break;
			case 9:
				stripCount = rowCount / 2 * (fullPanels * 2 + 4);
				if (kol_obr(2) == 1)
					panelCount = fullPanels + 2;
				if (kol_obr(2) == 2)
					panelCount = fullPanels * 2 + 4;
				break;
		}
		return panelCount + stripCount;
	}

	/**
	 * Rows left after the complete cycles of n rows, the same as rowCount % n for non-negative
	 * counts: 14 rows with n = 4 gives 14 - 12 = 2.
	 */
	public int kol_obr(int n) {
		return rowCount - rowCount / n * n;
	}

	/**
	 * Button handler that opens the layout drawing; it relies on the fields Result last set, so it
	 * is only reachable while Result keeps the scheme button visible.
	 */
	public void Scheme(View view) {
		// The pattern number travels as the intent's flags value, alongside the text LamCalc.lm
		// builds from the trimmed length and panel counts.
		outlineIntent.setFlags(layoutPattern);
		LamCalc text = new LamCalc();
		outlineIntent.putExtra("scheme", text.lm(this,layoutPattern,
				usableLength, panelLength, ceilText, fullPanels
				));
		startActivity(outlineIntent);
	}

	/**
	 * Plain-text report used for sharing, PDFs and the journal. It parses the current length and
	 * width fields, so callers gate it on rowCount being set. On side B the value shown as length
	 * is the w_room field's.
	 */
	public String Text() {
        String lLength = lengthEdit.getText().toString();
        String wLength = this.widthEdit.getText().toString();
		// An empty fileName means the calculation was never named, so no heading line is added.
		String filename = fileName.equals("") ?
				"" :
				fileName + "\n\n";
		// The price line is left out whenever no sum was computed.
		String smeta = totalSum == 0 ?
				"" :
				priceButton.getText() + ": " + priceEdit.getText() + " " + currency +
						getString(R.string.text_sum_n, numberFormat.format(totalSum), currency);
        float floorSpace = Float.parseFloat(lLength) * Float.parseFloat(wLength) / 1000000;
		return filename + getString(R.string.laminate_text_out, lLength, wLength,
                numberFormat.format(floorSpace), panelLengthEdit.getText(),
                panelWidthEdit.getText(), String.valueOf(quantity), smeta).replace("м2", "кв.м.");
	}
	
	/**
	 * Title plus report, the two-entry list that the journal and estimate screens read from Cache
	 * under "journal".
	 */
	public ArrayList TextJ() {
		ArrayList<String> editTexts = new ArrayList<>();
		editTexts.add(getString(R.string.laminate));
		editTexts.add(Text());
		return editTexts;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Code 5 returns from preferences; the gap may have changed, so the result is redrawn.
			if (requestCode == 5)
				Update();
			if (requestCode == 1) {
				fileName = data.getStringExtra("filename");
				// The timestamp is formatted with an English locale, so digits stay Western
				// whatever the device language.
				String date = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH)
						.format(new Date(System.currentTimeMillis()));
				ContentValues cv = new ContentValues();
				cv.put("date", date);
				cv.put("name", fileName);
				cv.put("l", lengthEdit.getText().toString());
				cv.put("w", widthEdit.getText().toString());
                // The side label is stored so that loading can restore the same field mapping
                // before filling the fields.
                cv.put("direction", sideButton.getText().toString());
				cv.put("l_pan", panelLengthEdit.getText().toString());
				cv.put("w_pan", panelWidthEdit.getText().toString());
				cv.put("price", priceEdit.getText().toString());
				cv.put("price_pos", priceButton.getText().toString());
				if (recordId == -1) {
					db.insert(cv, tab_name);
					// After an insert, the new row's id is taken from db.Last so later saves
					// update this row instead of adding another.
					recordId = db.Last(tab_name);
					Toast.makeText(this, R.string.file_written,
							Toast.LENGTH_LONG).show();
				} else {
					db.update(cv, tab_name, recordId);
					Toast.makeText(this, R.string.file_updated,
							Toast.LENGTH_LONG).show();
				}
				new AutoBackup(this, true);
			}
			if (requestCode == 2) {
				// Removing "menu" stops a later cancel from finishing the activity once a record
				// has been loaded.
				getIntent().removeExtra("menu");
				recordId = data.getLongExtra("ID", 0);
				fileName = db.select(recordId, tab_name, "name");
				setTitle(fileName);
                // The side must be restored before the fields are filled: "l" was saved from
                // whatever lengthEdit pointed at, so the same mapping has to be in place to put it
                // back.
                if (db.select(recordId, tab_name, "direction").equals(getString(R.string.ot_side_a))) {
					sideButton.setText(getString(R.string.ot_side_a));
					sideA = true;
                    lengthEdit = findViewById(R.id.l_kom);
                    widthEdit = findViewById(R.id.w_room);
                } else {
					sideButton.setText(getString(R.string.ot_side_b));
					sideA = false;
                    lengthEdit = findViewById(R.id.w_room);
                    widthEdit = findViewById(R.id.l_kom);
                }
				// Each setText fires afterTextChanged and so Result, with partial data in between;
				// the explicit Result below runs after the price unit is set too.
				lengthEdit.setText(db.select(recordId, tab_name, "l"));
                widthEdit.setText(db.select(recordId, tab_name, "w"));
				panelLengthEdit.setText(db.select(recordId, tab_name, "l_pan"));
				panelWidthEdit.setText(db.select(recordId, tab_name, "w_pan"));
				priceEdit.setText(db.select(recordId, tab_name, "price"));
				if (db.select(recordId, tab_name, "price_pos").equals(pieceUnit)){
					priceButton.setText(pieceUnit);
					priceByPiece = true;
				}else { 
					priceButton.setText(squareUnit);
					priceByPiece = false;
				}
				Result();
				// Launched on behalf of a journal screen: the loaded report is cached, that screen
				// (named by class in the extra) is reopened on top with CLEAR_TOP, and this one
				// closes.
				if (getIntent().hasExtra("journal")){
					Cache cache = new Cache(this);
					cache.setArray("journal",TextJ());
					try {
						startActivity(new Intent(this, Class.forName(getIntent().getStringExtra("journal")))
                                .putExtra("name_id", getIntent().getLongExtra("name_id", 0))
                                .putExtra("id", getIntent().getLongExtra("id",0))
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					finish();
				}
			}
			// Codes 3 and 4 both come back from the name dialog and differ only in the last
			// SaveToPdfAll argument: 3 comes from the send-PDF menu item, 4 from save-PDF.
			if (requestCode == 3) {
				fileName = data.getStringExtra("filename");
				new SaveToPdfAll(this, fileName, getString(R.string.laminate), Text(), true);
			}
			if (requestCode == 4) {
				fileName = data.getStringExtra("filename");
				new SaveToPdfAll(this, fileName, getString(R.string.laminate), Text(), false);
			}
		}
		// A cancel only closes the screen when it was opened from a menu and the record list was
		// backed out of.
		if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu"))
			finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.laminate_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every export and save action checks rowCount first, because Text parses the room fields
		// and would fail on empty input.
		switch (item.getItemId()) {
			case R.id.calc:
				new CalcVar(this);
				break;
			case R.id.save_activity:
                if (rowCount != 0) {
                    Intent intent = new Intent(this, DialogName.class);
                    intent.putExtra("filename", fileName);
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(this,R.string.error_no_value,Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.smeta_work:
				if (rowCount != 0){
					Cache cache = new Cache(Laminate.this);
					cache.setArray("journal",TextJ());
					startActivity(new Intent(Laminate.this, ListName.class));
				}else{
					Toast.makeText(this,R.string.error_no_value,Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.journal:
				Intent intent = new Intent(this, ListSave.class);
				intent.putExtra("table",tab_name);
				startActivityForResult(intent, 2);
				break;
			case R.id.send_txt:
                if (rowCount != 0)
                    new Send(this, Text(), getString(R.string.laminate));
                else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.save_pdf:
                if (rowCount != 0)
                    startActivityForResult(new Intent(this, DialogName.class)
                            .putExtra("filename", fileName), 4);
                else
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
			case R.id.send_pdf:
				if (rowCount != 0)
					startActivityForResult(new Intent(this, DialogName.class)
                            .putExtra("filename", fileName), 3);
				else
					Toast.makeText(this,R.string.error_no_value, Toast.LENGTH_LONG).show();
				break;
			// Clearing the fields fires Result, which blanks the output; the side mapping is then
			// reset to A, and rowCount is zeroed so exports and the exit prompt see no result.
			case R.id.reset:
				recordId = -1;
				fileName = "";
				saved = false;
				setTitle(R.string.title_laminate);
				lengthEdit.setText("");
				widthEdit.setText("");
				panelLengthEdit.setText("");
				panelWidthEdit.setText("");
				priceEdit.setText("");
				sideButton.setText(getString(R.string.ot_side_a));
				sideA = true;
                lengthEdit = findViewById(R.id.l_kom);
                widthEdit = findViewById(R.id.w_room);
                rowCount = 0;
                schemeButton.setVisibility(View.GONE);
				break;
			case R.id.preference:
				startActivityForResult(new Intent(this, DialogPreference.class), 5);
				break;
			case R.id.help:
				intent = new Intent(this, Help.class);
				intent.putExtra("text", getString(R.string.laminate_help));
				startActivity(intent);
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Asks before leaving only when there is a result that has not been saved or loaded.
		if (rowCount != 0 & !saved)
			new DialogExit().show(getFragmentManager(), "DialogExit");
		else
			finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("side_a", sideA);
		outState.putBoolean("price_unit", priceByPiece);
		outState.putString("filename", fileName);
		outState.putBoolean("save", saved);
		outState.putLong("id", recordId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		sideA = savedInstanceState.getBoolean("side_a");
		priceByPiece = savedInstanceState.getBoolean("price_unit");
		// Runs after onCreate, so the side mapping and price label are re-applied here, and Result
		// redraws the output from the restored fields.
		if (sideA){
			sideButton.setText(getString(R.string.ot_side_a));
			sideA = true;
            lengthEdit = findViewById(R.id.l_kom);
            widthEdit = findViewById(R.id.w_room);
        }else {
			sideButton.setText(getString(R.string.ot_side_b));
			sideA = false;
            lengthEdit = findViewById(R.id.w_room);
            widthEdit = findViewById(R.id.l_kom);
        }
		priceButton.setText(priceByPiece ? pieceUnit : squareUnit);
		fileName = savedInstanceState.getString("filename");
		saved = savedInstanceState.getBoolean("save");
		recordId = savedInstanceState.getLong("id");
		Result();
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		Result();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	/**
	 * Entry point for the return from preferences (request 5); it only recalculates.
	 */
	public void Update() {
		Result();
	}
}
