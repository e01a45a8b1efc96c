package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * Retrieve filter objects from persistent storage.
 * 
 */
public interface PkFilterAccess
{
  /**
   * Retrieve the filter uniquely identified by the specified ID.
   */
  public PkFilter findFilterById(long id) throws PelteRoException;

  /**
   * Retrieve the filter with the specified name.
   */
  public PkFilter findFilterByName(String name) throws PelteRoException;

  /**
   * Retrieve the list of filters for the specified user. This does not include
   * filters specified for the department to which the user belongs. Filters
   * specific to the user's department can be obtained by calling
   * findFiltersByDepartment().
   */
  public Collection findFiltersByUser(PkUser user) throws PelteRoException;

  /**
   * Retrieve the list of filters for the specified department. This does not
   * included filters defined by the department but are specific to individual
   * users in the specified department.
   */
  public Collection findFiltersByDepartment(PkDepartment department) throws PelteRoException;

  /**
   * Retrieve the list of filters specific for the specified institution. This
   * does not included filters defined for specific users or departments within
   * the given institution.
   */
  public Collection findFiltersByInstitution(PkInstitution institution) throws PelteRoException;

  /**
   * Retrieve all filters. This includes, for example, filters for all
   * departments, institutions and users.
   */
  public Collection findFiltersAll() throws PelteRoException;

  /**
   * Save the specific filter to the specified database. If the filter already
   * exists in the data base, then the filter will replace the filter with the
   * same ID within the database. If the filter does not exist in the database,
   * the filter will then be added.
   */
  public void saveFilter(PkFilter filter) throws PelteRoException;
  /**
   * Does the same as saveFilter(PkFilter) but runs within the caller's PkTransaction, so the save
   * is grouped with that transaction's other work.
   */
  public void saveFilter(PkTransaction trx, PkFilter filter) throws PelteRoException;

  /**
   * Saves a raw Collection whose elements are expected to be PkFilter objects, since the compiler
   * does not check them.
   */
  public void saveFilterList(Collection filterList) throws PelteRoException;
  /**
   * Transaction-scoped form of saveFilterList.
   */
  public void saveFilterList(PkTransaction trx, Collection filterList) throws PelteRoException;

  /**
   * Creates a user-level filter. findFiltersByUser returns these, and findFiltersByDepartment does
   * not.
   */
  public PkFilter createFilter(PkUser user) throws PelteRoException;
  /**
   * Creates a department-level filter. findFiltersByDepartment excludes filters specific to
   * individual users.
   */
  public PkFilter createFilter(PkDepartment department) throws PelteRoException;

  public void deleteFilter(PkFilter filter) throws PelteRoException;
}
