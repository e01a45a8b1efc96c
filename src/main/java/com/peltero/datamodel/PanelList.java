/*
 * Holds a clinician's lab Panel objects and turns them into per-patient lab attentions and alerts,
 * and can group them by patient. applyBizLogic resolves each panel's definition and calls
 * calculateStatus before the attention and alert passes read the panel's normal status.
 * generateReqsAttentions and generateAlerts each build a map from patient id to an existing lab
 * item, then walk the panels so that every patient keeps one lab attention or alert, which the
 * per-panel helpers create or update. getPatientMap splits the list into one PanelList per patient
 * id for PatientDataList.
 */
package com.peltero.datamodel;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.AlertAccess;
import com.peltero.accessmodel.AttentionAccess;
import com.peltero.apps.LabKeeper;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.repository.Transaction;
import com.peltero.utils.Logic;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds a list of <CODE>Panel</CODE> objects.  Used in processing across a clinician's
 * cumulative set of lab results data.
 * 
 * @see com.peltero.datamodel.Panel
 * @see com.peltero.datamodel.PanelDefinition
 * @see com.peltero.datamodel.PanelDefinitionList
 * @see com.peltero.datamodel.Component
 * 
 */
public class PanelList extends PKHashMapList implements PatientMap {
	
	public static long serialVersionUID = 3L;
	
	public PanelList() 
		{ super(Panel.class); }
	
	/**
	* Return a new copy of this object.
	*/
	public Object clone() throws CloneNotSupportedException 
		{ return super.clone(); }
	
	public void applyBizLogic(
		com.peltero.repository.Transaction trans,
		Session session, PKLists assembled, PKLists ignored, 
		SemanticStack ss) throws PelteRoException {
		
		// Every panel resolves against the same definition list taken from the assembled lists.
		PanelDefinitionList panelDefList = (PanelDefinitionList)
			assembled.getList(PanelDefinition.class);
		
		Iterator iter = this.iterator();
		while(iter.hasNext()) {
			Panel panel = (Panel)iter.next();
			panel.resolvePanelDefinition(panelDefList);
			panel.calculateStatus();
		}
	}
	
