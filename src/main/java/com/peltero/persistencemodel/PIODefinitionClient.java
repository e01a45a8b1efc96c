/*
 * Supplies the PClientPersonal base with IODefinition objects, IODefinitionList lists and
 * PIODefinition records through its three factory methods. IO definitions have no child objects,
 * so removing, populating and persisting children do nothing.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.IODefinition;
import com.peltero.datamodel.IODefinitionList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PIODefinition;
import com.peltero.repositoryobjects.PKPersistentObject;

public class PIODefinitionClient extends PClientPersonal {

    /**
     * Needs no configuration, because the three factory methods always build the same fixed
     * classes.
     */
    public PIODefinitionClient() {}

    public PKSyncObject generatePKSyncObject() {
        return new IODefinition();
    }

    public PKList generatePKList() {
        return new IODefinitionList();
    }

    public PKPersistentObject generatePersistentObject() {
        return new PIODefinition();
    }

    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
        throws PelteRoException {
        // Nothing to do
    }
    
    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
        throws PelteRoException {
        // Nothing to do
    }
    
    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
        throws PelteRoException {
        // Nothing to do
    }

}
