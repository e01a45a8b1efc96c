/*
 * Links modules and personnel through PJModulePKPersonnel rows, with Module as the left-hand side.
 * The plain lookups return the full list of the other side. The id lookups go through
 * getIdListByMatch. The two SyncRepositoryId variants first assert that the match has a positive
 * repository id. A match with an id of zero or less fails there, before any query runs.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Module;
import com.peltero.datamodel.ModuleList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.PKJoinObjectBase;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PJModulePKPersonnel;
import com.peltero.utils.Logic;

/**
 * Client for the PJModulePKPersonnel join: a PKPersonnel may have multiple modules and
 * any module may have multiple PKPersonnel.
 */
public class PJModulePKPersonnelClient extends PClientJoin {
    public PJModulePKPersonnelClient() {
        super(new PModuleClient(), new PPKPersonnelClient());
    }

    protected PKJoinObjectBase generateJoinObject() {
        return new PJModulePKPersonnel();
    }

    protected boolean isLhs(PKSyncObject pks) {
        return (pks instanceof Module);
    }

    /**
     * @return list of Modules that this PKPersonnel is connected to.
     */
    public ModuleList getModuleList(Transaction trans, PKPersonnel match) throws PelteRoException {
        return (ModuleList) super.getListByMatch(trans, match);
    }

    public PKPersonnelList getPKPersonnelList(Transaction trans, Module match) throws PelteRoException {
        return (PKPersonnelList) super.getListByMatch(trans, match);
    }

    /**
     * Makes the same id lookup as getPKPersonnelSyncRepositoryIdList but does not check the
     * match's repository id first.
     */
    public PKPersonnelList getPKPersonnelIdList(Transaction trans, Module match) throws PelteRoException {
        return (PKPersonnelList) super.getIdListByMatch(trans, match);
    }

    /**
     * Package-private. The match is put into the message string, so a failing check names the
     * personnel object. A negative id fails just as zero does.
     */
    ModuleList getModuleSyncRepositoryIdList(Transaction trans, PKPersonnel match) throws PelteRoException {
        Logic.assertTrue(match.getSyncRepositoryId() > 0, "SyncRepositoryID can not be zero: " + match);

        return (ModuleList) super.getIdListByMatch(trans, match);
    }

    public PKPersonnelList getPKPersonnelSyncRepositoryIdList(Transaction trans, Module match) throws PelteRoException {
        // Same guard as the personnel variant, but with no message naming the module.
        Logic.assertTrue(match.getSyncRepositoryId() > 0);

        return (PKPersonnelList) super.getIdListByMatch(trans, match);
    }

}
