/*
 * Declares personnel with a long type id, repeating PkPersonnel's name and identifier accessors
 * with setters for each and adding a personnel id. It inherits the long TYPE_ constants from
 * PkPersonnelTypeConst.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public interface PkPersonnelType extends PkObject, PkPersonnelTypeConst {
    /**
     * The object has no setter while setPersonnelId sets the id; nothing here keeps the two in
     * step.
     */
    PkPersonnel getPersonnel()
           throws PelteRoException;

    /**
     * Two pairs of inherited constants share values, so a type id of 6 equals both TYPE_ATTENDING
     * and TYPE_SECONDARY, and 7 equals both TYPE_ORDERING and TYPE_ADMITTING; equality checks
     * cannot tell those pairs apart.
     */
    long getTypeId()
           throws PelteRoException;

    String getFirstName()
           throws PelteRoException;

    String getUPIN()
           throws PelteRoException;

    String getHospitalIdentifier()
           throws PelteRoException;

    String getFullName()
           throws PelteRoException;

    long getPersonnelId()
        throws PelteRoException;

    String getLastName()
           throws PelteRoException;


    void setUPIN(String UPIN)
           throws PelteRoException;

    void setHospitalIdentifier(String HospitalIdentifier)
           throws PelteRoException;

    void setFirstName(String FirstName)
           throws PelteRoException;

    void setFullName(String FullName)
           throws PelteRoException;

    void setPersonnelId(long PersonnelId)
           throws PelteRoException;

    void setLastName(String LastName)
           throws PelteRoException;

    String getMiddleName()
           throws PelteRoException;

    String getPrefix()
           throws PelteRoException;

    String getSuffix()
           throws PelteRoException;

    void setMiddleName(String MiddleName)
           throws PelteRoException;

    void setPrefix(String Prefix)
           throws PelteRoException;

    void setSuffix(String Suffix)
           throws PelteRoException;


}
