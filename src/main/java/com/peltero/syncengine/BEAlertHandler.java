package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Alert;
import com.peltero.datamodel.AlertList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.persistencemodel.PAlertClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.PKUtils;

import java.util.Iterator;

public class BEAlertHandler implements BEClassHandler {

    public PKList assembleList(Transaction trans, Session session, 
            BELists beLists, PKLists assembled, PKList alerts, SemanticStack ss) 
    throws PelteRoException {
        AlertList populated = new AlertList();

        //Go through the patients.  If they are not in assembled -- No Alert.
        PatientList hupl = (PatientList)assembled.getList(Patient.class);
        // With no assembled patients, only alerts with patient id 0 or a handheld id survive.
        if (hupl == null) hupl = new PatientList();
        else hupl = hupl.getPatientList(Patient.HUPL);

        PKList persist = beLists.getLists("PERSISTENT").
                getList(Alert.class);
        for (Iterator i = alerts.iterator(); i.hasNext();) {
            Alert a = (Alert)i.next();
            // Alerts with no persistent copy are left out of the result and not persisted.
            Alert persistAlert = (Alert)persist.getObjectById(a.getObjectId());
            
            /*
             * Alerts referencing invalid or inactive patients should be deleted
             *  on the server.  We only do this for patient alerts.  
             *  Alerts with handheld patient ids are kept.
             */
            if (persistAlert != null) {
                long patientId = persistAlert.getPatientId();
                // A patient id of 0 marks an alert with no patient. Such alerts and handheld-id
                // alerts are kept regardless of the patient list.
                if (patientId == 0
                        || hupl.contains(persistAlert.getPatientId())
                        || PKUtils.isHandheldId(patientId)) {
                    populated.add(persistAlert);
                } else {
                    // Deleted alerts are dropped from the result, but the flag is saved below.
                    persistAlert.setDeleted(true);
                }
            }
        }
        
        //save the changed persisted alerts
        PAlertClient alertClient = new PAlertClient();
        // Persists the whole persistent list, so the deletions above reach the server.
        alertClient.persistChanged(trans, persist);

        return populated;
    }

}
