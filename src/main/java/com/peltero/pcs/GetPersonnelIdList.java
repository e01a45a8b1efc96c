/*
 * Asks the PCS backend for all personnel keys, sending an empty PrsnlIds filter. createXmlRequest
 * ignores its arguments and getIdList returns null. execCallBack stores whatever
 * getListForXmlRequest returns, with no empty-list fallback, and exec returns it.
 */
package com.peltero.pcs;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PersonnelList;
import com.peltero.utils.SimpleXmlBuilder;

import java.util.List;

public class GetPersonnelIdList extends PcsKeyedHandler implements 
           XmlOperation, PcsExec {

    public GetPersonnelIdList(PcsBackend backend) {
        super(backend);
    }

    public String getQueryFileName() {
        return "Personnel.xml";
    }

    public PKList createPKList() {
        return new PersonnelList();
    }

    public PKList getIdList() {
        return null;
    }
    
    public String createXmlRequest(List ids, int start, int end) 
            throws PelteRoException {
        SimpleXmlBuilder xml = makeEmptyXmlRequest("GetPersonnelKey");

        // first compile query and address list
        xml.start("PrsnlIds");
        // Closed at once, so the request carries no personnel ids.
        xml.end();

        xml.end(); 
        return xml.toString();
    }

    private PersonnelList results = null;

    /**
     * results stays null until this runs, and stays null if the request yields null.
     */
    public void execCallBack(SemanticStack ss) throws PelteRoException {
        // get both keys and details
        this.results = (PersonnelList) 
            getListForXmlRequest("PersonnelId", this, true, ss);
    }

    public PersonnelList exec(SemanticStack ss) throws PelteRoException {
        PcsHandler.exec(this, ss);
        return results;
    }
}
