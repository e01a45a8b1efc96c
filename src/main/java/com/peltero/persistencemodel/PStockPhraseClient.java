/*
 * Maps stock phrases to PStockPhrase records for the PClientAdmin logic, through three factory
 * methods for the data object, its list and its persistent form. Stock phrases have no children,
 * so the three child hooks do nothing. overrideJoinFields carries the hidden flag and sort order
 * from one phrase onto another.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.StockPhrase;
import com.peltero.datamodel.StockPhraseList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PStockPhrase;

/**
 * Sync mapping for {@link com.peltero.datamodel.StockPhrase}
 */
public class PStockPhraseClient extends PClientAdmin {

    /* (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#generatePersistentObject()
     */
    public PKPersistentObject generatePersistentObject() {
        // Each call returns a new instance, so values set on one template never leak into another.
        return new PStockPhrase();
    }

    /* (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#generatePKList()
     */
    public PKList generatePKList() {
        return new StockPhraseList();
    }

    /* (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#generatePKSyncObject()
     */
    public PKSyncObject generatePKSyncObject() {
        return new StockPhrase();
    }

    /**
     * must copy local fields.
     * 
     */
    protected void overrideJoinFields(PKSyncObject to, PKSyncObject from) throws PelteRoException {
        // Only hidden and sort order are copied from from to to, and every other field of to is
        // left as it was. Both arguments must be StockPhrase objects, or the casts throw
        // ClassCastException.
        StockPhrase posphrase = (StockPhrase) to;
        StockPhrase joinphrase = (StockPhrase) from;
        posphrase.setHidden(joinphrase.getHidden());
        posphrase.setSortOrder(joinphrase.getSortOrder());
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

}
