/*
 * Declares a named position and its declarable account-personnel relationship types, held as
 * reference-data values: one value is given with setDeclarableAccountPrsnlRelationship, or the
 * whole raw Collection is read or replaced with the list pair.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/** Interface for the position object. */
public interface PkPosition extends PkObject {

    String getName()
           throws PelteRoException;

    void setName(String Name)
           throws PelteRoException;

    void setDeclarableAccountPrsnlRelationship(PkReferenceDataValue DeclarableAccountPrsnlRelationship)
           throws PelteRoException;

    java.util.Collection getDeclarableAccountPrsnlRelationshipList()
           throws PelteRoException;

    void setDeclarableAccountPrsnlRelationshipList(java.util.Collection
            DeclarableAccountPrsnlRelationshipList)
           throws PelteRoException;


}
