/*
 * Builds a yes/no confirmation dialog titled with the delete_record string. The Yes handler logs
 * the host activity's full class name and compares its short class name with four list screens of
 * the smeta package. No has an empty listener.
 */
package ru.obvador.foreman.smeta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import ru.obvador.foreman.R;

public class DialogDel extends DialogFragment {
	
	@Override
	public Dialog onCreateDialog(Bundle save) {

		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle(R.string.delete_record);
		b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Activity activity = getActivity();

				// getShortClassName is relative to the app package, which is why the tests compare
				// with forms such as ".smeta.ListName".
				Log.d("log", "" + activity.getComponentName().getClassName());

				if (activity.getComponentName().getShortClassName()
						.equals(".smeta.ListName")) {
					getActivity();
				}
				if (activity.getComponentName().getShortClassName()
						.equals(".smeta.ListItems")) {
					getActivity();
				}
				if (activity.getComponentName().getShortClassName()
						.equals(".smeta.ListSmeta")) {
					getActivity();
				}
				if (activity.getComponentName().getShortClassName()
						.equals(".smeta.ListText")) {
					getActivity();
				}

			}
		});
		// An AlertDialog closes itself after a button's listener runs, so the empty listener just
		// lets No close the dialog.
		b.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}

		});
		return b.create();
	}

}
