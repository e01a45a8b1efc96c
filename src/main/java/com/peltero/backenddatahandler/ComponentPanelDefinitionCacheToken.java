/*
 * Declares accessors for a cache token that holds panel and component definitions, each kept both
 * as an id list and as a full definition list, with a setter for each. One more getter returns an
 * object typed only as Object.
 */
package com.peltero.backenddatahandler;

import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.PanelDefinitionList;

public interface ComponentPanelDefinitionCacheToken
{
    public Object getComponentPanelDefinitionSyncer();

    public PanelDefinitionList getPanelDefinitionIdList();

    public void setPanelDefinitionIdList(PanelDefinitionList panelDefinitionIdList);

    public ComponentDefinitionList getComponentDefinitionIdList();

    public void setComponentDefinitionIdList(ComponentDefinitionList componentDefinitionIdList);

    public PanelDefinitionList getPanelDefinitionList();

    public void setPanelDefinitionList(PanelDefinitionList panelDefinitionList);

    public ComponentDefinitionList getComponentDefinitionList();

    public void setComponentDefinitionList(ComponentDefinitionList componentDefinitionList);
}
