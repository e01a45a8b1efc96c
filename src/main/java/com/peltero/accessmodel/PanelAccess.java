package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Panel;
import com.peltero.datamodel.PanelList;
import com.peltero.datamodel.Patient;

/**
 * The implementation for this will be used to get Panel information from the
 * system.
 */
public interface PanelAccess {
    
    /**
     * Takes a Panel as the key and a SemanticStack named formAssembly.
     */
    public Panel findPanel(Panel panel, SemanticStack formAssembly) 
        throws PelteRoException;

    /**
     * Either flag turns on panel assembly; populateComp also fully populates the components.
     */
    public PanelList findPanelsByPatient(Patient patient, boolean populated, 
                                  boolean populateComp, 
                   SemanticStack resurrection_criteria) 
        throws PelteRoException;
}
