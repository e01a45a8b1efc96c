/*
 * Recalculates the complete flag of every personnel record and saves it back, run as a test case.
 * testComplete logs in and loads all personnel through the access layer. For each user it prints
 * the stored and recalculated flags, sets the recalculated one and saves the user, all inside one
 * pooled transaction. main hands this class to the test runner.
 */
package com.peltero.storage;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.central.Session;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

import java.util.Iterator;

/**
 * For each user, calculate complete and save it back
 */
public class TestRecalculateComplete extends MobilizerTestCase
{

    /**
     * Constructor for TestRecalculateComplete.
     * @param name
     */
    public TestRecalculateComplete(String name)
    {
        super(name);
    }

    /**
     * Runs the test
     */
    public void testComplete() throws Exception
    {
		Session loginSession = defaultLogin();

		PKPersonnelAccess personnelAccess =
			Accessors.getInstance().getPKPersonnelAccess(loginSession);

		PKPersonnelList users =
			personnelAccess.findPKPersonnelAll(loginSession.getLog().getStack());

		Transaction trans = null;

		try
		{
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
	
			for (Iterator iter = users.iterator(); iter.hasNext();)
			{
				PKPersonnel user = (PKPersonnel)iter.next();
				
				boolean initial = user.getComplete();
				boolean complete = user.calculateComplete();
				
				System.out.println("PKPersonnel: " + user.getFullName() + " initial=" + initial + " complete=" + complete);
				user.setComplete(complete);
				personnelAccess.savePKPersonnel(trans, user);
			}
	
			trans.end();
			// Clearing the reference after end() is what tells the finally block the transaction
			// committed. If any save throws first, trans is still set and gets aborted, so no
			// user's change is kept.
			trans = null;
		}
		finally
		{
			if(trans != null) trans.abort();
		}
    }

    /**
     * Standard test-running main method.  Just edit the name of
     * the test class and call it good!
     * @param args  command arguments
     */
	static Class testClassCache;
	public static void main(String[] args)
	{
			// The Class is looked up once and cached in testClassCache for later calls.
			MobilizerRunner.run(args, (testClassCache == null) ? (testClassCache = classForName("com.peltero.storage.TestRecalculateComplete")) : testClassCache);
	}

	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
