/*
 * Declares storage of patient-list data filters owned by a user or a department: create, find,
 * save and delete, plus stock filters, and disallowed criteria and provider groups that are read
 * and saved as whole raw Collections. None of these methods takes a PkContext, unlike the patient
 * and order access interfaces.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public interface PkPlDataFilterAccess {


    /**
     * Three overloads find a filter by id: with no owner, with a user, or with a department.
     */
    PkPlDataFilter findFilterById(long filterId)
           throws PelteRoException;


    PkPlDataFilter findFilterById(PkUser user,
                                  long filterId)
           throws PelteRoException;


    PkPlDataFilter findFilterById(PkDepartment Department,
                                  long filterId)
           throws PelteRoException;


    /**
     * type is an int, like PkPlDataFilter.getType; this interface does not inherit
     * PkPlDataFilterConst, so its codes must be qualified here, as PkPlDataFilterConst.TYPE_HUPL.
     */
    java.util.Collection findFiltersByUser(PkUser user,
                         int type)
           throws PelteRoException;

    java.util.Collection findFiltersByDepartment(PkDepartment Department,
                               int type)
           throws PelteRoException;

    java.util.Collection findFiltersAll()
           throws PelteRoException;

    java.util.Collection findStockFilters( int dataFilterType )
           throws PelteRoException;
    /**
     * createFilter and saveFilter are separate calls, and saveFilter takes only the filter,
     * without its owner.
     */
    PkPlDataFilter createFilter(PkUser user,
                                int typ)
           throws PelteRoException;

    PkPlDataFilter createFilter(PkDepartment department,
                                int typ)
           throws PelteRoException;
    java.util.Collection findDisallowedCriteria()
           throws PelteRoException;

    /**
     * Takes the whole Collection in one call, the same shape findDisallowedCriteria returns.
     */
    void saveDisallowedCriteria(java.util.Collection collection)
           throws PelteRoException;

    java.util.Collection findDisallowedProviderGroups()
           throws PelteRoException;

    void saveDisallowedProviderGroups(java.util.Collection
                                      disallowedProviderGroups)
        throws PelteRoException;

    void saveFilter(PkPlDataFilter pkPlDataFilter)
        throws PelteRoException;
    void deleteFilter( PkPlDataFilter filter )
      throws PelteRoException;
}
