/*
 * Assembles Result objects through the clinical-event path of its base class, using Result as the
 * sync class and a PResultClient for persisting. When the repository is set to take viewed status
 * from the backend, the assembled list is then handed to the backend's viewed-record query before
 * it is returned.
 */
package com.peltero.syncengine;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.persistencemodel.PResultClient;
import com.peltero.repository.Transaction;

public class BEResultHandler extends BESastHandler
{
	static Class resultClass;

	public BEResultHandler()
	{

		// The Result class is resolved inside the super call's argument, loaded once and cached in
		// the static field.
		super(
			resultClass == null ? (resultClass =
				BEResultHandler
					.classForName("com.peltero.datamodel.Result"))
				: resultClass,
			new PResultClient());
	}

	public PKList assembleList(
		Transaction trans,
		Session session,
		BELists beLists,
		PKLists assembled,
		PKList compIds,
		SemanticStack ss) throws PelteRoException
	{
		// The base call merges and persists changed results first, so anything the viewed-status
		// query alters happens after that persistChanged call.
		PKList populated = super.assembleList(trans, session, beLists, assembled, compIds, ss);
		
		if (BERepository.getInstance().useViewedStatusFromBackend()) {
			return assembleUsingBackend(session, populated, ss);
		}
		return populated;
	}
	
	/**
	 * Returns the very list it receives, which it has passed to the query under the
	 * "ClinicalEvents" name.
	 */
	protected PKList assembleUsingBackend(Session session, PKList populated, SemanticStack ss)
			throws PelteRoException {
		
		// Take the viewed status of the results from the backend.
		session.getBEData().queryViewedRecords(populated, "ClinicalEvents", ss);

		return populated;
	}
	

	// loads a class by name, rethrowing a missing class as NoClassDefFoundError
	static Class classForName(String className) {
		Class myClass = null;
		try {
			myClass = Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return myClass;
	}
}
