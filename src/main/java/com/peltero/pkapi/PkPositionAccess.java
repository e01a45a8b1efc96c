package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * Looks up PkPosition objects. Every call throws PelteRoException on failure, and only the
 * name lookup works without a PkContext.
 */
public interface PkPositionAccess {

    /** Find the position with the specified name */
    public PkPosition findPositionByName(String positionName) throws PelteRoException;

    /**
     * Find the position with the specified identifier
     */
    public PkPosition findPositionById(long positionId, PkContext context) throws PelteRoException;

    /**
     * Find all of the positions
     */
    public Collection findPositionsAll(PkContext context) throws PelteRoException;
}
