package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * Interface allowing a developer to retrieve provider groups from
 * PelteRo.
 */
public interface PkProviderGroupAccess {

    /**
     * Find all of the provider groups
     */
    public Collection findProviderGroupsAll(PkContext context) throws PelteRoException;

    /**
     * Find the provider groups associated with the given user
     */
    public Collection findProviderGroupsForUser(PkUser user, PkContext context) throws PelteRoException;
}
