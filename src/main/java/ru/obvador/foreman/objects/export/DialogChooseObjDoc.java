/*
 * Offers three export choices for the record ids and object id passed in. Each button opens the
 * matching export dialog with the same id array and object id, then dismisses itself. The akt
 * button first asks DBObjects for done job and material sums, and shows a toast instead when there
 * are none. The DBObjects connector opened in onCreateView lives for the fragment's whole life and
 * is closed in onDestroy.
 */
package ru.obvador.foreman.objects.export;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogChooseObjDoc extends DialogFragment {
	Context ctx;
	private DBObjects mDBConnector;
	Button est, akt, list;

	private long object_id;
	private long[] main_id_;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState){

		// A window feature must be requested before the dialog's content is set, so this runs
		// first.
		requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		ctx  = requireActivity();
		// The akt listener uses this connector on every tap, so it stays open until onDestroy.
		mDBConnector = new DBObjects(getActivity());

		object_id = requireArguments().getLong("object_id");
		// The incoming key is "main_id_", but the export dialogs read "main_id". The array must
		// hold at least one id, or the akt button finds no done items.
		main_id_ = requireArguments().getLongArray("main_id_");

		View v = inflater.inflate(R.layout.dialog_choose_doc, container);

		est = v.findViewById(R.id.est);
		akt = v.findViewById(R.id.akt);
		list = v.findViewById(R.id.list);

		est.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogExpObjEst est = new DialogExpObjEst();
				Bundle b = new Bundle();
				// Each target dialog reads this array under "main_id", unchanged from what this
				// dialog received.
				b.putLongArray("main_id", main_id_);
				b.putLong("object_id", object_id);
				est.setArguments(b);
				est.show(requireActivity()
                        .getSupportFragmentManager(), this.getClass().getSimpleName());
				// The dismiss comes after show, because show calls requireActivity() and needs
				// this fragment still attached.
				dismiss();
			}
		});

		akt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Every id is checked. If none has done jobs or done materials, a
				// toast is shown and this dialog stays open.
				boolean hasDone = false;
				for (long id : main_id_) {
					// Example: for ids {5, 8}, if both sums for 5 are zero and 8 has done
					// materials, the loop stops at 8 and the akt dialog opens.
					if (mDBConnector.Sum_done_job(id) != 0
							|| mDBConnector.Sum_done_mat(id) != 0) {
						hasDone = true;
						break;
					}
				}
				if (!hasDone){
					ViewUtils.toastLong(ctx, ctx.getString(R.string.no_done_items));
					return;
				}

				DialogExpObjAkt akt = new DialogExpObjAkt();
				Bundle b = new Bundle();
				b.putLongArray("main_id", main_id_);
				b.putLong("object_id", object_id);
				akt.setArguments(b);
				akt.show(requireActivity()
                        .getSupportFragmentManager(), this.getClass().getSimpleName());
				dismiss();
			}
		});

		list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogExpObjList list = new DialogExpObjList();
				Bundle b = new Bundle();
				b.putLongArray("main_id", main_id_);
				b.putLong("object_id", object_id);
				list.setArguments(b);
				list.show(requireActivity()
                        .getSupportFragmentManager(), this.getClass().getSimpleName());
				dismiss();
			}
		});
		return v;
	}

	
	@Override
    public void onDismiss(@NonNull DialogInterface dialog) {
    	super.onDismiss(dialog);
    	// This only writes a debug log and adds no behaviour.
    	Log.d("Dialog 1", "Dialog 1: onDismiss");
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
    	super.onCancel(dialog);
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// The close comes after super, and no listener can use the connector once the fragment is
    	// destroyed.
    	mDBConnector.close();
    }

}
