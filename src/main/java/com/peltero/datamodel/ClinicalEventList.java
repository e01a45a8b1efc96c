/*
 * Base for lists of clinical events that filter themselves by event set.
 * applyFilterLogicAfterGetIds first gets the set definitions from the backend factory and the
 * preference list from the blackboard. It then links each event to its event set through
 * hookupSetDefId. The inherited applyFilterLogic runs only if every event got linked and
 * preferences exist. Elements are treated as SastClinicalEvent throughout.
 */
package com.peltero.datamodel;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.blackboard.BlackBoard;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.control.SyncSession;
import com.peltero.persistencemodel.PClientFlagged;
import com.peltero.repository.Transaction;
import com.peltero.utils.PKUtils;

import java.util.Iterator;

public abstract class ClinicalEventList extends SetInstanceList {

	static Class assembleTaskClass;
	static Class preferenceListClass;

	public ClinicalEventList(Class clazz) {
		super(clazz);
	}

	/**
	 * Returns false if any event has no event code, but keeps processing the rest. For each event
	 * that has a code, the matching set's id is stored as its set definition id, and a missing
	 * type is filled with the code's display text.
	 */
	public boolean hookupSetDefId(EventSetList list) throws PelteRoException {
  	boolean ok = true;
  	Iterator iter = this.iterator();
  	while (iter.hasNext()) {
      SastClinicalEvent sce = (SastClinicalEvent)iter.next();
      if (sce.hasEventCode()) {
        EventSet es = list.findEventSetByEventCode(sce.getEventCode());
        if (es == null) {
          // A positive set definition id means the event is already linked, so a missing set is
          // tolerated. Otherwise the whole pass stops with an exception, and events already
          // processed keep the ids they were given.
          if (sce.getSetDefId() > 0) {
            // already linked to a set definition
          } else {
            throw new PelteRoException("No event set for event code: " +
                                             sce.getEventCodeId()+sce);
          }
        } else {
          sce.setSetDefId(es.getId());
          if (sce.getType() == null) {
            sce.setType(sce.getEventCode().getDisplay());
          }
        }
      } else {
        ok = false;
      }
    }
    return ok;
  }

 	/**
	 * Collects the events whose parent event id equals the given id.
	 * @param parentId id of the parent event
	 * @return a new list of the same type holding the child events
	 */
	public ClinicalEventList findByParentId(long parentId) throws PelteRoException {
		Iterator iter = this.iterator();
		SastClinicalEvent child;
		// Builds the result through the list's runtime class, so the result has the same concrete
		// type as this list. The events themselves are shared with this list, not duplicated.
		ClinicalEventList childResultList = (ClinicalEventList) PKUtils.newInstance(getClass());
		while (iter.hasNext()) {
			child = (SastClinicalEvent) iter.next();
			if (child.getParentEventId() == parentId) {
				childResultList.add(child);
			}
		}
		return childResultList;
	}


    protected void applyFilterLogicAfterGetIds(Transaction trans, Session session, long mid,
    		FilterType filterType, Class defListType, PClientFlagged data) throws PelteRoException {
    	
    	EventSetList setDefs = BERepository.getInstance().getBackendFactory().applyFilterLogicAfterGetIdsForClinicalEventsList
    	(this, trans, session, mid, filterType, defListType, data);
    	
    	// The session must be a SyncSession, or the cast throws ClassCastException.
    	SyncSession ss = (SyncSession)session;
		BlackBoard bb = ss.getBlackBoard();
		
		// Preferences are read from what the assemble task stored on the blackboard. Both class
		// objects are loaded by name once and then cached.
		PreferenceList prefs = (PreferenceList) bb.getPKListFromTask(assembleTaskClass == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask"))
				: assembleTaskClass, preferenceListClass == null ? (preferenceListClass = loadClass("com.peltero.datamodel.PreferenceList"))
						: preferenceListClass);
		
    	// Linking runs before the preference check, so set definition ids are assigned even when
    	// no preferences are found and no filtering happens.
    	if (hookupSetDefId(setDefs)) {
    		if (prefs != null) {
    			super.applyFilterLogic(session, mid, filterType, prefs, setDefs);
    		}
    	}
    }

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
    
}
