/*
 * Declares a named patient-list data filter with an int type and criteria, readable whole, by long
 * criteria type, or through location, visit type and medical service shortcuts, plus a provider
 * group list. It inherits the int codes TYPE_HUPL, TYPE_HPL and TYPE_HUPL_POPULATOR; isHupl and
 * isHpl are declared, with no predicate for the populator code.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public interface PkPlDataFilter extends PkObject, PkPlDataFilterConst {
     String getName()
           throws PelteRoException;
     int getType()
           throws PelteRoException;
    boolean isHupl()
          throws PelteRoException;
    boolean isHpl()
           throws PelteRoException;
    java.util.Collection getCriteria()
           throws PelteRoException;
    java.util.Collection getCriteriaByType( long criteriaType )
        throws PelteRoException;
    java.util.Collection getLocationCriteria()
        throws PelteRoException;
    java.util.Collection getVisitTypeCriteria()
        throws PelteRoException;
    java.util.Collection getMedicalServiceCriteria()
        throws PelteRoException;
    java.util.Collection getProviderGroupList()
        throws PelteRoException;
    /**
     * Returns a concrete ArrayList rather than a Collection, unlike the other list getters here.
     */
    public java.util.ArrayList typesInUse()
           throws PelteRoException;
}
