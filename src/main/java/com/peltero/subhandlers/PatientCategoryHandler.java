package com.peltero.subhandlers;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PatientCategory;
import com.peltero.persistencemodel.PClient;
import com.peltero.persistencemodel.PPatientCategoryClient;
import com.peltero.repository.Transaction;
import com.peltero.submit.Action;

public class PatientCategoryHandler extends PClientHandler
{
    /**
     * With false, PClientHandler persists directly and adds its own "new" status after this
     * handler's status.
     */
    protected boolean useSubmitIt() { return false; }

    protected PClient newClient() throws PelteRoException
    {
        return new PPatientCategoryClient();
    }

    protected boolean preprocess(Transaction trans, PKSyncObject syncObject, Action action, PClient client)
        throws PelteRoException
    {
        PatientCategory patcat = (PatientCategory)syncObject;
        PPatientCategoryClient catClient = (PPatientCategoryClient)client;

        // Copying the repository id and version from the stored record lets persistIt write over
        // that record.
        PatientCategory persistCat = (PatientCategory) catClient.getByUserAndSyncID(
                trans, session.getUser().getId() , patcat.getId());
        boolean newEntry = true;
        if (null!=persistCat) {
            patcat.setSyncRepositoryId(persistCat.getSyncRepositoryId());
            patcat.setSyncVersion(persistCat.getSyncVersion());
            // Here an existing record sets newEntry to false, so it is reported as "modified".
            newEntry = false;
        }
        if (newEntry)
        {
            addStatusForRequest("new");
        }
        else
        {
            addStatusForRequest("modified");
        }
        return false;//If this is set to TRUE, no further proccessing will take place against the object submitted
    }
}
