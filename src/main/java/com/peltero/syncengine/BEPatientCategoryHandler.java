package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PatientCategoryList;

/**
 * BEPatientCategoryHandler handles the assembly of
 * patient category objects
 */
public class BEPatientCategoryHandler implements BEClassHandler {
	/**
	 * Filled by classForName on first use, then shared by all calls.
	 */
	static Class patientCategoryClass;

	/**
	 * assembleList handles the creation of a list of persistent patient category objects.
	 * @param patcatlist not used
	 * @return the persistent patient category objects
	 */

	public PKList assembleList(
		com.peltero.repository.Transaction trans,
		Session session,
		BELists beLists,
		PKLists assembled,
		PKList patcatlist,
		SemanticStack ss)
		throws PelteRoException {
		PatientCategoryList populated = new PatientCategoryList();
		PKList persistentCat =
			beLists.getLists("PERSISTENT").getList(
				patientCategoryClass==null?(patientCategoryClass=classForName("com.peltero.datamodel.PatientCategory")):patientCategoryClass);
		// patcatlist is ignored. Every persistent patient category is returned, added to a new
		// PatientCategoryList so the caller gets that list type.
		populated.addAll(persistentCat);

		return populated;
	}

	// Loads a class by name, rethrowing a missing class as an error.
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
