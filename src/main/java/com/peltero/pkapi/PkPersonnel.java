/*
 * Declares read access to a person's name parts, UPIN and hospital identifier; of the name fields,
 * only the full name and last name have setters in this interface.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public interface PkPersonnel extends PkObject {
    String getFirstName()
           throws PelteRoException;
    String getUPIN()
           throws PelteRoException;
    String getHospitalIdentifier()
           throws PelteRoException;
    String getFullName()
           throws PelteRoException;
    void setFullName(String FullName)
           throws PelteRoException;
    String getLastName()
           throws PelteRoException;
    void setLastName(String LastName)
           throws PelteRoException;
    String getMiddleName()
           throws PelteRoException;
    String getPrefix()
           throws PelteRoException;
    String getSuffix()
           throws PelteRoException;

}
