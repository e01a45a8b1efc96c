/*
 * Fetches orders for patients from the session's backend, creating it on first use and storing it
 * in the session. Order ids come first. When populate is true, they are loaded into full orders,
 * with the patient list passed again.
 */
package com.peltero.storage;

import com.peltero.accessmodel.OrderAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.Backend;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.OrderList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.User;

public class DefOrderAccess extends DefAccessBase implements OrderAccess {

    public DefOrderAccess(Session session) {
        super(session);
    }

    public OrderList findOrderListForPatients(PatientList patientList, boolean populate, SemanticStack ss)
        throws PelteRoException {

        // Same lazy backend setup as for notes; the backend is stored on the session for reuse.
        Backend backend = session.getBEData();
        if (backend == null) {
            backend = BERepository.getInstance().createBackend(session);
            session.setBEData((BEData)backend);
        }

        User user = session.getUser();
        OrderList list = backend.getOrderIdList(user, patientList, ss);
        if (populate) {
            // Unlike the note path, the full load also receives the patient list.
            list = backend.getOrderList(user, patientList, list, ss);
        }
        return list;
    }

    public OrderList findOrderListForPatient(Patient patient, boolean populate, SemanticStack ss)
        throws PelteRoException {

        PatientList plist = new PatientList();
        // Single-patient form of findOrderListForPatients.
        plist.add(patient);
        return findOrderListForPatients(plist, populate, ss);
    }
}
