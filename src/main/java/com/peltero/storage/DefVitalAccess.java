/*
 * Vital sign data for patients comes from the session's backend. The backend is created on first
 * use and cached on the session, so later calls reuse it. Both lookups load every vital definition
 * through PVitalDefinitionInfoClient and pass them to the backend. The list lookup stamps each
 * definition with the requested number of days, asks the backend for vital ids, and then, if
 * requested, for populated vitals. The single-patient and single-vital methods wrap their
 * arguments in one-element lists and reuse the same backend calls.
 */
package com.peltero.storage;

import com.peltero.accessmodel.VitalAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.Backend;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.User;
import com.peltero.datamodel.Vital;
import com.peltero.datamodel.VitalDefinitionInfo;
import com.peltero.datamodel.VitalDefinitionInfoList;
import com.peltero.datamodel.VitalList;
import com.peltero.persistencemodel.PVitalDefinitionInfoClient;

import java.util.Iterator;

public class DefVitalAccess extends DefAccessBase implements VitalAccess {

	PVitalDefinitionInfoClient vitaldefClient = new PVitalDefinitionInfoClient();
	public DefVitalAccess(Session session) {
		super(session);
	}
	

	/**
	 * vitals for provider login
	 * Uses client requested duration.
	 * Populate Vitals only for patients in current vitalList.
	 */
	public VitalList findVitalListForPatients(PatientList patientList, int ndays, boolean populate, SemanticStack ss) throws PelteRoException {
		//Retrieve the BEData Object
		Backend backend = session.getBEData();
		if (backend == null) {
			backend = BERepository.getInstance().createBackend(session);
			// The session stores the backend as a BEData, so the object returned by createBackend
			// must be a BEData or this cast fails.
			session.setBEData((BEData)backend);
		}
		
		User user = session.getUser();
		VitalDefinitionInfoList vitaldefs = (VitalDefinitionInfoList) vitaldefClient.getAll();

		//set data duration for each vital definition
		Iterator iter = vitaldefs.iterator();
		while (iter.hasNext()) {
			VitalDefinitionInfo info = (VitalDefinitionInfo) iter.next();
			// The definitions are changed in place, so the list passed to the backend carries
			// ndays on every entry; with ndays 7, each definition asks for 7 days.
			info.setDaysData(ndays);
		}
		
		//get the vital list
		VitalList list = backend.getVitalIdList(user, patientList, vitaldefs, ss);
		if (populate) {
			// When populate is false, the caller receives only the id list from the first backend
			// call.
			list = backend.getVitalList(user, patientList, list, vitaldefs, ss);
	    }
		return list;
	}

	public VitalList findVitalListForPatient(Patient patient, int ndays, boolean populate, SemanticStack ss) throws PelteRoException {
		PatientList plist = new PatientList();
		plist.add(patient);
		return findVitalListForPatients(plist, ndays, populate, ss);
}


	public Vital findVitalForPatient(Vital vital, Patient patient, SemanticStack ss) throws PelteRoException {
		//Retrieve the BEData Object
		Backend backend = session.getBEData();
		if (backend == null) {
			backend = BERepository.getInstance().createBackend(session);
			session.setBEData((BEData)backend);
		}
		User user = session.getUser();
		PatientList patlist = new PatientList();
		patlist.add(patient);
		VitalList vitallist = new VitalList();
		vitallist.add(vital);
		VitalDefinitionInfoList vitaldefs = (VitalDefinitionInfoList) vitaldefClient.getAll();
		// Unlike the list lookup, this one sets no day window on the definitions before calling
		// the backend.
		vitallist = backend.getVitalList(user, patlist, vitallist, vitaldefs, ss);
		// Only the first vital in the result is returned, and an empty result gives null.
		if (vitallist.size() >= 1) {
			return (Vital)vitallist.iterator().next();
		}
		return null;
	}
	
}
