/*
 * Fetches full clinical note records for given note ids and links each note to patient, account
 * and event-code ids. createXmlRequest turns a slice of the id list into mnemonics. The reply
 * objects pass through fixupObjectBeforeAddingToPKList, which maps their ids and rewrites report
 * bodies. execCallBack skips the request for an empty id list and always leaves a NoteList in
 * results.
 */
package com.peltero.pcs;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.Note;
import com.peltero.datamodel.NoteList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.utils.SimpleXmlBuilder;
import com.peltero.utils.UniqueIdGenerator;

import java.util.Iterator;
import java.util.List;

public class GetNoteList extends PcsKeyedHandler implements XmlOperation, PcsExec {
    private NoteList results = null;
    private final NoteList idList;

    public GetNoteList(PcsBackend backend, NoteList idList) {
        super(backend);
        this.idList = idList;
    }

    public String getQueryFileName() {
        return "PCSNote.xml";
    }

    public PKList getIdList() {
        return idList;
    }
   
    public String createXmlRequest(List ids, int start, int end) throws PelteRoException {
        SimpleXmlBuilder xml = makeEmptyXmlRequest("GetClinicalNotes");

        // first compile query and address list
        xml.start("ClinicalNoteMnemonics");
        // Covers ids from start inclusive to end exclusive; start 0 and end 3 send entries 0, 1
        // and 2.
        for (int i = start; i < end; i++) {
            Note note = (Note) ids.get(i);
            xml.addTextElement("ClinicalNoteMnemonic", 
                UniqueIdGenerator.getGlobalInstance().mapToString(log,
                PcsBackend.getRemapTypeForObject(note), note.getId()));
        }
        xml.end();

        // Closes the outer request element, since ClinicalNoteMnemonics was already closed above.
        xml.end(); 
        return xml.toString();
    }

    public void fixupObjectBeforeAddingToPKList(Log log, PKSyncObject object) 
            throws PelteRoException {

        if (object instanceof ReferenceDataValue) { 
            ReferenceDataValue rdv = (ReferenceDataValue) object;
            // Returning before the super call leaves such a value without the base class fixup.
            if (rdv.getMnemonic() == null) { 
                return; // skip reference data without a mnemonic
            }
        }

        super.fixupObjectBeforeAddingToPKList(log, object);
        if (object instanceof Note) { 
            Note note = (Note) object;

            // hook patient, account and code up to note
            Patient pat = new Patient();
            pat.setPatientNumber(note.getPatientNumber());
            super.fixupObjectBeforeAddingToPKList(log, pat);
            note.setPatientId(pat.getId());

            Account acc = new Account();
            acc.setVisitNumber(note.getVisitNumber());
            super.fixupObjectBeforeAddingToPKList(log, acc);
            note.setAccountId(acc.getId());

            ReferenceDataValue val = new ReferenceDataValue();
            val.setMnemonic(note.getEventCodeMnemonic());
            super.fixupObjectBeforeAddingToPKList(log, val);
            note.setEventCodeId(val.getId());
            
            PKList reports = note.getDocumentList();
            Iterator i = reports.iterator();
            while (i.hasNext()) { 
                Note.Report report = (Note.Report) i.next();
                // Every report in the note's document list has its body replaced with the output
                // of parseSortOf before the note enters the list.
                report.setBody(parseSortOf(report.getBody()));
            }
        }
    }

    public PKList createPKList() {
        return new NoteList();
    }

    public void execCallBack(SemanticStack ss) throws PelteRoException {
        // get both keys and details
        if (idList.size() > 0) { 
            results = (NoteList) getListForXmlRequest("NoteList", this, true, ss);
        }
        // This covers both an empty id list and a null result from the request.
        if (results == null) { 
            results = (NoteList) createPKList();
        }
    }

    public NoteList exec(SemanticStack ss) throws PelteRoException {
        PcsHandler.exec(this, ss);
        return results;
    }

}
