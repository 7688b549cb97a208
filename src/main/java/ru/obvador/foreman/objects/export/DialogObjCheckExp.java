/*
 * Lets the user export the records whose ids arrive in the "main_id_" argument as PDF, XLS or
 * plain text, as one of three kinds of document: smeta, akt or list. The text format is handled at
 * once through TextUtil on the click. PDF and XLS go to ExportTask, which writes one file per id
 * under shared storage and then opens or sends the files. The views set up in onCreateView are
 * read later by onClick and by the background task, so onCreateView must run first. The
 * exportStarted flag decides whether the dialog or the task closes the two databases.
 */
package ru.obvador.foreman.objects.export;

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
import java.io.FileNotFoundException;
import java.util.Date;

import jxl.write.WriteException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.smeta.db.DBSmeta;

/**
 * The arguments must hold "object_id" and a non-empty "main_id_" array, because the first id is
 * read while the view is built.
 */
public class DialogObjCheckExp extends DialogFragment implements View.OnClickListener {
    private long[] mainIds;
    private long objectId;
    private Context context;
    private String fileName;
    private DBObjects objectsDb;
    private DBSmeta smetaDb;
    private File outputFile;
    /**
     * Set only when ExportTask is started; it then owns closing objectsDb and smetaDb.
     */
    private boolean exportStarted;
    private boolean mat, job;
    private RadioButton
            smetaRadio, aktRadio, listRadio, xlsRadio, pdfRadio, txtRadio, volumesRadio, sendRadio,
            jobRadio, matRadio, allRadio;
    private EditText nameEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both databases opened here are closed once, either in onDestroyView or in
        // ExportTask.onPostExecute.
        objectsDb = new DBObjects(getActivity());
        smetaDb = new DBSmeta(getActivity());
        context = getActivity();
        objectId = requireArguments().getLong("object_id");
        mainIds = requireArguments().getLongArray("main_id_");
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_export_smeta, container, false);

        jobRadio = v.findViewById(R.id.job);
        matRadio = v.findViewById(R.id.mat);
        allRadio = v.findViewById(R.id.all);
        RadioGroup variantRadioGroup = v.findViewById(R.id.form);
        pdfRadio = v.findViewById(R.id.pdf);
        xlsRadio = v.findViewById(R.id.xls);
        txtRadio = v.findViewById(R.id.txt);
        // The text format starts hidden and is shown only while the send option is checked.
        txtRadio.setVisibility(View.GONE);
        RadioGroup listRadioGroup = v.findViewById(R.id.list_var);
        volumesRadio = v.findViewById(R.id.volumes);
        RadioButton sumRadio = v.findViewById(R.id.sum);
        RadioButton saveRadio = v.findViewById(R.id.save);
        sendRadio = v.findViewById(R.id.send);
        smetaRadio = v.findViewById(R.id.smeta);
        aktRadio = v.findViewById(R.id.akt);
        listRadio = v.findViewById(R.id.list);
        Button ok = v.findViewById(R.id.ok);

        ok.setOnClickListener(this);
        pdfRadio.setButtonDrawable(R.drawable.ic_pdf);
        xlsRadio.setButtonDrawable(R.drawable.ic_xls);
        txtRadio.setButtonDrawable(R.drawable.ic_txt);
        nameEdit = v.findViewById(R.id.ET);
        // The name field is offered only for a single id; with several ids, each file keeps the
        // default name for its kind.
        nameEdit.setVisibility(mainIds.length > 1 ? View.GONE : View.VISIBLE);
        // The default name is the smeta_n string plus the number of the first record; for example,
        // number 3 gives smeta_n followed by "3".
        int mainNUm = objectsDb.selectMain(mainIds[0]).getNum();
        fileName = context.getString(R.string.smeta_n) + mainNUm;
        nameEdit.setText(fileName);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            smetaRadio.setButtonDrawable(new StateListDrawable());
            aktRadio.setButtonDrawable(new StateListDrawable());
            listRadio.setButtonDrawable(new StateListDrawable());
            saveRadio.setButtonDrawable(new StateListDrawable());
            sendRadio.setButtonDrawable(new StateListDrawable());
        }

        ((RadioGroup) v.findViewById(R.id.var)).setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.save:
                    txtRadio.setVisibility(View.GONE);
                    pdfRadio.setChecked(true);
                    break;
                case R.id.send:
                    txtRadio.setVisibility(View.VISIBLE);
                    break;
            }
        });

        ((RadioGroup) v.findViewById(R.id.toggle)).setOnCheckedChangeListener((toggleGroup, checkedId) -> {
            if (checkedId == R.id.smeta) {
                int mainNum = objectsDb.selectMain(mainIds[0]).getNum();
                fileName = context.getString(R.string.smeta_n) + mainNum;
                listRadioGroup.setVisibility(View.GONE);
            } else if (checkedId == R.id.akt) {
                fileName = context.getString(R.string.akt_kc2);
                listRadioGroup.setVisibility(View.GONE);
            } else if (checkedId == R.id.list) {
                fileName = context.getString(R.string.list);
                listRadioGroup.setVisibility(View.VISIBLE);
            }
            nameEdit.setText(fileName);
        });

        // The job/material choice is shown only for a single id that has both job and material
        // rows; otherwise its visibility stays as the layout sets it.
        if (mainIds.length == 1) {
            if (objectsDb.LenJobMain(mainIds[0]) > 0 & objectsDb.LenMatMain(mainIds[0]) > 0) {
                variantRadioGroup.setVisibility(View.VISIBLE);
            }
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When the background task runs, it closes both databases itself.
        if (!exportStarted) {
            objectsDb.close();
            smetaDb.close();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            // Choosing all sets both flags, so all gives job = true and mat = true, while job
            // alone gives job = true and mat = false.
            job = jobRadio.isChecked() | allRadio.isChecked();
            mat = matRadio.isChecked() | allRadio.isChecked();
            // The text export runs on the UI thread, once per id, and writes no file here.
            if (txtRadio.isChecked()) {
                for (long mainID : mainIds) {
                    if (smetaRadio.isChecked())
                        TextUtil.SendEst(context, mainID, job, mat, false);
                    aktRadio.isChecked();
                    if (listRadio.isChecked()) {
                        if (volumesRadio.isChecked()) {
                            TextUtil.SendList(context, mainID, job, mat, 2);
                        } else {
                            TextUtil.ListSum(context, mainID, job, mat, 2);
                        }
                    }
                }
            } else {
                // This is set before execute because the dismiss below triggers onDestroyView,
                // which must not close databases the task still uses.
                exportStarted = true;
                new ExportTask().execute();
            }
            // The dialog closes right after the task starts; the task keeps reading the radio
            // buttons and name field of the dismissed dialog.
            dismiss();
        }
    }

    @SuppressLint("StaticFieldLeak")
    class ExportTask extends AsyncTask<Void, Void, Integer> {
        private final ProgressDialog dialog = new ProgressDialog(context);
        File[] outputFiles;
        boolean ready;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If the storage check or the permission check fails, ready stays false and no
            // progress dialog is shown.
            if (!StorageUtil.State(context)) return;
            if (!new Permission().Storage(context)) return;
            ready = true;
            dialog.setMessage(context.getString(R.string.wait));
            dialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // -1 matches no branch in onPostExecute, so only the databases get closed.
            if (!ready) return -1;
            String ext = pdfRadio.isChecked() ? ".pdf" : ".xls";
            // This dialog asks for no date range, so it writes no act; that is reported as a write
            // error.
            if (aktRadio.isChecked()) return 1;
            // Holds one slot per id, filled in the same order as mainIds.
            outputFiles = new File[mainIds.length];
            int index = 0;
            for (long mainID : mainIds) {
                String objName = objectsDb.selectObject(objectId).getName();
                int mainNum = objectsDb.selectMain(mainID).getNum();
                if (smetaRadio.isChecked())
                    fileName = context.getString(R.string.smeta_n) + mainNum;
                if (aktRadio.isChecked())
                    fileName = context.getString(R.string.akt_kc2);
                if (listRadio.isChecked())
                    fileName = context.getString(R.string.list);
                // The typed name replaces the default only for a single id, and only when the
                // field is not empty.
                if (mainIds.length == 1)
                    fileName = nameEdit.getText().length() == 0 ? fileName : nameEdit.getText().toString();
                // For record number 5 with PDF chosen, the file becomes
                // <storage>/<app_path>/Объекты/<object name>/Сметы/Смета №5/<fileName>.pdf.
                File s = new File(FileUtil.Storage() + "/" + context.getString(R.string.app_path)
                        + "/Объекты/" + objName + "/Сметы/Смета №" + mainNum);
                outputFile = new File(s, fileName + ext);
                FileUtil.createDir(outputFile);
                // The file is recorded before it is written. A failure returns 2 at once, so later
                // slots stay null and files already written remain on disk.
                outputFiles[index++] = outputFile;
                try {
                    if (pdfRadio.isChecked()) {
                        if (smetaRadio.isChecked())
                            PdfUtil.SmetaPdf(context, mainID, job, mat, new Date(), false, outputFile);
                        else if (listRadio.isChecked()) {
                            if (volumesRadio.isChecked())
                                PdfUtil.ListVol(context, mainID, job, mat, new Date(), 2, fileName, outputFile);
                            else PdfUtil.ListSum(context, mainID, job, mat, new Date(), 2, fileName, outputFile);
                        }
                    }
                    // This check is separate from the PDF one, but only one format radio can be
                    // checked, so each id gets a single file.
                    if (xlsRadio.isChecked()) {
                        if (smetaRadio.isChecked())
                            new XlsUtil().est_xls(context, mainID, job, mat, new Date(), false, outputFile);
                        else if (listRadio.isChecked()) {
                            if (volumesRadio.isChecked())
                                new XlsUtil().ListVol(context, mainID, job, mat, new Date(), 2, fileName, outputFile);
                            else new XlsUtil().ListSum(context, mainID, job, mat, new Date(), 2, fileName, outputFile);
                        }
                    }
                } catch (WriteException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    return 2;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return 2;
                } catch (DocumentException e) {
                    e.printStackTrace();
                    return 2;
                }
            }
            // Reached only when every id was written without an exception.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // The task closes the databases here because exportStarted kept onDestroyView from
            // doing so.
            objectsDb.close();
            smetaDb.close();
            if (integer == 0) {
                // With several ids, the message shows only the path of the last file written.
                Toast.makeText(context, context.getString(R.string.saved_file_sd) + outputFile, Toast.LENGTH_LONG).show();
                if (sendRadio.isChecked()) {
                    // Several files are sent together as one list; a single file is sent on its
                    // own.
                    if (mainIds.length > 1)
                        FileUtil.sendList(context, "", outputFiles, context.getString(R.string.smeta_));
                    else
                        FileUtil.sendFile(context, outputFile, context.getString(R.string.smeta_));
                } else {
                    // On save, each written file is opened in turn.
                    for (File file : outputFiles)
                        FileUtil.openFile(context, file);
                }
            }
            if (integer == 1) {
                Toast.makeText(context, R.string.error_write_file, Toast.LENGTH_LONG).show();
            }
            if (integer == 2) {
                Toast.makeText(context, R.string.error_write_file, Toast.LENGTH_LONG).show();
            }
            if (integer == 3) {
                Toast.makeText(context, "Название не может содержать символы: \", <, >, :, /, \\, |, ?, *", Toast.LENGTH_LONG).show();
            }
            // An exception from hiding the progress dialog is logged and recorded instead of being
            // thrown from onPostExecute.
            try {
                if (dialog.isShowing()) dialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }
}
