package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.repository.Transaction;

/**
 * Handler that does no lookup for its class; the final assembleList hands back the caller's own
 * list object, so changes to the result also change idList.
 */
public class BEModifierNomenclatureHandler implements BEClassHandler {
	
	/** 
	 * @param trans Transaction
	 * @param session Session
	 * @param beLists BELists
	 * @param alreadyAssembledLists PKLists
	 * @param idList PKList
	 * @param ss SemanticStack
	 * @throws PelteRoException
	 * @return PKList 
	 */
	public final PKList assembleList(Transaction trans, Session session,
			BELists beLists, PKLists alreadyAssembledLists, PKList idList,
			SemanticStack ss) throws PelteRoException {
		// No-op: the id list is returned unchanged.
		return idList;
	}
}
