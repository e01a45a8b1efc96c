/*
 * Fetches patient records for given patient ids, maps their mnemonics to ids, resolves each
 * patient's current account and carries over the list type from the request. createXmlRequest
 * sends one PatientNumber per id in the slice. fixupObjectBeforeAddingToPKList maps each patient
 * and its current visit. execCallBack returns an empty list for no ids and otherwise copies list
 * types onto the fetched patients.
 */
package com.peltero.pcs;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.utils.SimpleXmlBuilder;
import com.peltero.utils.UniqueIdGenerator;

import java.util.Iterator;
import java.util.List;

public class GetPatientList extends PcsKeyedHandler 
        implements XmlOperation, PcsExec {
    
    private PatientList idList;
    /**
     * Starts as an empty list, so exec returns a non-null list even if execCallBack has not
     * assigned it.
     */
    private PatientList results = new PatientList();

    public GetPatientList(PcsBackend backend, PatientList idList) { 
        super(backend);
        this.idList = idList;
    }

    public PKList createPKList() {
        return new PatientList();
    }

    public String getQueryFileName() {
        return "Patient.xml";
    }

    public PKList getIdList() {
        return idList;
    }
    
    public String createXmlRequest(List ids, int start, int end) 
            throws PelteRoException {
        SimpleXmlBuilder xml = makeEmptyXmlRequest("GetPatients");

        // first compile query and address list
        xml.start("PatientIds");
        for (int i = start; i < end; i++) {
            Patient pat = (Patient) ids.get(i);
            String mnemonic = UniqueIdGenerator.getGlobalInstance().mapToString
                (getLog(), PcsBackend.getRemapTypeForObject(pat), pat.getId());
            xml.addTextElement("PatientNumber", mnemonic);
        }
        xml.end();

        xml.end(); 
        return xml.toString();
    }
    
    public void fixupObjectBeforeAddingToPKList(Log log, PKSyncObject object) 
            throws PelteRoException { 
        // Objects other than Patient get no fixup at all, not even the base class one.
        if (object instanceof Patient) { 
            Patient patient = (Patient) object;
            PcsBackend.mapMnemonicsToIds(log, object);
            // For a patient without a current visit number, setCurrentAccountId is never called.
            if (patient.getCurrentVisitNumber() != null) { 
                Account account = new Account();
                account.setVisitNumber(patient.getCurrentVisitNumber());
                PcsBackend.mapMnemonicsToIds(log, account);
                // A throwaway Account carries the visit number through mnemonic mapping so its id
                // can be copied onto the patient.
                patient.setCurrentAccountId(account.getIdNoException());
            }
        }
    }

    public void execCallBack(SemanticStack ss) 
            throws PelteRoException {
        if (idList.size() == 0) { 
            this.results = (PatientList) createPKList();
            return; 
        }
        // get both keys and details 
        this.results = (PatientList) getListForXmlRequest("PatientList", this, 
            true, ss);
        Iterator i = results.iterator();
        // once we have the patient list, copy each patient's list type
        // from the requested ids
        while (i.hasNext()) { 
            Patient key = (Patient) i.next();
            // Fetched patients are matched to requested ones by id, and a patient missing from
            // idList gets Patient.HPL.
            Patient p = (Patient) idList.getObjectById(key.getId());
            key.setListType(p == null ? Patient.HPL : p.getListType());
        }
    }

    public PatientList exec(SemanticStack ss) throws PelteRoException {
        PcsHandler.exec(this, ss);
        return results;
    }
}
