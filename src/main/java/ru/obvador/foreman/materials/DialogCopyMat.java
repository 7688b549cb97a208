/*
 * Copies one base material entry, given by the id argument, into a section the user picks, and
 * saves it as a new database row. The form is prefilled from the source entry and can be edited
 * before saving. OK checks for empty fields, a missing section and a duplicate, and any failure
 * shows a toast and leaves the dialog open. The database helper is opened in onCreateView and
 * closed in onDismiss.
 */
package ru.obvador.foreman.materials;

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
import ru.obvador.foreman.smeta.MDBaseMat;

public class DialogCopyMat extends DialogFragment implements View.OnClickListener {
	EditText textField, measureField, priceField;
	NoDefaultSpinner unitsSpinner, itemsSpinner;
	DBMaterials materialsDb;
	ArrayAdapter<String> adapter;
	/**
	 * Chosen section. It stays empty until the items spinner reports a selection, and OK refuses
	 * to save while it is empty.
	 */
	String itemText;
	Long baseId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		materialsDb = new DBMaterials(getActivity());
		String currency = Units.currency(getActivity());

		baseId = getArguments().getLong("id");
		itemText = "";

		View view = inflater.inflate(R.layout.smeta_copy, container);

		View ok = view.findViewById(R.id.ok);
		ok.setOnClickListener(this);

		itemsSpinner = (NoDefaultSpinner) view.findViewById(R.id.items);
		adapter = new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, materialsDb.selectItems());
		itemsSpinner.setAdapter(adapter);
		itemsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View view,
			                           int position, long id) {
				itemText = adapter.getItem(position);
			}

			public void onNothingSelected(AdapterView arg0) {
			}
		});

		textField = (EditText) view.findViewById(R.id.text);
		measureField = (EditText) view.findViewById(R.id.measure);
		unitsSpinner = (NoDefaultSpinner) view.findViewById(R.id.units);

		final ArrayList<String> units = new ArrayList<>();
		units.addAll(materialsDb.List_unit());
		HashSet<String> hs = new HashSet<>();
		hs.addAll(units);
		units.clear();
		units.addAll(hs);
		Collections.sort(units);
		// This local adapter shadows the field of the same name. The items listener reads the
		// field, so the field must remain the items adapter.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, units);
		unitsSpinner.setAdapter(adapter);
		unitsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View view,
			                           int position, long id) {
				measureField.setText(units.get(position));
			}

			public void onNothingSelected(AdapterView arg0) {
			}
		});

		priceField = (EditText) view.findViewById(R.id.price);

		// selectBASE is called once for each prefilled field, always with the same baseId.
		textField.setText(materialsDb.selectBASE(baseId).getText());
		measureField.setText(materialsDb.selectBASE(baseId).getMeasure());
		priceField.setText(materialsDb.selectBASE(baseId).getPrice());

		TextView currencyText = (TextView) view.findViewById(R.id.currency);
		currencyText.setText(currency);

		getDialog().setTitle(getString(R.string.curs));
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ok:
				// The non-short-circuit | evaluates all three length checks, and any single empty
				// field fails validation.
				if (textField.length() == 0 | measureField.length() == 0 | priceField.length() == 0) {
					Toast.makeText(getActivity(), R.string.error_no_value, Toast.LENGTH_LONG).show();
					// A break without dismiss keeps the dialog open so the user can correct the
					// input.
					break;
				} else if (itemText.equals("")) {
					Toast.makeText(getActivity(), "Выберете раздел!", Toast.LENGTH_LONG).show();
					break;
				} else if (materialsDb.duplicate_base_mat(itemText, textField.getText().toString())) {
					Toast.makeText(getActivity(), "Такой пункт уже существует!", Toast.LENGTH_LONG).show();
					break;
				} else {
					// Id -1 marks a new row. After the insert and toast, control falls through to
					// default and closes the dialog.
					MDBaseMat mat = new MDBaseMat(-1, itemText, textField.getText().toString(),
							measureField.getText().toString(), priceField.getText().toString());
					materialsDb.insertBase(mat);
					Toast.makeText(getActivity(), getString(R.string.ok), Toast.LENGTH_LONG).show();
				}
			default:
				dismiss();
				break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Closing here covers both OK and back-press cancel, because a cancelled dialog is also
		// dismissed.
		materialsDb.close();
		Log.d("Dialog 1", "Dialog 1: onDismiss");
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		Log.d("Dialog 1", "Dialog 1: onCancel");
	}
}
