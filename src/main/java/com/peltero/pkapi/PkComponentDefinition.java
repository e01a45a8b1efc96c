package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/**
 * This interface represents the PKComponentDefiniiton, which is the
 * design-time representation of the PKComponent.
 */
public interface PkComponentDefinition extends PkClinicalEventDefinition
{
  /**
   * Return the panel definition ID for this component definition.
   * @throws PelteRoException 
   */
  public long getPanelDefinitionId() throws PelteRoException;

  /**
   * Sets the panel definition ID for this component definition.
   * @throws PelteRoException 
   */
  public void setPanelDefinitionId(long panelDefinitionId) throws PelteRoException;

  /**
   * Sets a second long identifier on this component definition, kept apart from the panel
   * definition ID above.
   */
  public void setAlternateId(long alternateId) throws PelteRoException;
  
  /**
   * Returns the value stored by setAlternateId.
   */
  public long getAlternateId() throws PelteRoException;
}
