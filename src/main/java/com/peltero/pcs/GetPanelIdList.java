/*
 * Requests the keys of numeric lab panels for a set of patients over a recent window of days,
 * optionally narrowed to given panels. The day count comes from the user's merged preferences at
 * construction. createXmlRequest builds one request from importantIds, hupl and the date window,
 * ignoring its list and range arguments. execCallBack sends it through getListForXmlRequest and
 * falls back to an empty PanelList on null.
 */
package com.peltero.pcs;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Panel;
import com.peltero.datamodel.PanelList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.User;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.SimpleXmlBuilder;
import com.peltero.utils.UniqueIdGenerator;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class GetPanelIdList extends PcsKeyedHandler implements PcsExec, XmlOperation {
    
    private PanelList results;
    private final PatientList hupl;
    /**
     * May be null, in which case no PanelIds element is sent.
     */
    private final PanelList importantIds;
    private final int daysData;  // LabDaysData

    public GetPanelIdList(PcsBackend backend, User user, 
                         PatientList hupl, PanelList importantIds) 
                    throws PelteRoException {
        super(backend);
        this.hupl = hupl;
        this.importantIds = importantIds;
        daysData = user.getMergedPreferenceList().
                    getIntPreference("LabDaysData");
    }

    /**
     * Returns null because the request is built from hupl and importantIds rather than from an id
     * list.
     */
    public PKList getIdList() {
        return null;
    }

    public PKList createPKList() {
        return new PanelList();
    }

    public String getQueryFileName() {
        return "PCSPanel.xml";
    }

    // XmlOperation
    public String createXmlRequest(List idlist, int start, int stop) 
            throws PelteRoException {
        SimpleXmlBuilder xml = makeEmptyXmlRequest("GetNumericLabResultsKey");

        // A null importantIds leaves out the panel filter, while an empty one still writes an
        // empty PanelIds element.
        if (importantIds != null) { 
            xml.start("PanelIds");
            Iterator i = importantIds.iterator();
            while (i.hasNext()) { 
                Panel panel = (Panel) i.next();
                xml.addTextElement("PanelMnemonic", UniqueIdGenerator.getGlobalInstance().mapToString(log,
                    PcsBackend.getRemapTypeForObject(panel), panel.getId())); 
            }
            xml.end(); 
        }

        xml.start("PersonMnemonics");
        Iterator i = hupl.iterator();
        while (i.hasNext()) { 
            Patient pat = (Patient) i.next();
            xml.addTextElement("PersonMnemonic", UniqueIdGenerator.getGlobalInstance().mapToString(log,
                PcsBackend.getRemapTypeForObject(pat), pat.getId())); 
        }
        xml.end(); 
        PKTimestamp now = PKTimestamp.generateEndOfToday();
        PKTimestamp back = (PKTimestamp) now.clone();
        // With daysData 30, StartDate falls thirty days before StopDate; the clone keeps now as
        // the stop value.
        back.add(Calendar.DATE, - daysData);
        xml.addTextElement("StartDate", back.toPCSDateTimeString());
        xml.addTextElement("StopDate", now.toPCSDateTimeString());
        // Closes the outer request element, since each start above already has its end.
        xml.end(); 
        return xml.toString();
    }

    public void execCallBack(SemanticStack ss) throws PelteRoException {
        this.results = (PanelList) getListForXmlRequest("PanelIdList", this, true, ss);
        if (this.results == null) { 
            this.results = (PanelList) createPKList();
        }
    }

    public PanelList exec(SemanticStack ss) throws PelteRoException {
        PcsHandler.exec(this, ss);
        return results;
    }


}
