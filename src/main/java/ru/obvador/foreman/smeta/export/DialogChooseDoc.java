/*
 * Offers a choice of three exports for the estimate whose id arrives in the "name_id" argument:
 * the estimate itself, an act, or a list. Each button opens the matching export dialog with the
 * same id and then dismisses this one. The act export opens only if the estimate has some done
 * jobs or materials; otherwise a toast is shown and the dialog stays open. The database connector
 * opened in onCreateView is closed in onDestroy.
 */
package ru.obvador.foreman.smeta.export;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogChooseDoc extends DialogFragment {

	/**
	 * Used only for the act check; it is opened in onCreateView and closed in onDestroy.
	 */
	private DBSmeta mDBConnector;
	long name_id;
	Button est, akt, list;
	Context ctx;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		ctx=requireActivity();
		mDBConnector = new DBSmeta(getActivity());
		
        // requireArguments throws if no arguments were set, and a missing key reads as 0.
        name_id =  requireArguments().getLong("name_id");
		
		View dialog=inflater.inflate(R.layout.dialog_choose_doc, container);

		est=dialog.findViewById(R.id.est);
		akt=dialog.findViewById(R.id.akt);
		list=dialog.findViewById(R.id.list);

		est.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogExpEst est = new DialogExpEst();
				Bundle args=new Bundle();
				args.putLong( "name_id", name_id);
				est.setArguments(args);
				// The next dialog goes on the activity's fragment manager, so it stays up after
				// this dialog dismisses itself on the next line.
				est.show(requireActivity().getSupportFragmentManager(), getClass().getSimpleName());
				dismiss();
			}
		});
		akt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                // If both the done-jobs sum and the done-materials sum are 0, there is nothing to
                // put in an act.
                if (mDBConnector.Sum_done_job(name_id)!=0 || mDBConnector.Sum_done_mat(name_id)!=0) {
	            DialogExpAkt akt = new DialogExpAkt();
	            Bundle args=new Bundle();
	            args.putLong( "name_id", name_id);
	            akt.setArguments(args);
				akt.show(requireActivity().getSupportFragmentManager(), getClass().getSimpleName());
				dismiss();
				} else {
					ViewUtils.toastLong(ctx,ctx.getString(R.string.no_done_items));
				}
			}
		});
		list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogExpList list = new DialogExpList();
				Bundle args=new Bundle();
				args.putLong( "name_id", name_id);
				list.setArguments(args);
				list.show(requireActivity().getSupportFragmentManager(), getClass().getSimpleName());
				dismiss();
			}
		});
		
		return dialog;
	}

	public void onDismiss(DialogInterface dialog)
	{
	  super.onDismiss(dialog);
	  Log.d("Dialog 1", "Dialog 1: onDismiss");    
	}

	public void onCancel(DialogInterface dialog)
	{
	  super.onCancel(dialog);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDBConnector.close();
	}
}
