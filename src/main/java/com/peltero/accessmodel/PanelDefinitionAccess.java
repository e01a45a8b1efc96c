/*
 * Declares storage and lookup of PanelDefinition objects. A definition is created from a long
 * institution id. Finders return all definitions, those for one Institution, or those matching ids
 * carried by existing PanelDefinition objects, each with SemanticStack filters. Saving works on a
 * whole list.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.PanelDefinition;
import com.peltero.datamodel.PanelDefinitionList;

/**
 *
 * This interface holds the methods dealing with the storage and retrieval
 * of PanelDefinition objects
 */
public interface PanelDefinitionAccess {

    public PanelDefinition createPanelDefinition(long inst_id)
	throws PelteRoException;

    public PanelDefinitionList findPanelDefinitionAll(SemanticStack filters)
	throws PelteRoException;
    
    public PanelDefinitionList findPanelDefinitionForInstitution(Institution inst,
                                                                 SemanticStack filters)
	throws PelteRoException;
    
    public PanelDefinition findPanelDefinitionById(PanelDefinition panel, 
                            SemanticStack filters)
	throws PelteRoException;

    /**
     * List form of findPanelDefinitionById: the ids come in as a PanelDefinitionList rather than
     * as numbers.
     */
    public PanelDefinitionList findPanelDefinitionByIds(PanelDefinitionList panels, 
						        SemanticStack filters)
	throws PelteRoException;

    public void savePanelDefinitionList(PanelDefinitionList panels)
	throws PelteRoException;

    
}
