package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PlProfileList;

/**
 * BEPlProfileHandler handles the assembly of PLProfiles.
 */

public class BEPlProfileHandler implements BEClassHandler {
	/**
	 * Filled by classForName on first use, then shared by all calls.
	 */
	static Class plProfileClass;

	public BEPlProfileHandler() {
	}

	/**
	 * assembleList returns a PlProfileList holding all persistent PlProfile objects.
	 *
	 * @param subList  does nothing for this module
	 * @return a PlProfileList with the persistent PlProfile objects
	 * @throws PelteRoException if the persistent list could not be read
	 */

	public PKList assembleList(
		com.peltero.repository.Transaction trans,
		Session session,
		BELists beLists,
		PKLists assembled,
		PKList subList,
		SemanticStack status)
		throws PelteRoException {

		PKList persistList =
			beLists.getLists("PERSISTENT").getList(plProfileClass==null?(plProfileClass=classForName("com.peltero.datamodel.PlProfile")):plProfileClass);

			PlProfileList populated = new PlProfileList();
			// subList is ignored. Every persistent PlProfile is returned, added to a new
			// PlProfileList so adding to the result does not add to persistList.
			populated.addAll(persistList);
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
