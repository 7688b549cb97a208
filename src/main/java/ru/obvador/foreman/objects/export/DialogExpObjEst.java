/*
 * Runs a dialog that exports one or more estimates of an object as PDF or XLS files, or sends the
 * first one as text. onCreateView reads the object id and estimate ids from the arguments and
 * fills in the default name, the report date and the section choices. The OK click either calls
 * TextUtil directly or starts the Write task, which builds one file per estimate on a background
 * thread and then opens or shares the results. The dialog and the task share the database
 * connectors, the chosen options and the writing flag, which decides who closes the connectors.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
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

public class DialogExpObjEst extends DialogFragment implements View.OnClickListener {
    /**
     * The send button is read again in onPostExecute, after the dialog has been dismissed, to
     * choose between sharing and opening the files.
     */
    private RadioButton pdf, xls, txt, all, job, mat, send;
    private DBObjects mDBConObj;
    private DBSmeta mDBConnector;
    private File sdFile;
    /**
     * Estimate ids to export; element 0 drives the defaults shown in the dialog, so the array must
     * not be empty.
     */
    private long[] main_id_;
    /**
     * One output file per estimate, in the same order as main_id_, filled by doInBackground.
     */
    private File[] outputFiles;
    private long object_id;
    private EditText Name;
    Context ctx;
    /**
     * Default file name built from the number of the first estimate; a non-empty edit field
     * overrides it only when a single estimate is exported.
     */
    String name;
    Button ok, dateReport;
    Date date_report;
    /**
     * Section flags computed on OK; choosing all sets both to true.
     */
    boolean job_, mat_;
    CheckBox Pay;
    /**
     * Set in onPreExecute so that onDestroy leaves the connectors open for the running task.
     */
    private boolean writing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDBConObj = new DBObjects(getActivity());
        mDBConnector = new DBSmeta(getActivity());
        ctx = getActivity();
        object_id = requireArguments().getLong("object_id");
        main_id_ = requireArguments().getLongArray("main_id");
        requireDialog().requestWindowFeature(STYLE_NO_TITLE);

        View rootView = inflater.inflate(R.layout.dialog_export_est, container, false);
        job = rootView.findViewById(R.id.job);
        mat = rootView.findViewById(R.id.mat);
        all = rootView.findViewById(R.id.all);
        RadioGroup form = rootView.findViewById(R.id.form);
        pdf = rootView.findViewById(R.id.pdf);
        xls = rootView.findViewById(R.id.xls);
        txt = rootView.findViewById(R.id.txt);
        txt.setVisibility(View.GONE);
        RadioButton save = rootView.findViewById(R.id.save);
        send = rootView.findViewById(R.id.send);
        dateReport = rootView.findViewById(R.id.date_report);
        dateReport.setOnClickListener(this);
        ok = rootView.findViewById(R.id.ok);
        ok.setOnClickListener(this);
        pdf.setButtonDrawable(R.drawable.ic_pdf);
        xls.setButtonDrawable(R.drawable.ic_xls);
        txt.setButtonDrawable(R.drawable.ic_txt);

        Pay = rootView.findViewById(R.id.payments);
        double sum_prepay = mDBConObj.sum_prepay(main_id_[0]);
        // The payments option is offered only when the first estimate has a non-zero prepayment
        // sum.
        Pay.setVisibility(sum_prepay == 0 ? View.GONE : View.VISIBLE);

        Name = rootView.findViewById(R.id.ET);
        // With several estimates the name field is hidden, because one typed name cannot label
        // every file.
        Name.setVisibility(main_id_.length > 1 ? View.GONE : View.VISIBLE);
        int num = mDBConObj.selectMain(main_id_[0]).getNum();
        name = ctx.getString(R.string.smeta_) + " \u2116" + num;
        Name.setText(name);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            save.setButtonDrawable(new StateListDrawable());
            send.setButtonDrawable(new StateListDrawable());

            job.setButtonDrawable(new StateListDrawable());
            mat.setButtonDrawable(new StateListDrawable());
            all.setButtonDrawable(new StateListDrawable());
        }

        RadioGroup actionGroup = rootView.findViewById(R.id.var);
        actionGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Switching to save hides the text format and checks pdf, so a hidden txt choice
            // cannot stay selected.
            if (checkedId == R.id.save) {
                txt.setVisibility(View.GONE);
                pdf.setChecked(true);
            } else if (checkedId == R.id.send) {
                txt.setVisibility(View.VISIBLE);
            }
        });

        // On first creation the date comes from the estimate record; after recreation the value
        // saved by onSaveInstanceState is used instead.
        if (savedInstanceState == null) {
            date_report = new Date(mDBConObj.selectMain(main_id_[0]).getDate());
        } else {
            date_report = new Date(savedInstanceState.getLong("date_report"));
        }

        dateReport.setText(String.format("%s\n%s", ctx.getString(R.string.report_date),
                PrefsUtil.sdf_d_m_y().format(date_report)));

        // The non-short-circuit & runs both counts; the format group appears only when the
        // estimate has both jobs and materials, for example 3 jobs and 0 materials keeps it
        // hidden.
        boolean showForm = (mDBConObj.LenJobMain(main_id_[0]) > 0) & (mDBConObj.LenMatMain(main_id_[0]) > 0);
        if (showForm) {
            form.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    private void setDate() {
        final Calendar dateAndTime = Calendar.getInstance();
        // The picker opens on the current report date, and the listener replaces only the year,
        // month and day, keeping the time of day.
        dateAndTime.setTime(date_report);
        DatePickerDialog.OnDateSetListener d = (view, year, monthOfYear, dayOfMonth) -> {
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            date_report = new Date(dateAndTime.getTimeInMillis());
            dateReport.setText(String.format("%s\n%s", ctx.getString(R.string.report_date),
                    PrefsUtil.sdf_d_m_y().format(date_report)));
        };
        new DatePickerDialog(ctx, R.style.MyAlertDialogThemeIndigo, d,
                dateAndTime.get(Calendar.YEAR),
                dateAndTime.get(Calendar.MONTH),
                dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.date_report) setDate();
        if (view.getId() == R.id.ok) {
            // For example, with mat checked job_ becomes false and mat_ becomes true; with all
            // checked both become true.
            job_ = job.isChecked() | all.isChecked();
            mat_ = mat.isChecked() | all.isChecked();
            // The text path uses only the first estimate id and writes no files, so no task
            // starts.
            if (txt.isChecked()) {
                TextUtil.SendEst(ctx, main_id_[0], job_, mat_, Pay.isChecked());
            } else new Write().execute();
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
        // Persists the possibly edited report date, so a rotation does not reset it to the
        // estimate's stored date.
        outState.putLong("date_report", date_report.getTime());
    }

    @SuppressLint("StaticFieldLeak")
    class Write extends AsyncTask<Void, Void, Integer> {
        /**
         * Built with the dialog's context when the task is created, before the dialog is
         * dismissed.
         */
        final ProgressDialog pd = new ProgressDialog(ctx);
        String ex;
        /**
         * True only when storage is available and permission is granted; otherwise doInBackground
         * returns -1 and onPostExecute shows nothing except closing the connectors.
         */
        boolean ready;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            writing = true;
            // When storage is unavailable or permission is missing, nothing is written and the
            // progress dialog is not shown.
            if (!StorageUtil.State(ctx)) return;
            if (!new Permission().Storage(ctx)) return;
            ready = true;
            pd.setMessage(ctx.getString(R.string.wait));
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (!ready) return -1;
            // Only pdf or xls can reach this task, because txt is handled in onClick.
            String ext = pdf.isChecked() ? ".pdf" : ".xls";
            outputFiles = new File[main_id_.length];
            int k = 0;
            for (long anInt : main_id_) {
                // Reads the edit field for a single estimate; an empty field keeps the default
                // name.
                if (main_id_.length == 1)
                    name = Name.getText().length() == 0 ? name : Name.getText().toString();
                // Drops one trailing dot, so that "Smeta." followed by ".pdf" does not produce a
                // double dot.
                if (name.endsWith("."))
                    name = name.substring(0, name.length() - 1);
                int num = mDBConObj.selectMain(anInt).getNum();
                String object = mDBConObj.selectObject(object_id).getName().trim();
                // <storage>/<app_path>/Объекты/<object>/Сметы/Смета №<num>
                File dir = new File(FileUtil.Storage() + "/" + ctx.getString(R.string.app_path)
                        + "/\u041e\u0431\u044a\u0435\u043a\u0442\u044b/" + object
                        + "/\u0421\u043c\u0435\u0442\u044b/\u0421\u043c\u0435\u0442\u0430 \u2116" + num);
                // With several estimates every file gets the same name, but each is placed in its
                // own folder named by that estimate's number.
                sdFile = new File(dir, name.trim() + ext);
                // Creates the parent folders before a writer opens the file.
                FileUtil.createDir(sdFile);
                outputFiles[k] = sdFile;
                k++;

                try {
                    // Each format is checked independently, and a file is generated for whichever
                    // box is checked.
                    if (pdf.isChecked())
                        PdfUtil.SmetaPdf(ctx, anInt, job_, mat_, date_report, Pay.isChecked(), sdFile);
                    if (xls.isChecked())
                        new XlsUtil().est_xls(ctx, anInt, job_, mat_, date_report, Pay.isChecked(), sdFile);
                } catch (JXLException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // The first failure ends the loop with a code from 1 to 4; files already
                    // written for earlier estimates stay on disk.
                    return 1;
                } catch (DocumentException e) {
                    e.printStackTrace();
                    return 2;
                } catch (NumberFormatException e) {
                    ex = e.getMessage();
                    e.printStackTrace();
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
            // Both connectors are closed whatever the result.
            mDBConnector.close();
            mDBConObj.close();
            if (result == 0) {
                // The toast names sdFile, which after a multi-estimate run is the last file
                // written.
                ViewUtils.toastLong(ctx, ctx.getString(R.string.saved_file_sd) + sdFile);
                if (send.isChecked())
                    if (main_id_.length > 1) FileUtil.sendList(ctx, "", outputFiles, ctx.getString(R.string.smeta_));
                    else FileUtil.sendFile(ctx, sdFile, ctx.getString(R.string.smeta_));
                else for (File file : outputFiles) FileUtil.openFile(ctx, file);
            }
            if (result == 1) ViewUtils.toastLong(ctx, R.string.error_write_file);
            // Codes 1 and 2 share the same message; code 3 adds the exception text, and code 4
            // reports a storage error.
            if (result == 2) ViewUtils.toastLong(ctx, R.string.error_write_file);
            if (result == 3)
                ViewUtils.toastLong(ctx, ctx.getString(R.string.error_write_sum) + "\n" + ex);
            if (result == 4) ViewUtils.toastLong(ctx, R.string.error_save_sd);

            try {
                // The dialog is shown only when ready was set; any exception raised while
                // dismissing it is printed and ignored.
                if (pd.isShowing()) pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
