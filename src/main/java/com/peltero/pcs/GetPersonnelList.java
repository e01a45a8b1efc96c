/*
 * Fetches personnel records for given personnel ids. createXmlRequest sends one Mnemonic per id in
 * the slice. fixupObjectBeforeAddingToPKList passes only Personnel objects on to the base fixup.
 * execCallBack skips the backend for an empty id list and otherwise stores the request's result as
 * returned.
 */
package com.peltero.pcs;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.PersonnelList;
import com.peltero.utils.SimpleXmlBuilder;
import com.peltero.utils.UniqueIdGenerator;

import java.util.List;

public class GetPersonnelList extends PcsKeyedHandler implements 
        XmlOperation, PcsExec {

    private final PersonnelList idList;
    private PersonnelList results;
    
    public GetPersonnelList(PcsBackend backend, PersonnelList idList) {
        super(backend);
        this.idList = idList;
    }

    public PKList getIdList() {
        return idList;
    }

    public String createXmlRequest(List ids, int start, int end) 
            throws PelteRoException {
        SimpleXmlBuilder xml = makeEmptyXmlRequest("GetPersonnel");

        // first compile query and address list
        xml.start("PrsnlIds");
        // Start is inclusive and end exclusive; start 10 and end 12 send ids 10 and 11.
        for (int i = start; i < end; i++) {
            Personnel prs = (Personnel) ids.get(i);
            xml.addTextElement("Mnemonic", UniqueIdGenerator.getGlobalInstance().mapToString(log,
                PcsBackend.getRemapTypeForObject(prs), prs.getId()));
        }
        xml.end();

        // Closes the outer request element, since PrsnlIds was closed just above.
        xml.end(); 
        return xml.toString();
    }

    public String getQueryFileName() {
        return "PCSPersonnel.xml";
    }

    public PKList createPKList() {
        return new PersonnelList();
    }

    public void fixupObjectBeforeAddingToPKList(Log log, PKSyncObject object) 
            throws PelteRoException { 
        // Reply objects of any other type get no base fixup.
        if (object instanceof Personnel) { 
            super.fixupObjectBeforeAddingToPKList(log, object);
        }
    }

    public void execCallBack(SemanticStack ss) throws PelteRoException {
        // An empty id list yields an empty PersonnelList without sending a request.
        if (idList.size() == 0) {
            this.results = (PersonnelList) createPKList();
        }
        else {
            this.results = (PersonnelList) 
                getListForXmlRequest("PersonnelList", this, true, ss);
        }
    }

    public PersonnelList exec(SemanticStack ss) throws PelteRoException {
        PcsHandler.exec(this, ss);
        return results;
    }

}
