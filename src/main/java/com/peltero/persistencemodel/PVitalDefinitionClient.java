/*
 * Maps vital definitions to PVitalDefinition records through the three PClient factory methods.
 * They have no child records, so the removal, population and persist hooks are empty.
 * PVitalDefinitionInfoClient holds an instance of this class to list, remove and persist the
 * definitions that belong to one VitalDefinitionInfo, and that class is where their parent ids are
 * set.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.VitalDefinition;
import com.peltero.datamodel.VitalDefinitionList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PVitalDefinition;

/**
 * Maps VitalDefinition to its persistent form.
 * 
 */
public class PVitalDefinitionClient extends PClient {
    
    /* (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#generatePKSyncObject()
     */
    public PKSyncObject generatePKSyncObject() {
        return new VitalDefinition();
    }

    /* (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#generatePKList()
     */
    public PKList generatePKList() {
        // Callers such as PVitalDefinitionInfoClient cast lists fetched through this client to
        // VitalDefinitionList.
        return new VitalDefinitionList();
    }

    /* (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#generatePersistentObject()
     */
    public PKPersistentObject generatePersistentObject() {
        // Each call returns a new PVitalDefinition, so match templates built from it share no
        // state.
        return new PVitalDefinition();
    }

    /* (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#removeChildObjects(com.peltero.repository.Transaction, com.peltero.datamodel.PKSyncObject)
     */
    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
    }

    /* (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#populateChildObjects(com.peltero.repository.Transaction, com.peltero.datamodel.PKSyncObject)
     */
    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
    }

    /* (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#persistChildObjects(com.peltero.repository.Transaction, com.peltero.datamodel.PKSyncObject)
     */
    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
    }

}
