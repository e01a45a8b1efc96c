package com.peltero.wellogic;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.cerner.CernerPersonnelHandler;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.PositionList;

/**
 * Cerner personnel handling sent through Wellogic transactions. The id request reads only the
 * Provider group class, and detail requests never carry positions.
 */
public class WellogicPersonnelHandler extends CernerPersonnelHandler{

	public WellogicPersonnelHandler()
		throws PelteRoException {
		super();
	}

	/** Create request used to get list of personnel
	*/
	public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, java.lang.Object iterobj)
		throws PelteRoException
	{
		// All provider types are read from the same transaction,
		// restricted by group class
		BackendRequest request = getBasicRequest(bsess,args,
		  "ReadPatientManagerPrsnlListKey");

		// Restrict personnel
		request.setPathValue( "Payload/PrsnlGroupClass/Meaning", "Provider");

		// The same key transaction serves every provider type, so the group class restriction
		// above is the only filter.
		return request;
	}

	/** Builds the personnel request without a position list.
	 *
	 * @param bsess BackendSession
	 * @param bargs BackendArgs
	 * @param personnelList PersonnelList
	 * @param positionList PositionList, ignored
	 * @throws PelteRoException
	 * @return BackendRequest
	 */

    protected BackendRequest personnelRequest(
                                BackendSession bsess,
                                BackendArgs bargs,
                                PersonnelList personnelList,
                                PositionList positionList)
        throws PelteRoException
	{
		return super.personnelRequest(bsess, bargs, personnelList, null);
	}
}
