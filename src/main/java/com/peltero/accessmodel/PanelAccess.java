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
     * Two separate booleans narrow the result: active_orders_only and in_patient.
     */
    public PanelList findPanelsByPatient(Patient patient, boolean active_orders_only, 
                                  boolean in_patient, 
                   SemanticStack resurrection_criteria) 
        throws PelteRoException;
}
