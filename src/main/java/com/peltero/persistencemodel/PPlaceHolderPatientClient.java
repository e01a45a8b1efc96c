/*
 * Maps PlaceHolderPatient domain objects to the PPlaceHolderPatient repository record, handing out
 * a fresh domain object, list or persistent record on each factory call; all other behaviour is
 * inherited from PClientPersonal.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PlaceHolderPatient;
import com.peltero.datamodel.PlaceHolderPatientList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPlaceHolderPatient;

/**
 * Persistence client for PlaceHolderPatient records. It has no child objects, so all three hooks
 * are empty. They declare only PelteRoCriticalException.
 */
public class PPlaceHolderPatientClient extends PClientPersonal {

    public PKPersistentObject generatePersistentObject() {
        return new PPlaceHolderPatient();
    }

    public PKList generatePKList() {
        return new PlaceHolderPatientList();
    }

    public PKSyncObject generatePKSyncObject() {
        return new PlaceHolderPatient();
    }

    /**
     * Because nothing is attached to a placeholder patient, removing, loading or saving one never
     * calls another client.
     */
    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException {
    }

    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException {
    }

    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException {
    }

}
