/*
 * Checks that PatientAccess returns patient lists for the Patient.HUPL and Patient.HPL list types
 * under the default login, and that the first patient in each list has at least one account.
 */
package com.peltero.storage;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.PatientAccess;
import com.peltero.central.Session;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

import junit.framework.Assert;

public class TestDefPatientAccess extends MobilizerTestCase {

	public TestDefPatientAccess(String name) {
		super(name);
	}

	public void testfindPatientsByListType() throws Exception {
		Session session = defaultLogin();
		PatientAccess patAccess = Accessors.getInstance().getPatientAccess(session);
		// The session log's stack is passed along with the list type on each query.
		PatientList patList = patAccess.findPatientsByListType(Patient.HUPL,session.getLog().getStack());
		Assert.assertTrue(patList != null);
		Assert.assertTrue(patList.getPatientByIndex(0).getAccountList().size()>0);
		// Only the HUPL result also requires the first patient's current account id to be
		// positive; the HPL check stops at the account list.
		Assert.assertTrue(patList.getPatientByIndex(0).getCurrentAccountId() > 0);
		patList = patAccess.findPatientsByListType(Patient.HPL,session.getLog().getStack());
		Assert.assertTrue("HPL null",patList != null);
		Assert.assertTrue(patList.getPatientByIndex(0).getAccountList().size()>0);
	}
	// --- basic test infrastructure
	public static void main(String[] args) {
		// Resolves the test class once, caches it in testClass, and runs it through
		// MobilizerRunner with the given arguments.
		MobilizerRunner.run(
			args,
			testClass == null
				? (testClass =
					classForName("com.peltero.storage.TestDefPatientAccess"))
				: testClass);
	}
	static Class testClass;
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException t) {
			throw new NoClassDefFoundError(t.getMessage());
		}
	}

}
