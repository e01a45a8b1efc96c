package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.BillingRouter;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PreferenceList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PDepartment;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPreference;

/**
 * client for (normal) departments.  Uses builtin methods
 * for search, but has own populate, persist and remove
 */
public class PDepartmentClient extends PClient {

/**
 * flags deciding whether or not to track department preferences
 */
public static final int WANT_PREFS = 0x01;
/**
 * These are bit flags tested with a mask. WANT_NONE skips loading preferences in
 * populateChildObjects.
 */
public static final int WANT_NONE = 0x00;

/**
* whether to maintain department preferences (depends on caller)
*/
private int wantMask;

/**
 * basic no arg constructor 
 */
public PDepartmentClient () {

	// By default, department preferences are tracked.
	this(WANT_PREFS);

}

/**
 * one arg constructor basically to set the wantMask
 */
public PDepartmentClient (int flags) {

	this.wantMask = flags;

}

/* retrieves department records for a router
 * uses generic, built-in PKPersistentObject
 * query
 */
public DepartmentList getListByRouter(Transaction trans, BillingRouter router) throws PelteRoException {
    PDepartment	match = new PDepartment();
    // router must not be null. Departments are matched on BILLINGROUTERID set from the router's
    // sync id.
    match.setValue("BILLINGROUTERID", router.getSyncId());
    return (DepartmentList) getListByMatch(trans, match);
}

/**
* simple lookup by department name
*/
public Department getByName (Transaction trans , String departmentName)
	throws PelteRoException {

	PDepartment match = new PDepartment();
	match.setValue("NAME", departmentName);
	return (Department)getByMatch (trans , match , false);

}

/**
* simple lookup by department id
*/

public Department getById (Transaction trans , long departmentId)
	throws PelteRoException {

	return (Department)getBySyncID (trans , departmentId);

}

public PKPersistentObject generatePersistentObject () {

	return (new PDepartment());

}

public PKList generatePKList () {

	return (new DepartmentList());

}

public PKSyncObject generatePKSyncObject () {

	return (new Department());

}

/**
 * populate child objects
 */
protected void populateChildObjects(Transaction trans , PKSyncObject pkobj)
	throws PelteRoException {

	Department dept = null;
	PPreference	pPref = null;
	PreferenceList	prefs = null;
	PPreferenceClient	prefClient = null;

	// Only loading checks the mask. removeChildObjects and persistChildObjects act on preferences
	// whatever the flags are.
	if ((wantMask & WANT_PREFS) != 0) {
		dept = (Department)pkobj;
		pPref = new PPreference();
		prefClient = new PPreferenceClient(dept);
		// Preferences are keyed by the department's getId value, not its sync id.
		pPref.setValue("DEPARTMENTID", dept.getId());
		prefs = (PreferenceList)prefClient.getListByMatch(trans, pPref);
		dept.setPreferenceList(prefs);
	}

}

/**
 * remove child objects
 */
protected void removeChildObjects(Transaction trans , PKSyncObject pkobj)
	throws PelteRoException {

	Department 						dept = (Department)pkobj;
	PPreferenceClient			prefClient = new PPreferenceClient(dept);

	PPreference match = null;
	PreferenceList prefs = null;

	match = new PPreference();
	match.setValue("DEPARTMENTID", dept.getId());

	// Stored preferences are queried again before removal, so rows that were never loaded onto
	// dept are removed too.
	prefs = (PreferenceList)prefClient.getListByMatch(trans, match);
	prefClient.remove(trans,(PKList)prefs);

}

/**
 * persist child objects
 */
protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
	throws PelteRoException {

	Department  dept = (Department)pkobj;
	PPreferenceClient			prefClient = null;
	PPreference match = null;
	PreferenceList original = null;
	prefClient = new PPreferenceClient(dept);

	match = new PPreference();
	match.setValue("DEPARTMENTID",dept.getId());
	// The stored preferences are read first so that persistChanges can compare the department's
	// current list against them.
	original = (PreferenceList)prefClient.getListByMatch(trans, match);

	prefClient.persistChanges(trans, (PKList)dept.getPreferenceList(), original);

}
}
