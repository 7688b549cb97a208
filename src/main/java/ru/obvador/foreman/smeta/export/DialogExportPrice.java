/*
 * A dialog that exports the job or material price list to a PDF, XLS or CSV file and then opens or
 * shares it. onCreateView reads the list flag and optional item selection from the arguments,
 * takes the default name from the database and wires the format and save/send radio buttons.
 * Pressing OK starts the Write task and closes the dialog. Write checks storage and permission on
 * the UI thread, builds the path and writes the file in the background, then acts on a numeric
 * result code in onPostExecute, which also closes the shared database connection.
 */
package ru.obvador.foreman.smeta.export;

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

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jxl.write.WriteException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogExportPrice extends DialogFragment implements View.OnClickListener{
    Context ctx;
    DBSmeta mDBConnector;
    /**
     * True for the job price list, false for materials; it picks the database table, default name,
     * hint and folder everywhere below.
     */
    boolean price;

    private File sdFile;
    private EditText Text;
    private ArrayList<String> selectedItems;
    private String priceName;
    private RadioButton pdf, xls, csv, save, send;
    private RadioGroup rg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ctx = getActivity();
        mDBConnector = new DBSmeta(ctx);

        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A missing argument counts as the job list.
        price = requireArguments().getBoolean("price",true);

        // Without a passed selection, export the whole price list
        selectedItems = requireArguments().getStringArrayList("price_list");
        if (selectedItems != null ? selectedItems.size() == 0 : true)
            selectedItems = price ? mDBConnector.listItemsJob()
                    : mDBConnector.listItemsMat();

        // The stored name for the chosen list prefills the name field and is replaced by the
        // user's text at export time.
        priceName = price ? mDBConnector.Prefs_info().getName_price_job()
                : mDBConnector.Prefs_info().getName_price_mat();

        View v = inflater.inflate(R.layout.dialog_export_price, container, false);

        pdf = v.findViewById(R.id.pdf);
        xls = v.findViewById(R.id.xls);
        csv = v.findViewById(R.id.txt);
        rg = v.findViewById(R.id.var);
        save = v.findViewById(R.id.save);
        send = v.findViewById(R.id.send);

        Button ok = (Button) v.findViewById(R.id.ok);
        ok.setOnClickListener(this);

        Text = (EditText) v.findViewById(R.id.ET);
        Text.setHint(price ? ctx.getString(R.string.price_job)
                : ctx.getString(R.string.price_mat));
        Text.setText(priceName);
        // The cursor goes after the prefilled name so typing continues it.
        Text.setSelection(Text.length());

        pdf.setButtonDrawable(R.drawable.ic_pdf);
        xls.setButtonDrawable(R.drawable.ic_xls);
        csv.setButtonDrawable(R.drawable.ic_csv);
        // Below API 21 an empty StateListDrawable replaces the radio indicator of the save and
        // send buttons, so no check mark is drawn for them.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            save.setButtonDrawable(new StateListDrawable());
            send.setButtonDrawable(new StateListDrawable());
        }
        // Choosing send hides CSV and switches to PDF, so only PDF or XLS can be shared; choosing
        // save shows CSV again without changing the current format.
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.save:
                    csv.setVisibility(View.VISIBLE);
                    break;
                case R.id.send:
                    csv.setVisibility(View.GONE);
                    pdf.setChecked(true);
                    break;
            }
        });

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                Write mWrite;
                // The task reads the radio buttons and name field later through this fragment's
                // fields, after dismiss has already run.
                mWrite = new Write();
                mWrite.execute();
                dismiss();
                break;
        }
    }

    class Write extends AsyncTask<Void, Void, Integer> {
        /**
         * Shown only when the checks in onPreExecute pass.
         */
        final ProgressDialog pd = new ProgressDialog(ctx);
        String ex;
        /**
         * Set only when storage is available and permission is granted; otherwise doInBackground
         * returns -1, for which onPostExecute shows no message.
         */
        boolean ready;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(!StorageUtil.State(ctx))return;
            if(!new Permission().Storage(ctx))return;
            ready=true;
            pd.setMessage(ctx.getString(R.string.wait));
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if(!ready)return -1;
            // Later checks override earlier ones: XLS checked gives .xls, CSV checked gives .csv;
            // with none checked the name still ends in .csv.
            String format = pdf.isChecked() ? ".pdf" : ".csv";
            if (xls.isChecked()) format = ".xls";
            if (csv.isChecked()) format = ".csv";

            String folder = price ? ctx.getString(R.string.price_job)
                    : ctx.getString(R.string.price_mat);
            // An empty name falls back to the list's folder label, so an empty field on the job
            // list with PDF gives that label plus .pdf inside the folder of the same name.
            priceName = Text.getText().length() == 0 ? folder :
                    Text.getText().toString();

            // Storage root, then the app folder, then the list's folder, e.g.
            // root/app/folder/name.xls.
            File path = new File(FileUtil.Storage() + "/" + ctx.getString(R.string.app_path)
                    + "/" + folder);
            sdFile = new File(path, priceName + format);

            // Called before any writer opens sdFile.
            FileUtil.createDir(sdFile);

            // Rows for PDF and XLS come from table Base for jobs or Base_materials for materials,
            // limited to selectedItems; the CSV branch queries listCsv on the same table instead
            // of using this list.
            ArrayList<MDPrice> curList = price ? mDBConnector.out_list_price("Base",
                    selectedItems)
                    :
                    mDBConnector.out_list_price("Base_materials",
                            selectedItems);

            try {
                if (pdf.isChecked())
                    PdfUtil.PricePdf(ctx ,sdFile, curList);
                if (xls.isChecked())
                    new XlsUtil().price_xls(ctx ,sdFile, curList);
                // CSV text is written in Windows-1251 encoding.
                if (csv.isChecked())
                    new BufferedWriter(new OutputStreamWriter(new FileOutputStream(sdFile),
                            "Windows-1251"))
                            .append(price ? mDBConnector.listCsv("Base",
                                    selectedItems)
                                    :
                                    mDBConnector.listCsv("Base_materials",
                                            selectedItems))
                            .close();
            } catch (WriteException | DocumentException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                return 1;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                return 2;
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e1);
                return 4;
            } catch (IOException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                return 2;
            } catch (NumberFormatException n){
                n.printStackTrace();
                // Result 3 keeps the parse error message in ex so the toast can show it.
                ex = n.getMessage();
                FirebaseCrashlytics.getInstance().recordException(n);
                return 3;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Closed for every result, including -1, whether or not a file was written.
            mDBConnector.close();
            if (result == 0) {
                ViewUtils.toastLong(ctx, ctx.getString(R.string.saved_file_sd)
                        + sdFile);
                // The send radio decides whether the saved file is shared or opened locally.
                if(send.isChecked())
                    FileUtil.sendFile(ctx, sdFile, ctx.getString(R.string.price));
                else
                    FileUtil.openFile(ctx, sdFile);
            }
            if (result == 1) ViewUtils.toastLong(ctx, R.string.error_write_file);
            if (result == 2) ViewUtils.toastLong(ctx, R.string.error_write_file);
            if(result == 3) ViewUtils.toastLong(ctx, ctx.getString(R.string.error_write_sum)
                    +"\n"+ex);
            if (result == 4) ViewUtils.toastLong(ctx, R.string.error_save_sd);
            // Dismissing can throw once the window that showed the progress dialog is no longer
            // attached, so the error is only printed.
            try {
                if (pd.isShowing())pd.dismiss();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }
}
