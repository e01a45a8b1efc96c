package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PMPIColumn3Field;

/**
 * <p>
 * Provides transaction aware CRUD methods for PMPIColumn3Field objects.
 * </p>
 */

public class PMPIColumn3FieldClient extends PClient {

    /**
     * Method to generate PMPIColumn3Field PersistentObject for this client
     *
     */
    public PKPersistentObject generatePersistentObject() {
        // Rows of this table are handled through the generic ReferenceDataValue model rather than
        // a type of their own.
        return new PMPIColumn3Field();
    }

    /**
     * Method to generate a ReferenceDataValueList PKList for this client
     *
     */
    public PKList generatePKList() {
        // Lists from this client are ReferenceDataValueList, so results should be cast to that
        // type and not to a table-specific list.
        return new ReferenceDataValueList();
    }

    /**
     * Method to generate ReferenceDataValue data model object for this client
     *
     */
    public PKSyncObject generatePKSyncObject() {
        return new ReferenceDataValue();
    }

    /**
     * Method to persist child objects (if any) of specified syncobject.
     *
     *
     */
    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException {
    }

    /**
     * Method to populate child classes for given object.
     *
     *
     */
    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException {
    }

    /**
     * Method to remove child objects (if any) of specified syncobject.
     *
     *
     */
    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException {
    }
}
