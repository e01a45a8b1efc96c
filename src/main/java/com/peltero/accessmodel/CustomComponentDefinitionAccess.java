/*
 * Declares list-only access to custom component definitions: read all, read those for one
 * Institution, or save a whole list; this interface has no single-item methods.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.CustomComponentDefinitionList;
import com.peltero.datamodel.Institution;

public interface CustomComponentDefinitionAccess
{
    public CustomComponentDefinitionList findCustomComponentDefinitionAll() throws PelteRoException;
    public CustomComponentDefinitionList findCustomComponentDefinitionForInstitution(Institution institution) throws PelteRoException;
    public void saveCustomComponentDefinitionList(CustomComponentDefinitionList ccdList) throws PelteRoException;
}
