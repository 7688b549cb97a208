/*
 * Collects options for exporting an akt document for one or more records of an object. The options
 * are job, material or both, PDF, XLS or text, save or send, a report date, a done-date range and
 * a payments flag. On OK, text goes straight to TextUtil.SendAkt for the first id, and other
 * formats run the Write task. Write builds one file per id under that estimate's folder, then
 * sends or opens the files. The writing flag decides whether onDestroy or Write.onPostExecute
 * closes both connectors. The dates survive recreation through onSaveInstanceState.
 */
package ru.obvador.foreman.objects.export;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.itextpdf.text.DocumentException;
import com.melnykov.fab.FloatingActionButton;
import com.savvi.rangedatepicker.CalendarPickerView;
import com.savvi.rangedatepicker.SubTitle;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jxl.JXLException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * One click handler serves the report-date, range, calendar-confirm and OK buttons, dispatching on
 * view id.
 */
public class DialogExpObjAkt extends DialogFragment implements View.OnClickListener {

	Context ctx;

    private DBObjects mDBConObj;
    private DBSmeta mDBConnector;

	private long object_id;
    private long[] main_id_;

	private EditText Name;
	String name;

	private File sdFile;
	FrameLayout cal;
	CalendarPickerView calendar;
	LinearLayout dialog;
	private File[] mFiles;
	/**
	 * Set in Write.onPreExecute and read in onDestroy to hand ownership of the connectors to the
	 * running task.
	 */
	private boolean writing;
	/**
	 * When the calendar is confirmed, date_start and date_end are changed in place with setTime
	 * rather than replaced.
	 */
	Date date_report, date_start, date_end;

	Button ok;
	Button range, dateReport;

	private RadioButton job, mat, all;
	private RadioButton pdf, xls, txt;
	private RadioButton send;
	CheckBox Pay;

	/**
	 * Filled on OK from the scope radios and read by both export paths.
	 */
	boolean job_, mat_;

	FloatingActionButton button;

	@Nullable
    @Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

	    mDBConObj = new DBObjects(getActivity());
	    mDBConnector = new DBSmeta(getActivity());

		ctx = getActivity();
		object_id = requireArguments().getLong("object_id");
		// Element 0 sets the payment checkbox, default name, dates and row checks below, so the
		// array must hold at least one id.
		main_id_ = requireArguments().getLongArray("main_id");

		requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		// attachToRoot is false, so the view is returned unattached for the DialogFragment to
		// place.
		View v = inflater.inflate(R.layout.dialog_export_akt, container, false);
		
		cal = v.findViewById(R.id.calendar);
		// The calendar panel and the options panel swap visibility: date_range shows the calendar,
		// get_selected_dates shows the options again.
		cal.setVisibility(View.GONE);
		dialog = v.findViewById(R.id.dialog);

		job = v.findViewById(R.id.job);
		mat = v.findViewById(R.id.mat);
		all = v.findViewById(R.id.all);
		RadioGroup form = v.findViewById(R.id.form);
		pdf = v.findViewById(R.id.pdf);
		xls = v.findViewById(R.id.xls);
		txt = v.findViewById(R.id.txt);
		// The txt option starts hidden and appears only when send is chosen, as the var listener
		// below handles.
		txt.setVisibility(View.GONE);

		send = v.findViewById(R.id.send);
		ok = v.findViewById(R.id.ok);
		ok.setOnClickListener(this);
		range = v.findViewById(R.id.date_range);
		range.setOnClickListener(this);

		// A preference decides whether the user may change the date range at all.
		range.setVisibility(PrefsUtil.est_list_date_vis()?View.VISIBLE:View.GONE);

		dateReport = v.findViewById(R.id.date_report);
		dateReport.setOnClickListener(this);

		pdf.setButtonDrawable(R.drawable.ic_pdf);
		xls.setButtonDrawable(R.drawable.ic_xls);
		txt.setButtonDrawable(R.drawable.ic_txt);

		Pay = v.findViewById(R.id.payments);
		// Payments can only be included when the first record has a non-zero prepay sum.
		Pay.setVisibility(mDBConObj.sum_prepay(main_id_[0]) == 0 ? View.GONE : View.VISIBLE);

		Name = v.findViewById(R.id.ET);
		// With several records there is no single file name to edit, so every file uses the
		// generated name.
		Name.setVisibility(main_id_.length > 1 ? View.GONE : View.VISIBLE);

        int n = mDBConObj.selectMain(main_id_[0]).getNum();
		// Example: a record number of 7 gives the akt_to_est string followed by " №7".
		name = ctx.getString(R.string.akt_to_est)+" №"+n;
        Name.setText(name);

		calendar = v.findViewById(R.id.calendar_view);

		button = v.findViewById(R.id.get_selected_dates);
		button.setOnClickListener(this);

