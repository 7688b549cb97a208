/*
 * Shows a dialog without a title, with two number fields filled from the "l" and "w" arguments, or
 * 2500 and 1200 when those are absent. On OK it checks both fields. It then hands both values to
 * the hosting activity's onAttached, once for each GypsRoof, GypsPart or GypsWall tag found in the
 * parent fragment manager.
 */
package ru.obvador.foreman.calc.gyps;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.Ftr;

public class DialogCustom extends DialogFragment implements View.OnClickListener {
	private EditText L, W;
	Context ctx;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.gyps_custom, container);
		v.findViewById(R.id.ok).setOnClickListener(this);
		ctx = getActivity();
		L = v.findViewById(R.id.l);
		W = v.findViewById(R.id.w);
		L.setText(DF.num(requireArguments().getDouble("l", 2500)));
		W.setText(DF.num(requireArguments().getDouble("w", 1200)));
		// The unit passed to CalcPaste is "mm" here, while GypsPrefs passes "m" for the same
		// layout.
		L.setOnClickListener(new CalcPaste(L, "mm"));
		W.setOnClickListener(new CalcPaste(W, "mm"));
		return v;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.ok) {
			// If Ftr.et flags either field, the method returns before dismiss, so the dialog stays
			// open for correction.
			if (Ftr.et(W) || Ftr.et(L)) {
				Toast.makeText(ctx, R.string.error_no_value,
						Toast.LENGTH_LONG).show();
				return;
			}
			if (getParentFragmentManager().findFragmentByTag(GypsRoof.class.getSimpleName()) != null) {
				// The tag lookup only decides whether to call. The receiver is the hosting
				// activity, which must be of the cast type or a ClassCastException is thrown.
				GypsRoof d = (GypsRoof) getActivity();
				d.onAttached(Ftr.getD(L), Ftr.getD(W));
			}
			if (getParentFragmentManager().findFragmentByTag(GypsPart.class.getSimpleName()) != null) {
				GypsPart d = (GypsPart) getActivity();
				d.onAttached(Ftr.getD(L), Ftr.getD(W));
			}
			if (getParentFragmentManager().findFragmentByTag(GypsWall.class.getSimpleName()) != null) {
				GypsWall d = (GypsWall) getActivity();
				d.onAttached(Ftr.getD(L), Ftr.getD(W));
			}
		}
		// Dismisses after any click that gets past validation, including when no matching tag was
		// found.
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		Log.d("Dialog 1", "Dialog 1: onDismiss");
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		Log.d("Dialog 1", "Dialog 1: onCancel");
	}
}
