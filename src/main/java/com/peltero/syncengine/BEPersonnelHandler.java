package com.peltero.syncengine;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PersonnelList;
import com.peltero.repositoryobjects.PPKPersonnel;

import java.util.Iterator;

/**
 * BEPersonnelHandler handles the assembly of 
 * personnel objects
 */
public class BEPersonnelHandler implements BEClassHandler {
	/**
	 * Filled by classForName on first use, then shared by all calls.
	 */
	static Class personnelClass;

	public BEPersonnelHandler() {
	}

	/**
	 * assembleList starts from the other personnel found for the session and
	 * adds each cerner personnel whose persistent counterpart has system role bit 1 set.
	 *
	 * @param inLists holds the cerner and persistent lists
	 * @return the list of personnel
	 * @throws PelteRoException if the personnel could not be read
	 */

	public PKList assembleList(com.peltero.repository.Transaction trans, 
					Session session, 
					BELists inLists, 
					PKLists ignoredparam,
					PKList ignoredparam2,
					SemanticStack status)
					throws PelteRoException {

		PKPersonnelAccess accessor =
			Accessors.getInstance().getPKPersonnelAccess(session);
		// The result starts with the personnel the accessor finds, and qualifying cerner personnel
		// are appended after them.
		PersonnelList populated = accessor.findOtherPersonnel(trans);
		PKList cerner = inLists.getLists ("CERNER").getList(personnelClass==null?(personnelClass=classForName("com.peltero.datamodel.Personnel")):personnelClass);
		PKList persist = inLists.getLists ("PERSISTENT").getList(personnelClass==null?(personnelClass=classForName("com.peltero.datamodel.Personnel")):personnelClass);
		
		PPKPersonnel p = new PPKPersonnel ();
		PKPersonnel pkp;
		for (Iterator iter = cerner.iterator (); iter.hasNext (); ) {
			pkp = (PKPersonnel) iter.next ();
			// A cerner personnel with no persistent match is skipped silently, not reported as an
			// error.
			PKPersonnel pers = (PKPersonnel) persist.getObjectById (pkp.getId ());

			if (pers != null) {
				// No fields are copied; the cerner personnel is added as it is
				if ((pers.getSystemRoles () & 1)!= 0) {
					populated.add (pkp);
				}
			}
		}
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
