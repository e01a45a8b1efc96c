package com.peltero.storage;

import com.peltero.accessmodel.MedOrderAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.Backend;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.User;

/**
 * Concrete implementations of MedOrder related data acess methods.
 */
public class DefMedOrderAccess extends DefAccessBase implements MedOrderAccess {

    /**
     * Public constructor that defines the underlying session.
     * @param session the session object.
     */
    public DefMedOrderAccess(Session session) {
        super(session);
    }

    /**
     * Get a list of MedOrder for a PatientList
     * @param plist of Patient objects
     * @param retrieveAll whether to populate the full orders
     * @return MedOrderList
     */
    public MedOrderList findMedOrderListForPatients(PatientList plist, boolean retrieveAll, com.peltero.central.SemanticStack sst) throws PelteRoException {
        MedOrderList medOrderList = null;

        // The backend is created lazily and stored on the session, so later calls on that session
        // reuse it. The cast requires createBackend to return a BEData.
        Backend backend = session.getBEData();
        if (backend == null) {
            backend = BERepository.getInstance().createBackend(session);
            session.setBEData((BEData) backend);
        }

        User user = session.getUser();
            // Only order ids are fetched first. When retrieveAll is set, that id list is passed
            // back to fetch the full orders, otherwise the ids alone are returned.
            medOrderList = backend.getMedOrderIdList(user, plist, sst);
            if (retrieveAll) {
                medOrderList = backend.getMedOrderList(user, plist, medOrderList, sst);
            }
        return medOrderList;
    }

    // Get a list of orders for a patient.
    public MedOrderList findMedOrderListForPatient(Patient patient, boolean retrieveAll, com.peltero.central.SemanticStack sst) throws PelteRoException {
        // A single patient is wrapped in a one-element list and handled by the list method.
        PatientList plist = new PatientList();
        plist.add(patient);
        return findMedOrderListForPatients(plist, retrieveAll, sst);
    }

}
