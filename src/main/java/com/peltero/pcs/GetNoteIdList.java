/*
 * Asks the PCS backend for the keys of clinical notes for a fixed set of patients over a recent
 * window of days. The constructor reads the day count from the user's institution preferences.
 * createXmlRequest sends every patient in hupl with a start and a stop date. execCallBack runs the
 * request through getListForXmlRequest and puts an empty NoteList in place of a null result, so
 * exec returns a list once the callback has run.
 */
package com.peltero.pcs;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.NoteList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.User;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.SimpleXmlBuilder;
import com.peltero.utils.UniqueIdGenerator;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class GetNoteIdList extends PcsKeyedHandler implements PcsExec, XmlOperation {
    
    private NoteList results;
    private final PatientList hupl;
    private final int daysData;  // NkDaysData

    public GetNoteIdList(PcsBackend backend, User user, 
                         PatientList hupl) 
                    throws PelteRoException {
        super(backend);
        this.hupl = hupl;
        // The day count is fixed at construction, so later preference changes do not reach this
        // handler.
        daysData = user.getInstitution().getPreferenceList().
                    getIntPreference("NkDaysData");
    }

    // XmlOperation
    public String createXmlRequest(List idlist, int start, int stop) 
            throws PelteRoException {
        SimpleXmlBuilder xml = makeEmptyXmlRequest("GetClinicalNotesKey");
        xml.start("PersonMnemonics");
        // The idlist, start and stop arguments are not read; the request always covers all of
        // hupl.
        Iterator i = hupl.iterator();
        while (i.hasNext()) { 
            Patient pat = (Patient) i.next();
            xml.addTextElement("PersonMnemonic", UniqueIdGenerator.getGlobalInstance().mapToString(log,
                    PcsBackend.getRemapTypeForObject(pat), pat.getId())); 
        }
        xml.end(); 
        PKTimestamp now = PKTimestamp.generateEndOfToday();
        PKTimestamp back = (PKTimestamp) now.clone();
        // With daysData 7, StartDate falls seven days before StopDate. Shifting the clone leaves
        // now as the stop value.
        back.add(Calendar.DATE, - daysData);
        xml.addTextElement("StartDate", back.toPCSDateTimeString());
        xml.addTextElement("StopDate", now.toPCSDateTimeString());

        xml.end(); 
        return xml.toString();
    }
    
    /**
     * Returns null because this request is built from hupl, not from a list of note ids.
     */
    public PKList getIdList() {
        return null;
    }

    public PKList createPKList() {
        return new NoteList();
    }

    // XmlOperation
    public String getQueryFileName() {
        return "PCSNote.xml";
    }

    public void execCallBack(SemanticStack ss) throws PelteRoException {
        // get both keys and details
        this.results = (NoteList) getListForXmlRequest("NoteIdList", this, true, ss);
        if (this.results == null) { 
            this.results = (NoteList) createPKList();
        }
    }

    public NoteList exec(SemanticStack ss) throws PelteRoException {
        PcsHandler.exec(this, ss);
        return results;
    }


}
