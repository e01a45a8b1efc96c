package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * 
 * Retrieve normalcy and completed ComponentToPanelStatus objects from persistent
 * storage.
 * 
 */
public interface PkComponentToPanelStatusAccess
{
  /**
   * Retrieve the list of ComponentToPanelStatus that specify when a parent Panel
   * is considered normal.
   * @throws PelteRoException 
   */
  public Collection findNormalcyComponentToPanelStatusAll(PkContext context) throws PelteRoException;

  /**
   * Retrieves the list of ComponentToPanelStatus that specify when a parent Panel
   * is considered complete.
   */
  public Collection findCompletedComponentToPanelStatusAll(PkContext context) throws PelteRoException;

  /**
   * Replaces the list of ComponentToPanelStatus that specify when a parent Panel
   * is considered normal with the values contained in componentToPanelStatusList.
   */
  public void saveNormalcyComponentToPanelStatusList(Collection componentToPanelStatusList) throws PelteRoException;

  /**
   * Replaces the list of ComponentToPanelStatus that specify when a parent Panel
   * is considered complete with the values contained in componentToPanelStatusList.
   */
  public void saveCompletedComponentToPanelStatusList(Collection componentToPanelStatusList) throws PelteRoException;
}
