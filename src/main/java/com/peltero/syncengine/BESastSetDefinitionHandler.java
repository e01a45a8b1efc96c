/*
 * Hands the given id list straight back as the assembled list; the module id given to the
 * constructor is kept in a field.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.repository.Transaction;

public class BESastSetDefinitionHandler implements BEClassHandler
{
	private long moduleId;

	public BESastSetDefinitionHandler(long moduleId)
	{
		super();
		this.moduleId = moduleId;
	}

	public PKList assembleList(
		Transaction trans,
		Session session,
		BELists beLists,
		PKLists assembled,
		PKList idList,
		SemanticStack ss)
		throws PelteRoException {

		// The caller gets its own list object back, so later changes to the result also change
		// idList.
		return idList;
	}

}
