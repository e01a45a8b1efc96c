/*
 * Exercises module assignment through the ModuleAccess, InstitutionAccess and PKPersonnelAccess
 * accessors and the PModuleClient id list, all for the Palm OS client platform. Each test takes a
 * pooled Transaction and starts it. It reads or rewrites module links inside that transaction,
 * ends it on success, and aborts it in finally when an assertion or exception leaves it open. The
 * institution test links every module to the first institution. The personnel test compares the
 * user's modules with that same first institution's modules and then copies the institution's set
 * onto the user.
 */
package com.peltero.storage;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.InstitutionAccess;
import com.peltero.accessmodel.ModuleAccess;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.central.Log;
import com.peltero.central.Session;
import com.peltero.control.ClientType;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.Module;
import com.peltero.datamodel.ModuleList;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.persistencemodel.PModuleClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

import java.util.Iterator;

public class TestDefModuleAccess extends MobilizerTestCase {

	public TestDefModuleAccess(String name) {
		super(name);
	}

	public void testInstitutionJoin() throws Exception {
		Log.rawDebugln("XXXXXXXXXXXXX Institution modules XXXXXXXXXXXXXX");
		Session session = defaultLogin();
		ModuleAccess modAccess =
			Accessors.getInstance().getModuleAccess(session);
		InstitutionAccess instAccess =
			Accessors.getInstance().getInstitutionAccess(session);

		// The first institution from findInstitutionsAll is the one rewritten; the personnel test
		// reads the same index, so both tests work on one institution.
		Institution inst =
			instAccess.findInstitutionsAll().getInstitutionByIndex(0);
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			String clientOs = ClientType.Platform.PALMOS.toString();
			ModuleList currentInstApps =
				modAccess.findModulesForInstitution(trans, inst, clientOs);
			ModuleList currentApps = modAccess.findModulesAll(trans);
			// Existing links are removed first, so that saving every module afterwards leaves the
			// institution with exactly the set read from findModulesAll.
			if (currentInstApps.size() != 0) {
				for (Iterator instIter = currentInstApps.iterator();
					instIter.hasNext();
					) {
					Module module = (Module) instIter.next();
					instAccess.deleteModuleFromInstitution(
						trans,
						inst,
						module);
				}
			}
			for (Iterator modIter = currentApps.iterator();
				modIter.hasNext();
				) {
				Module module = (Module) modIter.next();
				instAccess.saveModuleToInstitution(trans, inst, module);
			}
			// Read back inside the same transaction, before end, and compared by size with the
			// full module list read at the start.
			ModuleList modList = inst.getModuleList(trans, session, clientOs);
			assertTrue(
				"inst has not all apps",
				modList.size() == currentApps.size());
			trans.end();
			trans=null;
		} finally {
			if (trans!=null) trans.abort();
		}
	}

	public void testPKPersonnelAllApps() throws Exception {
		Log.rawDebugln("XXXXXXXXXXXXX personnel modules XXXXXXXXXXXXXX");
		Session session = defaultLogin();
		User user = session.getUser();
		ModuleAccess modAccess =
			Accessors.getInstance().getModuleAccess(session);
		PKPersonnelAccess persAccess =
			Accessors.getInstance().getPKPersonnelAccess(session);
		InstitutionAccess instAccess =
			Accessors.getInstance().getInstitutionAccess(session);

		Institution inst =
			instAccess.findInstitutionsAll().getInstitutionByIndex(0);
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			String clientOs = ClientType.Platform.PALMOS.toString();
			modAccess.findModulesAll(trans);
			ModuleList currentInstApps =
				modAccess.findModulesForInstitution(trans, inst, clientOs);
			ModuleList currentUserApps =
				modAccess.findModulesForPKPersonnel(trans, user, clientOs);
			// Before anything changes, every module already assigned to the user must also be one
			// of the institution's modules for this platform.
			for (Iterator iter = currentUserApps.iterator(); iter.hasNext();) {
				Module module = (Module) iter.next();
				assertTrue(
					"Module not active for user",
					currentInstApps.contains(module));
			}
			// Deleting all of the user's modules and then saving each institution module replaces
			// the user's set with the institution's set.
			if (currentUserApps.size() != 0) {
				for (Iterator userIter = currentUserApps.iterator();
					userIter.hasNext();
					) {
					Module module = (Module) userIter.next();
					persAccess.deleteModuleFromPKPersonnel(
						trans,
						user,
						module);
				}
			}
			for (Iterator modIter = currentInstApps.iterator();
				modIter.hasNext();
				) {
				Module module = (Module) modIter.next();
				persAccess.saveModuleToPKPersonnel(trans, user, module);
			}
			// The count checked is the user's module list, read after the user's modules
			// are replaced.
			ModuleList modList =
				modAccess.findModulesForPKPersonnel(trans, user, clientOs);
			assertTrue(
				"user has not all apps",
				modList.size() == currentInstApps.size());
			trans.end();
			trans=null;
		} finally {
			if (trans!=null) trans.abort();
		}
	}

	public void testIdList() throws Exception {
		Log.rawDebugln("XXXXXXXXXXXXX idList XXXXXXXXXXXXXX");
		Session session = defaultLogin();
		User user = session.getUser();
		// PModuleClient is created directly rather than through Accessors; its id list is compared
		// by size with the user's modules for the same platform.
		PModuleClient modClient = new PModuleClient();
		ModuleAccess modAccess =
			Accessors.getInstance().getModuleAccess(session);
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			String clientOs = ClientType.Platform.PALMOS.toString();
			ModuleList currentUserApps =
				modAccess.findModulesForPKPersonnel(trans, user, clientOs);
			ModuleList idlist =
				modClient.getIdList(trans, session.getUser(), clientOs);
			assertTrue(
				"idlist not complete",
				idlist.size() == currentUserApps.size());
			trans.end();
			trans=null;
		} finally {
			if (trans!=null) trans.abort();
		}
	}
	// --- basic test infrastructure
	public static void main(String[] args) {
		// Resolves the test class on first run, caches it in testClass, and passes it with the
		// arguments to MobilizerRunner.
		MobilizerRunner.run(
			args,
			testClass == null
				? (testClass =
					classForName("com.peltero.storage.TestDefModuleAccess"))
				: testClass);
	}
	static Class testClass;
	/**
	 * Rethrows ClassNotFoundException as NoClassDefFoundError so main needs no checked-exception
	 * clause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException t) {
			throw new NoClassDefFoundError(t.getMessage());
		}
	}
}
