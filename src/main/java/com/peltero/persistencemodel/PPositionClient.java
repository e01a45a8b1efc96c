/*
 * Persists Position objects and their preference lists. Preferences are a child list handled by a
 * PPreferenceClient that takes the position as its owner and matches on the POSITIONID column.
 * Loading attaches the matched list, saving diffs the position's list against the stored one via
 * persistChanges, and removing deletes every matched preference. The two lookups, by sync id and
 * by institution, build a PPosition match template and cast the base client's result.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.PositionList;
import com.peltero.datamodel.PreferenceList;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPosition;
import com.peltero.repositoryobjects.PPreference;

/** PositionClient to access Position Persistent class. */
public class PPositionClient extends PClient {

	public PKPersistentObject generatePersistentObject() {
		return new PPosition();
	}

	public PKList generatePKList() {
		return new PositionList();
	}

	public PKSyncObject generatePKSyncObject() {
		return new Position();
	}

	/**
	 * Retrieves a Position object by syncId.
	 */
	public Position getById(Transaction trans, long syncId)
			throws PelteRoException {

		// The template carries only the sync id, so getBySyncID matches on that single key.
		PPosition pPos = new PPosition();
		pPos.setSyncId(syncId);

		return (Position) getBySyncID(trans, pPos);
	}

	/**
	 * Retrieves the positions that belong to an institution.
	 */
	public PositionList getListByInstitutionID(Transaction trans, long instId)
			throws PelteRoCriticalException {

		PPosition pP = new PPosition();
		Position p = null;
		PositionList list = null;
		PositionList populatedList = new PositionList();
		Position populated = null;

		// Repository failures come back as PelteRoCriticalException. The list is whatever
		// getListByMatch returns for INSTITUTIONID.
		try {

			// INSTITUTIONID is set on an otherwise empty template, which makes it the only match
			// criterion.
			pP.setValue("INSTITUTIONID", instId);
			list = (PositionList) this.getListByMatch(trans, pP);
			populatedList = list;

		} catch (PKRepositoryException e) {
			throw new PelteRoCriticalException(
				"PPKPersonnelClient.getPKPersonnelByInstitution " + pP,
				e);
		}

		return populatedList;

	}
        
	protected void persistChildObjects(Transaction trans, PKSyncObject position) throws PelteRoException {
            Position pos = (Position)position;
            // When the position has no preference list, nothing is written or deleted, so stored
            // preferences survive saving a position that was loaded without them.
            if(pos.getPreferenceList() != null){
                    PPreferenceClient prefClient = new PPreferenceClient(pos);
                    PPreference pPref = new PPreference();
                    pPref.setValue("POSITIONID", pos.getId());
                    // The stored preferences are read first so that persistChanges can compare
                    // them with the position's current list.
                    PreferenceList original = (PreferenceList) prefClient.getListByMatch(trans, pPref);
                    PreferenceList prefList = pos.getPreferenceList();
                    prefList.setSyncParentId(pos.getSyncId());
                    prefClient.persistChanges(trans, pos.getPreferenceList(),original);
            }

	}

	protected void populateChildObjects(Transaction trans, PKSyncObject position) throws PelteRoException {
            Position pos = (Position) position;
            PPreference pPref = new PPreference();
            PreferenceList prefList = null;
            PPreferenceClient prefClient = new PPreferenceClient(pos) ;
            pPref.setValue("POSITIONID", pos.getSyncId());
            prefList = (PreferenceList) prefClient.getListByMatch(trans, pPref);
            // A null result leaves any list already on the position untouched instead of clearing
            // it.
            if(prefList != null){
                    pos.setPreferenceList(prefList);
            }

	}
	

	protected void removeChildObjects(Transaction trans, PKSyncObject position) throws PelteRoException {
            PPreference pPref = new PPreference();
            PreferenceList prefList = null;
            PPreferenceClient prefClient = new PPreferenceClient((Position)position) ;
            pPref.setValue("POSITIONID", position.getSyncId());
            // Every preference matching the position is fetched and removed in one call; if the
            // lookup returns null, nothing is removed.
            prefList = (PreferenceList) prefClient.getListByMatch(trans, pPref);
            if(prefList != null){
                    prefClient.remove(trans, prefList);
            }

	}
}
