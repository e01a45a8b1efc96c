package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public interface PkPanelAccess {
    PkPanel createPanel(long panelType) throws PelteRoException;
    PkPanel findPanel(PkPanel pk,PkContext pkctx) throws PelteRoException;
    /**
     * The two boolean filters share their names with the panel's getViewed and getImportant flags.
     */
    java.util.Collection findPanelsByPatient(
            PkPatient patient,
            boolean unviewedOnly,
            boolean importantOnly,
            PkContext pkctx)
    throws PelteRoException;
}
