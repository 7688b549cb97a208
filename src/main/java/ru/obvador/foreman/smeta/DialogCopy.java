/*
 * Shows a form prefilled from the price record given by the "id" argument and saves an edited copy
 * of it as a new base record in a section picked from a spinner. onCreateView opens the DBSmeta
 * handle, fills both spinners and the three fields, and its spinner listeners keep selectedItem
 * and the measure text in step with the user's picks. onClick checks the fields, the section and
 * duplicates before it inserts and dismisses. onDismiss closes the database, so the handle lives
 * from view creation until the dialog goes away.
 */
package ru.obvador.foreman.smeta;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import ru.obvador.foreman.R;
import ru.obvador.foreman.other.NoDefaultSpinner;
import ru.obvador.foreman.other.Units;

public class DialogCopy extends DialogFragment implements View.OnClickListener {

	DBSmeta db;
	Long recordId;
	NoDefaultSpinner itemsSpinner, unitsSpinner;
	EditText nameEdit, measureEdit, priceEdit;
	/**
	 * Section picked in the items spinner. It stays empty until the user chooses one, and onClick
	 * refuses to save while it is empty.
	 */
	String selectedItem;
	ArrayAdapter itemAdapter;

	public View onCreateView(LayoutInflater inflater, ViewGroup vg,
			Bundle bundle) {
		db = new DBSmeta(getActivity());

		String currency = Units.currency(getActivity());

		// getArguments() is dereferenced directly, so the fragment must be created with a bundle
		// holding "id".
		recordId = getArguments().getLong("id");
		selectedItem = "";

		View v = inflater.inflate(R.layout.smeta_copy, vg);
		v.findViewById(R.id.ok).setOnClickListener(this);

		itemsSpinner = (NoDefaultSpinner) v.findViewById(R.id.items);
		itemAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item,
                db.listItemsJob());
		itemsSpinner.setAdapter(itemAdapter);
		itemsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				selectedItem = (String) itemAdapter.getItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		nameEdit = (EditText) v.findViewById(R.id.text);
		measureEdit = (EditText) v.findViewById(R.id.measure);

		unitsSpinner = (NoDefaultSpinner) v.findViewById(R.id.units);
		final ArrayList<String> unitList = new ArrayList<>();
		unitList.addAll(db.List_unit("Base"));
		// Units are deduplicated through a HashSet and then sorted, because the set loses order:
		// [m, kg, m] becomes [kg, m].
		HashSet<String> hs = new HashSet<>();
		hs.addAll(unitList);
		unitList.clear();
		unitList.addAll(hs);
		Collections.sort(unitList);
		ArrayAdapter<String> unitsAdapter = new ArrayAdapter<>(
				getActivity(), android.R.layout.simple_spinner_dropdown_item,
				unitList);
		unitsSpinner.setAdapter(unitsAdapter);
		unitsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// A unit pick only copies text into measureEdit. The measure can still be typed by
				// hand, and what is saved is whatever the field holds.
				measureEdit.setText(unitList.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		priceEdit = (EditText) v.findViewById(R.id.price);

		nameEdit.setText(db.selectPRICE(recordId).getText());
		measureEdit.setText(db.selectPRICE(recordId).getMeasure());
		priceEdit.setText(db.selectPRICE(recordId).getPrice());
        TextView tvCurrency = (TextView) v.findViewById(R.id.currency);
        tvCurrency.setText(currency);

		getDialog().setTitle(getString(R.string.curs));

		return v;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ok:
			// True when any of name, measure or price is empty. The toast is shown and the dialog
			// stays open.
			boolean data = nameEdit.length() == 0 | measureEdit.length() == 0 
			| priceEdit.length() == 0;

			if (data) {
				Toast.makeText(getActivity(),
						R.string.error_no_value, Toast.LENGTH_LONG)
						.show();

			} else {
				if (selectedItem.equals("")) {
					Toast.makeText(getActivity(), "Выберете раздел!",
							Toast.LENGTH_LONG).show();
                } else {
                    // Duplicates are checked on section and name together, so the same name may
                    // exist under another section.
                    if (db.duplicate_base(selectedItem, nameEdit.getText().toString())) {
                        Toast.makeText(getActivity(), "Такой пункт уже существует!",
                                Toast.LENGTH_LONG).show();
                    } else {
                        // j is the value LenIPrice gives for the chosen section, and j + 1 becomes
                        // the new record's last field: with j = 4 the copy gets 5. The id -1L
                        // marks a record not yet stored.
                        int j = db.LenIPrice(selectedItem);
                        MDBase md = new MDBase(-1L, selectedItem, nameEdit.getText()
                                .toString(), measureEdit.getText().toString(), priceEdit
                                .getText().toString(), j + 1);
                        db.insertBase(md);
                        Toast.makeText(getActivity(), getString(R.string.ok),
                                Toast.LENGTH_LONG).show();
                        dismiss();
                    }
				}
			}
			break;
		default:
			dismiss();
			break;
		}

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		db.close();
		Log.d("Dialog 1", "Dialog 1: onDismiss");
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		Log.d("Dialog 1", "Dialog 1: onCancel");
	}
}