	public void generateReqsAttentions(
		com.peltero.datamodel.AttentionList attentionList,
		com.peltero.datamodel.PatientList hupl,
		com.peltero.datamodel.PlaceHolderPatientList placePatList,
		com.peltero.datamodel.PreferenceList prefList,
		Session session,
            Transaction trans
		) throws PelteRoException
	{
		/* Get preference info. */
		long reqsAttentionPref = prefList.getLongPreference("LabReqsAttention");
            
		AttentionAccess attAccess;
		attAccess = Accessors.getInstance().getAttentionAccess(session);
		
		boolean generateAttention = true;

                /** Create a map from patient ids to attentions. */
                HashMap patientReqsAttentionMap = new HashMap();
                {
                  // Existing lab attentions of HUPL patients are reset to the "No labs" defaults
                  // and indexed by patient id, so the panel pass starts each patient from priority
                  // 4; if a patient has several such attentions, the last one iterated wins the
                  // map entry.
                  Iterator atIter = attentionList.iterator();
                  while (atIter.hasNext()) {
                      Attention attention = (Attention) atIter.next();
                      long patientId = attention.getPatientId();
                      boolean huplPatient = hupl.contains(patientId);

                      if (attention.getModuleId() == LabKeeper.MODULE_ID &&
                            huplPatient == true) {

                            //Default settings
                            setDefaultAttentionValues(attention);
                            patientReqsAttentionMap.put(new Long(attention.getPatientId()),attention);
                      }
                  }
                }

		Attention attention;

		// Panels are processed one at a time, and the shared map lets later panels of the same
		// patient update the attention created or reset for an earlier one.
		Iterator iter = this.iterator();
		while(iter.hasNext())
		{
			Panel panel = (Panel)iter.next();

			generateReqsAttention(trans,session,attentionList ,
				patientReqsAttentionMap,
				attAccess,panel,reqsAttentionPref,hupl);
		}

		
        
		// Attentions created in the panel pass were added to attentionList, so only HUPL patients
		// with no lab attention at all get a default one here.
		Iterator huplIter = hupl.iterator();
		// Give patients without a labs attention a default one
		while (huplIter.hasNext()) {
			Patient pat = (Patient)huplIter.next();
			if (!attentionList.containsAttention(pat, LabKeeper.MODULE_ID)) {
				attention = attAccess.createAttentionForUser(trans,session.getUser());
				attention.setPatientId(pat.getId());
				setDefaultAttentionValues(attention);
				attentionList.add(attention);
			}
		}
		
		// A null placeholder list is skipped; otherwise every placeholder patient gets a new
		// default attention without checking attentionList first.
		if(placePatList != null) {
			Iterator placeIter = placePatList.iterator();
			while (placeIter.hasNext()) {
				PlaceHolderPatient pat = (PlaceHolderPatient)placeIter.next();
				attention = attAccess.createAttentionForUser(trans,session.getUser());
				attention.setPatientId(pat.getId());
				setDefaultAttentionValues(attention);
				attentionList.add(attention);
			}
		}

	}
	private void generateReqsAttention(com.peltero.repository.Transaction trans,Session session,AttentionList attentionList , 
                    HashMap patientReqsAttentionMap, AttentionAccess attAccess, Panel panel,
                    long reqsAttentionPref, PatientList hupl) throws PelteRoException
	{
                // Boxed as Long so the map lookup matches the Long keys put at the reset step,
                // since Long compares by value.
                Long patientId = new Long(panel.getPatientId());
	    
		Patient patient = hupl.getPatientById(patientId);
		// A panel whose patient is not in the HUPL list is logged and produces no attention.
		if (patient == null) {
			session.getLog().warning("Could not find Patient","Could not find HUPL patient "+patientId+" so did not generate attention.");
			return;
		}
		String patientName = new StringBuffer().
                    append(patient.getLastName()).
                    append(", ").
                    append(patient.getFirstName()).toString();
	    
		/* Check patient map to see if they already have an attention. */
		Attention attention = 
                    (Attention)patientReqsAttentionMap.get(patientId);
		
                long panelNormalStatusId = panel.getNormalStatus().getId();
	            
			
		// No attention yet for this patient: a new one takes the panel's status id as its priority
		// and is put in the map, so any further panels of this patient take the update branch.
		if (attention == null) {
			attention = attAccess.createAttentionForUser(trans,session.getUser());
			attention.setPriority(panelNormalStatusId);
			attention.setPatientId(patientId);
			attention.setModuleId(LabKeeper.MODULE_ID);
			attention.setChanged(true);
			attentionList.add(attention);
			                
                      
                        /** Add this item to the map. */
                        patientReqsAttentionMap.put(patientId, attention);
			
			attention.setRequiresAttention(false);
			// The status id is used as an index into the status name arrays, so it must be within
			// their range.
			if (panel.getViewed() == false) {
				attention.setLabel(Panel.PANEL_NORMAL_STATUS_ABBREV_NAME[(int)panelNormalStatusId]);
				attention.setMessage(new StringBuffer().
					append(patientName).append(" has one or more new ").
					append(Panel.PANEL_NORMAL_STATUS_NAME[(int)panelNormalStatusId]).append(" lab results.").toString());
				// A preference of 3 flags every unviewed panel; otherwise only status ids at or
				// below the preference are flagged. For example, with preference 2, status 1 is
				// flagged and status 3 is not.
				if(reqsAttentionPref == 3 || panelNormalStatusId <= reqsAttentionPref) {
					attention.setRequiresAttention(true);
				}
			}
			else {
				// A viewed panel yields priority 0 and "No new labs"; the update branch treats
				// priority 0 as replaceable by any later unviewed panel.
				attention.setPriority(0);
				attention.setMessage("No new labs");
				attention.setLabel("");
			}
		} else {
			// For an existing attention only unviewed panels matter, and viewed panels leave it
			// unchanged.
			if (panel.getViewed() == false) {
				long priority = attention.getPriority();
                                
				// The attention is replaced when it holds no new labs or the new status id is
				// lower. For example, a reset attention at priority 4 meeting status 2 becomes
				// priority 2, and a later status 3 panel leaves it there.
				if (priority == 0 || panelNormalStatusId <
                                  priority) {
				  attention.setChanged(true);
					attention.setPriority(panelNormalStatusId);
					attention.setLabel(Panel.PANEL_NORMAL_STATUS_ABBREV_NAME[
						(int)panelNormalStatusId]);
					attention.setMessage(new StringBuffer().
						append(patientName).append(" has one or more new "). 
						append(Panel.PANEL_NORMAL_STATUS_NAME[(int)panelNormalStatusId]).
						append(" lab results.").toString());
	                                // Unlike the creation branch, preference 3 is not
	                                // special-cased here; the flag follows only the status id
	                                // compared with the preference.
	                                if(panelNormalStatusId <= reqsAttentionPref) 
						attention.setRequiresAttention(true);
                                        else
                                          attention.setRequiresAttention(false);
                                }
			}
		}
	}
	/** modifies: attention
        * effects: sets the default values on an attention of its module type.
        */
	private void setDefaultAttentionValues(Attention attention) throws PelteRoException{
		// Priority 4 is the starting value; the update branch replaces it when an unviewed panel
		// has a status id below 4.
		attention.setPriority(4L);
		attention.setModuleId(LabKeeper.MODULE_ID);
		attention.setChanged(true);
		attention.setRequiresAttention(false);
		attention.setMessage("No labs");
		attention.setLabel("");
	}
	
