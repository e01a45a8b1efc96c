/*
 * Persists alerts through the personal client base by supplying the matching row, item and list
 * types. It has no child objects, so nothing extra is stored, loaded or removed.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.datamodel.Alert;
import com.peltero.datamodel.AlertList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PAlert;
import com.peltero.repositoryobjects.PKPersistentObject;

/**
 * Extends PClientPersonal rather than PClient, like PAccountClient, so alerts go through the
 * personal client base.
 */
public class PAlertClient extends PClientPersonal {

    /**
     * These three factories must agree, since PAlert rows become Alert items in an AlertList.
     */
    public PKPersistentObject generatePersistentObject() { return new PAlert(); }
    public PKList generatePKList() { return new AlertList(); }
    public PKSyncObject generatePKSyncObject() { return new Alert(); }


        /**
        * No Child Objects
        */
        protected void persistChildObjects( Transaction trans, PKSyncObject pkobj ) throws PelteRoCriticalException {}

        /**
        * No Child Objects
        */
        protected void populateChildObjects( Transaction trans, PKSyncObject pkobj ) throws PelteRoCriticalException {}

        /**
        * No Child Objects
        */
        protected void removeChildObjects( Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException {}

}
