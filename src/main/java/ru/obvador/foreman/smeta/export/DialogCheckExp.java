/*
 * Builds a dialog for exporting one or more estimates, whose ids arrive in the "name_id" argument.
 * The user picks the document kind, the content (jobs, materials or both), the format and whether
 * to save or send. On OK, text output is built right away through TextUtil for each id. Otherwise
 * ExportTask writes one PDF or XLS file per id in the background, then opens the files or shares
 * them. The background task reads this fragment's fields and its database connector. Whichever of
 * onDestroy or onPostExecute comes last closes that connector, and the writing flag decides which
 * one.
 */
package ru.obvador.foreman.smeta.export;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import jxl.JXLException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;

public class DialogCheckExp extends DialogFragment implements View.OnClickListener {

    /**
     * Ids of the estimates to export; onCreateView reads selectedIds[0], so the array must have at
     * least one element.
     */
    public long[] selectedIds;
    public boolean includeJobs;
    public boolean includeMaterials;
    public Button okButton;
    public EditText nameEdit;
    public RadioButton pdfRadio;
    public RadioButton xlsRadio;
    public RadioButton smetaRadio;
    public RadioButton aktRadio;
    public RadioButton listRadio;
    public RadioButton volumesRadio;
    public RadioButton jobRadio;
    public RadioButton materialRadio;
    public RadioButton allRadio;
    public File outputFile;
    public File[] outputFiles;
    public RadioButton saveRadio;
    public RadioButton sendRadio;
    public RadioButton txtRadio;
    public DBSmeta database;
    public Context context;
    /**
     * Set in onPreExecute; tells onDestroy that an export task still needs the database connector.
     */
    private boolean writing;

