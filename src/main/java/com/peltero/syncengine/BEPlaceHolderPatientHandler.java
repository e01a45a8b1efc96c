/*
 * Builds the list of placeholder patients returned by a sync and makes sure each one also has a
 * persistent Patient record. assembleList first walks the requested ids against the persistent
 * placeholder list. Where no persistent Patient shares an id, it creates one, writes it through
 * PPatientClient in the caller's transaction and adds it to the persistent patient list. A second
 * pass over the same ids then collects the persistent placeholder objects that now have both
 * records.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.PlaceHolderPatient;
import com.peltero.datamodel.PlaceHolderPatientList;
import com.peltero.persistencemodel.PPatientClient;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class BEPlaceHolderPatientHandler implements BEClassHandler
{
	public BEPlaceHolderPatientHandler()
	{
	}

	public PKList assembleList(Transaction trans, Session session, BELists beLists, PKLists assembled, PKList patientIDs, SemanticStack ss) throws PelteRoException {
		PlaceHolderPatient persistPlaceHolderPatient = null;
		Patient persistPatient = null;
		// Each Class object is loaded once by loadClass and cached in a static field, so later
		// calls reuse it. The persistent patient list may be absent, which the next check handles.
		PKList persistPH = beLists.getLists("PERSISTENT").getList(placeHolderPatientClass != null ? placeHolderPatientClass : (placeHolderPatientClass = loadClass("com.peltero.datamodel.PlaceHolderPatient")));
		PKList persistP = beLists.getLists("PERSISTENT").getList(patientClass != null ? patientClass : (patientClass = loadClass("com.peltero.datamodel.Patient")));
		if ( persistP == null ) {//no persistent patients yet, create new empty PatientList
			persistP = new PatientList();
		}
		//what we are populating with
		PlaceHolderPatientList populated = new PlaceHolderPatientList();

		// if there is a new PlaceHolderPatient... create database PPatient
		for (Iterator i = patientIDs.iterator(); i.hasNext(); ) {
			PlaceHolderPatient patient = (PlaceHolderPatient)i.next();
			// Ids with no persistent placeholder are skipped here, and the second pass drops them
			// as well, because its test also needs the placeholder.
			persistPlaceHolderPatient = (PlaceHolderPatient)persistPH.getObjectById(patient.getObjectId());
			if( persistPlaceHolderPatient == null )  // error check just to be safe
				continue;
			persistPatient = (Patient)persistP.getObjectById(patient.getObjectId());
			if (persistPatient == null) {
				persistPatient = new Patient();
				// The new Patient takes the placeholder's object id, so the lookup by id in the
				// second pass finds it.
				persistPatient.setObjectId(persistPlaceHolderPatient.getObjectId());
				persistPatient.setSyncUserId(session.getUser().getId());
				persistPatient.setHidden(false);
				persistPatient.setCurrentAccountId(0);
				PPatientClient pc = new PPatientClient();
				pc.persistIt(trans,persistPatient);
			}
			// Adding to persistP is what lets the second loop find the patient by id, which is why
			// persistP is created when it is absent.
			persistP.add(persistPatient);
		}

		for (Iterator i = patientIDs.iterator(); i.hasNext(); ) {
			PlaceHolderPatient patient = (PlaceHolderPatient)i.next();
			persistPlaceHolderPatient = (PlaceHolderPatient)persistPH.getObjectById(patient.getObjectId());
			persistPatient = (Patient)persistP.getObjectById(patient.getObjectId());
			// keep only placeholders that have both a persistent placeholder and a persistent patient
			if ( persistPlaceHolderPatient != null && persistPatient != null ) {
				
				// The result holds the persistent placeholder object, not the requested one from
				// patientIDs.
				PlaceHolderPatient populatedPHpatient = persistPlaceHolderPatient;
				
				populated.add(populatedPHpatient);
			}
		}

		return populated;
	}

	static Class placeHolderPatientClass;
	static Class patientClass;
   static Class loadClass( String className ) {
     try {
        return Class.forName(className);
     } catch ( ClassNotFoundException ex ) {
        // Turns the checked ClassNotFoundException into an Error, so the lazy lookups need no try
        // block.
        throw new NoClassDefFoundError(ex.getMessage());
     }
   }
}
