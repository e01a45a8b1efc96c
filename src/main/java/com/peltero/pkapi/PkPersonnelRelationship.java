/*
 * Declares a read-only relationship with a name, an abbreviated name and a long type id, giving
 * the personnel as a PkPersonnel object and as its long id and name.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public interface PkPersonnelRelationship extends PkObject {
    String getAbbrevName()
           throws PelteRoException;
    String getName()
           throws PelteRoException;

    PkPersonnel getPersonnel()
           throws PelteRoException;

    long getPersonnelId()
           throws PelteRoException;

    String getPersonnelName()
           throws PelteRoException;

    long getTypeId()
           throws PelteRoException;

}
