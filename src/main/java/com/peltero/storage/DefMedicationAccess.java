package com.peltero.storage;

import com.peltero.accessmodel.MedicationAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.Backend;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Medication;
import com.peltero.datamodel.MedicationList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.User;

/**
 * Concrete implementations of Medication related data acess methods.
 *
 * Medications are requested from the backend for patients (PatientList)
 *
 */
public class DefMedicationAccess extends DefAccessBase implements MedicationAccess {

    /**
     * Public constructor that defines the underlying session.
     *
     * @param session the session object.
     */
    public DefMedicationAccess(Session session) {
        super(session);
    }

    /**
     * Get a list of Medication for a PatientList
     *
     * @param plist      of Patient objects
     * @param days       number of days passed to the backend
     * @param retrieveAll whether to populate the full medications
     * @return MedicationList
     */
    public MedicationList findMedicationListForPatients(PatientList plist, int days, boolean retrieveAll, com.peltero.central.SemanticStack sst) throws PelteRoException {
        MedicationList medList = null;

        // The backend is created lazily and stored on the session so later calls reuse it. The
        // cast requires createBackend to return a BEData.
        Backend backend = session.getBEData();
        if (backend == null) {
            backend = BERepository.getInstance().createBackend(session);
            session.setBEData((BEData) backend);
        }

        User user = session.getUser();
            // Ids come first. days is passed to the backend only when retrieveAll requests the
            // full medications.
            medList = backend.getMedicationIdList(user, plist, sst);
            if (retrieveAll) {
                medList = backend.getMedicationList(user, plist, medList, days, sst);
            }
        return medList;
    }

    // Get a list of meds for a patient.
    public MedicationList findMedicationListForPatient(Patient patient, int days, boolean retrieveAll, com.peltero.central.SemanticStack sst) throws PelteRoException {
        // A single patient is wrapped in a one-element list and handled by the list method.
        PatientList plist = new PatientList();
        plist.add(patient);
        return findMedicationListForPatients(plist, days, retrieveAll, sst);
    }

    /**
     * Get the populated medication object for given patient, or null if none
     */
    public Medication findMedicationForPatient(Medication medication, Patient patient, int days, com.peltero.central.SemanticStack sst) throws PelteRoException {
        Medication result = null;

        Backend backend = session.getBEData();
        if (backend == null) {
            backend = BERepository.getInstance().createBackend(session);
            session.setBEData((BEData) backend);
        }

        User user = session.getUser();

        PatientList patlist = new PatientList();
        patlist.add(patient);

        // The given medication forms a one-element request list, so the backend populates just
        // that one for the one patient.
        MedicationList medlist = new MedicationList();
        medlist.add(medication);

        medlist = backend.getMedicationList(user, patlist, medlist, days, sst);

        // Only the first returned medication is used. An empty result leaves result null.
        if (medlist.size() >= 1 ) result = (Medication) medlist.iterator().next();

        return result;
    }

}
