/*
 * Maps charge diagnoses to their persistent, sync and list types for the PClient base, with no
 * child objects to save, load or remove.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.datamodel.ChargeDiagnosis;
import com.peltero.datamodel.ChargeDiagnosisList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PChargeDiagnosis;
import com.peltero.repositoryobjects.PKPersistentObject;

public class PChargeDiagnosisClient extends PClient {
    public PChargeDiagnosisClient() {
        super();
    }

    public PKSyncObject generatePKSyncObject() {
        return new ChargeDiagnosis();
    }

    public PKPersistentObject generatePersistentObject() {
        return new PChargeDiagnosis();
    }

    public PKList generatePKList() {
        return new ChargeDiagnosisList();
    }

    /**
     * The three hooks are empty, so a diagnosis is handled as a single record with nothing
     * attached to it.
     */
    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
            throws PelteRoCriticalException {
    }

    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
            throws PelteRoCriticalException {
    }

    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
            throws PelteRoCriticalException {
    }
}
