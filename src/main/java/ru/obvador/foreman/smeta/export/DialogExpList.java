/*
 * Shows an export dialog that builds a work list for one estimate, picked by the "name_id"
 * argument, as PDF, XLS or plain text. The user picks the part to include (jobs, materials or
 * both), a completion filter, a list kind (volumes, sums or full), a title and a report date.
 * onClick turns these choices into the job_, mat_, var and title fields. Then it either calls a
 * TextUtil list method directly or starts Write, which writes the file in the background through
 * PdfUtil or XlsUtil and then opens or shares it. The writing flag decides whether onDestroy or
 * the task closes the DBSmeta connection.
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
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.itextpdf.text.DocumentException;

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

public class DialogExpList extends DialogFragment implements View.OnClickListener {
	private File sdFile;
	private EditText Name,Title;
	Context ctx;
	DBSmeta mDBConnector;
	Date date_report;
	Button ok,dateReport;
	private RadioButton xls,pdf,txt,send,job,all,mat,all_,done,no_done,sum,volumes,all_list;
	private static final String tab_JOB = "Smeta";
	private static final String tab_MAT = "Materials";
	long name_id;
    boolean job_,mat_;
    /**
     * Becomes true in Write.onPreExecute, so onDestroy leaves closing the connection to the task.
     */
    private boolean writing;
    /**
     * Completion filter passed to every exporter: 2 for all items, 1 for done, 0 for not done; it
     * is set in onClick from the radio buttons.
     */
    int var=2;
    /**
     * List heading, resolved in onClick from the title field or the default list string.
     */
    String title;
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mDBConnector = new DBSmeta(getActivity());
		ctx = getActivity();
        Bundle bundle = requireArguments();
        name_id = bundle.getLong("name_id");
		requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.dialog_export_list, container, false);
        job = v.findViewById(R.id.job);
        mat = v.findViewById(R.id.mat);
        all = v.findViewById(R.id.all);
		RadioGroup form = v.findViewById(R.id.form);
		pdf = v.findViewById(R.id.pdf);
		xls = v.findViewById(R.id.xls);
		txt = v.findViewById(R.id.txt);
		// The text format starts hidden and only appears while "send" is selected.
		txt.setVisibility(View.GONE);
		// all_ is pre-checked so the filter starts at 2, matching var's initial value.
		all_=v.findViewById(R.id.all_);all_.setChecked(true);done=v.findViewById(R.id.done);no_done=v.findViewById(R.id.no_done);
        volumes=v.findViewById(R.id.volumes);
        sum=v.findViewById(R.id.sum);
        all_list=v.findViewById(R.id.all_list);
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
		Title = v.findViewById(R.id.title);
		// The title field is pre-filled with the default list heading.
		Title.setText(getString(R.string.list));
		// Below API 21 each listed radio button gets an empty StateListDrawable, so the default
		// indicator circle is not drawn.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)){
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
		RadioGroup sch = v.findViewById(R.id.var);
		// Saving cannot produce text, so choosing save hides txt and forces PDF; choosing send
		// shows txt again.
		sch.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.save) {
                txt.setVisibility(View.GONE);
                pdf.setChecked(true);
            } else if (checkedId == R.id.send) {
                txt.setVisibility(View.VISIBLE);
            }

        });

        // Unlike the estimate export, a fresh dialog starts from the current date; after
        // recreation the saved date is restored.
        if (savedInstanceState == null) {
            date_report = new Date();
        }
		else {
            date_report = new Date(savedInstanceState.getLong("date_report"));
        }
		dateReport.setText(String.format("%s\n%s", ctx.getString(R.string.report_date), PrefsUtil.sdf_d_m_y().format(date_report)));
		// The single & evaluates both counts; the part selector is shown only when the estimate
		// has both job rows and material rows.
		boolean l = mDBConnector.QuantEstGroup(tab_JOB, name_id) > 0 & mDBConnector.QuantEstGroup(tab_MAT, name_id) > 0;
		if (l) form.setVisibility(View.VISIBLE);
		return v;
	}
	
	/**
	 * Opens a picker seeded with date_report; the callback replaces only year, month and day, so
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
		    date_report =new Date(c.getTimeInMillis());
		    dateReport.setText(String.format("%s\n%s", ctx.getString(R.string.report_date), PrefsUtil.sdf_d_m_y().format(date_report)));
		};
		DatePickerDialog datePicker = new DatePickerDialog(ctx, R.style.MyAlertDialogThemeIndigo, myCallBack, c.get(Calendar.YEAR), c
                .get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		datePicker.show();
	}
	
	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.date_report){   
			setDate () ;
	    }
		if(v.getId() == R.id.ok){
            // An empty title falls back to the default list heading, so the exporters always get a
            // non-empty title.
            title=Title.getText().length()==0? getString(R.string.list):Title.getText().toString();
            // The checks run in order, so if several were checked the last match would win; for
            // example, "done" gives var 1.
            if (all_.isChecked()) var=2;
            if (done.isChecked()) var=1;
            if (no_done.isChecked()) var=0;
            // "all" turns on both parts; "mat" alone gives job_ false and mat_ true.
            job_=job.isChecked()|all.isChecked();
            mat_=mat.isChecked()|all.isChecked();
			// For text, one of the three TextUtil list methods is picked by list kind; if none of
			// the three is checked, nothing is exported but the dialog still closes.
			if (txt.isChecked()) {
			    if (volumes.isChecked()) {
                    TextUtil.ListVol(ctx,name_id,job_,mat_,var);
                }
				else if (sum.isChecked()){
                    TextUtil.ListSum(ctx,name_id,job_,mat_,var);
                }
				else if (all_list.isChecked()) {
                    TextUtil.ListAll(ctx, name_id, job_, mat_, var);
                }
            }
            else {
                new Write().execute();
            }
	        // The dialog is dismissed right after the task starts; Write keeps reading the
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
			// If storage is unavailable or permission is missing, ready stays false, no progress
			// is shown, and doInBackground returns -1.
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
			// The extension follows the format: PDF when pdf is checked, otherwise XLS.
			String fileName = pdf.isChecked() ? ".pdf" : ".xls";
			String name = mDBConnector.selectName(name_id).getName().trim();
			// A name typed by the user replaces the stored name; only the stored one is trimmed.
			if (Name.getText().length()!=0) {
                name= Name.getText().toString();
            }
			// One trailing dot is dropped, for example "List." becomes "List", giving "List.xls"
			// inside a folder named "List".
			if (name.endsWith(".")) {
                name = name.substring(0, name.length() - 1);
            }
			// The file goes into a folder named after the export under the storage root and the
			// app's estimate path.
			File sdPath =new File(FileUtil.Storage() + ctx.getString(R.string.app_path_est) + name+"/") ;
			sdFile = new File(sdPath, name.trim() + fileName);
			FileUtil.createDir(sdFile);
			try {
				// Both formats dispatch on the same list kind, with identical arguments, to
				// PdfUtil or to a new XlsUtil.
				if (pdf.isChecked()) {
                    if (volumes.isChecked()) {
                        PdfUtil.ListVol(ctx, name_id, job_, mat_, date_report, var, title, sdFile);
                    }
					else if (sum.isChecked()) {
                        PdfUtil.ListSum(ctx, name_id, job_, mat_, date_report, var, title, sdFile);
                    }
					else if (all_list.isChecked()) {
                        PdfUtil.ListAll(ctx, name_id, job_, mat_, date_report, var, title, sdFile);
                    }
                }
				if (xls.isChecked()) {
                    if (volumes.isChecked()) {
                        new XlsUtil().ListVol(ctx, name_id, job_, mat_, date_report, var, title, sdFile);
                    }
					else if (sum.isChecked()) {
                        new XlsUtil().ListSum(ctx, name_id, job_, mat_, date_report, var, title, sdFile);
                    }
					else if (all_list.isChecked()) {
                        new XlsUtil().ListAll(ctx, name_id, job_, mat_, date_report, var, title, sdFile);
                    }
                }
			} catch (JXLException e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(e);
				return 1;
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(e);
				return 4;
            }
			catch (IOException | DocumentException e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(e);
				return 2;
            }
			catch (NumberFormatException e) {
				e.printStackTrace();
				ex= e.getMessage();
				FirebaseCrashlytics.getInstance().recordException(e);
				return 3;
            }
			return 0;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The connection is closed for every result, including -1 when the task never became
			// ready.
			mDBConnector.close();
			if (result==0) {
				ViewUtils.toastLong(ctx,ctx.getString(R.string.saved_file_sd) +sdFile);
				if (send.isChecked()) {
                    // The list heading string is passed as the subject when sharing.
                    FileUtil.sendFile(ctx,sdFile,ctx.getString(R.string.list));
                }
				else {
                    FileUtil.openFile(ctx, sdFile);
                }
			}
			if (result==1) {
				ViewUtils.toastLong(ctx, R.string.error_write_file);
			}
            if (result==2) {
				ViewUtils.toastLong(ctx, R.string.error_write_file);
			}
			if (result==3) {
				ViewUtils.toastLong(ctx,ctx.getString(R.string.error_write_sum) + "\n" + ex);
            }
			if (result==4) {
				ViewUtils.toastLong(ctx, R.string.error_save_sd);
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
