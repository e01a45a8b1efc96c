package com.peltero.syncengine;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPatient;

import java.util.Iterator;

/**
 * BEPatientHandler handles the assembly of persistent 
 * patient objects into the cerner patient objects
 */
public class BEPatientHandler implements BEClassHandler {

	static Class patientClass;
	
	/**
	 * assembleList takes the fields of the persistent patient objects and
	 * reconciles them with the matching cerner patient objects (Patient).
	 * Home patient list patients are taken from cerner as they are. If no
	 * persistent object corresponding to another cerner patient is found, an
	 * exception implying a data integrity problem is thrown. Persistent
	 * place holder patients are added as well.
	 * @param patientIDs not used
	 * @return the list of assembled patients
	 * @throws PelteRoException if a persistent patient is missing
	 * or the lists could not be read
	 */

	public PKList assembleList(
		com.peltero.repository.Transaction trans,
		Session session,
		BELists beLists,
		PKLists assembled,
		PKList patientIDs,
		SemanticStack ss)		
		throws PelteRoException {
				
		PKList cernerList = beLists.getLists ("CERNER").getList(patientClass==null ? (patientClass=classForName("com.peltero.datamodel.Patient")) : patientClass);
		// The cached Patient class serves both lookups, so the cerner and persistent lists are
		// keyed by the same class.
		PKList persistList = beLists.getLists ("PERSISTENT").getList(patientClass==null ? (patientClass=classForName("com.peltero.datamodel.Patient")) : patientClass);
		PatientList populated = new PatientList ();
		PPatient repPatient = new PPatient ();

		Iterator cernerIter = cernerList.iterator();
		while ((cernerIter.hasNext())) {
			Patient cernerPatient = (Patient) cernerIter.next ();			
			// HPL patients skip the persistent lookup, so a missing persistent record never fails
			// them.
			if(cernerPatient.getListType() == Patient.HPL)
			{
				//If the patient is from the home patient list then the properties for the patient
				//are defaults and not fetched from the WPatient table.
				populated.add (cernerPatient);
			}
			else
			{
				//look up the persistent patient with the cerner patient's object id.
				Patient persistPatient = (Patient) persistList.getObjectById(cernerPatient.getObjectId());
				
				//	Throw error if persistPatient was not found in persistList.
				if (persistPatient == null) {
					//	Include the cerner patient in the message.
					String errString = "BEPatientHandler.assemble - persist HUPL patient is null.  Patient is "+cernerPatient;
					//	Dump all patients in the persistPatient list
					errString = errString+"\nList of patients in persist list: \n";
					// The message lists every persistent patient, so its size grows with
					// persistList.
					for (Iterator patientIter = persistList.iterator(); patientIter.hasNext();){
						Patient pkpat = (Patient)patientIter.next();
						errString = errString + pkpat + "\n";
					}
					throw new PelteRoCriticalException (errString);
				}
				
				// The cerner object is filled in place and added, so the cerner list's own entry
				// is changed.
				PKPersistentObject.copyFields (cernerPatient, persistPatient, repPatient);				
				populated.add (cernerPatient);
			}
		}
		
	    //Add the place holders
	    if (persistList != null) {
	    	// Place holders are taken only from persistList and are added after all cerner
	    	// patients.
	    	for (Iterator llIter = persistList.iterator(); llIter.hasNext ();) {
		    	Patient phPatient = (Patient)llIter.next ();
		    	if (phPatient.isPlaceHolder()) {
		    		populated.add(phPatient);
		    	}
	    	}
	    }
	    
		return populated;
	}

	// Loads a class by name, rethrowing a missing class as an error.
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
}
