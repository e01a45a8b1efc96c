/*
 * Creates, saves and looks up billing batches through a PBillingBatchClient bound to the session,
 * using a PBillingRouterClient to resolve routers by name. Methods without a Transaction parameter
 * borrow one from TransactionPool, start it, call the client, end it and null the local, so the
 * finally block aborts only on failure. Overloads that take a Transaction leave its lifecycle to
 * the caller. Saving stamps creator fields onto the batch before the client writes it, and the
 * non-transactional save also sets a generated name.
 */
package com.peltero.storage;

import com.peltero.accessmodel.BillingBatchAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.BillingBatch;
import com.peltero.datamodel.BillingBatchList;
import com.peltero.datamodel.BillingRouter;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.persistencemodel.PBillingBatchClient;
import com.peltero.persistencemodel.PBillingRouterClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

/**
 * Default implementation for BillingBatch-based operations.
 *
 */
public class DefBillingBatchAccess extends DefAccessBase implements BillingBatchAccess
{
	
		/**
		 * Set in the constructor because the client needs the session; the router client needs
		 * none and is built at field initialisation.
		 */
		private PBillingBatchClient billingBatchClient = null;
		private PBillingRouterClient routerClient = new PBillingRouterClient();
	   
	    /**
	     * Creates a new instance of DefBillingBatchAccess.
	     *
	     * @param theSession the current session
	     * 
	     * @throws PelteRoException
	     */
	    public DefBillingBatchAccess (Session theSession) throws PelteRoException
	    {
	        super(theSession);
	        billingBatchClient = new PBillingBatchClient(theSession);
	    }
	    
	    /**
	     * Creates a new BillingBatch
	     * @return BillingBatch
	     * @throws PelteRoException
	     */
	    public BillingBatch createBillingBatchEmpty (Department dept) throws PelteRoException
	    {
	        // Create a new instance of the BillingBatch class
	    	BillingBatch newBB = new BillingBatch();
	        // Give it an ID
	    	newBB.setSyncId(billingBatchClient.getUniqueId());
	    	// set the department
	    	newBB.setDepartment(dept);
	    	// set the router from the department
	    	newBB.setBillingRouter(dept.getBillingRouter());
	        // Return the batch
	        return newBB;
	    }
	    
	    /**
	     * The client builds the populated batch for the department; the batch is returned only
	     * after the transaction ended without an exception.
	     */
	    public BillingBatch createBillingBatchPopulated(Department dept) throws PelteRoException {
	    	BillingBatch newBP = null;
	    	Transaction t = null;
	    	
	    	try {
	    		t = TransactionPool.getInstance().getTransaction();
	    		t.start();
			
	    		newBP = billingBatchClient.createNewBatchPopulated(t, dept);
	    		t.end();
	    		t = null;
	    	} finally {
	    		if (t != null) {
	    			t.abort();
	    		}
	    	}
	    	return newBP;
	    } // createBillingBatchPopulated
	    
	    /**
	     * The router lookup and the batch build run in the caller's transaction, which this method
	     * neither starts nor ends.
	     */
	    public BillingBatch createBillingBatchPopulated(Transaction t, String routerName) throws PelteRoException {
	    	BillingRouter router =  routerClient.getByName(t, routerName);
	    	return billingBatchClient.createNewBatchPopulated(t, router);
	    } // createBillingBatchPopulated
	    
	    /**
	     * Same client call as findLastBillingBatch: the department's last batch, read in a
	     * transaction of its own.
	     */
	    public BillingBatch getLastBillingBatch(Department dept) throws PelteRoException {
	    	BillingBatch result = null;
	    	Transaction t = null;
	    	
	        try {
	            t = TransactionPool.getInstance().getTransaction();
	            t.start();

	            result = billingBatchClient.getLastBillingBatch(t, dept);

	            t.end();
	            t = null;

	        } finally {
	            if (null != t) {
	                t.abort();
	            }
	        }
	        return result;			
	    }
	    
	    /**
	     * Sets the creator id and name from pkp, so pkp must be non-null; unlike the
	     * non-transactional save, this overload leaves the batch name as it is.
	     */
	    public BillingBatch saveBillingBatch(Transaction t, BillingBatch batch, PKPersonnel pkp) throws PelteRoException {
	    	batch.setCreatedById(pkp.getSyncId());
	    	batch.setCreatedByName(pkp.getFullName());
	    	return billingBatchClient.saveBatch(t, batch);
	    } // saveBillingBatch
	    
	    /**
	     * Passes a null user, so the batch is marked as created by AUTO and no creator id is set
	     * here.
	     */
	    public BillingBatch saveBillingBatch(BillingBatch batch) throws PelteRoException {
	    	return saveBillingBatch( batch, null );
	    }
	    
