/*
 * Stores historic accounts together with their dynamic properties, which live as separate rows
 * keyed by the account's repository id. Persisting an account stamps that id on each property. It
 * then fetches the stored properties with the same parent id and lets the property client apply
 * the differences. Removal fetches and deletes those rows. Loading is split: the per-object hook
 * does nothing, and postPopulateList fetches the properties for a whole list in one batch and
 * appends them to each account's list.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.DynamicProperty;
import com.peltero.datamodel.DynamicPropertyList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PAccountHistoric;
import com.peltero.repositoryobjects.PAccountPropertyHistoric;
import com.peltero.repositoryobjects.PKPersistentObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class PAccountHistoricClient extends PClient {

    public PKPersistentObject generatePersistentObject () {
        return new PAccountHistoric();
    }

    public PKList generatePKList() {
        return new AccountList();
    }

    public PKSyncObject generatePKSyncObject() {
        return new Account();
    }

    /**
     * Left empty so that loading a list does not issue one property query per account.
     */
    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
            throws PelteRoException {
        // Dynamic properties are populated in postPopulateList
    }

    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
            throws PelteRoException {
        PAccountPropertyHistoricClient dynClient = new PAccountPropertyHistoricClient();
        Account account = (Account)pkobj;
        // The parent key is the repository id, not the sync id. The same value is used in
        // persistChildObjects and postPopulateList.
        long parentId = account.getSyncRepositoryId();
        PAccountPropertyHistoric match = new PAccountPropertyHistoric();
        match.setSyncParentId(parentId);
        DynamicPropertyList dynprops = (DynamicPropertyList)dynClient.getListByMatch(trans, match);
        // When the lookup finds no list, nothing is removed.
        if (dynprops != null) {
            dynClient.remove(trans, dynprops);
        }
    }

    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
            throws PelteRoException {
        PAccountPropertyHistoricClient dynClient = new PAccountPropertyHistoricClient();
        Account account = (Account)pkobj;
        long parentId = account.getSyncRepositoryId();
        DynamicPropertyList dynprops = account.getDynamicPropertyList();
        // An account without a property list skips child persistence, and its stored properties
        // are not touched.
        if (dynprops != null) {
            Iterator iter = dynprops.iterator();
            while (iter.hasNext()) {
                DynamicProperty dynprop = (DynamicProperty)iter.next();
                // The parent id is set before persistChanges, so new rows are written under this
                // account.
                dynprop.setSyncParentId(parentId);
            }
            PAccountPropertyHistoric match = new PAccountPropertyHistoric();
            match.setSyncParentId(parentId);
            DynamicPropertyList original = (DynamicPropertyList)dynClient.getListByMatch(trans, match);
            // Compares the account's current properties with the stored ones, so only the
            // differences are applied.
            dynClient.persistChanges(trans, dynprops, original);
        }
    }

    protected void postPopulateList(Transaction trans,
                             PKList list,
                             Vector where)
    throws PelteRoException
    {
       // A null or empty list returns at once, without querying.
       if (null != list && !list.isEmpty()) {
            //populate the DynamicProperty for each account's DynamicPropertyList
            Vector matches = new Vector();
            // Map used to be able to assign the retrieved DynamicProperty objects to the
            // correct list in each Account.
            Map propsMap = new HashMap();

            //Iterate over the accounts to build the matches and the property map
            Iterator accountIter = list.iterator();
            while(accountIter.hasNext()) {
                Account acct = (Account)accountIter.next();
                // no need to filter property name or value; do everything on parent id

                PKPersistentObject persistObj = new PAccountPropertyHistoric();
                // Each match object selects property rows on parent id only. Three accounts give
                // three match objects.
                persistObj.setValue("SYNCPARENTID",acct.getSyncRepositoryId());
                matches.add(persistObj);

                // Each account's own property list is keyed by its repository id, and results are
                // appended to that list. Each account therefore needs a non-null list. If two
                // accounts share an id, the later one's list receives the rows.
                propsMap.put(new Long(acct.getSyncRepositoryId()),acct.getDynamicPropertyList());

            }

            // have one Pkpersistent object
            PKPersistentObject persistentObj = new PAccountPropertyHistoric();
            persistentObj.setValue("SYNCPARENTID",0L);
            // every row per account: the batch result keeps only the first row of each key
            Vector results = new Vector();
            Vector propWhere = new Vector();
            propWhere.add(new PAccountPropertyHistoric());
            // Fetches the matching property rows in one call, filling results.
            PKPersistentObject.getMatchingPersistentObjects(trans, persistentObj, matches, propWhere, new Vector(), results);

           Iterator resultIter = results.iterator();
           while(resultIter.hasNext()) {
                PKPersistentObject perObject = (PKPersistentObject)resultIter.next();
                PKSyncObject syncObject = new DynamicProperty();
                // Converts the stored row into a DynamicProperty, which carries the row's sync
                // parent id.
                copyFields(syncObject, perObject);
                populateChildObjects(trans, syncObject);
                // The row's parent id equals the repository id it was matched on, so this finds
                // the account that asked for it.
                DynamicPropertyList parentProps = (DynamicPropertyList)propsMap.get(new Long(syncObject.getSyncParentId()));
                parentProps.add(syncObject);
           }
       }
    }


}
