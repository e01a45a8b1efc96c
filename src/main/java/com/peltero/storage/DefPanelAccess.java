package com.peltero.storage;

import com.peltero.accessmodel.PanelAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.Panel;
import com.peltero.datamodel.PanelList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PComponentClient;
import com.peltero.persistencemodel.PPanelClient;
import com.peltero.persistencemodel.PPatientClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.syncengine.BEComponentHandler;
import com.peltero.syncengine.BELists;
import com.peltero.syncengine.BEPanelHandler;

import java.util.HashMap;

/**
 * Default implementation of PanelAccess.
 * @see PanelAccess
 * 
 */
public class DefPanelAccess extends DefAccessBase implements PanelAccess {

	/**
	 * Constructor.
	 * @param session	Used to connect to the Persistent repository
	 */
	public DefPanelAccess(Session session) {
		super(session);
	}

	/**
	 * Find a panel based on the given panel object. The passed-in panel is returned as is.
	 * @param idobj 	object with the ID of the PK panel to find
	 * @param ss 		Stack of PK module names for debugging
	 * @return			the passed-in panel
	 * @throws PelteRoException 
	 */
	public Panel findPanel(Panel idobj, SemanticStack ss) throws PelteRoException {
		return idobj;
	}
	
	/**
	 * Makes sure the persistent store holds a patient under this user and the patient's id. A new
	 * record is persisted only when none exists, and an existing one is left as it is.
	 */
	private void ensureSavedPatientForUser(Patient thepat, long userid) throws PelteRoException {
		Patient p = thepat;
		// When the patient is synced for another user, a clone is stored so the caller's object
		// keeps its own user id. The clone also gets its current account id reset to 0.
		if (p.getSyncUserId() != userid) {
			try {
				p = (Patient)p.clone();
			} catch (CloneNotSupportedException cnsex) {
				throw new PelteRoException(cnsex);
			}
			p.setSyncUserId(userid);
			p.setCurrentAccountId(0L);
		}
		
		Transaction trans =  null;
	    try{
	    trans = TransactionPool.getInstance().getTransaction();
	    trans.start();
		
	    PPatientClient patientClient = new PPatientClient();
		Patient savedPatient = (Patient) patientClient.getByUserAndSyncID(trans, userid, p.getId());
		if(savedPatient == null){
			patientClient.persistIt(trans, p);
		}
		
		trans.end();
	    // Clearing the reference after end() marks success, so the finally block aborts only when
	    // an exception left the transaction open.
	    trans = null;
	    }
	    finally{
	      if(null != trans)
	        trans.abort();
	    }
		
	}

	/**
	 * Find a PanelList from the Persistent repository based on the given Patient.  The Patient need not be a full PKObject.  With a passed-in patient containing only
	 * the patient id, this method will find the panels for that patient and return a PanelList.
	 * @param thepat		Patient for whom we want to find the related Panels
	 * @param populated		set to true if you want the Account, Component, and ComponentDefinition get populated (children populated, too)
	 * @param populateComp	set to true if you want the Component lists to be populated
	 * @param ss 			Stack of PK module names for debugging
	 * @return				List of panels populated for the given patient.
	 * @throws PelteRoException
	 */
	public PanelList findPanelsByPatient(Patient thepat, boolean populated, boolean populateComp, SemanticStack ss) throws PelteRoException {
	    DefComponentAccess compaccess =  new DefComponentAccess(session);
	    DefComponentDefinitionAccess compdefaccess =  new DefComponentDefinitionAccess(session);
	    PanelList returnList = null;
		// The session must carry a user. Panels and persisted components are read by this user's
		// id.
		User user = session.getUser();
	    long userid = user.getId();
	    
	    // make sure we have a saved copy of this patient for this user
	    ensureSavedPatientForUser(thepat, userid);

	    // set up some tempLists
	    PatientList patientList = new PatientList();
	    patientList.add(thepat);
	    new HashMap();
	    // Backend components and all component definitions are loaded before the transaction
	    // opens, and the definitions are loaded on every call even when no assembly happens.
	    ComponentList becomplist =  compaccess.findComponentListForPatients(patientList, populateComp, ss);
		ComponentDefinitionList compdeflist = compdefaccess.findComponentDefinitionsAll(ss);
	    BEPanelHandler panHandler = new BEPanelHandler();
	    BEComponentHandler compHandler = new BEComponentHandler();
	    
	    // get the persistent lists to assemble from
	    new HashMap();
		PComponentClient compClient = new PComponentClient();
	    PPanelClient panelClient = new PPanelClient();
	    Transaction trans = null;
	    try{
	      trans = TransactionPool.getInstance().getTransaction();
	      trans.start();

	      PanelList panels = panelClient.getByUser(trans, userid);
	      // Assembly runs when either flag is set. With both false, the persisted panels for the
	      // user are returned without assembly.
	      if (populated || populateComp ) {
	    	  ComponentList comps =  compClient.getByUser(trans, userid);
	    	  // populate the components for the panel
		      PKLists assembled = new PKLists("PERSISTENT");
		      BELists belists = new BELists(log,user);
		      PKLists persistanceLists = new PKLists("PERSISTENT");
		      PKLists cernerLists = new PKLists("CERNER");
				// insert the becomplist into the cerner lists and the panels into the persistant list of the belists
		      cernerLists.insertList(becomplist);
		      belists.insertLists(persistanceLists, "PERSISTENT");
		      persistanceLists.insertList(comps);
		      persistanceLists.insertList(panels);
		      belists.insertLists(persistanceLists, "PERSISTENT");
		      belists.insertLists(cernerLists, "CERNER");
		      // The assembled lists start with the persisted components, all definitions and the
		      // patient, which component assembly receives as input.
		      assembled.insertList(comps);
		      assembled.insertList(compdeflist);
			// insert the patientlist because it will be used in componenetList Assemble
		      PatientList pl =  new PatientList();
		      pl.add(thepat);
		      assembled.insertList(pl);
		      // Components are assembled and added to the assembled lists before the panel pass,
		      // which is given those same lists.
		      ComponentList compout = (ComponentList) compHandler.assembleList(trans, session, belists, assembled, comps, ss);
			  assembled.insertList(compout);
		      returnList = (PanelList) panHandler.assembleList(trans, session, belists, assembled, panels, ss);
	      }
	      else {
	    	  returnList = panels;
	      }
	      trans.end();
	      // As above, a null transaction tells the finally block not to abort.
	      trans = null;
	    }
	    finally{
	      if(null != trans)
	        trans.abort();
	    }
	    return returnList;
	}

}
