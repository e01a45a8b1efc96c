/*
 * Links modules and institutions through PJModuleInstitution rows, with Module as the left-hand
 * side. The two public lookups take one side as the match and return the list of the other side.
 * The package-private lookup goes through getIdListByMatch.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.InstitutionList;
import com.peltero.datamodel.Module;
import com.peltero.datamodel.ModuleList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.PKJoinObjectBase;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PJModuleInstitution;

public class PJModuleInstitutionClient extends PClientJoin {
    public PJModuleInstitutionClient() {
        super(new PModuleClient(), new PInstitutionClient());
    }

    protected PKJoinObjectBase generateJoinObject() {
        return new PJModuleInstitution();
    }

    protected boolean isLhs(PKSyncObject pks) {
        return (pks instanceof Module);
    }

    /**
     * An Institution match is not a Module, so isLhs is false for it, and the result is cast to
     * ModuleList.
     */
    public ModuleList getModuleList(Transaction trans, Institution match) throws PelteRoException {
        return (ModuleList) super.getListByMatch(trans, match);
    }

    public InstitutionList getInstitutionList(Transaction trans, Module match) throws PelteRoException {
        return (InstitutionList) super.getListByMatch(trans, match);
    }

    /**
     * Package-private, so only classes in com.peltero.persistencemodel can call it.
     */
    ModuleList getModuleSyncRepositoryIdList(Transaction trans, Institution match) throws PelteRoException {
        Institution copy = new Institution();
        copy.setSyncRepositoryId(match.getSyncRepositoryId());

        return (ModuleList) super.getIdListByMatch(trans, match);
    }
}
