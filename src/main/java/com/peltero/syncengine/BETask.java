package com.peltero.syncengine;

import com.peltero.blackboard.BlackBoard;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.repository.Transaction;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds per-task lists for two backends, CERNER and PERSISTENT, which the BE handlers read by
 * those names.
 */
public abstract class BETask extends UpdateTask {

	protected BEXlaterPersist beXlaterPersist;
	protected BEXlaterCerner beXlaterCerner;
	protected BELists beLists;
	protected SyncEngineCache syncEngineCache;
	/** Our local cache name for "CERNER_CACHE" */
	protected static final String CERNER_CACHE = "CERNER_CACHE";
	/** Our "CERNER" backend name for lookups in the BELists PKList */
	protected static final String CERNER_BACKEND = "CERNER";
	/** Our "PERSISTENT" backend name for lookups in the BELists PKList */
	protected static final String PERSISTENT_BACKEND = "PERSISTENT";

	/**
	 * Constructs the task and sets up its backend lists and Xlaters.
	 */
	public BETask(Transaction trans, Session session) throws PelteRoException {
		super(trans, session);
		// setup runs from the constructor, so a subclass override runs before that subclass's own
		// field initializers.
		setup(trans, session);

	}

	public BETask(BlackBoard b) throws PelteRoException {
		super(b);
		setup(b.getParentSession().getUpdateTransaction(), b.getParentSession());

	}

	/**
	 * handles all setup operations
	 */
	protected void setup(Transaction trans, Session session)
		throws PelteRoException {
		super.setup(trans, session);

		beLists = new BELists(this.log, user);

		// create the CERNER and PERSISTENT backends
		beLists.insertLists(new PKLists(CERNER_BACKEND), CERNER_BACKEND);
		// Both backends must exist before any handler runs, since handlers call getLists with
		// these names.
		beLists.insertLists(new PKLists(PERSISTENT_BACKEND), PERSISTENT_BACKEND);
		beXlaterCerner = new BEXlaterCerner(trans, session);
		beXlaterPersist = new BEXlaterPersist(trans, session);

	}

	/**
	 * Returns the list of the given backend that matches <code>toGet</code>.
	 * @param beList the backend to perform the lookup
	 * @param toGet the <code>PKList</code> to check for
	 */
	public PKList getPKListFromBEList(String beList, PKList toGet) {
		return beLists.getLists(beList).getList(toGet);
	}
	

	public BELists getBELists(PKList toGet) {
		return beLists.getBELists(toGet);
	}

	public BELists getBELists() {
		return this.beLists;
	}

	/**
	 * Frees memory between sync engine runs: with an empty <code>retainLists</code>
	 * everything is dropped, otherwise only the <code>PKList</code>s whose class is
	 * a key in <code>retainLists</code> are kept in the backend lists.
	 */
	public synchronized void purge(HashMap retainLists)
		throws PelteRoException {
		// For every PKList in every backend: keep it if its class is a key in
		// retainLists, otherwise remove it.

		super.purge(retainLists);

		// An empty map drops everything; getBELists then returns null until setup runs again.
		if (retainLists.size() == 0) {
			beXlaterPersist = null;
			beXlaterCerner = null;
			beLists = null;
			syncEngineCache = null;
		} else if (beLists != null) {
			// Locks the backend set, then each backend, in that fixed order; removal goes through
			// the iterator so the walk is not disturbed.
			synchronized (beLists) {
				for (Iterator beListsIterator = beLists.iterator();
					beListsIterator.hasNext();
					) {
					PKLists pkLists = (PKLists) beListsIterator.next();
					synchronized (pkLists) {
						for (Iterator pkListIterator = pkLists.iterator();
							pkListIterator.hasNext();
							) {
							PKList pkList = (PKList) pkListIterator.next();
							// Keys are list classes, not element classes: {PatientList.class ->
							// map} keeps PatientList lists and drops the rest. A key mapped to
							// null also drops.
							HashMap retained =
								(HashMap) retainLists.get(pkList.getClass());
							if (retained == null) {
								pkListIterator.remove();
							}
						}
					}
				}
			}
		}
	}
}
