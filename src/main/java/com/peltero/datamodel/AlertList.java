/*
 * Holds alerts and, at sync time, regenerates and prunes them. applyBizLogic lets the panels
 * produced by ApplyBizLogicTask add alerts for HUPL patients, marks expired alerts deleted,
 * persists the changes and then drops the deleted alerts from memory.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.control.SyncSession;
import com.peltero.persistencemodel.PAlertClient;
import com.peltero.repository.Transaction;
import com.peltero.syncengine.ApplyBizLogicTask;

import java.util.Iterator;

public class AlertList extends PKSortedArrayList {

	public AlertList() {
		super(Alert.class);
	}
	
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public Alert getAlertById (long Id) throws PelteRoInvalidIdException {
        return (Alert) super.getObjectById(Id);
	}

	public Alert getAlertByIndex(int index) {
        return (Alert) super.getObjectByIndex(index);
	}

	public void applyBizLogic(Transaction trans, Session session, PKLists assembled, PKLists applied, SemanticStack ss) throws PelteRoException
	{
		// get the list of panels
		
	    PanelList panelList = (PanelList) ((SyncSession) session).getBlackBoard().getOutputNoException(ApplyBizLogicTask.class, PanelList.class);
	    
	    //  run the panels
	    if (panelList != null)
	    {
	    	// Only the HUPL sub-list of the assembled patients is handed to the panels.
	    	PatientList hupl = ((PatientList) assembled.getList(Patient.class)).getPatientList(Patient.HUPL);
	    	PreferenceList prefList = session.getUser().getMergedPreferenceList();
	        panelList.generateAlerts(this, hupl, prefList, session, trans);
	    }
	    
	    

	    
	    // delete the ones that are expired - but not never expired.
	    final long now = System.currentTimeMillis();

	    for (Iterator i=iterator(); i.hasNext();)
	    {
	    	Alert alert = (Alert)i.next();
	    	long expirationTime = alert.getExpirationTime().getTime();
	    	// An alert whose expiration lies 1,000 ms before now is marked deleted; one carrying
	    	// the unknown timestamp is kept whatever its millisecond value.
	    	if (!alert.neverExpires() && (expirationTime < now) )
	    		alert.setDeleted(true);
	    }	


	    // Persist any deletes
	    PAlertClient pac = new PAlertClient();
	    // Runs before the in-memory removal below, while the deleted alerts are still in this list
	    // for persistChanged to see.
	    pac.persistChanged(trans,this);


	    // remove the deleted entries
		for (Iterator iter = iterator(); iter.hasNext(); ) 
			if (((Alert)iter.next()).getDeleted())
				iter.remove();

	    
	}	
	
}
