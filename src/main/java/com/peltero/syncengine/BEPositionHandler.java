/*
 * Assembles the Position list for a sync by merging each requested position's object from the
 * source list (cerner) with its persistent counterpart. assembleList reads both lists from
 * beLists. It first checks that every requested id exists in both lists and builds the result only
 * after that. A missing id therefore aborts before any position is changed. In the merge pass the
 * source object is modified and returned, and all errors surface as PelteRoCriticalException.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.PositionList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPosition;

import java.util.Iterator;

public class BEPositionHandler implements BEClassHandler {
	public BEPositionHandler() {
	}

	public PKList assembleList(
		Transaction trans,
		Session session,
		BELists beLists,
		PKLists assembled,
		PKList positionIDs,
		SemanticStack ss)
		throws PelteRoCriticalException {

		Position cernPos, persistPos, repPos;
		PKList persist =
			beLists.getLists("PERSISTENT").getList(
				positionClass != null ? positionClass :(positionClass = loadClass("com.peltero.datamodel.Position")));

		// Both lookups share the cached positionClass; whichever runs first loads it.
		PKList cerner =
				beLists.getLists("CERNER").getList(
					positionClass != null ? positionClass :(positionClass = loadClass("com.peltero.datamodel.Position")));

		PositionList populated = new PositionList();
		PPosition repPosition = new PPosition();

		// This validation pass changes nothing. An id missing from either list throws here, before
		// the merge loop touches any object.
		for (Iterator i = positionIDs.iterator(); i.hasNext();) {
			Position pos = (Position) i.next();
			try {
				long posId = pos.getObjectId();
				if (!cerner.contains(posId))
					throw new PelteRoCriticalException("Error finding Position in Cerner list:" + posId);
				if (!persist.contains(posId))
					throw new PelteRoCriticalException("Error finding Position in Persistence:" + posId);
			} catch (PelteRoInvalidIdException e) {
				// Invalid ids are wrapped so that callers only ever see the critical exception
				// type this method declares.
				throw new PelteRoCriticalException(
					"BEAssembler: assemblePositionList: Invalid Id in PositionIds: ",
					e);
			}
		}

		for (Iterator i = positionIDs.iterator(); i.hasNext();) {
			Position pos = (Position) i.next();
			try {
				cernPos = (Position) cerner.getObjectById(pos.getObjectId());
				persistPos = (Position) persist.getObjectById(pos.getObjectId());
				// repPos aliases the source object, so that object is changed in place and becomes
				// the returned element.
				repPos = cernPos;
				PKPersistentObject.copyFields(repPos, persistPos, repPosition);
				// These three fields are set after copyFields, so they come from the persistent
				// copy whatever copyFields did with them.
				repPos.setPreferenceList(persistPos.getPreferenceList());
				repPos.setName(persistPos.getName());
        repPos.setComplete(persistPos.getComplete());
				populated.add(repPos);
			} catch (PelteRoException e) {
				// Any other failure while merging is wrapped as critical, which ends the whole
				// assembly.
				throw new PelteRoCriticalException(
					"BEAssembler.assemblePositionList : Could not add Position to list.\n",
					e);
			}
		}

		return populated;
	}


	static Class positionClass;

   static Class loadClass( String className ) {
     try {
        return Class.forName(className );
     }
     catch ( ClassNotFoundException ex ) {
        throw new NoClassDefFoundError(ex.getMessage());
     }
   }
}
