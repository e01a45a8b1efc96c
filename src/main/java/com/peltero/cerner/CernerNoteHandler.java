/*
 * Reads clinical notes through the document handler base, using Note.xml as the main query
 * definition. For a complex document, the response is parsed twice: once with NoteDocument.xml
 * into the caller's list, and once with NoteReport.xml into a separate list. Each report from the
 * second pass is then attached to the single note from the first. The event sets queried come from
 * the AppNoteEventSetRoot configuration value.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Note;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.SastClinicalEvent;
import com.peltero.utils.Configuration;
import com.peltero.utils.Logic;
import com.peltero.utils.PKSimpleList;
import com.peltero.xmltranslator.QueryDefinition;

import java.util.Iterator;

/**
 * Backend Handler for Note
 *
 */
 
public class CernerNoteHandler extends CernerDocumentHandler
{
    //=====================================================================
    //------------------------------------------------ Constructor, initializer

    public CernerNoteHandler()
        throws PelteRoException
    {
        // noteListClass is filled on first use and reused afterwards; the Note.xml definition is
        // handed to the base class.
        super("Note",
            (noteListClass == null) ? 
                (noteListClass = classForName("com.peltero.datamodel.NoteList"))
                : noteListClass,
            new QueryDefinition("Note.xml"));
    }
    
    //=====================================================================
    //---------------------------------------------- Constants and members
    
    private QueryDefinition qdNoteDocument = new QueryDefinition("NoteDocument.xml");
    /**
     * Instance field initializers run only after super(...) returns, so these two definitions are
     * not yet set while the superclass constructor runs.
     */
    private QueryDefinition qdNoteReport = new QueryDefinition("NoteReport.xml");
    
    /**
     * Shared by all instances, so the NoteList class is looked up at most once unless the first
     * lookups race.
     */
    static Class noteListClass;

    //=====================================================================
    //------------------------------------------- CernerDocumentHandler methods

    protected void translateComplexDoc(
        BackendSession bsess, BackendRequest request,
        BackendResponse response, PKList outList,
        SastClinicalEvent eventFromIdCall)
        throws PelteRoException
    {            
        // Notes linked to one Document.
        checkAndTranslate(bsess, request, response, qdNoteDocument,
            true, 1, 0, outList);
        // Reports are collected apart from outList, so they are never returned as top-level notes,
        // only as documents of the note.
        PKSimpleList reportList = new PKSimpleList(); 
        // Notes linked to zero or more Reports.
        checkAndTranslate(bsess, request, response, qdNoteReport,
            true, 0, 0, reportList);
        
        // Only one note is expected; its reports are attached to it.
        Logic.assertTrue(outList.size() <= 1);
        
        // When the document pass produced no note, the parsed reports are dropped.
        if(outList.size() == 1)
        {
        	// After the size check this is the only note in the list.
        	Note note = (Note)outList.iterator().next();
            for(Iterator iter = reportList.iterator(); iter.hasNext(); )
            {
                Note report = (Note)iter.next();
                // Each report is added in the order the report pass produced it.
                note.addDocument(report);
            }
        }
    }

    /**
     * The configured note event-set root names decide which event sets the base handler queries.
     */
    protected String[] getEventSetNames()
    {
    	return Configuration.AppNoteEventSetRoot.getValue();
    }
    
    /**
     * Static so it can run inside the super(...) arguments; the checked ClassNotFoundException
     * becomes an unchecked NoClassDefFoundError.
     */
    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            // Shouldn't happen.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
