/*
 * Runs one end-to-end check of the billing batch access inside an open transaction, using the
 * default login. It takes the first stored department and tries to create and save a populated
 * batch for it. It then checks that id 0 is rejected and that batch 1 loads with charge
 * transactions, department details, a creator and a name. Finally it checks that a department
 * lookup returns a batch. The transaction is ended only if every step passes; otherwise the
 * finally block aborts it.
 */
package com.peltero.storage;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.BillingBatchAccess;
import com.peltero.central.Log;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.Session;
import com.peltero.datamodel.BillingBatch;
import com.peltero.datamodel.BillingBatchList;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.persistencemodel.PDepartmentClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

/**
 * Tests the billing batch access.
 */
public class TestDefBillingBatchAccess extends MobilizerTestCase {
	
	public TestDefBillingBatchAccess(String name) {
		super(name);
	}

	public void testBatch() throws Exception {
		Transaction trans = null;
		try {
            trans = TransactionPool.getInstance().getTransaction();
		    trans.start();
			
			//login
            Session session = defaultLogin();
			User user = session.getUser();
			Department department = null;
			
			//get dept
			PDepartmentClient deptClient = new PDepartmentClient();
			DepartmentList deptList = (DepartmentList) deptClient.getAll(trans);
			// With no departments the test fails here, because every later step needs one.
			if (deptList == null || deptList.size() == 0) {
				department = null;
				Assert.fail("No Departments - can't test batch");
			} else {
				department = deptList.getDepartmentByIndex(0);
			}
			
			//create batch
			BillingBatchAccess access = Accessors.getInstance().getBillingBatchAccess(session);
			Log.rawDebugln("-----------Testing create batch --------");
			BillingBatch batch = access.createBillingBatchPopulated(department);
			// A null batch is accepted: as the log line says, it means there are no posted charge
			// transactions, and the test moves on to the lookups.
			if (batch == null) {
				Log.rawDebugln("No ChargeTransactions with posted status -> no new batch");
		}  else {
				Log.rawDebugln("Before save: " + batch.toString());
				access.saveBillingBatch(batch, user);
				Log.rawDebugln("After save: " + batch.toString());
			}

			//find by id
			try {
			    // Id 0 must throw PelteRoInvalidIdException; the empty catch is the passing
			    // path.
			    batch = access.findBillingBatchById(0);
				Assert.fail("testFindBatchById. should not ask for batch 0");
			} catch (PelteRoInvalidIdException e) {
			}
			Log.rawDebugln("-----------Testing find by id --------");
			try {
				// Id 1 must already exist, so the test needs a database that holds at least one
				// batch, whether it was saved above or earlier.
				batch = access.findBillingBatchById(1);
				try {
					Assert.assertTrue(batch != null);
				} catch (AssertionFailedError e) {
					Assert.fail("Batch is null");
				}
				ChargeTransactionList chargeTransList = batch.getChargeTransactionList();
				Assert.assertTrue(chargeTransList != null && chargeTransList.size() > 0);
				batch.getDepartmentId();
				
				//test department
				try {
					Log.rawDebugln(batch.toString());
					Department dept = batch.getDepartment();
					Assert.assertTrue(dept != null);
					Assert.assertTrue(dept.getName() != null);
					Assert.assertTrue(dept.getBillingRouter() != null);
					Assert.assertTrue(batch.getCreatedById() > 0);
					Assert.assertTrue(batch.getCreatedByName() != null);
					Assert.assertTrue(batch.getName() != null);
				} catch (AssertionFailedError e) {
					Assert.fail("BillingRouterName or Info is null");
				}
				
				
				//find by department
				Log.rawDebugln("-----------Testing find by department --------");
				BillingBatchList batchList = access.findBillingBatchesByDepartment(department);
				Assert.assertTrue(batchList != null);
				// Only the first entry is checked, so the department must have at least one batch.
				BillingBatch billingBatch = batchList.getBillingBatchByIndex(0);
				Assert.assertTrue(billingBatch != null);
			} catch (PelteRoInvalidIdException e) {
				Assert.fail("testFindBatchById = valid Id should not throw exception");
			}
			//End test
			 
			trans.end();
			trans = null;
		} finally {
           	if (trans != null) trans.abort();
        } 		
	}
}
