/*
 * Persists accounts through the personal client base, pairing PAccount rows with Account and
 * AccountList objects. It adds two id queries that build a PAccount match with the given user as
 * sync user and one boolean flag set. Each query hands that match to getIDListByMatch. Accounts
 * have no child objects, so the three child hooks do nothing.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PAccount;
import com.peltero.repositoryobjects.PKPersistentObject;

public class PAccountClient extends PClientPersonal {

    public PKPersistentObject generatePersistentObject() { return new PAccount(); }
    public PKList generatePKList() { return new AccountList(); }
    public PKSyncObject generatePKSyncObject() { return new Account(); }

    /**
     * Returns the ids of all accounts that have the important flag set, and have the given user
     * as sync user.
     */
    public AccountList getImportantIds( Transaction trans, PKPersonnel user ) throws PelteRoException{

        PAccount match = new PAccount();
        // The user must be non-null, since its id is read here to restrict the match to accounts
        // synced for that user.
        match.setSyncUserId( user.getId() );
        match.setValue( PAccount.IMPORTANT, true );

        // The cast holds because generatePKList supplies an AccountList.
        return (AccountList) getIDListByMatch( trans, match );
    }

    /**
     * Returns the ids of the given user's accounts whose MANUALLYREMOVED flag is set. It is built
     * the same way as getImportantIds, with a different flag.
     */
    public AccountList getManuallyRemovedIds( Transaction trans, PKPersonnel user ) throws PelteRoException{

        PAccount match = new PAccount();
        match.setSyncUserId( user.getId() );
        match.setValue( PAccount.MANUALLYREMOVED, true );

        return (AccountList) getIDListByMatch( trans, match );
    }

    /**
     * Empty because accounts carry no child rows for this client to store, load or delete.
     */
    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException {}
    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException {}
    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException {}

}
