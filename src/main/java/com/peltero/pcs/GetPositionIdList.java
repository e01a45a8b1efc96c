/*
 * Asks the PCS backend for position keys of one fixed position class. It extends PcsHandler
 * directly and builds a request whose only content is PositionClass. execCallBack stores the
 * getListForXmlRequest result, passing false as the third argument where the keyed handlers here
 * pass true.
 */
package com.peltero.pcs;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PositionList;
import com.peltero.utils.SimpleXmlBuilder;

import java.util.List;

public class GetPositionIdList extends PcsHandler implements XmlOperation,
                PcsExec {

    public GetPositionIdList(PcsBackend backend) {
        super(backend);
    }

    public String getQueryFileName() {
        return "PcsPositionId.xml";
    }

    public PKList createPKList() {
        return new PositionList();
    }

    public PKList getIdList() {
        return null;
    }
    
    /**
     * Ignores its arguments, and because no start is opened, the single end closes the request
     * element itself.
     */
    public String createXmlRequest(List ids, int start, int end) {
        SimpleXmlBuilder xml = makeEmptyXmlRequest("GetPositionsKey");

        // first compile query and address list
        xml.addTextElement("PositionClass", "PKPDA");
        xml.end();

        return xml.toString();
    }

    private PositionList results = null;

    public void execCallBack(SemanticStack ss) throws PelteRoException {
        this.results = (PositionList) 
            getListForXmlRequest("PositionId", this, false, ss);
    }

    public PositionList exec(SemanticStack ss) throws PelteRoException {
        PcsHandler.exec(this, ss);
        return results;
    }

}
