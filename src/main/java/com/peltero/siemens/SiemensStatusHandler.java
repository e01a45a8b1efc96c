package com.peltero.siemens;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoPasswordException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

/**
 * Logs a user in. The user must exist in the PK database, and the backend must then accept the
 * user's name and password.
 */
public class SiemensStatusHandler extends SiemensHandler {

	public SiemensStatusHandler() throws PelteRoException {
		super("Status", 5000, null);
	}
	/**
	 * Looks up the requesting user in the PK database, logs in against the
	 * backend with the user's credentials and stores the resulting user in
	 * the backend cookie, the args and the session.
	 *
	 * @param bsess    The Backend Session in which the call is made.
	 * @param request    The original request.
	 * @param response   The <code>BackendResponse</code> to the request.
	 * @param list       The <code>PKList</code> being built.
	 * @param args       The Args data structure holding the user.
	 * @param iterobj    The object over which this call is iterating.
	 *
	 * @exception PelteRoException   Thrown if the user is not found or
	 * the backend login fails.
	 */
	public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, PKList list, BackendArgs args, Object iterobj) throws PelteRoException
	{
		SemanticStack ss = bsess.getLog().getStack();
		SemanticStack sst = ss.start("translate");

		User user = args.getUser();
		// The local lookup runs first, so an unknown user fails as a password error before any
		// backend call.
		PKPersonnel pkp = findUserInPKDb(user);
		if(pkp == null){
			throw new PelteRoPasswordException("User with name " + user.getUserName() + " Not found!!");
		}

		String message =
		 "MSH|^~\\@|WEBIDE|WEB|QRM|HL7 QUERY SERVER||MD0TST|ERQ\r"
		+ "SPR|QUERY_TAG|T|INTERNET-CARE-PROVIDER-CENSUS|CARE-PROV-CD^105213~CARE-PROV-LIST-TYPE^CB"
		+ '\r';

		// The reply is never read. Login succeeds exactly when getResp returns without throwing.
		SiemensMessage sm = new SiemensMessage("CARE-PROVIDER-CENSUS-DUMMY", -1, message);
		sm.setUrl("http://locacalhost:8080/fsd");

		OpenLinkTransport ot = new OpenLinkTransport();

		try{
			ot.getResp(sm, bsess.getLog(), bsess.getBackendCookie(), true, user.getUserName(), user.getPassword());
		}catch(PelteRoPasswordException e){
			throw e;
		}

		// The new user is built from the PK record, so the sync id and user name come from the
		// database and no password is carried over. The cookie, the args and the session all
		// receive this same object.
		User beUser = new User();
		beUser.setSyncId(pkp.getSyncId());
		beUser.setUserName(pkp.getUserName());
		beUser.setPosition(SiemensPositionHandler.generateFakePos(bsess, 100, "Provider"));
		beUser.setStatus("Success");
		beUser.setStatusDescription("Success");
		bsess.getBackendCookie().setUser(beUser);
		args.setUser(beUser);
		bsess.getSession().setUser(beUser);

		sst.end();
	}

	/**
	 * This is a read-only lookup. The transaction is always aborted, never committed, even when
	 * the lookup throws. A null return makes translate reject the user.
	 */
	private PKPersonnel findUserInPKDb(User user) throws PelteRoException
	{
		Transaction tran = null;
		try{
			PPKPersonnelClient ppkpc = new PPKPersonnelClient();

			tran = TransactionPool.getInstance().getTransaction();
			tran.start();

			return ppkpc.getPKPersonnelByUsername(tran, user.getUserName());
		}finally{
			if (tran != null)
				tran.abort();
		}
	}
	private boolean validate(User user, SemanticStack sst) throws PelteRoException {
		return true;
	}

	/**
	 * Returns the already existing request as the response.
	 *
	 * @param backendSession           The backend session being used for the interaction.
	 * @param request                  The backend request being made.
	 * @param iterobj                  The object being iterated over being held in the PKList.
	 * @param ss                       SemanticStack to protocol to.
	 *
	 * @return The request, as the Backend Response.
	 * @exception PelteRoException Declared for the overridden method.
	 */
	public BackendResponse getResponseToRequest(BackendSession backendSession, BackendRequest request,
												Object iterobj, SemanticStack ss) throws PelteRoException
	{
		// Requests given to this handler must also implement BackendResponse, or the cast throws
		// ClassCastException.
		return (BackendResponse)request;
	}
}
