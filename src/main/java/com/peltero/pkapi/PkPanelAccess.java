package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public interface PkPanelAccess {
    PkPanel createPanel(long id) throws PelteRoException;
    PkPanel findPanel(PkPanel pk,PkContext pkctx) throws PelteRoException;
    /**
     * The two boolean flags choose whether the panels and their component lists are populated.
     */
    java.util.Collection findPanelsByPatient(
            PkPatient patient,
            boolean populated,
            boolean populateComp,
            PkContext pkctx)
    throws PelteRoException;
}
