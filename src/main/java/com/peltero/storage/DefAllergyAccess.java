/*
 * Fetches allergy lists for patients from the session's backend, creating that backend and storing
 * it on the session the first time one is needed. The single-patient method wraps its patient in a
 * one-element list and reuses the multi-patient path.
 */
package com.peltero.storage;

import com.peltero.accessmodel.AllergyAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.Backend;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.AllergyList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.User;

public class DefAllergyAccess extends DefAccessBase implements AllergyAccess
{

    public DefAllergyAccess(Session theSession){
        super(theSession);
    }

    public AllergyList findAllergyListForPatients(PatientList plist, boolean populate, SemanticStack ss)
            throws PelteRoException{

        AllergyList allergyList = null;
        // Created lazily and saved back on the session, so later calls in the same session reuse
        // the same backend.
        Backend backend = session.getBEData();
        if(backend == null){
            backend = BERepository.getInstance().createBackend(session);
            session.setBEData((BEData)backend);
        }
        User user = session.getUser();
        // The first call returns only allergy ids for the user and patients; with populate true,
        // that id list is passed back to the backend to load the full records.
        allergyList = backend.getAllergyIdList(user, plist, ss);
        if(populate){
            allergyList = backend.getAllergyList(user, allergyList, ss);
        }
        return allergyList;
    }

    public AllergyList findAllergyListForPatient(Patient patient, boolean populate, SemanticStack ss)
            throws PelteRoException
    {
        PatientList plist = new PatientList();
        // A one-element PatientList lets the single-patient case share the id and populate logic.
        plist.add(patient);
        return findAllergyListForPatients(plist, populate, ss);
    }
}
