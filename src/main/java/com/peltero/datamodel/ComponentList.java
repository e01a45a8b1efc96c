package com.peltero.datamodel;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.utils.PKTimestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class ComponentList extends PKHashMapList {

	/**
	 * Orders by patient, then event code, then newest clinically significant time first. prune
	 * relies on this so each code forms one consecutive run, newest first.
	 */
	public static class PanelComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			Component c1 = (Component)o1;
			Component c2 = (Component)o2;
	
			long diff = 0L;
			try {
				diff = c1.getPatientId() - c2.getPatientId();
				// Compares by sign so the long difference is never cast down to int.
				if (diff != 0) return diff>0?1:-1;
				diff = c1.getEventCodeId() - c2.getEventCodeId();
				if (diff != 0) return diff>0?1:-1;
				if (c1.getClinicalSignificantTime().after(c2.getClinicalSignificantTime())) return -1;
				if (c1.getClinicalSignificantTime().before(c2.getClinicalSignificantTime())) return 1;
			}
			catch(Exception e) {
			    // Comparator cannot throw checked exceptions, so getter failures are rethrown
			    // unchecked.
			    throw new IllegalArgumentException("Bad data sorting components: " + e);
			}
			return 0;
		}
	}


    public static long serialVersionUID = 3;

	public ComponentList() {
		super(classForName("com.peltero.datamodel.Component"));
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	 /**
	  * Returns false at the first component missing a sync key (logged) or whose getters throw.
	  * The values are read only to trigger those exceptions.
	  */
	 public boolean assertComponentsAssembled() {
		Iterator iter = iterator();
	
		while (iter.hasNext()) {
			Component comp = (Component)iter.next();
			if (comp.getSyncKey() == null) {
			    Log.rawDebugln("sync key not set");
			    Log.rawDebugln(comp.toString());
			    return false;
			}
			try {
				long    id   = comp.getPatientId();
						id   = comp.getEventCodeId();
						id   = comp.getSyncId();
				PKTimestamp clin = null;
				clin = comp.getClinicalSignificantTime();
			}
			catch (PelteRoException e) {
			    return false;
			}
			
		}
		return true;
	}
	/**
	 * @param Id
	 * @return Component if it has the same id
	 * @throws PelteRoInvalidIdException
	 */
	public Component getComponentById(long Id) throws PelteRoInvalidIdException {

		return (Component) getObjectById(Id);
	}
	/**
	 * @param index index into array
	 * @return a Component object
	 */
	public Component getComponentByIndex(int index) {
		return (Component)getObjectByIndex(index);
	}
	/**
     * @param hupl the patients that we plan to keep - prune this list against this one
     * @param oldest oldest to keep
	 * @param maxInstances max number to keep (for any given panel/compdef - can delete if there are maxInstances ahead of it)
	 * @param keep components that are always kept
	 */
	public void prune(PatientList hupl, PKTimestamp oldest, int maxInstances, ComponentList keep) throws PelteRoException {

        // The loop walks this separate sorted array while removals go against the list itself.
        ArrayList prune = toArrayList();
        // sort the array by patient, event code, newest date first
        Collections.sort(prune,new PanelComparator());
		
		// Counts instances within the current run of one patient's event code. A kept component does not
		// count toward the limit.
		long lastCode = 0L;
		long lastPatient = 0L;
		int numInstances = 0;
		for (int i=0; i<prune.size();i++) {
			boolean chuckIt = false;
			Component comp = (Component) prune.get(i);
            // Components of patients not in hupl are removed even when they appear in keep.
            if (!chuckIt && ! hupl.contains(comp.getPatientId()))  // patient not in patient list 
                chuckIt = true;
 	       	else {
 				// Components found in keep bypass both the age limit and the instance limit.
 				Component important = keep.getComponentById(comp.getId());
 				if (important == null) {   
 					// Components that are too old are removed before counting, so they never use
 					// up an instance slot.
 					if (comp.getClinicalSignificantTime().before(oldest)) // too long ago
                        chuckIt=true;
 					else {
 				        if (comp.getEventCodeId() == lastCode && comp.getPatientId() == lastPatient)
 				            numInstances++;
 				        else {
 				            lastCode = comp.getEventCodeId();
 				            lastPatient = comp.getPatientId();
 				            numInstances=1;
 				        }
 				        
 				        // With maxInstances 2 and three recent results for one code, the oldest
 				        // (third) one is removed.
 				        if (numInstances > maxInstances)
 				            chuckIt = true;
 					}
                }
 			}
 			if (chuckIt)
 				remove(comp);
 		}
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
