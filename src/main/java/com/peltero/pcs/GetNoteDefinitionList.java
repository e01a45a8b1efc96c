/*
 * Builds the note definitions for a set of requested ids through the event-set handler base class.
 * When the id list is empty, exec skips the backend and returns an empty list. Otherwise
 * PcsHandler.exec runs the handler, and execCallBack gathers the definitions and gives each one an
 * event code carrying its own id. exec then returns them.
 */
package com.peltero.pcs;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.EventSetList;
import com.peltero.datamodel.NoteDefinition;
import com.peltero.datamodel.NoteDefinitionList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.SetDefinitionList;

import java.util.Iterator;

/** List of note definitions. */
public class GetNoteDefinitionList extends PcsEventSetAsCodeSetHandler {

    private final NoteDefinitionList idList;
    private NoteDefinitionList results;

    public GetNoteDefinitionList(PcsBackend backend, NoteDefinitionList idList) { 
        // The code set numbers come from GetNoteDefinitionIdList, so both handlers work over the
        // same code sets.
        super(backend, GetNoteDefinitionIdList.codeSetNumbers, 
            false);
        this.idList = idList;
    }

    protected SetDefinitionList createResultList() { 
        return new NoteDefinitionList();
    }

    public void execCallBack(SemanticStack ss) throws PelteRoException {
        results = (NoteDefinitionList) 
            createResultsForDetailHandler("NoteDefinitionList", false, ss);

        // add an eventCode with the NoteDefinition's own id
        Iterator i = results.iterator();
        while (i.hasNext()) { 
            NoteDefinition nd = (NoteDefinition) i.next();
            // Each definition thus lists itself among its event codes. For example, a definition
            // with id 42 gains an EventCode built from 42.
            nd.addEventCode(new EventCode(nd.getId()));
        }
    }

    protected long createRoot(SetDefinitionList setDefinitionList, 
            ReferenceDataSet referenceDataSet) 
            throws PelteRoException {
        EventSetList esl = (EventSetList) setDefinitionList;
        // The list passed in must be an EventSetList, or the cast throws ClassCastException. The
        // returned root value is always 0.
        esl.collapseAndInsertRoot(); 

        return 0L;
    }
    
    public NoteDefinitionList exec(SemanticStack ss) 
            throws PelteRoException {
        if (idList.size() < 1) { 
            return (NoteDefinitionList) createResultList();
        }
        PcsHandler.exec(this, ss);
        return results;
    }
}
