/*
 * Declares reads of ComponentDefinition records by name, by id, by a list of ids, or all; only the
 * two list forms take a SemanticStack.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentDefinitionList;

public interface ComponentDefinitionAccess
{
    public ComponentDefinition findComponentDefinitionByName(String name) throws PelteRoException;
    public ComponentDefinition findComponentDefinitionById(long id) throws PelteRoException;
    /**
     * The ids to look up arrive inside a ComponentDefinitionList, and the matches come back as
     * another list.
     */
    public ComponentDefinitionList findComponentDefinitionByIds(ComponentDefinitionList List, SemanticStack s) throws PelteRoException;
    public ComponentDefinitionList findComponentDefinitionsAll(SemanticStack s) throws PelteRoException;
}
