/*
 * Stores the dynamic property rows that PAccountHistoricClient attaches to historic accounts. The
 * factories pair PAccountPropertyHistoric rows with DynamicProperty items and DynamicPropertyList
 * lists. The child hooks are empty because these rows have nothing beneath them.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.datamodel.DynamicProperty;
import com.peltero.datamodel.DynamicPropertyList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PAccountPropertyHistoric;
import com.peltero.repositoryobjects.PKPersistentObject;

public class PAccountPropertyHistoricClient extends PClient {

    /**
     * The parent client casts query results from this client to DynamicPropertyList and their
     * elements to DynamicProperty. Changing these factories would break those casts.
     */
    public PKSyncObject generatePKSyncObject() {
        return new DynamicProperty();
    }

    public PKPersistentObject generatePersistentObject () {
        return new PAccountPropertyHistoric();
    }

    public PKList generatePKList() {
        return new DynamicPropertyList();
    }

        /**
        * No Child Objects
        */
        protected void removeChildObjects( Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException {}

        /**
        * No Child Objects
        */
        protected void populateChildObjects( Transaction trans, PKSyncObject pkobj ) throws PelteRoCriticalException {}

        /**
        * No Child Objects
        */
        protected void persistChildObjects( Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException {}

}
