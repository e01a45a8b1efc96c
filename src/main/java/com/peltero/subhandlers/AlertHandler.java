package com.peltero.subhandlers;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Alert;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.persistencemodel.PAlertClient;
import com.peltero.persistencemodel.PClient;
import com.peltero.repository.Transaction;
import com.peltero.submit.Action;
import com.peltero.submit.Response;
import com.peltero.utils.PKUtils;

/** 
  * Purpose: Handle insert/update/delete requests for "Alert" Sync Objects
  * @see PClientHandler
**/
	
public class AlertHandler extends PClientHandler
{
	
	protected PClient newClient()
	{
		return (PClient) new PAlertClient();
	}

	protected boolean useSubmitIt() {return true;}

	//Give handheld-created alerts a server id; a delete only marks the alert as seen
	protected boolean preprocess(	Transaction trans, 
									PKSyncObject pkso, 
									Action action, 
									PClient client) 
	throws PelteRoException 
	{
		Alert alert = (Alert) pkso;
		if(PKUtils.isHandheldId(alert.getId()))
		{
			// The new id comes from the same transaction, before the alert is submitted.
			alert.setId(newClient().getUniqueId(trans));
		}
		if(action == Action.DELETE)
		{
			addStatusForRequest("marked as viewed");
			// A delete never removes the alert; it is only flagged as seen and submitted like an
			// update.
			alert.setSeen(true);
		}
		// The response is SUBMITTED for every action, deletes included.
		setResponse(Response.SUBMITTED);
		return false;
	}

}
