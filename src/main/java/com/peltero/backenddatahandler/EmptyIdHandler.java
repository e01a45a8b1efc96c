package com.peltero.backenddatahandler;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;

/**
 * A dummy (empty) ID handler: it creates no request,
 * translates nothing and passes the response on to the request.
 */
public class EmptyIdHandler
	extends AbstractBackendHandler
	implements BackendIdHandler
{
	/**
	 * Passing the response on is set in the constructor, so it holds for every instance from the
	 * start.
	 */
	public EmptyIdHandler(String baseName, java.lang.Class listClass) throws PelteRoException {
		super(baseName, Integer.MAX_VALUE, listClass);
		setPassResponseToRequest(true);
	}

	/**
	 * Null means no id request is sent for this element.
	 */
	public BackendRequest createIdRequest(BackendSession bsess, BackendArgs bargs, Object iterobj) {
		return null;
	}
	
	public void translate(
			BackendSession bsess,
			BackendRequest request,
			BackendResponse response,
			PKList idlist,
			BackendArgs bargs,
			Object iterobj) 
			
		throws PelteRoException
	{
		/* shouldn't get here */
	}
}
