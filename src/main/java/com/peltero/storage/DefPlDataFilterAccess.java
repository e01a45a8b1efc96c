/*
 * Gives callers read, create, save and delete operations for data filters, and for the global
 * lists of disallowed criteria and disallowed provider groups, by passing each request to a
 * persistence client inside its own pooled transaction. Every public method follows the same
 * sequence: borrow a transaction from the TransactionPool singleton, start it, call the client,
 * end it, then clear the local reference so the finally block sees null. Any exception thrown
 * between start and that clearing leaves the reference set, so the finally block aborts the
 * transaction before the exception propagates. Methods share only the filter client field, and the
 * disallowed-list clients are built fresh on each call.
 */
package com.peltero.storage;

import com.peltero.accessmodel.PlDataFilterAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.PlDataFilter;
import com.peltero.datamodel.PlDataFilterList;
import com.peltero.datamodel.ProviderGroupList;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.persistencemodel.PPlDataFilterClient;
import com.peltero.persistencemodel.PPlDataFilterDisallowedCriteriaClient;
import com.peltero.persistencemodel.PPlDataFilterDisallowedProviderGroupClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

/**
 * Default implementation of the PlDataFilterAccess class.
 */
public class DefPlDataFilterAccess extends DefAccessBase implements
        PlDataFilterAccess {

    // client for retrieving/updating PlDataFilter data
    PPlDataFilterClient client = new PPlDataFilterClient();

    /**
     * Creates an instance of this access class using a specific session object.
     * 
     * @param session
     */
    public DefPlDataFilterAccess(Session session) {
        super(session);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.peltero.accessmodel.PlDataFilterAccess#findFilterById(long)
     */
    public PlDataFilter findFilterById(long id) throws PelteRoException {
        // Declared outside the try so the finally block can tell whether the transaction still
        // needs aborting; it stays null if getTransaction itself throws, so nothing is aborted in
        // that case.
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // Looks the filter up by sync id alone, with no owner check, unlike the department and
            // user overloads below.
            PlDataFilter filter = (PlDataFilter) client.getBySyncID(trans, id);
            trans.end();
            // Clearing the reference marks the transaction as finished so the finally block skips
            // abort; if end() throws, this line is not reached and the transaction is aborted
            // instead.
            trans = null;
            return filter;
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.peltero.accessmodel.PlDataFilterAccess#findFilterById(com.peltero
     * .datamodel.Department, long)
     */
    public PlDataFilter findFilterById(Department dept, long id)
            throws PelteRoException {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // The false flag is passed through unchanged to the client, which decides its meaning.
            PlDataFilter filter = (PlDataFilter) client.getByDeptAndSyncId(
                    trans, dept, id, false);
            trans.end();
            trans = null;
            return filter;
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.peltero.accessmodel.PlDataFilterAccess#findFilterById(com.peltero
     * .datamodel.PKPersonnel, long)
     */
    public PlDataFilter findFilterById(PKPersonnel user, long id)
            throws PelteRoException {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // Only the user's id is passed on, so a null user throws inside the try and the
            // already started transaction is aborted.
            PlDataFilter filter = (PlDataFilter) client.getByUserAndSyncID(
                    trans, user.getId(), id);
            trans.end();
            trans = null;
            return filter;
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.peltero.accessmodel.PlDataFilterAccess#findFiltersByPKPersonnel
     * (com.peltero.datamodel.PKPersonnel, int)
     */
    public PlDataFilterList findFiltersByPKPersonnel(PKPersonnel user,
            final int type) throws PelteRoException {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // Loads every filter the client returns for this user, and the type restriction is
            // applied afterwards in memory rather than by the query.
            PlDataFilterList results = (PlDataFilterList) client.getIDList(
                    trans, user, 4);
            trans.end();
            trans = null;
            // Runs after the transaction has ended, so the filtering touches only the already
            // loaded list. For example, loaded filters with types 1, 2 and 2 and a type argument
            // of 2 give a new list holding the two type-2 filters.
            return (PlDataFilterList) results.getMatchList(
                    new PlDataFilterList(), new PKSyncObjectList.Match() {

                        public boolean match(PKSyncObject obj)
                                throws PelteRoException {
                            PlDataFilter filter = (PlDataFilter) obj;
                            // type is declared final so the anonymous Match can capture it, and
                            // the comparison is exact int equality.
                            return type == filter.getType();
                        }

                    });
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.peltero.accessmodel.PlDataFilterAccess#findFiltersByDepartment
     * (com.peltero.datamodel.Department, int)
     */
    public PlDataFilterList findFiltersByDepartment(Department dept, int type)
            throws PelteRoException {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // Unlike the per-user lookup, the type restriction here is handed to the client query
            // itself.
            PlDataFilterList results = client.getFiltersByDepartmentAndType(
                    trans, dept, type);
            trans.end();
            trans = null;
            return results;
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.peltero.accessmodel.PlDataFilterAccess#findFiltersAll()
     */
    public PlDataFilterList findFiltersAll() throws PelteRoException {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            PlDataFilterList results = (PlDataFilterList) client.getAll(trans);
            trans.end();
            trans = null;
            return results;
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.peltero.accessmodel.PlDataFilterAccess#findStockFilters(int)
     */
    public PlDataFilterList findStockFilters(int type)
            throws PelteRoException {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // Stock filters are selected by type only, with no owner argument.
            PlDataFilterList results = client
                    .getStockFiltersByType(trans, type);
            trans.end();
            trans = null;
            return results;
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.peltero.accessmodel.PlDataFilterAccess#findDisallowedCriteria()
     */
    public ReferenceDataValueList findDisallowedCriteria()
            throws PelteRoException {
        // A new client is built on each call, so no client state carries over between the find and
        // save methods for disallowed criteria.
        PPlDataFilterDisallowedCriteriaClient allowClient = new PPlDataFilterDisallowedCriteriaClient();
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            ReferenceDataValueList results = (ReferenceDataValueList) allowClient
                    .getAll(trans);
            trans.end();
            trans = null;
            return results;
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.peltero.accessmodel.PlDataFilterAccess#saveDisallowedCriteria
     * (com.peltero.datamodel.ReferenceDataValueList)
     */
    public void saveDisallowedCriteria(ReferenceDataValueList criteria)
            throws PelteRoException {
        PPlDataFilterDisallowedCriteriaClient allowClient = new PPlDataFilterDisallowedCriteriaClient();
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // The stored list is read in the same transaction as the write, so persistChanges can
            // compare the requested list with what is stored, and an exception from either call
            // aborts both.
            ReferenceDataValueList old = (ReferenceDataValueList) allowClient
                    .getAll(trans);
            // The requested list comes first and the stored list second, and the client works out
            // the changes from that pair.
            allowClient.persistChanges(trans, criteria, old);
            trans.end();
            trans = null;
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.peltero.accessmodel.PlDataFilterAccess#findDisallowedProviderGroups
     * ()
     */
    public ProviderGroupList findDisallowedProviderGroups()
            throws PelteRoException {
        PPlDataFilterDisallowedProviderGroupClient allowClient = new PPlDataFilterDisallowedProviderGroupClient();
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            ProviderGroupList results = (ProviderGroupList) allowClient
                    .getAll(trans);
            trans.end();
            trans = null;
            return results;
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.peltero.accessmodel.PlDataFilterAccess#saveDisallowedProviderGroups
     * (com.peltero.datamodel.ProviderGroupList)
     */
    public void saveDisallowedProviderGroups(ProviderGroupList providerGroups)
            throws PelteRoException {
        PPlDataFilterDisallowedProviderGroupClient allowClient = new PPlDataFilterDisallowedProviderGroupClient();
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // Same read-then-compare pattern as saveDisallowedCriteria, applied to provider
            // groups.
            ProviderGroupList old = (ProviderGroupList) allowClient
                    .getAll(trans);
            allowClient.persistChanges(trans, providerGroups, old);
            trans.end();
            trans = null;
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.peltero.accessmodel.PlDataFilterAccess#createFilter(com.peltero
     * .datamodel.PKPersonnel, int)
     */
    public PlDataFilter createFilter(PKPersonnel user, int type)
            throws PelteRoException {
        // The transaction is used only to obtain a unique id, and the new filter is not stored
        // until it is passed to saveFilter.
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            PlDataFilter filter = new PlDataFilter();
            // The id is fetched inside the transaction, so a failure here aborts it and no filter
            // is returned.
            filter.setId(client.getUniqueId(trans));
            filter.setOwnerId(user.getId());
            // Marks the owner id as a personnel id, where the department overload sets the
            // department owner type instead.
            filter.setOwnerType(Owner.TYPE_PERSONNEL);
            filter.setType(type);
            trans.end();
            trans = null;
            return filter;
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.peltero.accessmodel.PlDataFilterAccess#createFilter(com.peltero
     * .datamodel.Department, int)
     */
    public PlDataFilter createFilter(Department dept, int type)
            throws PelteRoException {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            PlDataFilter filter = new PlDataFilter();
            filter.setId(client.getUniqueId(trans));
            filter.setOwnerId(dept.getId());
            // Marks the owner id as a department id, mirroring the personnel overload.
            filter.setOwnerType(Owner.TYPE_DEPARTMENT);
            filter.setType(type);
            trans.end();
            trans = null;
            return filter;
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.peltero.accessmodel.PlDataFilterAccess#saveFilter(com.peltero
     * .datamodel.PlDataFilter)
     */
    public void saveFilter(PlDataFilter filter) throws PelteRoException {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // Filters built by createFilter and filters loaded by the find methods both go through
            // this one call.
            client.persistIt(trans, filter);
            trans.end();
            trans = null;
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.peltero.accessmodel.PlDataFilterAccess#deleteFilter(com.peltero
     * .datamodel.PlDataFilter)
     */
    public void deleteFilter(PlDataFilter filter)
            throws PelteRoException {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // Removal runs in its own transaction, so a failure aborts it and the exception
            // reaches the caller.
            client.remove(trans, filter);
            trans.end();
            trans = null;
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }
    }
}
