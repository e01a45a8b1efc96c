package com.peltero.syncengine;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.PositionList;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPKPersonnel;

import java.util.Iterator;

/**
 * BEPKPersonnelHandler handles the assembly of persistent pkpersonnel
 * objects into the cerner information
 */
public class BEPKPersonnelHandler implements BEClassHandler {

	/**
	 * These class fields start null and are filled by classForName on first use, then reused by
	 * every call and every instance.
	 */
	static Class pkPersonnelClass, institutionClass, positionClass;

	/**
	 * assembleList takes the fields of the persistent pkpersonnel objects and
	 * reconciles them with the matching cerner login objects (PKPersonnel).
	 * If a requested id is missing from the cerner or the persistent list, an
	 * exception implying a data integrity problem is thrown.
	 * @param trans the repository transaction
	 * @param session the current session
	 * @param inLists holds the cerner and persistent lists
	 * @param outLists the lists assembled so far
	 * @param idsToProcess the PKPersonnel objects whose ids are to be assembled
	 * @param status semantic stack for status reporting
	 * @return the list of assembled PKPersonnel objects
	 * @throws PelteRoCriticalException if an id is invalid or missing,
	 * or a PKPersonnel could not be assembled
	 */

	public PKList assembleList (com.peltero.repository.Transaction trans,
								Session session,
								BELists inLists,
								PKLists outLists,
								PKList idsToProcess,
								SemanticStack status)
		throws PelteRoCriticalException{

		// Get cerner repObject list of PKPersonnel and
		//persistent repObject list of PKPersonnel
		PKList persist = inLists.getLists ("PERSISTENT").getList(pkPersonnelClass==null ? (pkPersonnelClass=classForName("com.peltero.datamodel.PKPersonnel")):pkPersonnelClass);
		// The same cached PKPersonnel class selects both the cerner and the persistent list, so
		// the first lookup loads it for the second.
		PKList cerner = inLists.getLists ("CERNER").getList(pkPersonnelClass==null ? (pkPersonnelClass=classForName("com.peltero.datamodel.PKPersonnel")):pkPersonnelClass);

		BEClassHandlers handlers=BEClassHandlers.getInstance ();
		BEInstitutionHandler institutionHandler = (BEInstitutionHandler)handlers.getHandlerByClassName ((institutionClass==null ? (institutionClass=classForName("com.peltero.datamodel.Institution")):institutionClass).getName (),false);
		BEPositionHandler positionHandler = (BEPositionHandler)handlers.getHandlerByClassName ((positionClass==null ? (positionClass=classForName("com.peltero.datamodel.Position")):positionClass).getName (), false);

		PKPersonnelList populated = new PKPersonnelList ();
		PPKPersonnel repPKP = new PPKPersonnel ();
		// This first pass only checks the ids. Every requested id must be in both lists before any
		// person is assembled, so one missing id fails the whole call with nothing changed.
		for (Iterator idIter = idsToProcess.iterator(); idIter.hasNext (); ) {
			PKPersonnel pkp = (PKPersonnel) idIter.next ();
			try {
				long persId = pkp.getObjectId ();
				if (!cerner.contains (persId)) {
					throw new PelteRoCriticalException ("BEAssembler.assemblePKPersonnelList : Error finding PKPersonnel in Cerner list:" + persId);
				}
				if (!persist.contains (persId)) {
					throw new PelteRoCriticalException ("BEAssembler.assemblePKPersonnelList : Error finding PKPersonnel in Persistence:" +persId);
				}
			} catch (PelteRoInvalidIdException pe) {

				// An id the lists reject as invalid is reported like a missing one, as a critical
				// exception with the cause attached.
				throw new PelteRoCriticalException ("BEAssembler.assemblePKPersonnelList : Invalid Id in PKPersonnelIds: ", pe);

			}
		}
//		 create a new Positionlist to add all the positions found for the pkPersonnelList.
		PositionList positionList = new PositionList();
		for (Iterator personIter = idsToProcess.iterator(); personIter.hasNext();) {
			PKPersonnel pkpHolder = (PKPersonnel) personIter.next();
			try {
				PKPersonnel cernerPKPersonnel = (PKPersonnel) cerner.getObjectById(pkpHolder.getObjectId());
				PKPersonnel persistPKPersonnel = (PKPersonnel) persist.getObjectById(pkpHolder.getObjectId());
				// This is the object from the cerner list itself, not a copy. The fields set below
				// change the cerner list's entry, and that same entry is returned.
				PKPersonnel pkPersonnel = cernerPKPersonnel;
				// The single repPKP created before the loop is passed for every person.
				PKPersistentObject.copyFields(pkPersonnel, persistPKPersonnel, repPKP);

//				If positionId is not in the positionlist then we add the position to the list by assembling the list.
				if (positionList.getPositionById(persistPKPersonnel.getPositionId()) == null) {
					Position tempPosition = new Position();
					PositionList tempPositionList = new PositionList();
					tempPosition.setId(persistPKPersonnel.getPositionId());
					tempPositionList.add(tempPosition);
					PositionList posList = (PositionList) positionHandler.assembleList(trans, session, inLists, outLists, tempPositionList, status);
					positionList.addAll(posList);
				}
				// If the position handler returned no position with this id, the person gets a
				// null position.
				pkPersonnel.setPosition(positionList.getPositionById(persistPKPersonnel.getPositionId()));
//				 Put in the preference list of owner type 3.
				pkPersonnel.setPreferenceList(persistPKPersonnel.getPreferenceListByOwnerType(Owner.TYPE_PERSONNEL));
				// These values come from the persistent object and are set after copyFields, so
				// they win over anything the cerner object or copyFields left in place.
				pkPersonnel.setComplete (persistPKPersonnel.getComplete ());
				pkPersonnel.setLoginFailures(persistPKPersonnel.getLoginFailures());
				pkPersonnel.setUserName(persistPKPersonnel.getUserName());
				pkPersonnel.setPositionId(persistPKPersonnel.getPositionId());
				pkPersonnel.setInstitutionId(persistPKPersonnel.getInstitutionId ());
				pkPersonnel.setInstitution(persistPKPersonnel.getInstitution());
				populated.add(pkPersonnel);
			}catch (PelteRoException e){
				// A failure on one person aborts the whole list, and nothing assembled so far is
				// returned.
				throw new PelteRoCriticalException("BEAssembler.assemblePKPersonnelList : Could not add PKPersonnel to list.\n", e);
			}
		}
		return populated;
	}

	// Loads a class by name, rethrowing a missing class as an error.
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Throwing an Error instead of a checked exception lets the lazy class fields be
			// filled inline inside expressions.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