    /**
     * Choosing save hides the text option and switches the format back to PDF, so text output can
     * only be sent, never saved.
     */
    private void onFormChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.save) {
            txtRadio.setVisibility(View.GONE);
            pdfRadio.setChecked(true);
        } else if (checkedId == R.id.send) {
            txtRadio.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            // Non-short-circuit | on booleans; "all" turns on both flags, while materials alone
            // gives includeJobs false and includeMaterials true.
            includeJobs = ((jobRadio.isChecked()) | (allRadio.isChecked()));
            includeMaterials = ((materialRadio.isChecked()) | (allRadio.isChecked()));

            // The text branch runs on the UI thread, once per selected id, and writes no files.
            if (txtRadio.isChecked()) {
                if (smetaRadio.isChecked()) {
                    for (long id : selectedIds) TextUtil.SendEst(context, id, includeJobs, includeMaterials, false);
                }

                if (aktRadio.isChecked()) {
                }

                if (listRadio.isChecked()) {
                    if (volumesRadio.isChecked()) {
                        for (long id : selectedIds) TextUtil.ListVol(context, id, includeJobs, includeMaterials, 2);

                    } else {
                        for (long id : selectedIds) TextUtil.ListSum(context, id, includeJobs, includeMaterials, 2);

                    }
                }
            } else {
                // execute() runs onPreExecute synchronously here, so writing is already true when
                // dismiss() below triggers onDestroy.
                new ExportTask().execute();
            }
            // The dialog closes at once in both branches; an export task keeps running after the
            // fragment is gone.
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A running export closes the connector itself in onPostExecute.
        if (!writing) database.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The connector opened here is closed either in onDestroy or in ExportTask.onPostExecute.
        database = new DBSmeta(getActivity());
        context = getActivity();
        // requireArguments throws if the fragment was created without arguments.
        selectedIds = requireArguments().getLongArray("name_id");
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View mView = inflater.inflate(R.layout.dialog_export_smeta, container, false);
        jobRadio = mView.findViewById(R.id.job);
        materialRadio = mView.findViewById(R.id.mat);
        allRadio = mView.findViewById(R.id.all);
        RadioGroup formatGroup = mView.findViewById(R.id.form);
        pdfRadio = mView.findViewById(R.id.pdf);
        xlsRadio = mView.findViewById(R.id.xls);
        txtRadio = mView.findViewById(R.id.txt);
        txtRadio.setVisibility(View.GONE);
        RadioGroup listGroup = mView.findViewById(R.id.list_var);
        volumesRadio = mView.findViewById(R.id.volumes);
        RadioButton priceRadio = mView.findViewById(R.id.sum);
        saveRadio = mView.findViewById(R.id.save);
        sendRadio = mView.findViewById(R.id.send);
        smetaRadio = mView.findViewById(R.id.smeta);
        RadioGroup documentGroup = mView.findViewById(R.id.toggle);
        aktRadio = mView.findViewById(R.id.akt);
        listRadio = mView.findViewById(R.id.list);
        okButton = mView.findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        pdfRadio.setButtonDrawable(R.drawable.ic_pdf);
        xlsRadio.setButtonDrawable(R.drawable.ic_xls);
        txtRadio.setButtonDrawable(R.drawable.ic_txt);
        nameEdit = mView.findViewById(R.id.ET);
        // The name field is editable only for a single estimate; with three ids it is hidden and
        // each file takes its estimate's stored name.
        nameEdit.setVisibility(selectedIds.length <= 1 ? View.VISIBLE : View.GONE);
        // Pre-fills the field with the first estimate's trimmed stored name.
        nameEdit.setText(database.selectName(selectedIds[0]).getName().trim());

        // On versions before Lollipop, these radio buttons get an empty StateListDrawable as their
        // indicator.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            smetaRadio.setButtonDrawable(new StateListDrawable());
            aktRadio.setButtonDrawable(new StateListDrawable());
            listRadio.setButtonDrawable(new StateListDrawable());
            saveRadio.setButtonDrawable(new StateListDrawable());
            sendRadio.setButtonDrawable(new StateListDrawable());
        }

        RadioGroup fileTypeGroup = mView.findViewById(R.id.var);
        fileTypeGroup.setOnCheckedChangeListener((group, checkedId) -> onFormChanged(group, checkedId));
        // The volumes/sums choice only matters for lists, so it is shown only when the list
        // document is chosen.
        documentGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.smeta) {
                listGroup.setVisibility(View.GONE);
            } else if (checkedId == R.id.akt) {
                listGroup.setVisibility(View.GONE);
            } else if (checkedId == R.id.list) {
                listGroup.setVisibility(View.VISIBLE);
            }
        });

        // The content choice (jobs, materials, all) is shown only for a single estimate that has
        // rows in both the "Smeta" and "Materials" groups; & evaluates both counts.
        if ((selectedIds.length == 1) && (database.QuantEstGroup("Smeta", selectedIds[0]) > 0) & (database.QuantEstGroup("Materials", selectedIds[0]) > 0)) {
            formatGroup.setVisibility(View.VISIBLE);
        }
        return mView;
    }

    /**
     * Inner non-static task that reads the dialog's radio buttons, ids and connector directly,
     * hence the leak warning suppression.
     */
    @SuppressLint("StaticFieldLeak")
    public class ExportTask extends AsyncTask<Void, Void, Integer> {

        public final ProgressDialog progressDialog;
        boolean ready;

        ExportTask() {
            // Uses the activity context captured in onCreateView, so the task must be built after
            // the view exists.
            progressDialog = new ProgressDialog(context);
        }

        @Override
        public Integer doInBackground(Void... params) {
            // ready is false when onPreExecute found no storage or no permission; -1 matches no
            // message, so onPostExecute only closes the database.
            if (!ready) return -1;
            // Only PDF or XLS can reach here, because a checked text option is handled in onClick
            // without the task.
            String SUFFIX = pdfRadio.isChecked() ? ".pdf" : ".xls";
            outputFiles = new File[selectedIds.length];

            int index = 0;

            for (long long_id : selectedIds) {
                String path;
                String file_name = database.selectName(long_id).getName().trim();
                // A non-empty edited name replaces the stored name only when exactly one estimate
                // is exported.
                if (selectedIds.length == 1 && nameEdit.getText().length() != 0) {
                    file_name = nameEdit.getText().toString();
                }

                // Drops one trailing dot, e.g. "Kitchen." gives folder "Kitchen/" and file
                // "Kitchen.pdf".
                if (file_name.endsWith(".")) {
                    file_name = file_name.substring(0, file_name.length() - 1);
                }

                // Each estimate gets its own folder under the app's estimate path in storage.
                path = FileUtil.Storage() + context.getString(R.string.app_path_smeta) + file_name + "/";

                // outputFile is overwritten on each pass, so after the loop it holds the last
                // file; onPostExecute uses it for the toast and the single-file send.
                outputFile = new File(new File(path), file_name.trim() + SUFFIX);
                // Prepares the directory for the file before a writer is called.
                FileUtil.createDir(outputFile);
                outputFiles[index] = outputFile;
                index++;

                // The first failure returns 2 and skips the remaining ids; files already written
                // stay on disk.
                try {
                    if (pdfRadio.isChecked()) {
                        if (smetaRadio.isChecked()) {
                            PdfUtil.SmetaPdf(context, long_id, includeJobs, includeMaterials, new Date(), false, outputFile);
                        } else if (aktRadio.isChecked()) {
                            PdfUtil.AktPdf(context, long_id, includeJobs, includeMaterials, new Date(), new Date(), new Date(), false, outputFile);
                        } else if (listRadio.isChecked()) {
                            if (volumesRadio.isChecked()) {
                                PdfUtil.ListVol(context, long_id, includeJobs, includeMaterials, new Date(), 2, context.getString(R.string.list), outputFile);
                            } else {
                                PdfUtil.ListSum(context, long_id, includeJobs, includeMaterials, new Date(), 2, context.getString(R.string.list), outputFile);
                            }
                        }
                    }
                    if (xlsRadio.isChecked()) {
                        if (smetaRadio.isChecked()) {
                            new XlsUtil().est_xls(context, long_id, includeJobs, includeMaterials, new Date(), false, outputFile);
                        } else if (aktRadio.isChecked()) {
                            new XlsUtil().akt_xls(context, long_id, includeJobs, includeMaterials, new Date(), new Date(), new Date(), false, outputFile);
                        } else if (listRadio.isChecked()) {
                            if (volumesRadio.isChecked()) {
                                new XlsUtil().ListVol(context, long_id, includeJobs, includeMaterials, new Date(), 2, context.getString(R.string.list), outputFile);
                            } else {
                                new XlsUtil().ListSum(context, long_id, includeJobs, includeMaterials, new Date(), 2, context.getString(R.string.list), outputFile);
                            }
                        }
                    }

                } catch (JXLException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return 2;
                } catch (IOException | DocumentException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return 2;
                }
            }

            return 0;
        }

        @Override
        public void onPostExecute(Integer res) {
            super.onPostExecute(res);
            // Closes the connector here because onDestroy skipped it while writing was true.
            database.close();
            if (res == 0) {
                // On success the toast names the last written file.
                Toast.makeText(context, context.getString(R.string.saved_file_sd) + outputFile, Toast.LENGTH_LONG).show();
                if (sendRadio.isChecked()) {
                    // Several files are shared in one list; a single file is sent alone.
                    if (selectedIds.length > 1) {
                        FileUtil.sendList(context, "", outputFiles, context.getString(R.string.smeta_));
                    } else {
                        FileUtil.sendFile(context, outputFile, context.getString(R.string.smeta_));
                    }
                } else {
                    // Saving opens each written file in turn.
                    for (File file : outputFiles) {
                        FileUtil.openFile(context, file);
                    }
                }
            }
            if (res == 1) {
                Toast.makeText(context, R.string.error_write_file, Toast.LENGTH_LONG).show();
            }
            // Code 2 comes from the catch blocks in doInBackground.
            if (res == 2) {
                Toast.makeText(context, R.string.error_write_file, Toast.LENGTH_LONG).show();
            }
            if (res == 3) {
                Toast.makeText(context, "Название не может содержать символы: \", <, >, :, /, \\, |, ?, *", Toast.LENGTH_LONG).show();
            }
            // Guards against an exception while dismissing the progress dialog, so it cannot
            // escape from onPostExecute.
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Set before the checks, so even a task that bails out leaves the database open for
            // onPostExecute to close.
            writing = true;

            // Without available storage or the storage permission, nothing is written and the
            // progress dialog is not shown.
            if (!StorageUtil.State(context)) {
                return;
            }

            if (!new Permission().Storage(context)) {
                return;
            }

            // Only after both checks pass does doInBackground write files and the progress dialog
            // appear.
            ready = true;
            progressDialog.setMessage(context.getString(R.string.wait));
            progressDialog.show();
        }

    }

}
