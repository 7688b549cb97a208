/*
 * Shows an export dialog for one or more estimate lists of an object and writes them as PDF or XLS
 * files, or hands the first list to TextUtil as text. onCreateView reads the object id and the
 * main_id array from the arguments, opens two database connections and fills the widgets. On ok,
 * onClick reads the choices into job_, mat_, variant and title, then either calls TextUtil at once
 * or starts the Write task before dismissing. Because Write outlives the dialog, the writing flag
 * stops onDestroy from closing the connections, and Write's onPostExecute closes them instead. The
 * report date survives recreation through the saved instance state.
 */
package ru.obvador.foreman.objects.export;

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
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Date;

import jxl.JXLException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogExpObjList extends DialogFragment implements View.OnClickListener {

	private File sdFile;
	private DBObjects mDBConObj;
	private DBSmeta mDBConnector;
	/**
	 * Option buttons read in onClick and in Write: job, mat and all pick the content; all_, done
	 * and no_done pick the variant; volumes, sum and all_list pick the report kind; pdf, xls and
	 * txt pick the format; send or save picks the delivery.
	 */
	private RadioButton job,mat,all,pdf,xls,txt,all_,volumes,sum,all_list,done,no_done,send;
	Context ctx;
	private EditText Name,Title;
	Button dateReport, ok;
	Date date_report;
	String name,title;
	private long object_id;
	boolean job_,mat_;
	/**
	 * Filter code passed to the export utilities: 2 for all_, 1 for done, 0 for no_done.
	 */
	int variant = 2;
	/**
	 * Ids of the lists to export; onCreateView reads main_id_[0], so the array must hold at least
	 * one id.
	 */
	private long[] main_id_;
	/**
	 * One file per entry of main_id_, in the same order; Write fills it and onPostExecute opens or
	 * sends it.
	 */
	private File[] exportedFiles;
	/**
	 * Set just before Write starts, so onDestroy leaves the connections open for the background
	 * task.
	 */
	private boolean writing;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle b) {

		mDBConObj = new DBObjects(getActivity());
		mDBConnector = new DBSmeta(getActivity());
		ctx = getActivity();
		object_id = requireArguments().getLong("object_id");
		main_id_ = requireArguments().getLongArray("main_id");

		requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.dialog_export_list, container, false);

		job = v.findViewById(R.id.job);
		mat = v.findViewById(R.id.mat);
		all = v.findViewById(R.id.all);
		RadioGroup form = v.findViewById(R.id.form);
		pdf = v.findViewById(R.id.pdf);
		xls = v.findViewById(R.id.xls);
		txt = v.findViewById(R.id.txt); txt.setVisibility(View.GONE);
		all_ = v.findViewById(R.id.all_); all_.setChecked(true);
		done = v.findViewById(R.id.done);
		no_done = v.findViewById(R.id.no_done);
		volumes = v.findViewById(R.id.volumes);
		sum = v.findViewById(R.id.sum);
		all_list = v.findViewById(R.id.all_list);
		RadioButton save = v.findViewById(R.id.save);
		send = v.findViewById(R.id.send);

		dateReport = v.findViewById(R.id.date_report);
		dateReport.setOnClickListener(this);

		ok = v.findViewById(R.id.ok);
		ok.setOnClickListener(this);

		pdf.setButtonDrawable(R.drawable.ic_pdf);
		xls.setButtonDrawable(R.drawable.ic_xls);
		txt.setButtonDrawable(R.drawable.ic_txt);

		Name = v.findViewById(R.id.ET);
		// The file name field applies only to a single list; with several lists every file keeps
		// the default name built below from the first list's number.
		Name.setVisibility(main_id_.length>1 ? View.GONE : View.VISIBLE);

		int mainNum = mDBConObj.selectMain(main_id_[0]).getNum();

		name = ctx.getString(R.string.list) + " №" + mainNum;
		Name.setText(name);

		Title = v.findViewById(R.id.title);
		Title.setText(name);

		// Before Lollipop the option buttons get an empty StateListDrawable, which draws no radio
		// mark.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

			volumes.setButtonDrawable(new StateListDrawable());
			sum.setButtonDrawable(new StateListDrawable());
			all_list.setButtonDrawable(new StateListDrawable());

			save.setButtonDrawable(new StateListDrawable());
			send.setButtonDrawable(new StateListDrawable());

			all_.setButtonDrawable(new StateListDrawable());
			done.setButtonDrawable(new StateListDrawable());
			no_done.setButtonDrawable(new StateListDrawable());

			job.setButtonDrawable(new StateListDrawable());
			mat.setButtonDrawable(new StateListDrawable());
			all.setButtonDrawable(new StateListDrawable());

		}

		RadioGroup var = v.findViewById(R.id.var);
		// Saving hides the text format and switches to PDF, because only sending offers txt;
		// choosing send shows it again.
		var.setOnCheckedChangeListener((group,checkedId) -> {
			if (checkedId == R.id.save) {
				txt.setVisibility(View.GONE);
				pdf.setChecked(true);
			} else if (checkedId == R.id.send) {
				txt.setVisibility(View.VISIBLE);
			}
		});

		// A restored dialog takes the date that onSaveInstanceState stored as epoch millis, so a
		// rotation keeps the chosen date.
		if (b == null) date_report = new Date();
		else date_report = new Date(b.getLong("date_report"));

		dateReport.setText(String.format("%s\n%s", ctx.getString(R.string.report_date), PrefsUtil.sdf_d_m_y().format(date_report)));

		// The content choice is made visible only when the first list has both work and material
		// rows; the non-short-circuit & runs both counts.
		boolean kommerc = mDBConObj.LenJobMain(main_id_[0]) > 0 & mDBConObj.LenMatMain(main_id_[0]) > 0;
		if (kommerc) {
			form.setVisibility(View.VISIBLE);
		}
		return v;
	}

	private void setDate() {
		Calendar dateAndTime = Calendar.getInstance();
		// Starting from the current report date keeps its time of day, because the listener
		// replaces only year, month and day; picking 3 March on a date set at 14:20 gives 3 March
		// 14:20.
		dateAndTime.setTime(date_report);

		DatePickerDialog.OnDateSetListener d = (view, year, monthOfYear, dayOfMonth) -> {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			date_report = new Date(dateAndTime.getTimeInMillis());
			dateReport.setText(String.format("%s\n%s", ctx.getString(R.string.report_date), PrefsUtil.sdf_d_m_y().format(date_report)));
		};
		new DatePickerDialog(ctx, R.style.MyAlertDialogThemeIndigo, d,
				dateAndTime.get(Calendar.YEAR),
				dateAndTime.get(Calendar.MONTH),
				dateAndTime.get(Calendar.DAY_OF_MONTH))
				.show();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.date_report) setDate();

		if (v.getId() == R.id.ok) {

			// An empty title field falls back to the default list name.
			title = Title.length() == 0 ? name : Title.getText().toString();

			// If several of these were checked, the last check wins, so no_done takes priority
			// over done and all_.
			if (all_.isChecked()) variant = 2;
			if (done.isChecked()) variant = 1;
			if (no_done.isChecked()) variant = 0;

			// all selects both work and materials; with none of the three checked, both flags are
			// false.
			job_ = job.isChecked() | all.isChecked();
			mat_ = mat.isChecked() | all.isChecked();

			// Text export runs synchronously and covers only the first list in main_id_.
			if (txt.isChecked()) {

				if (volumes.isChecked()) {
					TextUtil.SendList(ctx,main_id_[0],job_,mat_,variant);
				} else if (sum.isChecked()) {
					TextUtil.ListSum(ctx,main_id_[0],job_,mat_,variant);
				} else if (all_list.isChecked()) {
					TextUtil.SendListAll(ctx,main_id_[0],job_,mat_,variant);
				}

			} else {
				writing = true;
				new Write().execute();
			}

			// The dialog closes right away, even while Write is still running, and Write keeps
			// using the fragment's fields afterwards.
			dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("date_report",date_report.getTime());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// When Write was started, its onPostExecute closes the connections instead.
		if (!writing) {
			mDBConnector.close();
			mDBConObj.close();
		}
	}

	class Write extends AsyncTask<Void, Void, Integer> {

		final ProgressDialog pd = new ProgressDialog(ctx);
		String ex;
		/**
		 * Stays false if storage is unavailable or permission is missing. doInBackground then
		 * returns -1, so no progress dialog and no message appear.
		 */
		boolean ready;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!StorageUtil.State(ctx)) return;
			if (!new Permission().Storage(ctx)) return;
			ready = true;
			pd.setMessage(ctx.getString(R.string.wait));
			pd.show();
		}

		/**
		 * Reads checked states and the name field from the worker thread; the lint annotation
		 * silences the warning about that.
		 */
		@SuppressLint("WrongThread")
		@Override
		protected Integer doInBackground(Void... a) {
			if (!ready) return -1;
			String fileExtension = pdf.isChecked() ? ".pdf" : ".xls";

			// Any caught exception returns at once and ends the loop, so files written before it
			// remain and later slots stay null.
			exportedFiles = new File[main_id_.length];
			int ii = 0;

			for (long main_id : main_id_) {

				// Only a single export uses the typed name, and an empty field keeps the default.
				if (main_id_.length == 1) name = Name.getText().length() == 0 ?
						name : Name.getText().toString();

				// One trailing dot is removed so the extension does not follow a dot: "List."
				// becomes "List.pdf".
				if (name.endsWith(".")) name = name.substring(0,name.length() - 1);

				int mainNum = mDBConObj.selectMain(main_id).getNum();
				String objectName = mDBConObj.selectObject(object_id).getName().trim();

				// Each list goes into its own folder named after the object and the list number;
				// number 5 ends in Сметы/Смета №5/, so lists that share a file name but differ in
				// number land in different folders.
				File path = new File(FileUtil.Storage() + "/" + ctx.getString(R.string.app_path)
						+ "/Объекты/" + objectName + "/Сметы/"
						+ "Смета №" + mainNum);

				sdFile = new File(path, name.trim() + fileExtension);
				FileUtil.createDir(sdFile);
				exportedFiles[ii] = sdFile;
				ii++;

				try {

					if (pdf.isChecked()) {

						if (volumes.isChecked()) {
							PdfUtil.ListVol(ctx, main_id, job_, mat_, date_report, variant, title, sdFile);
						} else if (sum.isChecked()) {
							PdfUtil.ListSum(ctx, main_id, job_, mat_, date_report, variant, title, sdFile);
						} else if (all_list.isChecked()) {
							PdfUtil.ListAll(ctx, main_id, job_, mat_, date_report, variant, title, sdFile);
						}
					}

					if (xls.isChecked()) {

						if (volumes.isChecked()) {
							new XlsUtil().ListVol(ctx, main_id, job_, mat_, date_report, variant, title, sdFile);
						} else if (sum.isChecked()) {
							new XlsUtil().ListSum(ctx, main_id, job_, mat_, date_report, variant, title, sdFile);
						} else if (all_list.isChecked()) {
							new XlsUtil().ListAll(ctx, main_id, job_, mat_, date_report, variant, title, sdFile);
						}
					}

				} catch (JXLException e) {
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(e);
					return 1;
				} catch (DocumentException e) {
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(e);
					return 2;
				} catch (NumberFormatException e) {
					e.printStackTrace();
					ex = e.getMessage();
					FirebaseCrashlytics.getInstance().recordException(e);
					return 3;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(e);
					return 4;
				}
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Closes the DB connections opened in onCreateView.
			mDBConnector.close();
			mDBConObj.close();

			if (result == 0) {
				// sdFile holds the last file written, so with several lists the toast names only
				// the last one.
				ViewUtils.toastLong(ctx, ctx.getString(R.string.saved_file_sd) + sdFile);
				if (send.isChecked()) {
					// Several files are sent together and a single file is sent alone; save mode
					// opens every exported file in turn.
					if (main_id_.length > 1) {
						FileUtil.sendList(ctx,"",exportedFiles,ctx.getString(R.string.list));
					} else {
						FileUtil.sendFile(ctx,sdFile,ctx.getString(R.string.list));
					}
				} else {
					for (File file : exportedFiles) {
						FileUtil.openFile(ctx, file);
					}
				}
			}

			if (result == 1) ViewUtils.toastLong(ctx, R.string.error_write_file);
			if (result == 2) ViewUtils.toastLong(ctx, R.string.error_write_file);
			if (result == 3) ViewUtils.toastLong(ctx, ctx.getString(R.string.error_write_sum) + "\n" + ex);
			if (result == 4) ViewUtils.toastLong(ctx, R.string.error_save_sd);

			// Any exception from dismissing the progress dialog is printed and ignored.
			try {
				if (pd.isShowing()) pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
