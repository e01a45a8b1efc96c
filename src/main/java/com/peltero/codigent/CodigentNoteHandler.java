/*
 * Turns a clinical-event response that holds several Document elements into Note objects, one
 * document at a time. translate wraps each Document in a full response envelope, converts it with
 * the main query and post-processes it. translateComplexDoc then runs two more queries on that
 * same single-document response and merges the report entries into the note before the part joins
 * the caller's list.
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

public class CodigentNoteHandler extends CodigentClinicalEventHandler {

    /**
     * This query fills the note itself, while qdNoteReport fills a separate list of reports whose
     * entries are merged into that note.
     */
    private QueryDefinition qdNoteDocument = new QueryDefinition("CodigentNoteDocument.xml");
    private QueryDefinition qdNoteReport = new QueryDefinition("CodigentNoteReport.xml");
    
    public CodigentNoteHandler() throws PelteRoException {
        super( "Note", 
                NoteList.class,
                new QueryDefinition("CodigentNote.xml"),
                XmlHandler.makeUrl(Configuration.BackendServletClinicalEvent.getValue())
        );
    }

    protected String[] getEventSetNames() {
        return new String[] { CodigentBackend.getNoteKeeperEventSetName() };
    }

    public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, PKList list,
            BackendArgs args, Object iterobj) throws PelteRoException {
        // Only id requests are translated here, and a detail request fails this assertion.
        Logic.assertTrue( args.isIdRequest(), "Data-only backend should never see detail call");

        SemanticStack ss = bsess.getLog().getStack();
        SemanticStack sst = ss.start("translate");

        // strip the multiple documents out and do them one at a time
        Element root = response.getElement();
        NodeList nl = root.getElementsByTagName("Document");
        SemanticStack sss = sst.start("postProcessList in : " + nl.getLength());
        for (int i=0; i < nl.getLength(); i++) {
            // A fresh NoteList per Document makes the at-most-one-note check in
            // translateComplexDoc apply to each document rather than to the whole response.
            NoteList partList = new NoteList();
            Element document = (Element) nl.item(i);
            // The Document is re-wrapped in the envelope and a ClinicalEvents element so that
            // XmlMessage can parse it as a complete response on its own.
            String withHeaders = addHeaders( document);
            BackendResponse partResp = new XmlMessage( request, withHeaders);
            ArrayList array = queryDefId.convertElement( partResp.getElement(), true, this);
            partList.addAll(array);
            array = null;
            postProcessList( bsess, partList, iterobj );

            // This takes the first converted event, and if conversion produced nothing, next()
            // throws NoSuchElementException.
            SastClinicalEvent sce = (SastClinicalEvent) partList.iterator().next();
            translateComplexDoc( bsess, request, partResp, partList, sce);
            list.addAll( partList);
        }
        sss.end( "out : " + list.size());
        sst.end( "translate " + list);
    }

    private String addHeaders(Element doc) throws PelteRoException
    {
        String document = DOMHelper.element2String( doc);
        // The string is cut at the first '<' found from index 2 onward, which drops the leading
        // markup before it. For "<?x?><Document/>" the search finds index 5 and keeps
        // "<Document/>". If no '<' follows, indexOf returns -1 and substring throws.
        String stripped = document.substring( document.indexOf('<',2), document.length());
        return CodigentTransport.GOODRESPONSE0 + CodigentTransport.GOODRESPONSE1 + "<ClinicalEvents>" + stripped +
                "</ClinicalEvents>" + CodigentTransport.GOODRESPONSE2;
    }

    protected void translateComplexDoc(BackendSession bsess, BackendRequest request,
                                       BackendResponse response, PKList outList,
                                       SastClinicalEvent eventfFromIdCall) throws PelteRoException {
        // The document query adds to the same list that translate already filled, and the two
        // together may leave at most one note there.
        checkAndTranslate(bsess, request, response, qdNoteDocument, true, 1, 0L, outList);

        PKSimpleList reportList = new PKSimpleList();
        // Reports go into their own list, so they never count toward the one-note limit checked
        // next.
        checkAndTranslate(bsess, request, response, qdNoteReport, true, 0, 0L, reportList);

        Logic.assertTrue( outList.size() <=1);
        if( outList.size() ==1)
        {
            Note note = (Note) outList.iterator().next();
            int i=0;
            for (Iterator iter = reportList.iterator(); iter.hasNext();) {
                Note report = (Note) iter.next();
                // the first report only supplies the type; later ones are appended as documents
                if( i > 0) {
                    note.addOrAppendDocument(report);
                } else {
                    note.setType(report.getType());
                }
                ++i;
            }

        }
    }
}
