package com.peltero.syncengine;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.repository.Transaction;

/**
 * Handler that does no lookup for nomenclature categories.
 */
public class BENomenclatureCategoryHandler implements BEClassHandler {	 
	
	/**
	 * @param trans Transaction
	 * @param session Session
	 * @param beLists BELists
	 * @param assembled PKLists
	 * @param hss PKList
	 * @param ss SemanticStack
	 * @throws PelteRoCriticalException
	 * @return PKList
	 */
	public PKList assembleList(Transaction trans, Session session,
			BELists beLists, PKLists assembled, PKList hss, SemanticStack ss)
			throws PelteRoCriticalException {
		// Returns the caller's own list object, so the result and hss are the same list.
		return hss;
	}
}
