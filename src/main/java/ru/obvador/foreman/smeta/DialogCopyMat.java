/*
 * Copies a material record, read with selectBASE from the "id" argument, into the materials base
 * under a section chosen from listItemsMat. Units come from the "Base_materials" table.
 * onCreateView opens DBSmeta and prefills every field, and the spinner listeners update
 * selectedItem and measureEdit as the user picks. On OK, onClick rejects empty fields, a missing
 * section, or a name already in that section (duplicate_base_mat), then inserts through
 * insertBaseMat and dismisses. onDismiss closes the handle opened in onCreateView.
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

public class DialogCopyMat extends DialogFragment implements View.OnClickListener {

	DBSmeta db;
	Long recordId;
	NoDefaultSpinner itemsSpinner, unitsSpinner;
	EditText nameEdit, measureEdit, priceEdit;
	/**
	 * Empty until a section is picked. A non-empty value is the only proof that the user chose
	 * one.
	 */
	String selectedItem;
	ArrayAdapter itemAdapter;

	public View onCreateView(LayoutInflater inflater, ViewGroup vg,
			Bundle bundle) {
		db = new DBSmeta(getActivity());
		String currency = Units.currency(getActivity());

		recordId = getArguments().getLong("id");

		selectedItem = "";

		View v = inflater.inflate(R.layout.smeta_copy, vg);
		v.findViewById(R.id.ok).setOnClickListener(this);

		itemsSpinner = (NoDefaultSpinner) v.findViewById(R.id.items);
		itemAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item,
                db.listItemsMat());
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
		// The units spinner lists distinct units from "Base_materials" in sorted order: the
		// HashSet drops repeats and Collections.sort restores an order, so [pcs, kg, pcs] becomes
		// [kg, pcs].
		unitList.addAll(db.List_unit("Base_materials"));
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
				// Only fills measureEdit. The typed field, not the spinner, supplies the saved
				// measure.
				measureEdit.setText(unitList.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		priceEdit = (EditText) v.findViewById(R.id.price);

		// Each prefill line reads the source record again by recordId.
		nameEdit.setText(db.selectBASE(recordId).getText());
		measureEdit.setText(db.selectBASE(recordId).getMeasure());
		priceEdit.setText(db.selectBASE(recordId).getPrice());
        TextView tvCurrency = (TextView) v.findViewById(R.id.currency);
        tvCurrency.setText(currency);

		getDialog().setTitle(getString(R.string.curs));

		return v;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ok:
			// Each length is tested, and a single empty field is enough to block saving with the
			// no-value toast.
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
                    // Same section plus same name counts as a duplicate, and the dialog stays open
                    // for the name to be changed.
                    if (db.duplicate_base_mat(selectedItem, nameEdit.getText().toString())) {
                        Toast.makeText(getActivity(), "Такой пункт уже существует!",
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The new record's last field is LenIBaseMat for the section plus one, so
                        // a value of 7 gives 8.
                        int j = db.LenIBaseMat(selectedItem);
                        MDBase md = new MDBase(-1L, selectedItem, nameEdit.getText()
                                .toString(), measureEdit.getText().toString(), priceEdit
                                .getText().toString(), j + 1);
                        db.insertBaseMat(md);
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
		// Every dismissal, whether after a save or not, ends the database handle's use.
		db.close();
		Log.d("Dialog 1", "Dialog 1: onDismiss");
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		Log.d("Dialog 1", "Dialog 1: onCancel");
	}
}
