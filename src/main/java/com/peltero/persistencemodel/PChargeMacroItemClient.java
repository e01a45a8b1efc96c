/*
 * Reads the charge items of a charge macro, mapping PChargeMacroItem rows to Charge objects
 * collected in a ChargeList. Items are tied to their macro by a sync parent id equal to the
 * macro's repository id.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeList;
import com.peltero.datamodel.ChargeMacro;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PChargeMacroItem;
import com.peltero.repositoryobjects.PKPersistentObject;

// package local to only be used by PChargeMacroClient.java

class PChargeMacroItemClient extends PClient {

    public PKList generatePKList() {
        return new ChargeList();
    }

    public PKSyncObject generatePKSyncObject() {
        return new Charge();
    }

    public PKPersistentObject generatePersistentObject() {
        return new PChargeMacroItem();
    }

    /**
     * Matches on the sync parent id alone, so it returns every item of the macro. It serves both
     * when loading a macro and when building the stored list that persistChanges compares against.
     */
    ChargeList getChargeList(Transaction trans, ChargeMacro parent) throws PelteRoException {

        PChargeMacroItem match = new PChargeMacroItem();
        match.setSyncParentId(parent.getSyncRepositoryId());

        return (ChargeList)getListByMatch(trans,match);
    }

    /**
     * Macro items have no children of their own, so these hooks are empty.
     */
    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
                throws PelteRoException {
            // nothing to do here yet
    }

    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
                throws PelteRoException {

    }

    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
                throws PelteRoException {

    }

}
