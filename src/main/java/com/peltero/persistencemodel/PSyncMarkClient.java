/*
 * Maps sync marks to PSyncMark records for the PClientPersonal logic and adds one lookup by user
 * and name. The factory methods give the inherited code its data, list and persistent types. The
 * child hooks are empty because sync marks have no children here. getList builds a PSyncMark
 * template and hands it to getListByMatch.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.SyncMark;
import com.peltero.datamodel.SyncMarkList;
import com.peltero.datamodel.User;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PSyncMark;

public class PSyncMarkClient extends PClientPersonal {

    /* (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#generatePersistentObject()
     */
    public PKPersistentObject generatePersistentObject() {
        return new PSyncMark();
    }

    /* (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#generatePKList()
     */
    public PKList generatePKList() {
        return new SyncMarkList();
    }

    /* (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#generatePKSyncObject()
     */
    public PKSyncObject generatePKSyncObject() {
        return new SyncMark();
    }

    /* (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#persistChildObjects(com.peltero.repository.Transaction, com.peltero.datamodel.PKSyncObject)
     */
    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException {
    }

    /* (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#populateChildObjects(com.peltero.repository.Transaction, com.peltero.datamodel.PKSyncObject)
     */
    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException {
    }

    /* (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#removeChildObjects(com.peltero.repository.Transaction, com.peltero.datamodel.PKSyncObject)
     */
    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException {
    }

    /**
     * Returns a list of marks for the given user, associated with a particular
     * name.
     */
    public SyncMarkList getList(Transaction trans, User user, String name) throws PelteRoException {
        // The template carries two values, the user's object id and NAME, and nothing else is set
        // on it here.
        PSyncMark match = new PSyncMark();
        // user must be non-null, since its object id is read first. A PelteRoException while
        // setting values is rethrown as PelteRoCriticalException, with the original as its cause.
        try {
            match.setSyncUserId(user.getObjectId());
            match.setValue("NAME", name);
        } catch (PelteRoException e) {
            throw new PelteRoCriticalException("PSycnMarkClient: Trouble getting a list", e);

        }
        // NAME has no match type set here, so the template's default comparison applies, unlike
        // the explicit LIKEIGNORECASE used for category names.
        return (SyncMarkList) getListByMatch(trans, match);

    }

}
