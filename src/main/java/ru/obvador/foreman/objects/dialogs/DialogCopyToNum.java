/*
 * Copies a named entry into a chosen numbered part of one object under a new, editable name.
 * onCreateView shows the single object from the "object_id" argument in a non-clickable spinner
 * and lists that object's numbered mains in a second spinner. It prefills the name from the
 * "name_id" argument. Selecting in the object spinner reloads the mains into the field main and
 * rebuilds the second spinner. Selecting a main sets main_id. onClick requires a name and a
 * selected main, then calls copyToObj with the entry, main and object ids and the typed name. Both
 * database connections are closed in onDismiss.
 */
package ru.obvador.foreman.objects.dialogs;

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
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDMain;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogCopyToNum extends DialogFragment implements View.OnClickListener {
    
    /**
     * Connection for object and main data; the copy itself goes through mDBConnector.
     */
    DBObjects mDBConnObj;
    DBSmeta mDBConnector;
    Spinner spin_main;
    ArrayAdapter<String> adapter, adapter1;
    /**
     * Filled only by the object spinner's selection callback; the main spinner's callback indexes
     * into it by position.
     */
    ArrayList<MDMain> main;
    ArrayList<MDObject> object;
    /**
     * main_id stays at its default 0 until a main is selected, and onClick treats 0 as nothing
     * chosen.
     */
    long obj_id, main_id, name_id;
    EditText text;
    Spinner spin_object;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	mDBConnObj = new DBObjects(getActivity());
	mDBConnector = new DBSmeta(getActivity());
	obj_id = requireArguments().getLong("object_id");
	name_id = requireArguments().getLong("name_id");
	View v = inflater.inflate(R.layout.dialog_smeta_move, container);
	v.findViewById(R.id.ok).setOnClickListener(this);
	spin_object = v.findViewById(R.id.object);
	// The object spinner only ever holds the one object from the arguments, so it is made
	// non-clickable.
	spin_object.setClickable(false);
	spin_main = v.findViewById(R.id.main);
	text = v.findViewById(R.id.text);
	
	object = new ArrayList<>();
	adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, ListObj());
	spin_object.setAdapter(adapter);
	spin_object.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    
	    @Override
	    public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
		// Reloading here keeps main aligned with the labels that setAdapter builds, because both
		// come from names_main for the same obj_id.
		main = new ArrayList<>(mDBConnObj.names_main(obj_id));
		setAdapter();
	    }
	    
	    @Override
	    public void onNothingSelected(AdapterView<?> arg0) {
	    }
	});
	adapter1 = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, ListMain());
	spin_main.setAdapter(adapter1);
	spin_main.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    
	    @Override
	    public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
		// Positions map one to one onto main; for example, if names_main yields entries numbered 3
		// and 5, choosing "5" at position 1 sets main_id to the id of the second entry.
		main_id = main.get(selectedItemPosition).getID();
	    }
	    
	    @Override
	    public void onNothingSelected(AdapterView<?> arg0) {
	    }
	});
	
	// The filter is set before setText, so the prefilled name is upper-cased too, as well as
	// anything typed later.
	text.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
	text.setText(mDBConnector.selectName(name_id).getName());
	getDialog().setTitle(getString(R.string.copy_to));
	return v;
    }
    
    @Override
    public void onClick(View v) {
	
	if (v.getId() == R.id.ok) {
	    // The bitwise bar evaluates both checks; an empty name or a main that was never selected
	    // shows the error and keeps the dialog open.
	    if (text.length() == 0 | main_id == 0) {
		ViewUtils.toastLong(getActivity(), R.string.error_no_value);
		return;
	    }
	    // The typed text becomes the copy's name, so the user can rename the entry as it is
	    // copied.
	    mDBConnector.copyToObj(name_id, main_id, obj_id, text.getText().toString());
	    Toast.makeText(getActivity(), getString(R.string.ok), Toast.LENGTH_LONG).show();
	}
	dismiss();
    }
    
    private ArrayList<String> ListObj() {
	// A one-element list holding the object's name, matching the single object this dialog works
	// on.
	ArrayList<String> obj = new ArrayList<>();
	obj.add(mDBConnObj.selectObject(obj_id).getName());
	return obj;
    }
    
    private ArrayList<String> ListMain() {
	ArrayList<MDMain> mainList = new ArrayList<>(mDBConnObj.names_main(obj_id));
	ArrayList<String> mains = new ArrayList<>();
	for (int i = 0; i < mainList.size(); i++) {
	    mains.add(String.valueOf(mainList.get(i).getNum()));
	}
	// Labels keep the order of names_main (by number), the order main_id is picked from.
	return mains;
    }
    
    private void setAdapter() {
	// A fresh adapter replaces the old one, so the main spinner reflects the current names_main
	// result for obj_id.
	adapter1 = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, ListMain());
	spin_main.setAdapter(adapter1);
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
	super.onDismiss(dialog);
	// Both connections opened in onCreateView are closed here; onCancel only logs.
	mDBConnObj.close();
	mDBConnector.close();
	Log.d("Dialog 1", "Dialog 1: onDismiss");
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
	super.onCancel(dialog);
	Log.d("Dialog 1", "Dialog 1: onCancel");
    }
}
