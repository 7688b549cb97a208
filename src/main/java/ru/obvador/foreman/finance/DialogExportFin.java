/*
 * Lets the user export one or more finance records, passed as the "name_id" array with an optional
 * "object_id", as PDF, XLS or plain text, and then either save them or share them. The OK click
 * either builds a text message from DBFin on the UI thread and hands it to FileUtil.sendText, or
 * starts the Write task. Write checks storage in onPreExecute and writes one file per id in
 * doInBackground. Its onPostExecute then opens or shares those files. The task shares the fields
 * files and sdFile and reads the radio buttons, so those must be set up in onCreateView before OK
 * can be pressed.
 */
package ru.obvador.foreman.finance;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.IOException;

import jxl.JXLException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.smeta.export.PdfUtil;
import ru.obvador.foreman.smeta.export.XlsUtil;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.StorageUtil;

public class DialogExportFin extends DialogFragment implements View.OnClickListener{
    /**
     * The ids of the finance names to export, in argument order; each id yields one text block or
     * one file.
     */
    long[] name_id;
    /**
     * Zero means the export is not tied to an object: no object name and no object subfolder.
     */
    long object_id;
    DBFin mDBConnector;
    DBObjects mDBConn;
    /**
     * The last file written by Write; the success toast and the single-file share use it.
     */
    File sdFile;
    RadioButton pdf, xls, txt, send;
    /**
     * Filled by Write in the same order as name_id, so files[i] belongs to name_id[i].
     */
    File[] files;
    Context ctx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ctx = getActivity();

        mDBConnector = new DBFin(getActivity());
        mDBConn = new DBObjects(getActivity());

        // requireArguments throws if the fragment was created without arguments, so callers must
        // always supply the bundle.
        Bundle args = requireArguments();
        name_id =  args.getLongArray("name_id");
        object_id = args.getLong("object_id");

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_export_all, container, false);
        pdf = v.findViewById(R.id.pdf);
        xls = v.findViewById(R.id.xls);
        txt = v.findViewById(R.id.txt);
        RadioGroup var = v.findViewById(R.id.var);
        RadioButton save = v.findViewById(R.id.save);
        send = v.findViewById(R.id.send);
        Button ok = v.findViewById(R.id.ok);

        ok.setOnClickListener(this);
        // The text option starts hidden; the group listener below shows it only while "send" is
        // checked.
        txt.setVisibility(View.GONE);
        pdf.setButtonDrawable(R.drawable.ic_pdf);
        xls.setButtonDrawable(R.drawable.ic_xls);
        txt.setButtonDrawable(R.drawable.ic_txt);

        // Below Lollipop, an empty StateListDrawable removes the radio circle from the save and
        // send buttons.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            save.setButtonDrawable(new StateListDrawable());
            send.setButtonDrawable(new StateListDrawable());
        }
        // Plain text export is offered only when sending
        var.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i) {
                default:
                    break;
                // Going back to save hides txt and re-checks pdf, so a hidden txt option can never
                // stay selected for a file export.
                case R.id.save:
                    txt.setVisibility(View.GONE);
                    pdf.setChecked(true);
                    break;
                case R.id.send:
                    txt.setVisibility(View.VISIBLE);
                    break;
            }
        });
        return v;
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.ok){
            // The text path writes no file: for each id it appends that record's text and a
            // balance line with the sum and currency, then a blank line.
            if (txt.isChecked()){
                StringBuilder sb = new StringBuilder();
                for (long id : name_id){
                    sb.append(mDBConnector.Str(id)).append(String.format("%s: %s %s",
                            getString(R.string.balance), NF.fin(mDBConnector.Sum(id)),
                            PrefsUtil.currency())).append("\n\n");
                }
                FileUtil.sendText(requireActivity(), sb.toString(), getString(R.string.finance));

            } else {
                // dismiss() below runs right after execute(), so the task keeps working from the
                // ctx and view references captured in this fragment.
                new Write().execute();
            }
            dismiss();
        }
    }
    /**
     * The ready flag links the phases: doInBackground only runs its work when both checks in
     * onPreExecute passed.
     */
    class Write extends AsyncTask<Void,Void,Integer>{
        final ProgressDialog pd = new ProgressDialog(ctx);
        boolean ready;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A failed storage-state or permission check leaves ready false, so no progress dialog
            // appears and doInBackground returns -1.
            if(!StorageUtil.State(ctx)) return;
            if(!new Permission().Storage(ctx)) return;
            ready=true;
            pd.setMessage(ctx.getString(R.string.wait));
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if(!ready)return -1;
            // Any choice other than pdf gives ".xls"; txt never gets here because onClick handles
            // it directly.
            String ext = pdf.isChecked()?".pdf":".xls";
            files = new File[name_id.length];
            int i = 0;
            String obj_name;
            for (long id : name_id) {
                if (object_id!=0L)
                obj_name = mDBConn.selectObject(object_id).getName();
                else obj_name = "";
                // The folder is storage/app_path/finance, or storage/app_path/Объекты/<object
                // name>/finance when object_id is nonzero. For example, object_id 5 named "House"
                // puts the files under .../Объекты/House/.
                String s = ctx.getString(R.string.finance);
                if (object_id!=0L)
                    s = "Объекты/"+obj_name+"/"+s;
                File file = new File(FileUtil.Storage() + "/" + ctx.getString(R.string.app_path) + "/" + s + "/");
                // The file is named after the finance name, so two names with the same text map to
                // the same file and the second overwrites the first.
                sdFile = new File(file, mDBConnector.selectName(id).getName() + ext);
                if (!sdFile.getParentFile().exists()) sdFile.getParentFile().mkdirs();
                // The slot is filled before writing, so after a failure the array still lists the
                // files attempted so far.
                files[i]=sdFile;
                i++;
                // The first write failure of any kind ends the whole loop with 2, and the files
                // already written stay on disk.
                try {
                    if (pdf.isChecked()) PdfUtil.FinancePdf(ctx, id, obj_name, sdFile);
                    if (xls.isChecked()) new XlsUtil().finance_xls(ctx, id, obj_name, sdFile);
                } catch (JXLException e){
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
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            try {
                // Any exception from dismissing the progress dialog is caught, so the result
                // handling below still runs.
                if (pd.isShowing()) pd.dismiss();
            } catch (Exception e){
                e.printStackTrace();
            }
            // The finance DB connection is closed on every outcome, including -1.
            mDBConnector.close();
            // On success, sharing sends several files as one list or a single file via sendFile;
            // saving opens each file in turn.
            if (integer == 0) {
                Toast.makeText(ctx, ctx.getString(R.string.saved_file_sd) + sdFile, Toast.LENGTH_LONG).show();
                if (send.isChecked()) {
                    if (name_id.length>1)FileUtil.sendList(ctx,"", files, ctx.getString(R.string.finance));
                    else FileUtil.sendFile(ctx, sdFile, ctx.getString(R.string.finance));
                } else for (File f : files) {
                    FileUtil.openFile(ctx, f);
                }
            }
            // A result of -1 matches none of these branches, so a failed storage or permission
            // check shows no message here.
            if (integer == 1) {
                Toast.makeText(ctx, R.string.error_write_file, Toast.LENGTH_LONG).show();
            }
            if (integer == 2) {
                Toast.makeText(ctx, R.string.error_write_file, Toast.LENGTH_LONG).show();
            }
            if (integer == 3) {
                Toast.makeText(ctx, "Название не может содержать символы: \", <, >, :, /, \\, |, ?, *", Toast.LENGTH_LONG).show();
            }
        }
    }
}
