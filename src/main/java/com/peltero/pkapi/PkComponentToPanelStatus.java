/*
 * Declares a status pairing object that carries a component status and a panel status, each held
 * as an ID and a name; every accessor may throw PelteRoException.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/**
 * 
 * Transient object representing the Pk ComponentToPanelStatus values
 * of a patient.
 * 
 */
public interface PkComponentToPanelStatus extends PkObject
{
  public long getComponentStatusId() throws PelteRoException;

  public String getComponentStatusName() throws PelteRoException;

  /**
   * Each status ID and its name have separate getters and setters here, so callers set them one at
   * a time.
   */
  public long getPanelStatusId() throws PelteRoException;

  public String getPanelStatusName() throws PelteRoException;

  public void setComponentStatusId(long componentStatusId) throws PelteRoException;

  public void setComponentStatusName(String componentStatusName) throws PelteRoException;

  public void setPanelStatusId(long panelStatusId) throws PelteRoException;

  public void setPanelStatusName(String panelStatusName) throws PelteRoException;
}
