package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.Module;
import com.peltero.datamodel.ModuleList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.repository.Transaction;

import java.util.List;

/**
 * This interface exposes methods to get, save and assign an application to a
 * user in the Patient Keeper system.
 */
public interface ModuleAccess {

    /**
     * Every method in this interface takes the caller's Transaction first.
     * findModuleDescriptionsForPKPersonnel takes the same arguments.
     */
    public ModuleList findModulesForPKPersonnel(Transaction t, PKPersonnel user, String clientType)
	throws PelteRoException;

    public ModuleList findModulesForInstitution(Transaction t, Institution inst, String clientType)
	throws PelteRoException;

    public ModuleList findModuleDescriptionsForPKPersonnel
        (Transaction t, PKPersonnel user, String clientType)
	throws PelteRoException;

    public ModuleList findModuleDescriptionsForInstitution(Transaction t, Institution inst, String clientType)
	throws PelteRoException;

    public ModuleList findModulesAll(Transaction t)
	throws PelteRoException;

    public void saveModule(Transaction t, Module toSave)
	throws PelteRoException;

    /**
     * This overload takes only the Module. The overload below also takes an Institution and a
     * PKPersonnelList.
     */
    public void associateModuleWithAll(Transaction t, Module toAssociate)
	throws PelteRoException;

    public void associateModuleWithAll(Transaction t, Module toAssociate, Institution inst, PKPersonnelList userlist)
	throws PelteRoException;

    public void associateModuleWithInstitution(Transaction t, Module toAssociate)
	throws PelteRoException;

    /**
     * ModuleId is a primitive long. clientType is passed alongside it, as in the list finders.
     */
    public Module findModuleById(Transaction t, long ModuleId, String clientType)
	throws PelteRoException;

    /**
     * Returns a long obtained within the given Transaction.
     */
    public long getUniqueId(Transaction t)
	throws PelteRoException;

    /**
     * appList is a raw List, so its element type is not checked at compile time. associateAll is
     * passed with it as a separate flag.
     */
    public void uploadHHApps(Transaction transaction,
                             List appList,
                             boolean associateAll)
        throws PelteRoException;

    /**
     * Same arguments as findModuleById, but for the description variant.
     */
    public Module findModuleDescriptionById(Transaction t, long ModuleId,
                                            String clientType)
	throws PelteRoException;

    public void deleteModule(Transaction t, Module toDelete)
	throws PelteRoException;
}
