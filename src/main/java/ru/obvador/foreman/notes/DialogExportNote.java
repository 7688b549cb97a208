/*
 * Dialog for exporting selected notes, with the ids taken from the "id" long array argument and
 * the owning object from "object_id". The save option writes a PDF through PdfNotes under the
 * title from the text field. The send option joins the note texts and passes them to
 * FileUtil.sendText. The radio group keeps one format visible at a time, pdf for save and txt for
 * send, and OK reads whichever of the two is checked.
 */
package ru.obvador.foreman.notes;

import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Date;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class DialogExportNote extends DialogFragment implements View.OnClickListener {
	EditText et;
	TextInputLayout name_hint;
	private RadioButton pdf, txt, save, send;
	private RadioGroup rg;
	private Button ok;
	private long object_id;
	private long[] id;
	private DBNotes mDBConnector;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDBConnector = new DBNotes(getActivity());
		id = getArguments().getLongArray("id");
		object_id = getArguments().getLong("object_id");
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.dialog_export_note, container, false);
		pdf = v.findViewById(R.id.pdf);
		txt = v.findViewById(R.id.txt);
		// txt starts hidden, so only pdf can be chosen until the user picks send.
		txt.setVisibility(View.GONE);
		rg = v.findViewById(R.id.var);
		save = v.findViewById(R.id.save);
		send = v.findViewById(R.id.send);
		name_hint = v.findViewById(R.id.name_hint);
		et = v.findViewById(R.id.ET);
		ok = v.findViewById(R.id.ok);
		ok.setOnClickListener(this);
		pdf.setButtonDrawable(R.drawable.ic_pdf);
		txt.setButtonDrawable(R.drawable.ic_txt);
		// With exactly one note, the title field starts with that note's date; with several notes
		// it stays empty.
		if (id.length == 1)
			et.setText(mDBConnector.date(id[0]));
		// Below Lollipop, the save and send buttons get an empty drawable in place of the default
		// radio circle.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			save.setButtonDrawable(new StateListDrawable());
			send.setButtonDrawable(new StateListDrawable());
		}

		// Switching the option also checks the format it shows, so pdf.isChecked() or
		// txt.isChecked() matches the option when OK is pressed. The name field is hidden for
		// sending because no file name is used there.
		rg.setOnCheckedChangeListener((group, checkedId) -> {
			switch (checkedId) {
				case R.id.save:
					txt.setVisibility(View.GONE);
					pdf.setVisibility(View.VISIBLE);
					pdf.setChecked(true);
					name_hint.setVisibility(View.VISIBLE);
					break;
				case R.id.send:
					pdf.setVisibility(View.GONE);
					txt.setVisibility(View.VISIBLE);
					txt.setChecked(true);
					name_hint.setVisibility(View.GONE);
					break;
			}

		});

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closed however the dialog ends; PdfNotes opens and closes a connector of its own.
		mDBConnector.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ok:
				String title;
				// When Ftr.et(et) returns true, the title falls back to the current date and time
				// with each colon turned into a dash, so a time of 14:05 becomes 14-05.
				if (Ftr.et(et)) {
					String date = PrefsUtil.sdf_date_min().format(new Date(System.currentTimeMillis()));
					title = date.replace(":", "-");

				} else {
					title = et.getText().toString();
				}

				if (pdf.isChecked()) {
					//Сохраняем в pdf
					PdfNotes pdfNotes = new PdfNotes(getActivity(), title, id, object_id);
				}
				if (txt.isChecked()) {
					//Передаем
					StringBuilder sb = new StringBuilder();
					// Each note is followed by a blank line, so ids {3, 7} give the text of note
					// 3, two line breaks, the text of note 7 and two more line breaks.
					for (long note_id : id) {
						sb.append(mDBConnector.note(note_id)).append("\n\n");
					}
					FileUtil.sendText(requireActivity(), sb.toString(), getString(R.string.notes));
				}

				// The dialog closes after OK whichever option was used.
				dismiss();
		}
	}
}
