/*
 * JUnit tests for the Transaction lifecycle and for TransactionPool bookkeeping: starting twice,
 * ending twice, end versus abort, and use after release. The pool tests read the pool singleton's
 * inuseCount and readyCount as exact numbers, so each test expects an empty pool when it begins.
 */
package com.peltero.repository;

import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.repositoryobjects.PPatient;

import junit.framework.Assert;
import junit.framework.TestSuite;

public class TestTransaction extends MobilizerTestCase
{

	public TestTransaction(String aName)
	{
		super(aName);
	}

	public void testOne() throws Exception
	{
		// A new Transaction is made directly, without the pool, and is started once before the
		// nested try.
		Transaction trans = new Transaction();
		trans.start();
		try
		{
			trans.start();
			Assert.fail("should not be able to start transaction twice");
		} catch (Exception ex)
		{
			outputln(ex);
			//correct
		}

		// The first end closes the transaction; the test expects the second end to return quietly.
		trans.end();
		// this shouldn't fail
		trans.end();

	}

	public void testTwo() throws java.lang.Exception
	{
		Transaction trans = null;

		// Taking a transaction from the pool should move the in-use count from 0 to 1 while the
		// ready count stays at 0.
		trans = TransactionPool.getInstance().getTransaction();

		Assert.assertTrue(
			TransactionPool.getInstance().inuseCount() == 1); 
		Assert.assertTrue(TransactionPool.getInstance().readyCount() == 0);

		// use the transaction
		trans.start();
		new PPatient().getUniqueId(trans);
		// After end, the test expects the transaction to be closed and moved from in use to ready,
		// so the counts become 0 and 1.
		trans.end();

		// redundant, but OK
		trans.end();

		// the transaction should now be closed
		Assert.assertTrue(trans.isClosed()); 
		// the transaction has been released
		Assert.assertTrue(
			TransactionPool.getInstance().inuseCount() == 0); 
		Assert.assertTrue(
			TransactionPool.getInstance().readyCount() == 1);

		// start a new transaction - 
		// this shouldn't work
		trans.start();
		// Start on the released transaction does not throw, but the test expects the query that
		// follows to fail.
		try
		{
			new PPatient().getUniqueId(trans);
			Assert.fail("transaction should have been invalidated");
		} catch (Exception ex)
		{
			outputln(ex);
		}
	}

	public void testThree() throws java.lang.Exception
	{
		Transaction trans = null;

		trans = TransactionPool.getInstance().getTransaction();

		Assert.assertTrue(
			TransactionPool.getInstance().inuseCount() == 1); 
		Assert.assertTrue(TransactionPool.getInstance().readyCount() == 0);

		// use the transaction
		trans.start();
		new PPatient().getUniqueId(trans);
		// Unlike end, abort is expected to leave both counts at 0, so the transaction is not
		// returned to the ready list.
		trans.abort();

		// the transaction should now be closed
		Assert.assertTrue(trans.isClosed()); 
		// the transaction has been released
		Assert.assertTrue(
			TransactionPool.getInstance().inuseCount() == 0); 
		Assert.assertTrue(
			TransactionPool.getInstance().readyCount() == 0); 

		// start a new transaction - 
		// thisshouldn't work
		trans.start();
		try
		{
			new PPatient().getUniqueId(trans);
			Assert.fail("transaction should have been invalidated");
		} catch (Exception ex)
		{
			outputln(ex);
		}

	}

	public void testFour() throws java.lang.Exception
	{
		Transaction trans = null;

		trans = TransactionPool.getInstance().getTransaction();

		Assert.assertTrue(
			TransactionPool.getInstance().inuseCount() == 1); 
		Assert.assertTrue(TransactionPool.getInstance().readyCount() == 0);

		// drop reference to transaction
		trans = null;
		// System.gc only requests a collection, so the zero in-use count checked below depends on
		// the collector reclaiming the dropped transaction.
		System.gc();

		Assert.assertTrue(
			TransactionPool.getInstance().inuseCount() == 0); 
		Assert.assertTrue(
			TransactionPool.getInstance().readyCount() == 0); 

	}
	
	
    public static void main(String[] args) {
		 // The Class object is looked up by name on the first call and cached in
		 // testTransactionClass.
		 MobilizerRunner.run(args,0L,new TestSuite((testTransactionClass == null) ? (testTransactionClass = classForName("com.peltero.repository.TestTransaction")) : testTransactionClass));
	}
	
    static Class testTransactionClass;
       

	static  Class classForName(String className) {
		Class c;
    	try {
			// A ClassNotFoundException is rethrown as NoClassDefFoundError, so callers need no
			// checked exception handling.
			c = Class.forName(className);
		}catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
		return c;
	}
    
    
}
