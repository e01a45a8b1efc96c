/*
 * Checks that the global unique-id generator returns the same id for the same key. It logs in,
 * takes a pooled transaction and resets the log timestamp. It then asks for 20000 ids keyed by the
 * string of each index, asks again for each key and asserts that the two ids match. Finally it
 * saves the generator within the transaction, with log timestamps between the phases. The finally
 * block ends the transaction even when an assertion or call fails.
 */
package com.peltero.utils;

import com.peltero.central.Log;
import com.peltero.central.Session;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

import junit.framework.Assert;

public class TestUniqueIdGenerator extends MobilizerTestCase {
	public TestUniqueIdGenerator(String name) {
		super(name);
	}

	public void testUser() throws Exception {
		Session session = defaultLogin();

		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();	
	
			// Start this test by resetting the PK timestamp
			Log.resetTimeStamp();
			
			// Tests the unique ID generator.
			UniqueIdGenerator uig = UniqueIdGenerator.getGlobalInstance();
			Log.timeStamp ("Retrieving IDs");
			final int COUNT = 20000;
			long ids[] = new long[COUNT];
			for (int i = 0; i < COUNT; i++) {
				ids[i] = uig.getUniqueId(session.getLog(), String.valueOf(i));
			}
			for (int i = 0; i < COUNT; i++) {
				// Any key whose second lookup returns a different id fails the test at that index.
				Assert.assertTrue(ids[i] == uig.getUniqueId(session.getLog(), String.valueOf(i)));
			}
			Log.timeStamp("Creating new IDs");
			uig.save(trans);
			Log.timeStamp("Saving IDs");
		}
		finally {
			// trans stays null if getTransaction threw, so there is nothing to end.
			if (trans != null) {
				trans.end();
			}
		}
	}

	public static void main(String[] args) {
		// The class is resolved by name on the first run and reused after that.
		MobilizerRunner.run(args, testUniqueIdGeneratorClass == null ? (testUniqueIdGeneratorClass = classForName("com.peltero.utils.TestUniqueIdGenerator")) : testUniqueIdGeneratorClass);
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class testUniqueIdGeneratorClass;
}
