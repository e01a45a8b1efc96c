package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Panel;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkComponent;
import com.peltero.pkapi.PkPanel;
import com.peltero.pkapi.PkReferenceDataValue;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

/**
 * Wraps one Panel. Setters call checkWriteAccess before changing the panel, and getters make no
 * check.
 */
public class DefPkPanel
    extends ObjectBase
  implements PkPanel
{
  /**
   * Constructor for DefPkPanel that takes a Session and a Panel.
   */
  public DefPkPanel(Panel panel, Session asession, PkAccessPolicy policy) {
    super(asession, policy);
    this.panel = panel;
  }

  /**
   * Returns the wrapped Panel itself, so edits made through it skip the access check.
   */
  Panel fromPk()
  {
    return panel;
  }

  final Panel panel;

  protected PKSyncObject getPKSyncObject()
  {
    return panel;
  }

  public Session getSession()
  {
    return asession;
  }

  /**
   * Get the timestamp for this Panel.
   */
  public PKTimestamp getClinicalSignificantTime() throws PelteRoException 
  {
    PKTimestamp result = panel.getClinicalSignificantTime();
    return result;
  }

  /**
   * Get the completed status of this panel.
   */
  public PkReferenceDataValue getCompletedStatus() throws PelteRoException 
  {
    // Wrapped fresh on each call with this wrapper's session and policy.
    PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue(panel.getCompletedStatus(), asession, policy);
    return result;
  }

  /**
   * Get the list of components that are in this panel.
   */
  public Collection getComponentList() throws PelteRoException 
  {
    // Each component is wrapped with this session and policy, so the returned objects keep the
    // same access rules.
    Collection result = UtilBase.toPkCollection(panel.getComponentList(), asession, policy);
    return result;
  }

  /**
   * Get the isImportant flag. Indicates whether any components 
   * in this panel is important or not.
   */
  public boolean getImportant() throws PelteRoException 
  {
    boolean result = panel.getImportant();
    return result;
  }

  /**
   * Get the normal status of this panel.
   */
  public PkReferenceDataValue getNormalStatus() throws PelteRoException 
  {
    PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue(panel.getNormalStatus(), asession, policy);
    return result;
  }

  /**
   * Get the number of components in this panel that are new.
   */
  public long getNumberNewComponents() throws PelteRoException 
  {
    long result = panel.getNumberNewComponents();
    return result;
  }

  /**
   * Get the panelDefinitionId of this panel.
   */
  public long getPanelDefinitionId() throws PelteRoException 
  {
    long result = panel.getPanelDefinitionId();
    return result;
  }

  /**
   * Get the patientId for this Panel.
   */
  public long getPatientId() throws PelteRoException 
  {
    long result = panel.getPatientId();
    return result;
  }

  /**
   * Get the viewed flag for this Panel.
   */
  public boolean getViewed() throws PelteRoException 
  {
    boolean result = panel.getViewed();
    return result;
  }

  /**
   * Set the time of this Panel.
   */
  public void setClinicalSignificantTime(PKTimestamp newTime) throws PelteRoException 
  {
    checkWriteAccess();
    panel.setClinicalSignificantTime(newTime);
  }

  /**
   * Set the completed status of this panel.
   */
  public void setCompletedStatus(PkReferenceDataValue newCompletedStatus) throws PelteRoException 
  {
    checkWriteAccess();
    panel.setCompletedStatus(DefPkUtil.fromPkReferenceDataValue(newCompletedStatus));
  }

  /**
   * Add the given Component to the list of components under this 
   * panel.
   */
  public void setComponent(PkComponent newComponent) throws PelteRoException 
  {
    checkWriteAccess();
    // Adds one component to the panel, going by its doc comment. Use setComponentList to replace
    // the whole list.
    panel.setComponent(DefPkUtil.fromPkComponent(newComponent));
  }

  /**
   * Set the list of components under this panel
   */
  public void setComponentList(Collection newComponents) throws PelteRoException 
  {
    // Conversion runs before the access check, so bad input fails even without write access. The
    // panel is changed only after both steps succeed.
    ComponentList components = DefPkUtil.toComponentList(newComponents);
    checkWriteAccess();
    panel.setComponentList(components);
  }

  /**
   * Set the isImportant flag. Indicates whether any components 
   * in this panel is important or not.
   */
  public void setImportant(boolean newImportant) throws PelteRoException 
  {
    checkWriteAccess();
    panel.setImportant(newImportant);
  }

  /**
   * Set the normal status of this panel.
   */
  public void setNormalStatus(PkReferenceDataValue newNormalStatus) throws PelteRoException 
  {
    checkWriteAccess();
    panel.setNormalStatus(DefPkUtil.fromPkReferenceDataValue(newNormalStatus));
  }

  /**
   * Set the number of components in this panel that are new.
   */
  public void setNumberNewComponents(long newNumberNewComponents) throws PelteRoException 
  {
    checkWriteAccess();
    // Taken as given. Nothing here checks this number against the actual component list.
    panel.setNumberNewComponents(newNumberNewComponents);
  }

  /**
   * Set the panelDefinitionId of this panel.
   */
  public void setPanelDefinitionId(long newPanelDefinitionId) throws PelteRoException 
  {
    checkWriteAccess();
    panel.setPanelDefinitionId(newPanelDefinitionId);
  }

  /**
   * Set the patientId for this Panel.
   */
  public void setPatientId(long newPatientId) throws PelteRoException 
  {
    checkWriteAccess();
    panel.setPatientId(newPatientId);
  }

  /**
   * Set the viewed flag for this Panel.
   */
  public void setViewed(boolean newViewed) throws PelteRoException 
  {
    checkWriteAccess();
    panel.setViewed(newViewed);
  }

  /**
   * Get the orderId for this Panel.
   */
  public long getOrderId() throws PelteRoException 
  {
    long result = panel.getOrderId();
    return result;
  }

  /**
   * Set the orderId for this Panel.
   */
  public void setOrderId(long orderId) throws PelteRoException 
  {
    checkWriteAccess();
    panel.setOrderId(orderId);
  }

}
