/*
 * Shows and edits the header of one estimate record chosen by name_id: its name, three dates,
 * client and note. onCreate loads the dates once and update() loads the other fields from DBSmeta.
 * saveDetails writes everything back on pause and when the export dialog opens. A date picker
 * changes the in-memory dates. Renaming goes through a dialog that reports back to onDialogResult,
 * which renames the estimate's folder before it stores the new name. The client comes from a list
 * dialog whose first row opens ClientSmeta.
 */
package ru.obvador.foreman.smeta.details;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ThemeWrapper;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDClient;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.export.DialogChooseDoc;
import ru.obvador.foreman.smeta.prefs.ClientSmeta;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class FirstFragment extends Fragment implements OnDialogClickListener, View.OnClickListener {

    /**
     * Request code given to the name dialog and checked in onDialogResult.
     */
    private static final int NEW_NAME = 3;
    String currency;
    /**
     * Report, start and end dates, as labelled in update(); they live only in memory until
     * saveDetails stores them.
     */
    Date d, d_s, d_e;
    long name_id;
    long contractor_id;
    /**
     * -1 means no client; update() then shows the bare "client" label.
     */
    long client_id;
    String client_name;
    TextView Date, Date_start, Date_end;
    Button Client;
    AlertDialog ClientDialog;
    ListView list_client;
    EditText Note;
    DBSmeta mDBConnector;
    TextView Name;
    ImageButton Edit;
    Context mContext;
    ImageView Image1, Image2, Image3;

    /**
     * The id is stored under "name_id"; onCreate reads it with a default of 0.
     */
    public static FirstFragment newInstance(long id) {
        FirstFragment f = new FirstFragment();
        Bundle bdl = new Bundle(1);
        bdl.putLong("name_id", id);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the name, client, note and client list from the database.
        update();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveDetails();
    }

    private void saveDetails() {
        // Writes all fields in one update; dates go in as epoch milliseconds.
        mDBConnector.updateDetails(new MDName(name_id, d.getTime(), d_s.getTime(), d_e.getTime(), Name.getText().toString(), Name.getText().toString(), client_id, contractor_id, Note.getText().toString()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = requireActivity();
        mDBConnector = new DBSmeta(requireActivity());
        name_id = getArguments().getLong("name_id", 0);
        if (savedInstanceState == null) {
            // Only a fresh creation starts with no client; update() later overwrites this with the
            // stored client id.
            client_id = -1;
        }
        // The dates are read only here, not in update(), so a picked date survives later update()
        // calls.
        d = new Date(mDBConnector.selectName(name_id).getDate());
        d_s = new Date(mDBConnector.selectName(name_id).getDate_start());
        d_e = new Date(mDBConnector.selectName(name_id).getDate_end());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.details, container, false);
        Edit = view.findViewById(R.id.edit);
        Edit.setOnClickListener(this);
        Name = view.findViewById(R.id.name);
        Name.setOnClickListener(this);
        Date = view.findViewById(R.id.date);
        Date.setOnClickListener(this);
        Date.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white));
        Date_start = view.findViewById(R.id.date_start);
        Date_start.setOnClickListener(this);
        Date_end = view.findViewById(R.id.date_end);
        Date_end.setOnClickListener(this);
        Client = view.findViewById(R.id.client);
        Client.setOnClickListener(this);
        Note = view.findViewById(R.id.note);
        view.findViewById(R.id.imageView).setOnClickListener(this);
        view.findViewById(R.id.imageView1).setOnClickListener(this);
        view.findViewById(R.id.imageView2).setOnClickListener(this);
        ThemeWrapper.changeTextColor(requireActivity(), Date);
        ThemeWrapper.changeTextColor(requireActivity(), Date_start);
        ThemeWrapper.changeTextColor(requireActivity(), Date_end);
        FloatingActionButton fab = view.findViewById(R.id.add);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogChooseDoc frag = new DialogChooseDoc();
                Bundle bdl = new Bundle(1);
                bdl.putLong("name_id", name_id);
                frag.setArguments(bdl);
                frag.show(requireActivity().getSupportFragmentManager(), getClass().getSimpleName());
                // The current fields are written to the database before the export dialog runs.
                saveDetails();
            }
        });
        LayoutInflater inflater_1 = LayoutInflater.from(requireActivity());
        // The client dialog's view is inflated once; update() fills its list.
        View dialogView = inflater_1.inflate(R.layout.list, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireActivity());
        alertDialog.setView(dialogView);

        // The dialog is built once and reused each time the client button is pressed.
        ClientDialog = alertDialog.create();
        list_client = dialogView.findViewById(R.id.listView);
        list_client.setOnItemClickListener(itemListener_b);
        return view;
    }

    @Override
    public void onDialogResult(String string, int code, int mode) {
        if (code == NEW_NAME) {
            // A name that already exists gets a duplicate toast and nothing is changed.
            if (mDBConnector.name_check(string)) {
                ViewUtils.toastLong(requireActivity(), R.string.error_doc_duplicate);
            } else {
                File dir = new File(FileUtil.Storage() + "/" + getString(R.string.app_path) + "/" + "Сметы" + "/" + mDBConnector.selectName(name_id).getName());
                // The folder under storage/app path/"Сметы" carrying the current name is renamed
                // in the same parent. If the rename fails, the method returns before the database
                // changes, so folder and record keep the same name. A missing folder leaves only
                // the database updated.
                if (dir.exists() && !dir.renameTo(new File(dir.getParent(), string))) {
                    ViewUtils.toastLong(requireActivity(), R.string.error_rename);
                    return;
                }
                // Stores the new name along with the current in-memory dates, client and note.
                mDBConnector.updateDetails(new MDName(name_id, d.getTime(), d_s.getTime(), d_e.getTime(), string, string, client_id, contractor_id, Note.getText().toString()));
                update();
            }
        }
    }

    /**
     * Note is overwritten with the stored value here, so unsaved typing is lost unless the caller
     * keeps it, as setDate does.
     */
    public void update() {
        currency = mDBConnector.Cur(name_id);
        list_client.setAdapter(new ArrayAdapter<>(requireActivity(), R.layout.spinner_list_item, List()));
        Name.setText(mDBConnector.selectName(name_id).getName());
        client_id = mDBConnector.selectName(name_id).getClientID();
        if (client_id != -1)
            client_name = getString(R.string.client) + ": " +
                    mDBConnector.selectClient(client_id).getClientName();
        else client_name = getString(R.string.client);
        Client.setText(client_name);
        Date.setText(String.format("%s: %s", getString(R.string.report_date), PrefsUtil.sdf_d_m_y().format(d)));
        Date_start.setText(String.format("%s: %s", getString(R.string.date_start), PrefsUtil.sdf_d_m_y().format(d_s)));
        Date_end.setText(String.format("%s: %s", getString(R.string.date_end), PrefsUtil.sdf_d_m_y().format(d_e)));
        Note.setText(mDBConnector.selectName(name_id).getNote());
    }

    /**
     * Row 0 is a fixed "new client" entry, followed by client names in List_clients order. List_id
     * returns the ids in the same order without that row, which is why selection subtracts one.
     */
    private ArrayList<String> List() {
        ArrayList<String> mArray = new ArrayList<>();
        ArrayList<MDClient> mData = new ArrayList<>(mDBConnector.List_clients());
        mArray.add("Новый заказчик");
        for (int i = 0; i < mData.size(); i++) {
            mArray.add(mData.get(i).getClientName());
        }
        return mArray;
    }

    private ArrayList<Long> List_id() {
        ArrayList<MDClient> mData = new ArrayList<>(mDBConnector.List_clients());
        ArrayList<Long> _mData = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            _mData.add(mData.get(i).getClientID());
        }
        return _mData;
    }

    AdapterView.OnItemClickListener itemListener_b = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row 0 opens ClientSmeta for this estimate instead of choosing a client.
            if (position == 0) {
                Intent intent = new Intent(mContext, ClientSmeta.class);
                intent.putExtra("name_id", name_id);
                startActivity(intent);
            } else {
                // Example: position 2 maps to List_id index 1, the second client. The choice is
                // stored at once through updateEstClient.
                long contractor_id = List_id().get(position - 1);
                mDBConnector.updateEstClient(name_id, contractor_id);
                client_name = getString(R.string.client) + ": " + mDBConnector.selectClient(contractor_id).getClientName();
                Client.setText(client_name);
                client_id = contractor_id;
            }
            // Both branches close the dialog.
            ClientDialog.dismiss();
        }
    };

    @Override
    public void onClick(View view) {
        // Each date's icon and text share a handler; the index 0, 1 or 2 picks which field setDate
        // replaces.
        switch (view.getId()) {
            case R.id.imageView:
            case R.id.date:
                setDate(d, 0);
                break;
            case R.id.imageView1:
            case R.id.date_start:
                setDate(d_s, 1);
                break;
            case R.id.imageView2:
            case R.id.date_end:
                setDate(d_e, 2);
                break;
            case R.id.client:
                ClientDialog.show();
                break;
            case R.id.edit:
            case R.id.name:
                DialogNameFrag2 dialog = new DialogNameFrag2(requireActivity());
                dialog.setOnDialogClickListener(FirstFragment.this);
                // The dialog opens with the current name and reports back with NEW_NAME.
                dialog.setArg(Name.getText().toString(), NEW_NAME);
                dialog.show();
                break;
        }
    }

    /**
     * Only year, month and day are set in the callback, so the time of day from the original date
     * is kept. id 0, 1 or 2 picks d, d_s or d_e.
     */
    private void setDate(Date dat, int id) {
        Calendar c = Calendar.getInstance();
        c.setTime(dat);
        DatePickerDialog.OnDateSetListener callBack = (view1, year, monthOfYear, dayOfMonth) -> {
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            if (id == 0) d = new Date(c.getTimeInMillis());
            if (id == 1) d_s = new Date(c.getTimeInMillis());
            if (id == 2) d_e = new Date(c.getTimeInMillis());
            String note = Note.getText().toString();
            // update() reloads the note from the database, so the typed note is saved before it
            // and put back after.
            update();
            Note.setText(note);
        };
        DatePickerDialog dialog = new DatePickerDialog(requireActivity(), R.style.MyAlertDialogThemeIndigo, callBack, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        Calendar c_max = Calendar.getInstance();
        c_max.add(Calendar.MONTH, 12);
        dialog.getDatePicker().setMaxDate(c_max.getTimeInMillis());
        // The maximum is now plus 12 months; stepping back 5 years from that sets the minimum to
        // four years ago, a five-year window.
        c_max.add(Calendar.YEAR, -5);
        dialog.getDatePicker().setMinDate(c_max.getTimeInMillis());
        dialog.show();
    }

}