		RadioGroup var = v.findViewById(R.id.var);
        // Switching to save hides txt and checks pdf, so a hidden txt choice cannot stay selected.
        var.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId==R.id.save) {
				txt.setVisibility(View.GONE);
				pdf.setChecked(true);
			}
            if (checkedId==R.id.send)
                txt.setVisibility(View.VISIBLE);
        });

		// On a fresh start, the report date is now and the range runs from the first record's
		// earliest to latest done date. Otherwise the values saved in onSaveInstanceState are
		// restored.
		if(savedInstanceState == null) {
			date_report = new Date();
			date_start = new Date(mDBConObj.minDoneDate(main_id_[0]));
			date_end = new Date(mDBConObj.maxDoneDate(main_id_[0]));
		} else {
			date_report = new Date(savedInstanceState.getLong("date_report"));
			date_start = new Date(savedInstanceState.getLong("date_start"));
			date_end = new Date(savedInstanceState.getLong("date_end"));
		}

		dateReport.setText(String.format("%s\n%s", ctx.getString(R.string.report_date),
				PrefsUtil.sdf_d_m_y().format(date_report)));
		range.setText(String.format("%s\n%s\n%s",
				ctx.getString(R.string.range_date),
				PrefsUtil.sdf_d_m_y().format(date_start),
				PrefsUtil.sdf_d_m_y().format(date_end)));

		// These locals hide the job and mat radio fields inside this method.
		boolean job = mDBConObj.LenJobMain(main_id_[0]) > 0;
		boolean mat = mDBConObj.LenMatMain(main_id_[0]) > 0;

		// The format group is made visible only when the first record has both jobs and materials.
		if(job & mat) {
			form.setVisibility(View.VISIBLE);
		}

		return v;
	}

	/**
	 * Marks the first record's start and end dates with captions on the range calendar.
	 */
	private ArrayList<SubTitle> getSubTitles() {
		ArrayList<SubTitle> subTitles = new ArrayList<>();
		Calendar cal = Calendar.getInstance();

		cal.add(Calendar.DAY_OF_MONTH, 0);
		subTitles.add(new SubTitle(
				new Date(mDBConObj.selectMain(main_id_[0])
						.getDate_start()),"начало"));
		subTitles.add(new SubTitle(new Date(mDBConObj.selectMain(main_id_[0])
				.getDate_end()),"конец"));

		return subTitles;
	}

	/**
	 * The calendar spans five years back to one year ahead of today, shows standalone month names,
	 * and preselects the current range in RANGE mode.
	 */
	void init() {
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);
		Calendar lastYear  = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -5);
		SimpleDateFormat format = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());

		calendar.init(lastYear.getTime(), nextYear.getTime(), format)
                .inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSubTitles(getSubTitles())
                .withSelectedDate(date_start)
                .withSelectedDate(date_end);
				calendar.scrollToDate(date_start);
	}

	private void setDate() {

		// The picker opens at the current report date.
		final Calendar cal = Calendar.getInstance();
        cal.setTime(date_report);

		// Only year, month and day are replaced, so the time of day of date_report is kept.
		DatePickerDialog.OnDateSetListener callBack =  (view, year, monthOfYear, dayOfMonth) -> {
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            date_report = new Date(cal.getTimeInMillis());
			dateReport.setText(String.format("%s\n%s",
					ctx.getString(R.string.report_date),
					PrefsUtil.sdf_d_m_y().format(date_report)));
		};

		DatePickerDialog date = new DatePickerDialog(ctx, R.style.MyAlertDialogThemeIndigo, callBack,
	  	      cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
	  	      cal.get(Calendar.DAY_OF_MONTH));

		// c is first moved to 12 months ahead as the maximum. Taking 5 years off that same point
		// makes the minimum 4 years before today.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, +12);
		date.getDatePicker().setMaxDate(c.getTimeInMillis());
		c.add(Calendar.YEAR, -5);
		date.getDatePicker().setMinDate(c.getTimeInMillis());

		date.show();
	}

    @Override
    public void onClick(View v) {

		if(v.getId() == R.id.date_report) {
			setDate();
		}

		if(v.getId() == R.id.date_range) {
			cal.setVisibility(View.VISIBLE);
			dialog.setVisibility(View.GONE);
			init();
		}

		if(v.getId() == R.id.get_selected_dates) {
			date_start.setTime(calendar.getStartDate().getTime());
			date_end.setTime(calendar.getEndDate().getTime());
			cal.setVisibility(View.GONE);
			dialog.setVisibility(View.VISIBLE);
			range.setText(String.format("%s\n%s\n%s",
					ctx.getString(R.string.range_date),
					PrefsUtil.sdf_d_m_y().format(date_start),
					PrefsUtil.sdf_d_m_y().format(date_end)));
		}

        if(v.getId() == R.id.ok) {
            // Example: with only job checked, job_ is true and mat_ false, while all sets both
            // true.
            job_=job.isChecked()|all.isChecked();
            mat_=mat.isChecked()|all.isChecked();

            // The text path runs on the main thread for the first id only, without Write or a
            // progress dialog.
            if(txt.isChecked())
                TextUtil.SendAkt(ctx, main_id_[0], job_, mat_, date_report, date_start, date_end, Pay.isChecked());
            else
                new Write().execute();

            // execute() runs onPreExecute at once, so writing is already true when dismiss leads
            // to onDestroy, and the connectors stay open for the background work.
            dismiss();
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A running export closes the connectors itself in onPostExecute.
		if (!writing) {
			mDBConObj.close();
			mDBConnector.close();
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);

		// These are stored as millis under the keys onCreateView reads back on recreation.
		outState.putLong("date_report", date_report.getTime());
		outState.putLong("date_start", date_start.getTime());
		outState.putLong("date_end", date_end.getTime());

	}

    class Write extends AsyncTask<Void, Void, Integer> {

        final ProgressDialog pd = new ProgressDialog(ctx);
        String ex;
        boolean ready;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            writing = true;
            // If storage is unavailable or permission is missing, ready stays false, so
            // doInBackground returns -1 and onPostExecute shows no message.
            if(!StorageUtil.State(ctx)) return;
            if(!new Permission().Storage(ctx)) return;
            ready = true;

            pd.setMessage(ctx.getString(R.string.wait));
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            if (!ready) return -1;

            // The format is chosen once for all files, pdf or else xls, since txt never reaches
            // Write.
            String ext = pdf.isChecked() ? ".pdf" : ".xls";
            // There is one slot per id, filled in the same order as main_id_.
            mFiles = new File[main_id_.length];
            int i = 0;
            for (long aMain_id_ : main_id_) {

				// Only a single record uses the typed name, and a blank field keeps the generated
				// one.
				if (main_id_.length == 1)
                    name = Name.getText().length() == 0 ? name :
							Name.getText().toString();


                // Example: "Akt." becomes "Akt", so the extension does not follow a second dot.
                if(name.endsWith("."))
                	name = name.substring(0, name.length() -1);
                // the date range is appended per file, so it is not repeated on later files
                String fileName = name + " ("+PrefsUtil.sdf_d_m_y().format(date_start)+
							 "-"+PrefsUtil.sdf_d_m_y().format(date_end)+")";

            	int n = mDBConObj.selectMain(aMain_id_).getNum();
            	String obj_name = mDBConObj.selectObject(object_id).getName().trim();


                // Each file goes in a folder named after its own record number under the object's
                // folder. Records sharing a file name therefore land in different folders.
                File file = new File(FileUtil.Storage() + "/" + ctx.getString(R.string.app_path)+ "/"+
						"Объекты"+"/"+obj_name+"/"+"Сметы"+"/"+"Смета №"+n);
                sdFile = new File(file, fileName.trim() + ext);

                // Missing parent folders are created before the exporter writes the file.
                FileUtil.createDir(sdFile);
                mFiles[i] = sdFile;
                i++;
                try {
                    if (pdf.isChecked())
                        PdfUtil.AktPdf(ctx, aMain_id_, job_, mat_, date_report, date_start, date_end,
                                Pay.isChecked(), sdFile);
                    if (xls.isChecked())
                        new XlsUtil().Akt_xls(ctx, aMain_id_, job_, mat_, date_report, date_start, date_end,
                                Pay.isChecked(), sdFile);

                } catch (JXLException e) {
                    e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(e);
                    return 1;
                }
                catch (DocumentException e) {
                    e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(e);
                    return 2;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
					ex = e.getMessage();
					FirebaseCrashlytics.getInstance().recordException(e);
                    return 3;
                } catch (FileNotFoundException e) {
					FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    return 4;
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer t) {
            super.onPostExecute(t);

            // This closes the connectors whatever the result, because onDestroy skipped them while
            // writing was true.
            mDBConnector.close();
            mDBConObj.close();

            if (t == 0) {
                // sdFile holds the last file written, so with several records the toast names only
                // that one.
                ViewUtils.toastLong(ctx, ctx.getString(R.string.saved_file_sd)+sdFile);

                if (send.isChecked()) {
					// Several files are shared together as a list and one file is sent alone,
					// while save mode opens each file in turn.
					if(main_id_.length > 1)
						FileUtil.sendList(ctx, "", mFiles, ctx.getString(R.string.akt_));
					else
                    	FileUtil.sendFile(ctx, sdFile, ctx.getString(R.string.akt_));
                } else {
                    for (File file : mFiles)
                        FileUtil.openFile(ctx, file);
                }
            }
            if (t == 1)
                ViewUtils.toastLong(ctx, R.string.error_write_file);
            if (t == 2)
                ViewUtils.toastLong(ctx, R.string.error_write_file);
            if (t == 3)
                ViewUtils.toastLong(ctx, ctx.getString(R.string.error_write_sum)+"\n"+ex);
            if (t == 4)
                ViewUtils.toastLong(ctx, R.string.error_save_sd);

            // Dismissing can throw when the window the progress dialog was shown in is gone, so
            // the failure is only printed.
            try {
                if (pd.isShowing())
                    pd.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
