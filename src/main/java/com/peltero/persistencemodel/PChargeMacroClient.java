/*
 * Stores charge macros together with their charge items through PChargeMacroItemClient. Loading
 * sets a macro's charge list from the item rows whose parent id is the macro's repository id.
 * Saving links the current charges to that id and persists the differences from what is stored.
 * Users can remove their own personnel-owned macro by sync id, and overrideJoinFields copies only
 * the hidden flag.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeList;
import com.peltero.datamodel.ChargeMacro;
import com.peltero.datamodel.ChargeMacroList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.User;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PChargeMacro;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.utils.PKUtils;

public class PChargeMacroClient extends PClientAdmin {

	/**
	 * Nothing is kept from the session or submit mode, so instances act the same whatever is
	 * passed.
	 */
	public PChargeMacroClient(Session session, boolean submitMode) throws PelteRoException {
		// the parameters are not used
	}
	
	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {

	}

	
	protected void overrideJoinFields(PKSyncObject to, PKSyncObject from) {
		ChargeMacro target = (ChargeMacro) to;
		ChargeMacro source = (ChargeMacro) from;
		target.setHidden(source.getHidden());
	}
	
	/**
	 * Reads the stored items first so persistChanges can compare the two lists. The macro's
	 * repository id becomes each charge's parent id, so it has to be set before this runs.
	 */
	protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {

		ChargeMacro chargeMacro = (ChargeMacro)pkobj;
		PChargeMacroItemClient client = new PChargeMacroItemClient();

		ChargeList dbList = client.getChargeList(trans,chargeMacro);

		ChargeList targetList = chargeMacro.getChargeList();

		// link the charges to this macro before persisting the differences
		PKUtils.setSyncParentId(chargeMacro.getSyncRepositoryId(), targetList);
		client.persistChanges(trans,targetList,dbList);

	}

	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {

		ChargeMacro chargeMacro = (ChargeMacro)pkobj;
		PChargeMacroItemClient client = new PChargeMacroItemClient();

		chargeMacro.setChargeList(client.getChargeList(trans,chargeMacro));

	}

	public PKSyncObject generatePKSyncObject() {
		return new ChargeMacro();
	}

	public PKList generatePKList() {
		return new ChargeMacroList();
	}

	public PKPersistentObject generatePersistentObject() {
		return new PChargeMacro();
	}
	
	/**
	 * Matches on sync id, personnel owner type and the user's id together, so a macro with that
	 * sync id owned by someone else is not found and not removed; when nothing matches, the call
	 * does nothing.
	 */
	public void removeUserMacro(Transaction trans, User user, long syncId) throws PelteRoException {

		PChargeMacro match = new PChargeMacro();
		match.setSyncId(syncId);
		match.setOwnerType(Owner.TYPE_PERSONNEL);
		match.setSyncUserId(user.getId());

		ChargeMacro macro = (ChargeMacro)getByMatch(trans,match,false);

		// remove the user's macro if it exists
		if (macro != null) remove(trans,macro);

	}
	
	
}
