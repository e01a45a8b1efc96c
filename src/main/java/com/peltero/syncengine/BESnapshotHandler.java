/*
 * Resolves a list of snapshot ids against the persistent backend's Snapshot list and returns the
 * stored snapshots in the order the ids were given. A failed lookup ends the whole assembly
 * instead of skipping that entry.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.Snapshot;
import com.peltero.datamodel.SnapshotList;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class BESnapshotHandler implements BEClassHandler
{
	static Class snapshotClass;

	public PKList assembleList(
		Transaction trans,
		Session session,
		BELists beLists,
		PKLists assembled,
		PKList snapshotIds,
		SemanticStack ss) throws PelteRoCriticalException 
	{
		// The Snapshot class is loaded by name once and cached in the static field for later
		// calls.
		PKList persistList = beLists.getLists(BETask.PERSISTENT_BACKEND).getList(
			snapshotClass == null ? (snapshotClass = 
				BESnapshotHandler.classForName("com.peltero.datamodel.Snapshot")) :
					snapshotClass);
		SnapshotList populated = new SnapshotList();
		Iterator snapshotIterator = snapshotIds.iterator();
		while (snapshotIterator.hasNext()) {
			// Each input element must be a Snapshot, or the cast throws; only its object id is
			// used to find the stored copy.
			Snapshot snapshot = (Snapshot) snapshotIterator.next();
			try {
				Snapshot persistSnapshot = (Snapshot) persistList.getObjectById(snapshot.getObjectId());
				populated.add(persistSnapshot);
			} catch (PelteRoException e) {
				// With three ids and a failure on the second, the critical exception ends the
				// assembly and none of them are returned.
				throw new PelteRoCriticalException (
					"BEAssembler.assembleSnapshotList: Could not add Snapshot to list. ", e);
			}
		}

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
