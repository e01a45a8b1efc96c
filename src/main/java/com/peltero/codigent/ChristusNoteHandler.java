/*
 * Turns a clinical event response into Note objects for the note-keeper event set. translate
 * splits the response into its Document elements, wraps each one into a standalone response with
 * addHeaders, converts it with the inherited id query definition, post-processes it and then
 * enriches it through translateComplexDoc, which runs the document and report query definitions
 * against that one part. Each finished part is appended to the caller's list. Afterwards, when
 * ChristusNoteDefinitionHandler has left its uncollapsed definition list in the session, every
 * note's type is reset from its event code.
 */
package com.peltero.codigent;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Note;
import com.peltero.datamodel.NoteDefinitionList;
import com.peltero.datamodel.NoteList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.SastClinicalEvent;
import com.peltero.utils.Configuration;
import com.peltero.utils.Logic;
import com.peltero.utils.PKSimpleList;
import com.peltero.xmltranslator.DOMHelper;
import com.peltero.xmltranslator.QueryDefinition;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChristusNoteHandler extends CodigentClinicalEventHandler {
	
    /**
     * Query definition for the note body, applied per Document part in translateComplexDoc; its
     * companion below reads the reports.
     */
    private QueryDefinition qdNoteDocument;
    private QueryDefinition qdNoteReport;


    public ChristusNoteHandler() throws PelteRoException
    {
        super(
            "Note",
            com.peltero.datamodel.NoteList.class,
            new QueryDefinition("CodigentNote.xml"),
            XmlHandler.makeUrl(Configuration.BackendServletClinicalEvent.getValue()
        ));
        // Both extra query definitions are loaded once, when the handler is built.
        qdNoteDocument = new QueryDefinition("CodigentNoteDocument.xml");
        qdNoteReport = new QueryDefinition("CodigentNoteReport.xml");
    }
    
    
    protected String[] getEventSetNames()
    {
        return new String[] {CodigentBackend.getNoteKeeperEventSetName()};
    }

    
 //OVERRIDE TRANSLATE TO CALL TRANSLATE COMPLEX DOC   
    public void translate(
            BackendSession bsess,
            BackendRequest request,
            BackendResponse response,
            PKList list,
            BackendArgs args,
            Object iterobj) throws PelteRoException
       {
           // the currently defined BackendArgs structure does not support
           // get-everything requests.  If this backend will be providing the
           //source data for the handheld, a basic query needs to be defined
           // (something that takes no arguments but gives back only the list
           // of available data readable to the currently logged on user).
    	   Logic.assertTrue(args.isIdRequest(), "Data-only backend should never see detail call");

           SemanticStack ss = bsess.getLog().getStack();
           SemanticStack sst = ss.start("translate");

           // each Document element is translated as a message of its own
 		  Element root = response.getElement();
           // Finds Document elements at any depth under the root, in document order; with none,
           // the loop is skipped and only the type pass below runs.
           NodeList nl = root.getElementsByTagName("Document");
           SemanticStack sss = sst.start("postProcessList in : " + nl.getLength());
 		 for (int i = 0; i < nl.getLength(); i++) {
 			NoteList partList = new NoteList();
 	        Element document = (Element) nl.item(i);
 	        // Each Document is rebuilt as a complete response so the query definitions can convert
 	        // it exactly as they would a whole message.
 	        String withHeaders = addHeaders(document);
 	        BackendResponse partResp = new XmlMessage(request, withHeaders);
 			ArrayList array = queryDefId.convertElement(partResp.getElement(),
 					true, null);
 			partList.addAll(array);
 			array = null;
 			 
 			postProcessList(bsess, partList, iterobj);
 			// Takes the first note of this part, so the conversion must have produced at least one
 			// entry or next throws NoSuchElementException.
 			SastClinicalEvent  scce = (SastClinicalEvent)partList.iterator().next();
 			// Passing partResp and partList limits the document and report queries to this single
 			// Document.
 			translateComplexDoc(bsess, request, partResp, partList, scce);
 			
 			// Parts are appended in Document order after any entries the caller's list already
 			// held.
 			list.addAll(partList);
 		 }
            // This pass walks the whole list, including entries that were in it before this call.
            Iterator itit = list.iterator();
            
           // Null when no note definition translation has stored its list in this session; the
           // notes then keep the types set by translateComplexDoc.
           NoteDefinitionList ndlBeforeCollapse = (NoteDefinitionList) bsess.getSession().getValue(ChristusNoteDefinitionHandler.NoteDefKey);
           if(ndlBeforeCollapse != null){
           System.out.println("ndlBeforeCollapse : "+ ndlBeforeCollapse.size());
           while(itit.hasNext()){
           	Note note = (Note)itit.next();
           	
           	ndlBeforeCollapse.findEventSetByEventCode(note.getEventCode());
           	
           	//set type as the display of the event code fact
           	note.setType(note.getEventCode().getDisplay());
           	System.out.println("note : "+note.getType());
           }

           }
           else
           	System.out.println("note def list can not be found in the session");
            sss.end("out : " + list.size());

           sst.end("translate " + list);

       }


	/**
	 * Serializes the element and keeps the text from the first '<' found at index 2 or later,
	 * dropping whatever markup comes before it, then wraps the rest in ClinicalEvents between the
	 * transport's response fragments; if no such '<' exists, indexOf returns -1 and substring
	 * throws.
	 */
	private String addHeaders(Element doc) throws PelteRoException { 
		String document = DOMHelper.element2String(doc);
		String stripped = document.substring(document.indexOf('<', 2), document.length()); 
		return 
			CodigentTransport.GOODRESPONSE0
			+ CodigentTransport.GOODRESPONSE1
			+ "<ClinicalEvents>"
			+ stripped
			+ "</ClinicalEvents>"
			+ CodigentTransport.GOODRESPONSE2; 
	} 
	
	/**
	 * Fills outList from the document query and a separate list from the report query, then merges
	 * the reports into the single note.
	 */
	protected void translateComplexDoc(
			BackendSession bsess,
			BackendRequest request,
			BackendResponse response,
			PKList outList,
			SastClinicalEvent eventfFromIdCall) throws PelteRoException
		{
			checkAndTranslate(bsess, request, response, qdNoteDocument, true,
					1, 0L, outList);

			PKSimpleList reportList = new PKSimpleList();
			checkAndTranslate(bsess, request, response, qdNoteReport, true, 0,
	        		0L, reportList);

			// At most one note may result from the document query; with none, the reports are read
			// but not used.
			Logic.assertTrue(outList.size() <= 1);
			if (outList.size() == 1)
			{
				Note note = (Note) outList.iterator().next();
				// the first report supplies the type, the rest are appended as documents
				int i = 0;
				Iterator iter = reportList.iterator();
				while(iter.hasNext())
				{
					Note report = (Note)iter.next();
			
					// For example, with three reports the first only sets the type, and the second
					// and third are added to the note as documents.
					if (i>0)
					{
						note.addOrAppendDocument(report);
					}
					else
					{
						note.setType(report.getType());
					}
					++i;

					
				}
			}
		}

	
}
