package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PlDataFilter;
import com.peltero.datamodel.PlDataFilterList;
import com.peltero.datamodel.ProviderGroupList;
import com.peltero.datamodel.ReferenceDataValueList;

/**
 * This interface contains methods used for filtering lab data. Filters can be a patient,
 * department, personnel, or stock filter.
 *
 */
public interface PlDataFilterAccess {

  /**
   * Three overloads find a filter by id: with no owner, with a PKPersonnel owner, or with a
   * Department owner.
   */
  public PlDataFilter findFilterById(long filter_id) 
          throws PelteRoException;
  
  public PlDataFilter findFilterById(PKPersonnel owner, long filter_id) 
          throws PelteRoException;
  
  public PlDataFilter findFilterById(Department owner, long filter_id)
          throws PelteRoException;

  /**
   * type is a plain int, shared with the department and stock finders.
   */
  public PlDataFilterList findFiltersByPKPersonnel(PKPersonnel owner, int type)
      throws PelteRoException;
  
  public PlDataFilterList findFiltersByDepartment(Department owner, int type)
          throws PelteRoException;
  
  public PlDataFilterList findFiltersAll() 
          throws PelteRoException;
  
  /**
   * Takes only type, since stock filters are not looked up by owner here.
   */
  public PlDataFilterList findStockFilters(int type)
      throws PelteRoException;

  /**
   * createFilter is overloaded by owner type, the same way findFilterById is.
   */
  public PlDataFilter createFilter(PKPersonnel owner, int type)
      throws PelteRoException;
  
  public PlDataFilter createFilter(Department owner, int type)
      throws PelteRoException;

  /**
   * Each find of disallowed criteria or provider groups has a matching save that takes the same
   * list type.
   */
  public ReferenceDataValueList findDisallowedCriteria()
          throws PelteRoException;

  public void saveDisallowedCriteria(ReferenceDataValueList toSave)
          throws PelteRoException;

  public ProviderGroupList findDisallowedProviderGroups()
          throws PelteRoException;

  public void saveDisallowedProviderGroups(ProviderGroupList toSave)
          throws PelteRoException; 
  
  public void saveFilter(PlDataFilter toSave)
          throws PelteRoException;
  
  public void deleteFilter(PlDataFilter toDelete)
          throws PelteRoException;

}
