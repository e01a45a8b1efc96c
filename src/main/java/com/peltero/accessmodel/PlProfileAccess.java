/*
 * Declares lab-profile storage for PKPersonnel and Department owners. Each owner type has its own
 * create overload and id lookup, while save and delete take a PlProfile alone. Stock profiles are
 * fetched without any owner argument.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PlProfile;
import com.peltero.datamodel.PlProfileList;

/**
 *
 * This interface contains methods used for searching and storing lab profiles.
 * Profiles can be of type Personnel, Department or Stock.
 */
public interface PlProfileAccess {

  public PlProfile createPlProfile(PKPersonnel owner) throws PelteRoException;

  public PlProfile createPlProfile(Department owner) throws PelteRoException;

  public void savePlProfile(PlProfile toSave) throws PelteRoException;

  public void deletePlProfile(PlProfile toDelete) throws PelteRoException;

  public PlProfileList findProfilesByDept(Department dept) throws PelteRoException;

  public PlProfileList findProfilesByUser(PKPersonnel user) throws PelteRoException;

  /**
   * comptDefId is a long; the overload below takes the same id with a PKPersonnel owner instead.
   */
  public PlProfile findProfileById(Department owner, long comptDefId)
      throws PelteRoException;

  public PlProfile findProfileById(PKPersonnel owner, long comptDefId)
      throws PelteRoException;

  public PlProfileList findAllStockProfiles() throws PelteRoException;

}
