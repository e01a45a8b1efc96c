/*
 * A sorted list of Attention alerts, with typed lookups by id and index and a check for whether a
 * patient already has an attention in a given module. In applyBizLogic, the PanelList output of
 * the ApplyBizLogicTask is read from the sync session's blackboard. When it is present, this list
 * is passed to PanelList.generateReqsAttentions along with the assembled HUPL patient list,
 * placeholder patient list and preference list, transaction and session. When the panel list is
 * absent, the attentions are left unchanged.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.control.SyncSession;
import com.peltero.repository.Transaction;

import java.util.Iterator;

/**
 * AttentionList class contains a sorted list of Attentions
 *
 */
public class AttentionList extends PKSortedArrayList
{

    public AttentionList()
    {
    	super(AttentionList.attentionClass == null ? AttentionList.attentionClass = AttentionList.loadClass("com.peltero.datamodel.Attention") : AttentionList.attentionClass);
	}
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
	public Attention getAttentionById(long Id) throws PelteRoInvalidIdException
	{
	    return (Attention)super.getObjectById(Id);
	}
	
	public Attention getAttentionByIndex(int index)
	{
	    return (Attention)super.getObjectByIndex(index);
	}
 
	 
    /**
     * Class objects resolved by loadClass the first time they are needed and reused after that:
     * one is the element type given to the constructor, the others are keys for the blackboard and
     * assembled-list lookups in applyBizLogic.
     */
    static Class attentionClass;
    static Class applyBizLogicTaskClass;
    static Class panelListClass;
    static Class patientClass;
    static Class placeHolderPatientClass;
    static Class preferenceClass;

	/**
	 * A linear scan that matches both patient id and module id, returning true at the first hit
	 * and false for an empty list; patient must be non-null, because its id is read before the
	 * loop starts.
	 */
	public boolean containsAttention (Patient patient, long moduleId) throws PelteRoException
	{
	    Iterator iter = iterator();
	    Attention attn;
	    long patientId = patient.getId();
	    
	    while (iter.hasNext())
	    {
	        attn = (Attention)iter.next();
	        if (attn.getPatientId() == patientId
	            && attn.getModuleId() == moduleId)
	        {
	            return true;
	        }
	    }
	    
	    return false;
	}
 
	  public void applyBizLogic(
	      Transaction trans, Session session,
	      PKLists assembled, PKLists applied, SemanticStack ss)
	      throws PelteRoException
	  {
      // The session must be a SyncSession, because it is cast to one to reach the blackboard; a
      // null result from the lookup skips all attention generation.
      PanelList panelList = (PanelList) 
      	      ((SyncSession)session).getBlackBoard().getOutputNoException(applyBizLogicTaskClass == null ? applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask") : applyBizLogicTaskClass, panelListClass == null ? panelListClass = loadClass("com.peltero.datamodel.PanelList") : panelListClass);	     
	      if (panelList != null)
	      {
	      	// get patient lists from the assembled list
	      	PatientList hupl = ((PatientList)assembled.getList(patientClass == null ? patientClass = loadClass("com.peltero.datamodel.Patient") : patientClass)).getPatientList(Patient.HUPL); 
	      	
	      	PlaceHolderPatientList phpl = (PlaceHolderPatientList) assembled.getList(placeHolderPatientClass == null ? placeHolderPatientClass = loadClass("com.peltero.datamodel.PlaceHolderPatient") : placeHolderPatientClass);
	      	PreferenceList prefList = (PreferenceList) assembled.getList(preferenceClass == null ? preferenceClass = loadClass("com.peltero.datamodel.Preference") : preferenceClass);
	      	// now work with panel and update attentions.
	      	panelList.generateReqsAttentions(this, hupl, phpl, prefList, session, trans);
	      }
	  }
  
  static Class loadClass (String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
    
}
