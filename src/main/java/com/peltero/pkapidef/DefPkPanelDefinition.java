/*
 * Wraps a PanelDefinition model object so API callers can read and change its category and its
 * component definitions under the session's access policy. Getters read straight from the model
 * and wrap component definitions with the session and policy. Setters call checkWriteAccess before
 * changing the model. getPKSyncObject hands the wrapped definition to ObjectBase.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PanelDefinition;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkComponentDefinition;
import com.peltero.pkapi.PkPanelDefinition;

import java.util.Collection;

public class DefPkPanelDefinition
    extends ObjectBase
  implements PkPanelDefinition
{
  /**
   * Constructor for DefPkPanelDefinition that takes a Session and 
   * a PanelDefinition.
   */
  public DefPkPanelDefinition(PanelDefinition paneldefinition, Session asession, PkAccessPolicy policy) {
    super(asession, policy);
    this.paneldefinition = paneldefinition;
  }

  PanelDefinition fromPk()
  {
    return paneldefinition;
  }

  final PanelDefinition paneldefinition;

  protected PKSyncObject getPKSyncObject()
  {
    return paneldefinition;
  }

  public Session getSession()
  {
    return asession;
  }

  public String getCategory() throws PelteRoException 
  {
    String result = paneldefinition.getCategory();
    return result;
  }

  /**
   * Set the category this definition falls under
   */
  public void setCategory(String newCategory) throws PelteRoException 
  {
    checkWriteAccess();
    paneldefinition.setCategory(newCategory);
  }

  public long[] getComponentDefinitionIdsArray() throws PelteRoException 
  {
    long[] result = paneldefinition.getComponentDefinitionIdsArray();
    return result;
  }

  public Collection getComponentDefinitionList() throws PelteRoException 
  {
    // Each component definition in the model's list is wrapped as an API object carrying this
    // session and policy.
    Collection result = UtilBase.toPkCollection(paneldefinition.getComponentDefinitionList(), asession, policy);
    return result;
  }

  public void setComponentDefinitionList(Collection col) throws PelteRoException 
  {
    // Conversion runs before checkWriteAccess, so a conversion failure is raised before the access
    // check is made.
    ComponentDefinitionList componentDefinitions = DefPkUtil.toComponentDefinitionList(col);
    checkWriteAccess();
    paneldefinition.setDefinitionList(componentDefinitions);
  }

  public void setComponentDefinition(PkComponentDefinition compdef) throws PelteRoException 
  {
    checkWriteAccess();
    // The single definition is converted to its model type and passed to the model, which decides
    // how it combines with the existing list.
    paneldefinition.setComponentDefinition(DefPkUtil.fromPkComponentDefinition(compdef));
  }

}
