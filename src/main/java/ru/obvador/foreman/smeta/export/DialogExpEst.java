/*
 * Shows an export dialog for one estimate, picked by the "name_id" argument, and turns the user's
 * choices into a PDF, XLS or plain-text export. onCreateView opens a DBSmeta connection, fills in
 * the file name and report date from the stored record, and wires up the buttons. onClick either
 * hands a text export to TextUtil at once or starts the Write task. Write checks storage and
 * permission on the UI thread, builds the file in the background through PdfUtil or XlsUtil, then
 * reports the result code, opens or shares the file, and closes the connection.
 */
package ru.obvador.foreman.smeta.export;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import jxl.JXLException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogExpEst extends DialogFragment implements View.OnClickListener  {
	private File sdFile;
	private EditText Name;
	Context ctx;
	DBSmeta mDBConnector;
	CheckBox Pay;
	/**
	 * Report date shown on the date button and passed to the exporters; it is kept across
	 * recreation as epoch milliseconds.
	 */
	Date date_report;
	Button ok,dateReport;
	private RadioButton xls,pdf,txt,send,job,all,mat;
	private static final String tab_JOB = "Smeta";
	private static final String tab_MAT = "Materials";
	long name_id;
	/**
	 * Set in onClick before Write starts, and read later on the background thread.
	 */
	boolean job_,mat_;
	/**
	 * Becomes true in Write.onPreExecute, so onDestroy leaves closing the connection to the task.
	 */
	private boolean writing;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mDBConnector = new DBSmeta(getActivity());
        ctx = getActivity();
        Bundle bundle = requireArguments();
        name_id = bundle.getLong("name_id");
		requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.dialog_export_est, container, false);
        job = v.findViewById(R.id.job);
        mat = v.findViewById(R.id.mat);
        all = v.findViewById(R.id.all);
        RadioGroup form = v.findViewById(R.id.form);
		pdf = v.findViewById(R.id.pdf);
		xls = v.findViewById(R.id.xls);
		txt = v.findViewById(R.id.txt);
		// The text format starts hidden and only appears while "send" is selected (see the
		// listener below).
		txt.setVisibility(View.GONE);
		Pay = v.findViewById(R.id.payments);
		// The payments option appears only when the estimate's prepayment sum is nonzero.
		Pay.setVisibility(mDBConnector.sum_prepay(name_id) != 0 ? View.VISIBLE : View.GONE);
		RadioButton save=v.findViewById(R.id.save);
		send=v.findViewById(R.id.send);
		dateReport = v.findViewById(R.id.date_report);
	    dateReport.setOnClickListener(this);
        ok = v.findViewById(R.id.ok);
        ok.setOnClickListener(this);
		pdf.setButtonDrawable(R.drawable.ic_pdf);
		xls.setButtonDrawable(R.drawable.ic_xls);
		txt.setButtonDrawable(R.drawable.ic_txt);
		Name = v.findViewById(R.id.ET);
		Name.setText(mDBConnector.selectName(name_id).getName().trim());
		// Below API 21 an empty StateListDrawable replaces the default radio indicator, so these
		// buttons show no circle.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)){
			save.setButtonDrawable(new StateListDrawable());
			send.setButtonDrawable(new StateListDrawable());
		}
		RadioGroup sch = v.findViewById(R.id.var);
		// Saving cannot produce text, so choosing save hides txt and forces PDF; otherwise a
		// hidden txt could stay checked.
		sch.setOnCheckedChangeListener((group, checkedId) -> {
			if (checkedId == R.id.save) {
				txt.setVisibility(View.GONE);
				pdf.setChecked(true);
			} else if (checkedId == R.id.send) {
				txt.setVisibility(View.VISIBLE);
		    }

		});
		
		// On first creation the date comes from the stored record; after recreation the value
		// saved in onSaveInstanceState is restored, so a date the user picked survives rotation.
		if (savedInstanceState == null) {
			date_report = new Date(mDBConnector.selectName(name_id).getDate());
		}
		else {
			date_report = new Date(savedInstanceState.getLong("date_report"));
		}
		dateReport.setText(String.format("%s\n%s", ctx.getString(R.string.report_date), PrefsUtil.sdf_d_m_y().format(date_report)));
		// The single & evaluates both counts; the format group is shown only when the estimate has
		// both job rows and material rows.
		boolean l = mDBConnector.QuantEstGroup(tab_JOB, name_id) > 0 & mDBConnector.QuantEstGroup(tab_MAT, name_id) > 0;
	    if (l) form.setVisibility(View.VISIBLE);
		return v;
	}
	
	/**
	 * Opens a picker seeded with date_report; the callback changes only year, month and day, so
	 * the original time of day is kept.
	 */
	void setDate () 
	{
		final Calendar c = Calendar.getInstance();
		c.setTime(date_report);
		DatePickerDialog.OnDateSetListener myCallBack = (view, year, monthOfYear, dayOfMonth) -> {
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, monthOfYear);
			c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			date_report = new Date(c.getTimeInMillis());
			dateReport.setText(String.format("%s\n%s", ctx.getString(R.string.report_date), PrefsUtil.sdf_d_m_y().format(date_report)));
	    };
	    DatePickerDialog datePicker = new DatePickerDialog(ctx, R.style.MyAlertDialogThemeIndigo, myCallBack, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	    datePicker.show();
	}
	
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.date_report) {   
			setDate () ;
	    }
		if (v.getId() == R.id.ok) {//DO WRITE
            // For example, "all" sets both flags, while "job" alone gives job_ true and mat_
            // false.
            job_=job.isChecked()|all.isChecked();
            mat_=mat.isChecked()|all.isChecked();
			// A text export runs directly through TextUtil; no file task is started.
			if (txt.isChecked()) {
				TextUtil.SendEst(ctx, name_id, job_, mat_, Pay.isChecked());
			}
			else {
				new Write().execute();
			}
		// The dialog is dismissed right after the task starts; Write keeps using ctx and the
		// dialog's views afterwards.
		dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A running export closes the connector itself in onPostExecute.
		if (!writing) mDBConnector.close();
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("date_report", date_report.getTime());
	}

	@SuppressLint("StaticFieldLeak")
	class Write extends AsyncTask<Void, Void, Integer> {
		final ProgressDialog pd = new ProgressDialog(ctx);
		String ex;
		boolean ready;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			writing = true;
			// If storage is unavailable or permission is missing, ready stays false and no
			// progress is shown; doInBackground then returns -1, and onPostExecute shows no
			// message but still closes the connection.
			if (!StorageUtil.State(ctx)) return;
			Permission p = new Permission();
			if (!p.Storage(ctx)) return;
			ready = true;
			pd.setMessage(ctx.getString(R.string.wait));
			pd.show();
		}

		@Override
		protected Integer doInBackground(Void... v) {
			if (!ready) return -1;
			String fileName = pdf.isChecked() ? ".pdf" : ".xls";
			String name = mDBConnector.selectName(name_id).getName().trim();
			// A name typed by the user replaces the stored one; only the stored name is trimmed
			// here.
			if (Name.getText().length() != 0) {
				name = Name.getText().toString();
			}
			// One trailing dot is dropped, for example "Act." becomes "Act", giving "Act.pdf" in a
			// folder named "Act".
			if (name.endsWith(".")) {
				name = name.substring(0, name.length() - 1);
			}
			// Each export name gets its own folder under the storage root and the app's estimate
			// path.
			File sdPath = new File(FileUtil.Storage() + ctx.getString(R.string.app_path_est) + name + "/");
			sdFile = new File(sdPath, name.trim() + fileName);
			FileUtil.createDir(sdFile);
			try {
				if (pdf.isChecked())
					PdfUtil.SmetaPdf(ctx, name_id, job_, mat_, date_report, Pay.isChecked(), sdFile);
				if (xls.isChecked())
					new XlsUtil().est_xls(ctx, name_id, job_, mat_, date_report, Pay.isChecked(), sdFile);
			}
			catch (JXLException e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(e);
				return 1;
			}
			catch (NumberFormatException e) {
				e.printStackTrace();
				ex = e.getMessage();
				FirebaseCrashlytics.getInstance().recordException(e);
				return 3;
            }
			catch (FileNotFoundException e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(e);
				return 4;
            }
			catch (IOException e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(e);
				return 1;
            }
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The connection is closed for every result, including -1.
			mDBConnector.close();
			if (result == 0) {
				ViewUtils.toastLong(ctx, ctx.getString(R.string.saved_file_sd) + sdFile);
				if (send.isChecked()) {
					FileUtil.sendFile(ctx, sdFile, ctx.getString(R.string.smeta_));
				}
				else {
					FileUtil.openFile(ctx, sdFile);
				}
			}
			if (result == 1) {
				ViewUtils.toastLong(ctx,R.string.error_write_file);
            }
            if (result == 2) {
				ViewUtils.toastLong(ctx,R.string.error_write_file);
			}
			if (result == 3) {
				ViewUtils.toastLong(ctx,ctx.getString(R.string.error_write_sum) + "\n" + ex);
            }
			if (result == 4) {
				ViewUtils.toastLong(ctx,R.string.error_save_sd);
            }
			// Dismissing can throw once the hosting activity is gone; any exception here is only
			// printed.
			try {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
