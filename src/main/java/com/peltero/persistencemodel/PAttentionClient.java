/*
 * Persists attention items through the personal client base. Its only job is to name the
 * PAttention row type, the Attention item and the AttentionList list; the three child hooks are
 * deliberately empty.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.datamodel.Attention;
import com.peltero.datamodel.AttentionList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PAttention;
import com.peltero.repositoryobjects.PKPersistentObject;

/**
 * Shares the PClientPersonal base with the account and alert clients.
 */
public class PAttentionClient extends PClientPersonal {

    /**
     * An Attention item is built from each PAttention row and collected into an AttentionList.
     */
    public PKPersistentObject generatePersistentObject() { return new PAttention(); }
    public PKList generatePKList() { return new AttentionList(); }
    public PKSyncObject generatePKSyncObject() { return new Attention(); }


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