	/**
	 * Get the panel with the specified id.
	 */
	public Panel getPanelById(long id) throws PelteRoInvalidIdException
		{ return (Panel)this.getObjectById(id); }

	public Panel getPanelByIndex(int index) 
		throws PelteRoIllegalArgumentException
		{ return (Panel)this.getObjectByIndex(index); }


	/**
	 * Return the actual Panel with the specified order id (not synchronization id!).
	 * OK to return null;
	 */
	public Panel getPanelByOrderId(long orderId) {
		// Linear scan returning the first panel whose order id matches, or null when none does.
		Iterator iter = this.iterator();
		while (iter.hasNext()) {
			Panel panel = (Panel)iter.next();
			if (panel.getOrderId() == orderId)
				return panel;
		}
		return null;
	}

	/** Mark all items in this list as deleted */
	public void markAllDeleted() {
		// Each panel is flagged both deleted and changed.
		Iterator panelIter = this.iterator();
		while (panelIter.hasNext()) {
			Panel panel = (Panel)panelIter.next();
			panel.setDeleted(true);
			panel.setChanged(true);
		}
	}

	/** Split this list into a deleted sublist and non-deleted sublist */
	public void splitList(PanelList deletedList, PanelList nonDeletedList) 
		throws PelteRoIllegalArgumentException {
		
		// Each panel goes to exactly one of the two lists, according to its deleted flag.
		Iterator iter = this.iterator();
		while (iter.hasNext()) {
			Panel panel = (Panel)iter.next();
			if (panel.getDeleted())
				deletedList.add(panel);
			else
				nonDeletedList.add(panel);
		}
	}



