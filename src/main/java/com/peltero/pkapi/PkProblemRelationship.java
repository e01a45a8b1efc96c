package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/**
 * Represents the relationship between a provider and a problem
 */
public interface PkProblemRelationship extends PkPersonnelRelationship {

    /**
     * Returns the handheld type ID of this relationship.
     */
    public long getHHTypeId() throws PelteRoException;

    /**
     * Sets the handheld type ID of this relationship.
     */
    public void setHHTypeId(long hhTypeId) throws PelteRoException;

    /**
     * Returns true if this PkUser has this PkProblem on his problem list
     */
    public boolean isUserRelationship(PkUser pelteRoUser) throws PelteRoException;

}
