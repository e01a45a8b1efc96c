package com.peltero.datamodel;

import com.peltero.central.PelteRoException;

/**
 * generic interface for classes that may directly provide a list of associated personnel
 *
 */
public interface AssociatedPersonnel {

  /**
   * get the personnel associated with the current object
   * @return personnelList list of associated personnel
   * @throws PelteRoException
   */
  PersonnelList getAssociatedPersonnel() throws PelteRoException;
  
}