	/**
	 * Builds a map from Long patient id to a new PanelList of that patient's panels, in iteration
	 * order; an empty list yields an empty map.
	 */
	public HashMap getPatientMap() throws PelteRoException {
		HashMap patientPanel = new HashMap();
		Iterator iter = this.iterator();
		while(iter.hasNext()) {
			Panel panel = (Panel)iter.next();
			long patientId = panel.getPatientId();
			PanelList panelList = (PanelList)patientPanel.get(
				new Long(patientId));
			/* If patient panel list not set up yet, create it. */
			if (panelList == null) {
				panelList = new PanelList();
				patientPanel.put(new Long(patientId), panelList);
			}
			panelList.add(panel);
		}
		return patientPanel;
	}
	public void generateAlerts(
		AlertList alertList,
		com.peltero.datamodel.PatientList hupl,
		com.peltero.datamodel.PreferenceList prefList,
		Session session,Transaction trans) throws PelteRoException{
		/* Get preference info. */
		long generateAlertPref = prefList.getLongPreference("LabAlertPanelStatus");
		// A preference of 3 turns lab alerts off entirely, and no existing alert is touched.
		if (generateAlertPref == 3) return;
		HashMap patientAlertMap = new HashMap();
		AlertAccess alertAccess = Accessors.getInstance().getAlertAccess(session);
		
		// Only lab alerts with a nonzero patient id for a HUPL patient are considered; those whose
		// link id is a panel in this list are indexed by patient, and the rest are marked deleted.
		Iterator iter = alertList.iterator();
		while(iter.hasNext()) {
			Alert alert = (Alert)iter.next();
			long patientId = alert.getPatientId();
			if (patientId != 0 && alert.getModuleId() == LabKeeper.MODULE_ID) {
				if(hupl.contains(patientId)) {
					if(this.contains(alert.getLinkId())) {
						patientAlertMap.put(new Long(alert.getPatientId()), alert);
					}
					else{
						alert.setDeleted(true);
					}
				}
			}
		}
				
		Iterator iter1 = this.iterator();
		
		while(iter1.hasNext()) {
			Panel panel = (Panel)iter1.next();
			// The panels share one map, so at most one new alert is created per patient in this
			// pass.
			generateAlert(trans,session,alertList,patientAlertMap,alertAccess,panel,generateAlertPref,hupl);
		}
		
	}
	private void generateAlert(com.peltero.repository.Transaction trans,
	    Session session,AlertList alertList ,HashMap patientAlertMap,
		AlertAccess alertAccess, Panel panel, long generateAlertPref, PatientList hupl) throws PelteRoException {
		
		// Both null checks rely on Logic.assertTrue to stop processing when its condition is
		// false.
		Logic.assertTrue(panel != null);
		Long patientId = new Long(panel.getPatientId());
        
		Alert hasAlert = (Alert)patientAlertMap.get(patientId);
	         
                if (hasAlert == null){
		
				
			Logic.assertTrue(panel.getNormalStatus() != null);
			
 		  	// An alert is created only for an unviewed panel whose status id is at or below the
 		  	// preference. For example, with preference 1, status 1 alerts and status 2 does not.
 		  	if(panel.getNormalStatus().getId() <= generateAlertPref && 
			panel.getViewed() == false) {
				Patient patient = hupl.getPatientById(patientId);
				if (patient == null) {
					session.getLog().warning("Could not find Patient","Could not find HUPL patient "+patientId+" so did not generate alert.");
					return;
				}
				
				
				String patientName = new StringBuffer().
				append(patient.getLastName()).
				append(", ").
				append(patient.getFirstName()).toString();
		                
				Alert alert = alertAccess.createAlertForUser(trans,session.getUser());
				alert.setPriority(Alert.ALERT_PRIORITY_CRITICAL);
				alert.setPatientId(patientId);
				alert.setModuleId(LabKeeper.MODULE_ID);
				// Label and message text are indexed by the preference value, not by the panel's
				// own status.
				alert.setLabel(new StringBuffer().
				append(Panel.LAB_ALERT_ABBREV_NAMES[(int)generateAlertPref]).
				append(" Lab: ").
				append(patientName).toString());
				alert.setMessage(new StringBuffer().
				append(patientName).
				append(" has one or more new ").
				append(Panel.LAB_ALERT_NAMES[(int)generateAlertPref]).
				append(" lab results.").toString());
				
				// Link id and link type tie the alert to this panel; a later generateAlerts run
				// keeps the alert only if this list still contains that id.
				alert.setLinkId(panel.getId());
				alert.setLinkType(panel.getClass().getName());
				alert.setChanged(true);
						
				Logic.assertTrue(alertList != null);
				alertList.add(alert);
				Logic.assertTrue(patientAlertMap != null);
		
				// Recording the new alert sends later panels of the same patient to the else
				// branch.
				patientAlertMap.put(patientId, alert);
		
			}
  		}
  		else{
						
			// A patient who already has an alert gets no new one; instead that alert's link id is
			// overwritten with this constant for every one of the patient's panels.
			hasAlert.setLinkId(0xFFFFFFFFL);
		}
	}
}
