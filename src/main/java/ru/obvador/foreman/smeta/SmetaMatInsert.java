/*
 * Shows a form for adding one material row to an estimate, pre-filled from a base-material record
 * and keeping a running total in the title. onCreate reads the estimate id and base record id from
 * the intent, loads the currency, the material ratio and the base record, and wires the quantity
 * and price fields so that each edit recomputes rowSum and the title. onClick validates the form,
 * builds an MDSmeta whose stored prices depend on whether db.Convert is true for the estimate, and
 * inserts it. A side drawer lists the cached "journal" entries when there are more than one, and
 * the options menu opens related screens.
 */
package ru.obvador.foreman.smeta;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import ru.obvador.foreman.R;
import ru.obvador.foreman.filters.DF;
import ru.obvador.foreman.filters.FilterM;
import ru.obvador.foreman.filters.Ftr;
import ru.obvador.foreman.filters.NF;
import ru.obvador.foreman.journal.JournalName;
import ru.obvador.foreman.other.Cache;
import ru.obvador.foreman.other.CalcVar;
import ru.obvador.foreman.other.NoDefaultSpinner;

public class SmetaMatInsert extends AppCompatActivity implements TextWatcher {

	/**
	 * Multiplier applied to rowSum before it is added to the estimate total in the title; a stored
	 * ratio of 0 becomes 1.
	 */
	float ratioMat;
	EditText nameEdit, quantityEdit, measureEdit, priceEdit;
	NoDefaultSpinner unitsSpinner;
	TextView sumText, nameLabel, itemText;
	/**
	 * Quantity times entered price, kept up to date by afterTextChanged; onClick refuses to save
	 * while it is 0.
	 */
	float rowSum;
	long nameId, baseId;
	/**
	 * Always -1 here; it is passed as the id of the new MDSmeta.
	 */
	private long newMatId;
	/**
	 * Static, so it is shared by every instance of this activity. It is set to 1 when the journal
	 * is opened and cleared once UpdateDrawer has flashed the drawer.
	 */
	static int returnFromCalc;
	MDBase baseMaterial;
	Button nextButton, drawerButton;
	String currency, itemKey;
	Context context;
	DBSmeta db;
	DrawerLayout drawerLayout;
	ListView drawerList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smeta_drawer);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerButton = (Button) findViewById(R.id.but_draw);

		// Skipped on recreation; onResume calls UpdateDrawer in either case.
		if (savedInstanceState == null) UpdateDrawer();

		context = this;
		db = new DBSmeta(this);
		nameId = getIntent().getLongExtra("name_id", 0);
		currency = db.Cur(context, nameId);
		baseId = getIntent().getLongExtra("id", 0);
		// Without the 0→1 substitution, the title would ignore the row being entered.
		ratioMat = (db.selectName(nameId).getRatio_mat() == 0) ? 1 : db
				.selectName(nameId).getRatio_mat();
		setTitle(String.format("Итого: %s %s",
				NF.format(db.SumMat(nameId)), currency));
		
		itemText = (TextView) findViewById(R.id.item);
		nameLabel = (TextView) findViewById(R.id.name_text);
		nameLabel.setText(getString(R.string.name_mat_));
		nextButton = (Button) findViewById(R.id.next);
		nextButton.setVisibility(View.VISIBLE);
		nameEdit = (EditText) findViewById(R.id.text);
		quantityEdit = (EditText) findViewById(R.id.quantity);
		quantityEdit.requestFocus();
		measureEdit = (EditText) findViewById(R.id.measure);
		unitsSpinner = (NoDefaultSpinner) findViewById(R.id.units);
		priceEdit = (EditText) findViewById(R.id.price);
		sumText = (TextView) findViewById(R.id.s);
		((TextView) findViewById(R.id.currency)).setText(currency);
		
		// Each FilterM is registered before this activity, so it receives every change first; this
		// activity's afterTextChanged then parses the field.
		quantityEdit.addTextChangedListener(new FilterM(quantityEdit));
		quantityEdit.addTextChangedListener(this);
		priceEdit.addTextChangedListener(new FilterM(priceEdit));
		priceEdit.addTextChangedListener(this);

		final ArrayList<String> units = new ArrayList<String>();
		units.addAll(db.List_unit("Base_materials"));
		// Passing the units through a HashSet removes duplicates, then the list is sorted: ["m",
		// "kg", "m"] becomes ["kg", "m"].
		HashSet<String> hashSet = new HashSet<String>();
		hashSet.addAll(units);
		units.clear();
		units.addAll(hashSet);
		Collections.sort(units);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, units);
		unitsSpinner.setAdapter(adapter);
		unitsSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView,
											   View selectedItemView, int position, long id) {
						// The chosen unit is only copied into measureEdit, which stays editable
						// and is what onClick saves.
						measureEdit.setText(units.get(position));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}
				});
		baseMaterial = db.selectBASE(baseId);
		newMatId = -1;
		itemKey = baseMaterial.getItems();
		itemText.setText(itemKey);
		nameEdit.setText(baseMaterial.getText());
		// Next, the price field gets the base record's price. When db.Convert is true it is
		// divided by the estimate's currency_rate, so a base price of 100 and a rate of 2 show 50.
		// Setting the field fires afterTextChanged, which replaces the title.
		measureEdit.setText(baseMaterial.getMeasure());
		//конверт
		if (db.Convert(nameId)) priceEdit.setText(DF.format(Float.parseFloat(baseMaterial.getPrice()) / db
				.selectName(nameId).getCurrency_rate()));
			else priceEdit.setText(baseMaterial.getPrice());
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		UpdateDrawer();
	}
	
	public void onClick(View v) {
		// Rejects the save with a toast when the name is empty, rowSum is 0, or any Ftr.et check
		// on measure, quantity or price is true.
		if (nameEdit.length() == 0 || rowSum == 0 || Ftr.et(measureEdit) || Ftr.et(quantityEdit) || Ftr.et(priceEdit)){
			Toast.makeText(this, R.string.error_no_value,
					Toast.LENGTH_LONG).show();
			return;
		}
		MDSmeta material;
        // The value from PosIMat for this estimate and item is passed as the last MDSmeta argument
        // in all four branches.
        int position = db.PosIMat(nameId,itemKey);

        // In convert mode, price and sum are stored from the unconverted base price: price 100
        // with quantity 3 gives sum 300. The entered price is stored separately as the last float.
        // Otherwise the entered price and rowSum are stored, and that last float is 0.
        if (db.Convert(nameId)){
			// When item_mat is false and the estimate's material sum is nonzero, the row is stored
			// with a null item and numbered after LenMat's count. Otherwise it is filed under
			// itemKey.
			if (!db.item_mat(nameId) && db.SumMat(nameId) != 0){
				int len = db.LenMat(nameId);
				material = new MDSmeta(newMatId, len + 1, nameEdit
						.getText().toString(), quantityEdit.getText()
						.toString(), measureEdit.getText().toString(), Float
						.parseFloat(baseMaterial.getPrice()), Float
						.parseFloat(baseMaterial.getPrice()) * Float
						.parseFloat(quantityEdit.getText().toString()), null, nameId, 0,
						Float.parseFloat(priceEdit.getText().toString()),position);
				
			}
			else {
				// Numbering follows the count for this item key: if LenIMat returns 3, the new row
				// gets 4.
				int len = db.LenIMat(nameId, itemKey);
				material = new MDSmeta(newMatId, len + 1, nameEdit
						.getText().toString(), quantityEdit.getText()
						.toString(), measureEdit.getText().toString(), Float
						.parseFloat(baseMaterial.getPrice()), Float
						.parseFloat(baseMaterial.getPrice()) * Float
						.parseFloat(quantityEdit.getText().toString()), itemKey, nameId, 0,
						Float.parseFloat(priceEdit.getText().toString()),position); 
			}
		}
		else {
			// Same null-item versus itemKey choice as in the convert branch.
			if (!db.item_mat(nameId) && db.SumMat(nameId) != 0){
				int len = db.LenMat(nameId);
				material = new MDSmeta(newMatId, len + 1, nameEdit
						.getText().toString(), quantityEdit.getText()
						.toString(), measureEdit.getText().toString(), Float
						.parseFloat(priceEdit.getText().toString()), rowSum, null, nameId, 0, 0,position);
				
			}
			else {
				int len = db.LenIMat(nameId, itemKey);
				material = new MDSmeta(newMatId, len + 1, nameEdit
						.getText().toString(), quantityEdit.getText()
						.toString(), measureEdit.getText().toString(), Float
						.parseFloat(priceEdit.getText().toString()), rowSum, itemKey, nameId, 0, 0,position); 
			}
		}

		Intent intent;
		// Only these two buttons insert the row. "finish" returns to the estimate list, while
		// "next" just closes this screen.
		switch (v.getId()) {
		case R.id.finish:
			db.insertMat(material);
			intent = new Intent(this, ListSmeta.class)
			.putExtra("name_id", nameId);
			// CLEAR_TOP brings back an existing ListSmeta and removes the activities above it
			// instead of stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("materials", "");
			startActivity(intent);
			break;

		case R.id.next:
			db.insertMat(material);
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	@Override
	public void onBackPressed() {
		// With more than one journal entry the drawer is usable, so back closes an open drawer
		// first.
		int i = new Cache(this).getArray("journal").length;
		if (i > 1){
			if (drawerLayout.isDrawerOpen(drawerList)){ 
				drawerLayout.closeDrawer(drawerList);
			}
			else {super.onBackPressed(); }
		}
		else super.onBackPressed();
	}
	
	public void OpenDrawer(View v){

		drawerLayout.openDrawer(drawerList);
	}
	
	/**
	 * The drawer is enabled only when the "journal" cache holds more than one entry; otherwise the
	 * button is hidden and the drawer is locked closed.
	 */
	public void UpdateDrawer(){
		int cnt = new Cache(this).getArray("journal").length;
		if (cnt > 1){
			drawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, new Cache(this).getArray("journal")));
			drawerButton.setVisibility(View.VISIBLE);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			// On the first UpdateDrawer after opening the journal, the drawer opens at 1 s and
			// closes at 3 s. The flag is then cleared so the next resume does not repeat it.
			if (returnFromCalc == 1){ //после возврата из журнала ненадолго выдвигаем панель
				drawerLayout.postDelayed(new Runnable() {

					public void run() {
						drawerLayout.openDrawer(drawerList);
					}
				}, 1000);

				drawerLayout.postDelayed(new Runnable() {

					public void run() {
						drawerLayout.closeDrawer(drawerList);
						}
				}, 3000);
				
				returnFromCalc = 0;
			}
		}
		else {
			drawerButton.setVisibility(View.GONE);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after any change to quantity or price. Both must be non-empty, or rowSum falls back
		// to 0 and the sum label is cleared.
		if (quantityEdit.length() > 0 && priceEdit.length() > 0) {
			rowSum = Float.parseFloat(quantityEdit.getText().toString())
					* Float.parseFloat(priceEdit.getText().toString());
			sumText.setText(getString(
					R.string.text_sum_n,
					NF.format(rowSum),
					currency));

		} else {
			rowSum = 0;
			sumText.setText("");
		}
		// The title adds the weighted row to the stored total: SumMat 500 plus rowSum 60 at ratio
		// 1.5 gives 590.
		setTitle(getString(
				R.string.smeta_total,
				NF.format(db.SumMat(nameId) + (rowSum * ratioMat)), currency, db.RatioTitleMat(nameId))
				);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the estimate id and currency are saved; rowSum is recomputed by the text watchers.
		outState.putLong("name_id", nameId);
		outState.putString("currency", currency);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		nameId = savedInstanceState.getLong("name_id");
		currency = savedInstanceState.getString("currency");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.open_menu_smeta, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.open_cons:
				startActivity(new Intent(this, ru.obvador.foreman.consumption.ListItems.class)
						.putExtra("name_id", nameId));
				break;

			case R.id.open_calc:
				// Setting the flag before leaving makes UpdateDrawer flash the drawer when this
				// screen resumes.
				returnFromCalc = 1;
				startActivity(new Intent(this, JournalName.class)
						.putExtra("journal", this.getClass().getName())
						.putExtra("name_id", nameId)
						.putExtra("id", baseId));
				break;

			case R.id.calc:
				new CalcVar(this);
				break;
		}

		return false;
	}

}
