/*
 * Acts as a detail handler that issues no backend request: createDetailRequest returns null and
 * translate does nothing. The base handler still receives the given base name and list class.
 */
package com.peltero.backenddatahandler;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;

/**
 * A dummy (empty) detail handler: it creates no request
 * and translates nothing.
 */
public class EmptyDetailHandler
	extends AbstractBackendHandler
	implements BackendDetailHandler
{

	public EmptyDetailHandler(String baseName, java.lang.Class listClass  /*dataListClass*/) throws PelteRoException {
		super(baseName, Integer.MAX_VALUE, listClass);
	}

	public BackendRequest createDetailRequest(
		BackendSession bsess,
		BackendArgs bargs,
		PKList data,
		Object iterobj, SemanticStack ss) 
	{
		// Returns null in place of a request object, so callers get no request to send.
		return null;
	}

	public void translate(
			BackendSession bsess,
			BackendRequest request,
			BackendResponse response,
			PKList data, 
			BackendArgs bargs,
			Object iterobj) 
			
		throws PelteRoException
	{
		/* shouldn't get here */
	}

}
