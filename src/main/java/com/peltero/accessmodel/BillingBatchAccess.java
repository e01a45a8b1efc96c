/*
 * Declares billing batch operations: find a batch by id, find batches by Department, find all
 * batches, or find the last batch for a department; create empty or populated batches; and save
 * them. Find by id, the router-name populated create and one save also come in Transaction form.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.BillingBatch;
import com.peltero.datamodel.BillingBatchList;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.repository.Transaction;

public interface BillingBatchAccess {
    
    public BillingBatch findBillingBatchById(long id)
    	throws PelteRoException;

    public BillingBatch findBillingBatchById(Transaction trans, long id)
	throws PelteRoException;

    public BillingBatchList findBillingBatchesByDepartment(Department dept)
    	throws PelteRoException;

    public BillingBatchList findBillingBatchesAll()
    	throws PelteRoException;

    public BillingBatch findLastBillingBatch(Department dept)
    	throws PelteRoException;

    /**
     * The empty and populated creates both take a Department; what gets populated is left to the
     * implementation.
     */
    public BillingBatch createBillingBatchEmpty(Department dept)
    	throws PelteRoException;

    public BillingBatch createBillingBatchPopulated(Department dept)
    	throws PelteRoException;

    /**
     * Transaction form of the populated create, keyed by a router name rather than a Department.
     */
    public BillingBatch createBillingBatchPopulated(Transaction txn, String routerName)
	throws PelteRoException;
    
    /**
     * Each save returns a BillingBatch rather than void, so callers receive an object back from
     * every save form.
     */
    public BillingBatch saveBillingBatch(BillingBatch batch, PKPersonnel pkp)
    	throws PelteRoException;
   
    public BillingBatch saveBillingBatch(BillingBatch batch)
    	throws PelteRoException;
    
    public BillingBatch saveBillingBatch(Transaction trans, BillingBatch batch, PKPersonnel pkp)
	throws PelteRoException;

    /**
     * Has the same Department parameter and return type as findLastBillingBatch, but is a separate
     * method that an implementation may handle differently.
     */
    public BillingBatch getLastBillingBatch(Department department)
    	throws PelteRoException;
}
