/*
 * Builds the XML request that fetches code sets by number, using the GetCodeSetsKey or GetCodeSets
 * transaction, and names the query file and the ReferenceDataSetList type to fill.
 */
package com.peltero.pcs;

import com.peltero.datamodel.PKList;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.utils.SimpleXmlBuilder;

import java.util.List;

public class PcsCodeSetHandler extends PcsKeyedHandler {

    protected final int[] codeSetNumbers;
    protected final boolean keyCall;
    
    public PcsCodeSetHandler(PcsBackend backend, int[] codeSetNumbers, boolean keyCall) {
        super(backend);
        this.codeSetNumbers = codeSetNumbers;
        this.keyCall       = keyCall;
    }

    public PKList getIdList() {
        return null;
    }

    /**
     * The ids, start and end arguments are ignored, and every configured code set number is always
     * listed; for example {4, 5} gives two CodeSetNumber elements.
     */
    public final String createXmlRequest(List ids, int start, int end) {
        SimpleXmlBuilder xml = makeEmptyXmlRequest(keyCall? "GetCodeSetsKey" : "GetCodeSets");
        xml.start("CodeSetNumbers");
        for (int i = 0; i < codeSetNumbers.length; i++) {
            int csn = codeSetNumbers[i];
            xml.addTextElement("CodeSetNumber", String.valueOf(csn));
        }
        xml.end(); // CodeSetNumbers
        xml.end(); // request
        return xml.toString();
    }


    public final String getQueryFileName() {
        return "CodeSet.xml";
    }

    public final PKList createPKList() {
        return new ReferenceDataSetList();
    }

}
