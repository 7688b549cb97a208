/*
 * Builds an act of done work for one estimate over a date range and either saves it as PDF or XLS,
 * shares it, or sends it as text. onCreateView reads the estimate id, shows or hides options based
 * on database sums and counts, and sets the report date and range either from the estimate's
 * earliest and latest done dates or from saved state. The range button swaps the form for a range
 * calendar, and the confirm button copies the picked dates back. OK either calls TextUtil directly
 * or starts the Write task, which writes the file in the background and then opens or shares it.
 * The database connector is shared between the fragment and that task, so closing it depends on
 * the writing flag.
 */
package ru.obvador.foreman.smeta.export;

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

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.itextpdf.text.DocumentException;
import com.melnykov.fab.FloatingActionButton;
import com.savvi.rangedatepicker.CalendarPickerView;
import com.savvi.rangedatepicker.SubTitle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jxl.JXLException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogExpAkt extends DialogFragment implements View.OnClickListener {

	private RadioButton job, mat, all;
	private  RadioButton pdf, txt, xls, send;
	private EditText Name;
	/**
	 * Table keys passed to QuantEstGroup, which counts the estimate's job and material entries.
	 */
	private static final String tab_JOB = "Smeta";
	private static final String tab_MAT = "Materials";
	private File sdFile;
	Button ok, range, dateReport;
	FloatingActionButton button;
	/**
	 * Computed on OK from the radio buttons; "all" turns both on.
	 */
	boolean job_, mat_;
	/**
	 * Set in Write.onPreExecute and never cleared, so once an export has started, onDestroy leaves
	 * the connector to the task.
	 */
	private boolean writing;
	long name_id;
	Date date_end, date_start, date_report;
	DBSmeta mDBConnector;
	Context ctx;
	CalendarPickerView calendar;
	FrameLayout cal;
	LinearLayout dialog;
	
	CheckBox Pay;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		mDBConnector = new DBSmeta(getActivity());
		ctx=getActivity();
		name_id =  requireArguments().getLong("name_id");
		requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dialog = inflater.inflate(R.layout.dialog_export_akt, container,false);
		cal=dialog.findViewById(R.id.calendar);
		cal.setVisibility(View.GONE);
		this.dialog=dialog.findViewById(R.id.dialog);
		job = dialog.findViewById(R.id.job);
		mat = dialog.findViewById(R.id.mat);
		all=dialog.findViewById(R.id.all);
		RadioGroup form = dialog.findViewById(R.id.form);
		pdf = dialog.findViewById(R.id.pdf);
		xls = dialog.findViewById(R.id.xls);
		txt = dialog.findViewById(R.id.txt);
		txt.setVisibility(View.GONE);
		send=dialog.findViewById(R.id.send);
		ok = dialog.findViewById(R.id.ok);
		ok.setOnClickListener(this);
		range=dialog.findViewById(R.id.date_range);
		range.setOnClickListener(this);
		// The range button shows only when a preference allows it; otherwise the range stays at
		// the estimate's earliest and latest done dates.
		range.setVisibility(PrefsUtil.est_list_date_vis()?View.VISIBLE:View.GONE);
		dateReport=dialog.findViewById(R.id.date_report);
		dateReport.setOnClickListener(this);
		  
		Pay=dialog.findViewById(R.id.payments);
		// The payments option makes sense only when the estimate has a nonzero prepayment sum.
		Pay.setVisibility(mDBConnector.sum_prepay(name_id)!=0?View.VISIBLE:View.GONE);
		
		pdf.setButtonDrawable(R.drawable.ic_pdf);
		xls.setButtonDrawable(R.drawable.ic_xls);
		txt.setButtonDrawable(R.drawable.ic_txt);
		Name = dialog.findViewById(R.id.ET);
		Name.setText(ctx.getString(R.string.akt_to_est));
		
		calendar=dialog.findViewById(R.id.calendar_view);  
		button=dialog.findViewById(R.id.get_selected_dates);
		button.setOnClickListener(this);

		RadioGroup var=dialog.findViewById(R.id.var);
		// Saving hides the text format and falls back to PDF, so text can be chosen only for
		// sending.
		var.setOnCheckedChangeListener((group, checkedId) -> {
			if(checkedId==R.id.save){
				txt.setVisibility(View.GONE);
				pdf.setChecked(true);
			} else if (checkedId==R.id.send) {
				txt.setVisibility(View.VISIBLE);
			}
		});

			// On a fresh start, the range defaults to the earliest and latest done dates in the
			// database. After recreation, the three dates come from onSaveInstanceState.
			if (savedInstanceState == null) {
				date_report=new Date();
				date_start=new Date(mDBConnector.minDoneDate(name_id));
				date_end=new Date(mDBConnector.maxDoneDate(name_id));
			} else {
				date_report=new Date(savedInstanceState.getLong("date_report"));
				date_start=new Date(savedInstanceState.getLong("date_start"));
				date_end=new Date(savedInstanceState.getLong("date_end"));
			}
		
		dateReport.setText(String.format("%s\n%s",ctx.getString(R.string.report_date),PrefsUtil.sdf_d_m_y().format(date_report)));
		
		range.setText(String.format("%s\n%s\n%s",ctx.getString(R.string.range_date),PrefsUtil.sdf_d_m_y().format(date_start),PrefsUtil.sdf_d_m_y().format(date_end)));
			
		// Both counts are always queried because of the single &. The format group is shown only
		// when the estimate has both job and material entries.
		if(mDBConnector.QuantEstGroup(tab_JOB, name_id)>0 & mDBConnector.QuantEstGroup(tab_MAT, name_id)>0){
			form.setVisibility(View.VISIBLE);
		}
	return dialog;
	}
	
	/**
	 * Marks the estimate's own start and end dates as labelled subtitles in the range calendar.
	 */
	private ArrayList<SubTitle> getSubTitles() {
		ArrayList<SubTitle> list = new ArrayList<>();
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, 0);
	    Date start = new Date(mDBConnector.selectName(name_id).getDate_start());
	    Date end = new Date(mDBConnector.selectName(name_id).getDate_end());
	    SubTitle s1= new SubTitle(start,"начало");
	    list.add(s1);
	    SubTitle s2= new SubTitle(end,"конец");
	    list.add(s2);

	    return list; }
	
	/**
	 * Sets up the range calendar from five years back to one year ahead: max_date, moved back five
	 * years, is passed as the earliest bound and min_date as the latest. It preselects the current
	 * range and scrolls to its start.
	 */
	void init(){
		Calendar min_date = Calendar.getInstance();
	    min_date.add(Calendar.YEAR,1);
	    Calendar max_date = Calendar.getInstance();
	    max_date .add(Calendar.YEAR,-5);
	    SimpleDateFormat sdf = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
		calendar.init(max_date.getTime(),min_date.getTime(), sdf)
		.inMode(CalendarPickerView.SelectionMode.RANGE)
	    .withSubTitles(getSubTitles())
	    .withSelectedDate(date_start)
   		.withSelectedDate(date_end);
	    calendar.scrollToDate(date_start);
	    
	}

	/**
	 * Opens a date picker seeded with the current report date and stores the picked day back into
	 * date_report and the button label.
	 */
	private void setDate() {
		final Calendar date = Calendar.getInstance();
		date.setTime(date_report);
		DatePickerDialog.OnDateSetListener dpd = (view, year, monthOfYear, dayOfMonth) -> {
			date.set(Calendar.YEAR, year);
			date.set(Calendar.MONTH, monthOfYear);
			date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			date_report=new Date(date.getTimeInMillis());
			dateReport.setText(String.format("%s\n%s",ctx.getString(R.string.report_date),PrefsUtil.sdf_d_m_y().format(date_report)));
		};

		DatePickerDialog datePicker = new DatePickerDialog(ctx,R.style.MyAlertDialogThemeIndigo, dpd, date.get(Calendar.YEAR),
				date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		Calendar c=Calendar.getInstance();

		// The upper limit is twelve months from now. Subtracting five years from that same
		// calendar sets the lower limit about four years before today.
		c.add(Calendar.MONTH,12);
		datePicker.getDatePicker().setMaxDate(c.getTimeInMillis());
		c.add(Calendar.YEAR, -5);
		datePicker.getDatePicker().setMinDate(c.getTimeInMillis());

		datePicker.show();
	}
	
	@Override
	public void onClick(View v) {

//-----------------dateReport------------------------------------------------------
		if(v.getId()==R.id.date_report){
			setDate();
		}

//-----------------calendar------------------------------------------------------
		if(v.getId()==R.id.date_range){
			cal.setVisibility(View.VISIBLE);
			dialog.setVisibility(View.GONE);
			init();
		}
		if(v.getId()==R.id.get_selected_dates){
			// The existing Date objects are updated in place rather than replaced, so date_start
			// and date_end stay the same instances used elsewhere.
			date_start.setTime(calendar.getStartDate().getTime());
			date_end.setTime(calendar.getEndDate().getTime());
			cal.setVisibility(View.GONE);
			dialog.setVisibility(View.VISIBLE);
			range.setText(String.format("%s\n%s\n%s",ctx.getString(R.string.range_date),PrefsUtil.sdf_d_m_y().format(date_start),PrefsUtil.sdf_d_m_y().format(date_end)));
		}
		if(v.getId()==R.id.ok) {

			job_=job.isChecked() | all.isChecked();
			mat_=mat.isChecked() | all.isChecked();
			
			// Text goes through TextUtil right away without the background task. Every other
			// format is written by Write.
			if(txt.isChecked()) {
				TextUtil.SendAkt(ctx, name_id, job_, mat_,date_report,date_start,date_end,Pay.isChecked());
			}else {
				new Write().execute();
			}
			// Dismissing right after execute is possible because onPreExecute has already run and
			// set writing, so onDestroy will not close the connector under the task.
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
		outState.putLong("date_report",date_report.getTime());
		outState.putLong("date_start",date_start.getTime());
		outState.putLong("date_end",date_end.getTime());
	}

	/**
	 * Writes the chosen file in the background and returns a status code. 0 is success, 1 a JXL or
	 * IO error, 2 a PDF document error, 3 a number format error with its message kept in ex, and 4
	 * a missing file. -1 means onPreExecute bailed out.
	 */
	class Write extends AsyncTask<Void, Void, Integer> {
		final ProgressDialog pd = new ProgressDialog(ctx);
		String ex;
		boolean ready;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			writing = true;
			// If storage is unavailable or permission is missing, ready stays false and the
			// progress dialog is never shown. doInBackground then returns -1, for which
			// onPostExecute shows no message.
			if(!StorageUtil.State(ctx))return;
			if(!new Permission().Storage(ctx))return;
			ready=true;
			pd.setMessage(ctx.getString(R.string.wait));
			pd.show();
		}

			@Override
		protected Integer doInBackground(Void... params) {
				if(!ready)return -1;
				
				String ext;
				if (pdf.isChecked()) {
					ext = ".pdf"; } else {
					ext= ".xls";
				}
				
				String name=ctx.getString(R.string.akt_to_est);
				if(Name.getText().length()!=0) {
					name=Name.getText().toString(); }
				// Only one trailing dot is removed, so "Act.." becomes "Act.". The range is then
				// appended, giving for example "Act(start-end).pdf".
				boolean b = name.endsWith(".");

				if (b) {
					name = name.substring(0, name.length() - 1);
				}
				
				// The file goes into a folder named after the trimmed estimate name, under the
				// app's estimate path.
				File path = new File(FileUtil.Storage() +ctx.getString(R.string.app_path_est)+ mDBConnector.selectName(name_id).getName().trim()+"/");
				name=name+"("+PrefsUtil.sdf_d_m_y().format(date_start)+"-"+PrefsUtil.sdf_d_m_y().format(date_end)+")";
				sdFile = new File(path, name.trim() + ext);
				FileUtil.createDir(sdFile);
				
							
			try {
				if (pdf.isChecked()) {
					
				PdfUtil.AktPdf(ctx,name_id,job_, mat_,date_report,date_start,date_end,Pay.isChecked(),sdFile);
			}

				if (xls.isChecked()) {
						new XlsUtil().akt_xls(ctx, name_id, job_, mat_,date_report,date_start,date_end,Pay.isChecked(),sdFile);
				} }catch (JXLException e){
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(e);
					return 1;
				}
				catch (DocumentException e) {
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(e);
					return 2;
				}catch (NumberFormatException e){
					e.printStackTrace();
					ex=e.getMessage();
					FirebaseCrashlytics.getInstance().recordException(e);
					return 3;
				}catch (FileNotFoundException e){
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(e);
					return 4;
				}catch (IOException e) {
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(e);
					return 1;
				}
				return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The connector is closed here on every outcome, including -1, because onDestroy skips
			// it once writing is set.
			mDBConnector.close();
			if(result==0) {
			ViewUtils.toastLong(ctx, ctx.getString(R.string.saved_file_sd)+ sdFile);
			// On success the file is shared if "send" was chosen; otherwise it is opened for
			// viewing.
			if (send.isChecked()) {
				FileUtil.sendFile(ctx,sdFile,ctx.getString(R.string.akt_));
			} else {
			FileUtil.openFile(ctx,sdFile); } }
			if(result==1){ ViewUtils.toastLong(ctx, R.string.error_write_file);}
			if(result==2){ ViewUtils.toastLong(ctx, R.string.error_write_file);}
			if(result==3){ ViewUtils.toastLong(ctx, ctx.getString(R.string.error_write_sum)+"\n"+ex);}
			if(result==4){ ViewUtils.toastLong(ctx, R.string.error_write_file);}
			// Any exception while dismissing the progress dialog is only printed, so the result
			// handling above is not affected.
			try {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			}
		}
	}
