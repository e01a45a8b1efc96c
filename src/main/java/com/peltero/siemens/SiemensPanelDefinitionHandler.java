/*
 * Handler for panel definition lists whose translate adds nothing, so any list passed in comes
 * back unchanged. It also holds two public static lists, one of panel definitions and one of
 * component definitions, each created once when the class loads and never filled by this class.
 */
package com.peltero.siemens;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PanelDefinitionList;

public class SiemensPanelDefinitionHandler extends SiemensHandler {

    public static final PanelDefinitionList panelDefs = new PanelDefinitionList();
    public static final ComponentDefinitionList compDefs = new ComponentDefinitionList();

    public SiemensPanelDefinitionHandler() throws PelteRoException {
        super("", 500, PanelDefinitionList.class);
    }

    public void translate(BackendSession bsess, BackendRequest request, BackendResponse response,
            PKList list, BackendArgs args, Object iterobj) throws PelteRoException {

    }

}
