/*
 * Binds ProviderGroup domain objects to the PPlDataFilterProviderGroup repository record, handing
 * out a fresh domain object, list or persistent record on each factory call.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ProviderGroup;
import com.peltero.datamodel.ProviderGroupList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPlDataFilterProviderGroup;

public class PPlDataFilterProviderGroupClient extends PClient {

    public PKSyncObject generatePKSyncObject() {
        return new ProviderGroup();
    }

    public PKList generatePKList() {
        return new ProviderGroupList();
    }

    public PKPersistentObject generatePersistentObject() {
        return new PPlDataFilterProviderGroup();
    }

    /**
     * All three child hooks are empty, so loading, saving or removing a provider group reaches no
     * other records through this client.
     */
    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
    }

    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
    }

    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
    }

}
