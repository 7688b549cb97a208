package ru.obvador.foreman.smeta.prefs;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.MDContractor;

/**
 * The contractors of the estimates. A tap opens the contractor in ContractorSmeta, Add opens an
 * empty one and a long press deletes the contractor (the estimates that had it keep none, -1).
 */
public class ContractorList extends ClientList {

    {
        title = R.string.contractors;
        card = ContractorSmeta.class;
        key = "contractor_id";
    }

    /** Fills ids and names with the contractors. */
    @Override
    void rows(ArrayList<String> names) {
        for (MDContractor contractor : mDBConnector.List_contractor()) {
            ids.add(contractor.getID());
            names.add(contractor.getName());
        }
    }

    @Override
    void delete(long id) {
        mDBConnector.deleteContractor(id);
    }
}
