/*
 * Offers the names of the other estimates in a list that cannot be cancelled, and copies one job
 * record, given by the "id" argument, into the estimate the user taps. The list holds every object
 * name except the name of the estimate given by "name_id", deduplicated and sorted. The tapped
 * name is turned back into an id through db.nameId before DBSmeta inserts the copy.
 */
package ru.obvador.foreman.smeta;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class DialogCopyToOther extends DialogFragment {

	DBSmeta db;
	long nameId;
	long jobId;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle("Выбор сметы");
		db = new DBSmeta(getActivity());
		nameId = getArguments().getLong("name_id");
		jobId = getArguments().getLong("id");
		ArrayList<String> list = new ArrayList<>();
		list.addAll(db.List_object("object_name"));
		// removeAll drops every entry equal to the current estimate's name, so that estimate is
		// never offered as a target.
		list.removeAll(Collections.singleton(db.selectName(nameId).getName()));
		HashSet<String> hs = new HashSet<>();
		hs.addAll(list);
		list.clear();
		list.addAll(hs);
		Collections.sort(list);
		final String[] ListName = list.toArray(new String[list.size()]);

		b.setItems(ListName, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The copy goes to the end of the same section of the chosen estimate.
				MDSmeta smeta = db.selectJob(jobId);
				long to = db.nameId(ListName[item]);
				db.insertSmeta(new MDSmeta(-1, db.LenI(to, smeta.getItem()) + 1, smeta.getText(), smeta.getQuantity(),
						smeta.getMeasure(), smeta.getPrice(), smeta.getSum(), smeta.getItem(), to, 0,
						smeta.getPrice_other(), db.PosIJob(to, smeta.getItem())));

			}
		});

		// Back presses and outside taps do not close the dialog. Tapping a list item does.
		b.setCancelable(false);

		return b.create();

	}

}
