/*
 * Copies the entry given by the "name_id" argument, under an editable name, into a chosen main
 * entry of a chosen object. The object spinner is filled from DBObjects. Picking an object reloads
 * that object's main entries into the main field, resets main_id to the first of them and rebuilds
 * the second spinner, whose own selection then updates main_id. onClick checks the name and
 * main_id and calls copyToObj with the ids held in the fields. onDismiss closes both database
 * connections.
 */
package ru.obvador.foreman.smeta.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDMain;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogCopyToObj extends DialogFragment implements
		View.OnClickListener {

    DBSmeta mDBConnector;
	DBObjects mDBConnObj;
	Spinner spin_object, spin_main;
	/**
	 * name_id is the source. obj_id and main_id hold the current spinner choices, and main_id 0
	 * means no main entry is chosen.
	 */
	long name_id;
	long main_id;
	long obj_id; 
	ArrayList<MDObject> object;
	ArrayList<MDMain> main = new ArrayList<>();
	EditText text;
	ArrayAdapter<String> adapter,adapter1; 
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mDBConnObj = new DBObjects(getActivity());
		mDBConnector = new DBSmeta(getActivity());
		name_id = requireArguments().getLong("name_id");

		View v = inflater.inflate(R.layout.dialog_smeta_move, container);

		v.findViewById(R.id.ok).setOnClickListener(this);
		
		spin_object = v.findViewById(R.id.object);
		spin_main = v.findViewById(R.id.main);
		text = v.findViewById(R.id.text);
		// Positions in this list index the object spinner, whose labels ListObj builds from the
		// same objects("") query.
		object = new ArrayList<>(mDBConnObj.objects(""));
		
		adapter = new ArrayAdapter<>(
				requireActivity(),
				android.R.layout.simple_spinner_dropdown_item, ListObj());
		spin_object.setAdapter(adapter);
		spin_object.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				obj_id = object.get(position).getID();
				main=new ArrayList<>(mDBConnObj.names_main(obj_id));
				// Entries are ordered by getNum compared as strings, so the numbers 2 and 10 sort
				// as 10, 2.
				Collections.sort(main, (a, b) -> String.valueOf(a.getNum()).compareTo(String.valueOf(b.getNum())));
				// An object with no main entries leaves main_id at 0, which onClick rejects.
				if (main.size()==0)main_id=0;
				else main_id=main.get(0).getID();
				setAdapter();
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Do nothing
				
			}
		});
		
		// main is still empty here, so this spinner has no entries until an object selection
		// refills it through setAdapter.
		adapter1 = new ArrayAdapter<>(
				requireActivity(),
				android.R.layout.simple_spinner_dropdown_item, ListMain());
		spin_main.setAdapter(adapter1);
		
		spin_main.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				// position indexes main directly because ListMain builds its labels in main's
				// order.
				main_id = main.get(position).getID();
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Do nothing
				
			}
		});

		// TextView applies its filters in setText as well, so the pre-filled name is also shown
		// upper-cased.
		text.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
		text.setText(mDBConnector.selectName(name_id).getName());
		Objects.requireNonNull(getDialog()).setTitle(getString(R.string.copy_to));

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			int i =0;
			i |= text.length() == 0 ? 1 : 0;
			// obj_id is not checked here; only the object spinner's selection sets it.
			i |= main_id == 0 ? 1 : 0;
			
			if (i != 0) {
				ViewUtils.toastLong(getActivity(), R.string.error_no_value);
				return;				
			}
			
			mDBConnector
					.copyToObj(name_id, main_id, obj_id, text.getText()
							.toString());

            ViewUtils.toastLong(getActivity(), getString(R.string.ok));
            break;
		default:
			// nothing
		}
		dismiss();
	}

	/**
	 * Builds the object labels in query order from a fresh objects("") query.
	 */
	private ArrayList<String> ListObj() {
		ArrayList<MDObject> object = new ArrayList<MDObject>(
				mDBConnObj.objects(""));
		ArrayList<String> spinnerArray = new ArrayList<>();
		for (int i = 0; i < object.size(); i++) {
			spinnerArray.add(object.get(i).getName());
		}
		return spinnerArray;
	}

	// The labels follow main, which is already sorted, so a label's position is its entry's.
	private ArrayList<String> ListMain() {
		ArrayList<String> spinnerArray = new ArrayList<>();
		for (int i = 0; i < main.size(); i++) {
			spinnerArray.add(String.valueOf(main.get(i).getNum()));
		}
		return spinnerArray;
	}
	
	/**
	 * A new adapter replaces the old one on every object change, because the labels come from the
	 * reloaded main list.
	 */
	private void setAdapter() {
		adapter1 = new ArrayAdapter<>(
				requireActivity(),
				android.R.layout.simple_spinner_dropdown_item, ListMain());
		spin_main.setAdapter(adapter1);
	}
	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		mDBConnObj.close();
        mDBConnector.close();
		Log.d("Dialog 1", "Dialog 1: onDismiss");
	}

	@Override
	public void onCancel(@NonNull DialogInterface dialog) {
		super.onCancel(dialog);
		Log.d("Dialog 1", "Dialog 1: onCancel");
	}
}
