/*
 * Submits a user's NPL setting to the backend data and reports the result. process takes the
 * request's sync object as personnel and passes the first NPL to updateNplStatus, then records a
 * status line. If that throws a PelteRoException, it saves a high-priority alert for the user
 * through the alert accessor and then rethrows the exception wrapped.
 */
package com.peltero.duke;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.AlertAccess;
import com.peltero.apps.MPI;
import com.peltero.backenddatahandler.BEData;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Alert;
import com.peltero.datamodel.Npl;
import com.peltero.datamodel.NplList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.User;
import com.peltero.repository.Transaction;
import com.peltero.submit.Request;
import com.peltero.submit.Response;
import com.peltero.submit.ThreadHandler;

public class UserHandler extends ThreadHandler {

	/**
	 * Only the first NPL in the list is written. A null or empty list writes nothing and still
	 * returns SUBMITTED.
	 */
	public Response process(Transaction trans, Request req, SemanticStack ss)
			throws PelteRoException {
		PKPersonnel pers = (PKPersonnel)req.getSyncObject();
		NplList nplList = pers.getNplList();
		// The cast below requires this backend data to be a DukeBackend; a ClassCastException is
		// not caught by the handler.
		BEData beData = session.getBEData();
		User user = session.getUser();
		Npl npl = null;
		try{
		 if(nplList != null && nplList.size() > 0) {
			  npl = (Npl)nplList.getObjectByIndex(0);
			  SemanticStack ssPointer = ss.start("Write/Delete NPL setting " +
					  npl.toString()); 
		      ((DukeBackend)beData).updateNplStatus(user, npl ,ss);
		      // Recorded only after updateNplStatus returns without throwing.
		      addStatusForRequest("NPL Update Successfull");
		      ssPointer.end();
		 }
		}
		catch (PelteRoException e) {
			String msg = "UserHandler: failed:  : " + npl; 
			msg = generateAlertMessage(npl);
			// The alert is saved before the rethrow, so the user is told of the failure. If
			// createAlert itself throws, that exception propagates instead of the wrapped one.
			createAlert(user, msg, "Error SUBMITTING NPL");
			throw new PelteRoException(e);
		}
		return Response.SUBMITTED;
	}
	
	private void createAlert(User user, String msg, String label)
			throws PelteRoException {
		AlertAccess alertAccess =  Accessors.getInstance().getAlertAccess(
				session);
		Alert alert =  alertAccess.createAlertForUser(user) ;
		alert.setPriority(Alert.ALERT_PRIORITY_HIGH);
		alert.setLabel(label);
		alert.setMessage(msg);
		alert.setModuleId(MPI.MODULE_ID);
		alertAccess.saveAlert(alert);
	}
	
	private String generateAlertMessage(Npl npl) {
		// String concatenation turns a null npl into the text null.
		return "Failed to SUBMIT a NPL to " + npl;
	}

}
