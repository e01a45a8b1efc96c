package com.peltero.codigent;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.cerner.CernerUserHandler;
import com.peltero.datamodel.PKList;

/**User handler that creates no backend requests and translates nothing.
 */
public class CodigentUserHandler extends CernerUserHandler {
	
	public CodigentUserHandler() throws PelteRoException {
		// Lets the framework call translate for a null request; since translate does nothing, the
		// result stays empty.
		setWantNullRequestTranslated(true);
		setReturnEmptyDetailsForMissingIds(false);
		setXsltPropertyNames(3,null);
	}

	/**
	 * Left empty on purpose, so the list passed in is returned unchanged.
	 */
	public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, PKList list, BackendArgs args, Object iterobj) throws PelteRoException {

	}


	/**
	 * Creates no detail request.
	 * @param bsess The backend session.
	 * @param args BackendArgs
	 * @param idlist to get details
	 * @param iterObj iterator object
	 * @param ss SemanticStack containing the original URI and query
	 * @throws PelteRoException
	 * @return always null
	 * */
	public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args, PKList idlist, Object iterObj, SemanticStack ss) throws PelteRoException {
		// Returns null for any id list, so no details are ever requested.
		return null;
	}


	/**
	 * Returns null, so no id request ever reaches the backend.
	 */
	public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterObj) throws PelteRoException {
		return null;
	}
	
}
