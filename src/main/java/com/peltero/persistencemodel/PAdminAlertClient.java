package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.AdminAlert;
import com.peltero.datamodel.AdminAlertList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Const;
import com.peltero.repository.PKRecord;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PAdminAlert;
import com.peltero.repositoryobjects.PKPersistentObject;

/**
 * Client for admin alerts. The finder methods return only alerts whose acknowledged time matches
 * the unacknowledged rule in setUnacknowledgedMatch.
 */
public class PAdminAlertClient extends PClient {

    /**
     * Returns a list of all admin alerts that have not been acknowledged
     * and have a label that matches the given label.
     */
    public AdminAlertList findUnacknowledgedAlerts( Transaction trans, String label ) throws PelteRoException{

        PAdminAlert match = new PAdminAlert();
        match.setValue( "LABEL", label );
        // Both finders share this helper, so the unacknowledged rule is defined in one place.
        setUnacknowledgedMatch( match, trans );

        return (AdminAlertList)getListByMatch( trans, match );

    }

    /**
     * Returns a list of all admin alerts that have not been acknowledged
     */
    public AdminAlertList findUnacknowledgedAlerts( Transaction trans ) throws PelteRoException{

        PAdminAlert match = new PAdminAlert();
        setUnacknowledgedMatch( match, trans );

        return (AdminAlertList)getListByMatch( trans, match );

    }

    /**
     * Sets the persistent object to match against rows in which the
     * acknowledged time is not set
     */
    private void setUnacknowledgedMatch( PAdminAlert match, Transaction trans ) throws PKRepositoryException{

        // The current time is read through the transaction, not from the local clock. Match type
        // 11 applies to the field that has just been set, so the value and the type must be set
        // together.
        match.setValue( "ACKNOWLEDGEDTIME", PKRecord.getCurrentSysdate(trans) );
        match.setMatchType( "ACKNOWLEDGEDTIME", Const.NOTDEACTIVATED );
    }


    public PKPersistentObject generatePersistentObject() { return new PAdminAlert(); }
    public PKList generatePKList() { return new AdminAlertList(); }
    public PKSyncObject generatePKSyncObject() { return new AdminAlert(); }

    /**
     * Admin alerts have no child objects.
     */
    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {}
    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {}
    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {}


}
