package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.ProviderGroupList;

/**
 * The implementation of this interface will be responsible for retrieving
 *   a listing of Provider Groups from Patient Keeper.
 *
 */
public interface ProviderGroupAccess {

    public ProviderGroupList findProviderGroupsAll(SemanticStack filters)
            throws PelteRoException;

    /**
     * Same as findProviderGroupsAll, but narrowed to one PKPersonnel.
     */
    public ProviderGroupList findProviderGroupsForPKPersonnel(
            PKPersonnel pkPers, SemanticStack filters)
            throws PelteRoException;
}
