/*
 * Declares module retrieval by id, user or institution, save and delete operations, association
 * with an institution or with users, and unique id generation. Full-module finders and
 * description-only finders come in matching pairs, so a caller chooses between them for each
 * lookup.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * Every call takes a PkTransaction, and most finders also take a client type String.
 */
public interface PkModuleAccess{
  /**
   * Paired with findModuleDescriptionById below, which has an identical signature and returns a
   * PkModule as well.
   */
  public PkModule findModuleById(PkTransaction pktransaction, long id, String clientType) throws com.peltero.central.PelteRoException;
  public PkModule findModuleDescriptionById(PkTransaction pktransaction, long id, String clientType) throws com.peltero.central.PelteRoException;
  public Collection findModulesForUser(PkTransaction pktransaction, PkUser pkuser, String clientType) throws com.peltero.central.PelteRoException;
  public Collection findModulesForInstitution(PkTransaction pktransaction, PkInstitution ins, String clientType) throws com.peltero.central.PelteRoException;
  public Collection findModuleDescriptionsForUser(PkTransaction pktransaction, PkUser pkuser, String clientType) throws com.peltero.central.PelteRoException;
  public Collection findModuleDescriptionsForInstitution(PkTransaction pktransaction, PkInstitution ins, String clientType) throws com.peltero.central.PelteRoException;
  /**
   * Unlike the other finders, findModulesAll takes no client type.
   */
  public Collection findModulesAll(PkTransaction pktransaction) throws com.peltero.central.PelteRoException;
  public void saveModule(PkTransaction pktransaction, PkModule pkmodule) throws com.peltero.central.PelteRoException;
  /**
   * Two overloads exist: one takes only the module, and the other also takes a PkInstitution and a
   * raw Collection of users.
   */
  public void associateModuleWithAll(PkTransaction pktransaction, PkModule pkmodule) throws com.peltero.central.PelteRoException;
  public void associateModuleWithAll(PkTransaction pktransaction, PkModule pkmodule, PkInstitution pkins, Collection users) throws com.peltero.central.PelteRoException;
  public void associateModuleWithInstitution(PkTransaction pktransaction, PkModule pkmodule)throws com.peltero.central.PelteRoException;
  /**
   * Takes only the transaction and returns a long, so it is not tied to any module instance.
   */
  public long getUniqueId(PkTransaction pktransaction) throws com.peltero.central.PelteRoException;
  public void deleteModule(PkTransaction pktransaction, PkModule pkmodule) throws com.peltero.central.PelteRoException;
}
