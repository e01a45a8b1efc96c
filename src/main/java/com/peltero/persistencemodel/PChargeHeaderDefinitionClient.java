/*
 * Maps charge header definitions for the PClientAdmin base and adds a lookup of definitions by
 * field type. overrideJoinFields hands the merge of one definition into another to overrideFrom,
 * and there are no child objects.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ChargeHeaderDefinition;
import com.peltero.datamodel.ChargeHeaderDefinitionList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Const;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PChargeHeaderDefinition;
import com.peltero.repositoryobjects.PKPersistentObject;

public class PChargeHeaderDefinitionClient extends PClientAdmin {

	public PKSyncObject generatePKSyncObject() {
		return new ChargeHeaderDefinition();
	}

	public PKPersistentObject generatePersistentObject() {
		return new PChargeHeaderDefinition();
	}

	public PKList generatePKList() {
		return new ChargeHeaderDefinitionList();
	}

	protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoCriticalException {
	}

	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoCriticalException {
	}

	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoCriticalException {
	}
	
	/**
	 * Both arguments are cast, so only ChargeHeaderDefinition objects may be passed; any other
	 * type throws ClassCastException.
	 */
	protected void overrideJoinFields(PKSyncObject to, PKSyncObject from) {
		ChargeHeaderDefinition t= (ChargeHeaderDefinition)to;
		ChargeHeaderDefinition f = (ChargeHeaderDefinition)from;
		t.overrideFrom(f);
	}
	
	/**
	 * Builds an equality match on FIELDTYPE, so type 2 selects the definitions whose FIELDTYPE is
	 * 2. The match comes from generatePersistentObject, which keeps the cast to
	 * PChargeHeaderDefinition valid.
	 */
	public ChargeHeaderDefinitionList getChargeHeaderDefinitionListForType(
			Transaction trans, long type) throws PelteRoException {
		PChargeHeaderDefinition match = (PChargeHeaderDefinition) generatePersistentObject();
		match.setValue("FIELDTYPE", type);
		match.setMatchType("FIELDTYPE", Const.EQUAL);
		return (ChargeHeaderDefinitionList) getListByMatch(trans, match);
	}
}