	    /**
	     * Stamps the creator fields, then sets the name from the department name and batch id,
	     * e.g. department Lab and id 42 give departmentLab_batch_42. The batch must therefore have
	     * a department. It is then saved in a transaction of its own.
	     */
	    public BillingBatch saveBillingBatch(BillingBatch batch, PKPersonnel pkp) throws PelteRoException {
	    	
	    	Transaction t = null;
    		BillingBatch tempbatch = null;
	    	try {
	    		// With no user, only the creator name becomes AUTO; a creator id already on the
	    		// batch is left unchanged.
	    		if ( null != pkp )
	    		{
		    		batch.setCreatedById(pkp.getSyncId());
		    		batch.setCreatedByName(pkp.getFullName());
	    		} else {
	    			batch.setCreatedByName("AUTO");
	    		}
	    		
		    	//hard code name
		    	batch.setName("department"+batch.getDepartment().getName()+"_batch_"+batch.getId());
	    		
	    		t = TransactionPool.getInstance().getTransaction();
	    		t.start();
	    		
	    		// The method returns what saveBatch returns, not the batch argument.
	    		tempbatch = 	billingBatchClient.saveBatch(t, batch);
	            t.end();
	            t = null;
	    	} finally {
	    		if ( null != t )
	    			t.abort();
	    		
	    	}
	    	return tempbatch;
	    	
	    } // saveBillingBatch
	    
	    
	    
	    /**
	     * @return all billing batches from database as a list
	     * @throws PelteRoException
	     */
	    public BillingBatchList findBillingBatchesAll() throws PelteRoException
	    {
	        BillingBatchList batches = null;
	    	Transaction t = null;

	        try {
	            t = TransactionPool.getInstance().getTransaction();
	            t.start();

	            // Loads every batch, with no department filter, and casts the client's list to
	            // BillingBatchList.
	            batches = (BillingBatchList)billingBatchClient.getAll(t);

	            t.end();
	            t = null;
	        } finally {
	            if (t != null) {
	                t.abort();
	            }
	        }

	        return batches;
	    }
	    
	    /* 
	     * @see com.peltero.accessmodel.BillingBatchAccess#findLastBillingBatch()
	     */
	public BillingBatch findLastBillingBatch(Department dept) throws PelteRoException
	{
		BillingBatch b = null;
		Transaction t = null;
		
		try {
			t = TransactionPool.getInstance().getTransaction();
			t.start();
			
			b = billingBatchClient.getLastBillingBatch(t, dept);
			
			t.end();
			t = null;
		} finally {
			if( null != t )
				t.abort();
		}
		return b;
	} // findLastBillingBatch
	    
	    /* 
	     * @see com.peltero.accessmodel.BillingBatchAccess#findBillingBatchById()
	     */
		public BillingBatch findBillingBatchById (Transaction t, long BatchID) throws PelteRoException
		{
			// A blank batch carrying only the sync id serves as the lookup key for getBySyncID,
			// inside the caller's transaction.
			BillingBatch batch = new BillingBatch();
	        batch.setSyncId(BatchID);
	        return (BillingBatch)billingBatchClient.getBySyncID(t, batch);
		} // findBillingBatchById
		
	    /*
	     * @see com.peltero.accessmodel.BillingBatchAccess#findBillingBatchById()
	     */
		public BillingBatch findBillingBatchById(long batchId) throws PelteRoException
		{
			// Same key-object lookup as the transactional overload, wrapped in a transaction of
			// its own.
			BillingBatch batch = null;
	    	Transaction t = null;

	        try {
	            t = TransactionPool.getInstance().getTransaction();
	            t.start();
	            
	    		BillingBatch b = new BillingBatch();
	    	    b.setSyncId(batchId);


	            batch = (BillingBatch)billingBatchClient.getBySyncID(t, b);

	            t.end();
	            t = null;
	        } finally {
	            if (t != null) {
	                t.abort();
	            }
	        }
	        return batch;
		} // findBillingBatchById
	    
	    /**
	     * Filtering by department is left to the client's getListByDepartment; the list is
	     * returned once the transaction has ended.
	     */
	    public BillingBatchList findBillingBatchesByDepartment(Department department) throws PelteRoException
	    {
	        BillingBatchList batches = null;
	    	Transaction t = null;

	        try {
	            t = TransactionPool.getInstance().getTransaction();
	            t.start();

	            batches = billingBatchClient.getListByDepartment(t, department);

	            t.end();
	            t = null;
	        } finally {
	            if (t != null) {
	                t.abort();
	            }
	        }

	        return batches;
	    }
	    
}
