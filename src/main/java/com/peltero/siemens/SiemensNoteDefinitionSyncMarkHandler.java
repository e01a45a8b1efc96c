/*
 * Handler for note definition lists whose translate adds nothing, so any list passed in comes back
 * unchanged. The public static defs list is created once when the class loads and is not read or
 * filled anywhere in this class.
 */
package com.peltero.siemens;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.NoteDefinitionList;
import com.peltero.datamodel.PKList;

public class SiemensNoteDefinitionSyncMarkHandler extends SiemensHandler {

    public static final NoteDefinitionList defs = new NoteDefinitionList();

    public SiemensNoteDefinitionSyncMarkHandler() throws PelteRoException {
        super("", 500, NoteDefinitionList.class);
    }

    public void translate(BackendSession bsess, BackendRequest request, BackendResponse response,
            PKList list, BackendArgs args, Object iterobj) throws PelteRoException {

    }

}
