/*
 * Declares access to custom panel definitions: list all or per Institution, create one for an
 * Institution, save a list, and delete a single definition.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.CustomPanelDefinition;
import com.peltero.datamodel.CustomPanelDefinitionList;
import com.peltero.datamodel.Institution;

public interface CustomPanelDefinitionAccess
{
    public CustomPanelDefinitionList findCustomPanelDefinitionAll() throws PelteRoException;
    public CustomPanelDefinitionList findCustomPanelDefinitionForInstitution(Institution institution) throws PelteRoException;
    /**
     * Returns a CustomPanelDefinition; this interface has no single save, so storing it goes
     * through saveCustomPanelDefinitionList.
     */
    public CustomPanelDefinition createCustomPanelByInstitution(Institution institution) throws PelteRoException;
    public void saveCustomPanelDefinitionList(CustomPanelDefinitionList ccdList) throws PelteRoException;
    public void deleteCustomPanel(CustomPanelDefinition customPanelDefinition) throws PelteRoException;
}
