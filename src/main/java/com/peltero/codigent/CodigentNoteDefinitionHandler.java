/*
 * Handles note-definition event sets. The constructor binds the handler to the NoteDefinition
 * name, the NoteDefinitionList type, a query file and the clinical-event servlet URL, and
 * translate reshapes the inherited result.
 */
package com.peltero.codigent;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.EventSetList;
import com.peltero.datamodel.NoteDefinitionList;
import com.peltero.datamodel.PKList;
import com.peltero.utils.Configuration;

public class CodigentNoteDefinitionHandler extends CodigentEventSetHandler {

    public CodigentNoteDefinitionHandler() throws PelteRoException {
        super(
                "NoteDefinition",
                NoteDefinitionList.class,
                "CodigentNoteDefinition.xml",
                XmlHandler.makeUrl(Configuration.BackendServletClinicalEvent.getValue())
        );
    }

    public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, PKList outList,
            BackendArgs args, Object iterobj ) throws PelteRoException {
        super.translate(bsess, request, response, outList, args, iterobj);
        EventSetList list = (EventSetList)outList;
        // This must run after super.translate has filled outList. outList must be an EventSetList,
        // or the cast above throws ClassCastException.
        list.collapseAndInsertRoot();
    }
    
    protected String[] getEventSetNames() {
        return new String[] { CodigentBackend.getNoteKeeperEventSetName() };
    }
}
