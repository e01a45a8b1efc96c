/*
 * Stores and looks up modules through a PModuleClient and links them to institutions and
 * personnel. The find methods either return the result of getIdList as is, or pass that id list to
 * getListByIDList to load full module objects. Uploading takes a list of HHApp objects.
 * uploadHHApps reads the first institution and all personnel ids once, then uploadHHApp does four
 * things for each app: registers it in the module inventory if needed, reuses or creates the
 * Module for its application id, persists it, and links it to the institution alone or to the
 * institution and personnel. Every method runs inside the caller's Transaction, and none of them
 * starts or ends it.
 */
package com.peltero.storage;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.InstitutionAccess;
import com.peltero.accessmodel.ModuleAccess;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.InstitutionList;
import com.peltero.datamodel.Module;
import com.peltero.datamodel.ModuleList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.handheldutils.HHApp;
import com.peltero.persistencemodel.PJModulePKPersonnelClient;
import com.peltero.persistencemodel.PModuleClient;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PModuleInventory;
import com.peltero.utils.Logic;

import java.util.Iterator;
import java.util.List;

public class DefModuleAccess extends DefAccessBase implements ModuleAccess {

    /**
     * One persistence client per access object, used by every module lookup, save and removal
     * below.
     */
    private PModuleClient moduleClient = new PModuleClient();

    public DefModuleAccess(Session session) {
        super(session);
    }

    public ModuleList findModulesForPKPersonnel(Transaction trans, PKPersonnel user, String clientType)
        throws PelteRoException {
        // The first call gives only the module id list for this person and client type. The second
        // call loads full module objects for those ids, so the result is the loaded form of what
        // findModuleDescriptionsForPKPersonnel returns.
        ModuleList idList = moduleClient.getIdList(trans, user, clientType);
        return (ModuleList)moduleClient.getListByIDList(trans, idList);
    }

    public ModuleList findModulesForInstitution(Transaction trans, Institution inst, String clientType)
        throws PelteRoException {
        // Same two-step id-then-load path as the personnel variant, keyed by institution.
        ModuleList idList = moduleClient.getIdList(trans, inst, clientType);
        return (ModuleList)moduleClient.getListByIDList(trans, idList);
    }

    public ModuleList findModuleDescriptionsForPKPersonnel(Transaction trans, PKPersonnel user, String clientType)
        throws PelteRoException {
        // Returns the getIdList result without the getListByIDList load that
        // findModulesForPKPersonnel adds.
        return moduleClient.getIdList(trans, user, clientType);
    }

    public ModuleList findModuleDescriptionsForInstitution(Transaction trans, Institution inst, String clientType)
        throws PelteRoException {
        return moduleClient.getIdList(trans, inst, clientType);
    }

    public ModuleList findModulesAll(Transaction trans) throws PelteRoException {
        return (ModuleList)moduleClient.getAll(trans);
    }

    /**
     * Picks index 0 of all institutions, so the module is linked to whichever institution that
     * list returns first. associateModuleWithAll and uploadHHApps make the same choice.
     */
    public void associateModuleWithInstitution(Transaction trans, Module module) throws PelteRoException {
        Log.rawDebugln("Getting the institution");
        InstitutionAccess instAccess = Accessors.getInstance().getInstitutionAccess(session);
        InstitutionList instList = instAccess.findInstitutionsAll(trans);
        Institution inst = instList.getInstitutionByIndex(0);
        Log.rawDebugln("Associating with institution");
        instAccess.saveModuleToInstitution(trans, inst, module);
    }

    public void associateModuleWithInstitution(Transaction trans, Module module, Institution inst)
        throws PelteRoException {
        InstitutionAccess instAccess = Accessors.getInstance().getInstitutionAccess(session);
        instAccess.saveModuleToInstitution(trans, inst, module);
    }

    /**
     * Loads every personnel id and the first institution, then delegates to the four-argument
     * overload. uploadHHApp calls that overload directly with values read once per batch.
     */
    public void associateModuleWithAll(Transaction trans, Module module) throws PelteRoException {
        PPKPersonnelClient persClient = new PPKPersonnelClient();
        Log.rawDebugln("Getting pkpersonnel");
        // Each entry must answer getSyncRepositoryId and getComplete, because the overload's loop
        // reads both.
        PKPersonnelList persList = (PKPersonnelList)persClient.getAllIds(trans);
        Log.rawDebugln(persList.toString());

        InstitutionAccess instAccess = Accessors.getInstance().getInstitutionAccess(session);
        InstitutionList instList = instAccess.findInstitutionsAll(trans);
        Institution inst = instList.getInstitutionByIndex(0);
        associateModuleWithAll(trans, module, inst, persList);
    }

    public void associateModuleWithAll(Transaction trans, Module module, Institution inst, PKPersonnelList persList)
        throws PelteRoException {
        PKPersonnelAccess persAccess = Accessors.getInstance().getPKPersonnelAccess(session);

        Log.rawDebugln("Associating with institution");
        // The institution link is made first, so both association paths include it.
        associateModuleWithInstitution(trans, module, inst);

        Log.rawDebugln("Associating with pkpersonnel");

        PJModulePKPersonnelClient modulePersClient = new PJModulePKPersonnelClient();
        // Repository ids of personnel already linked to this module. Those personnel are skipped,
        // so re-uploading a module saves links only for personnel not yet present. The list is
        // read once before the loop and does not reflect saves made inside it.
        PKPersonnelList existingList = modulePersClient.getPKPersonnelSyncRepositoryIdList(trans, module);

        Iterator persIter = persList.iterator();
        while (persIter.hasNext()) {
            PKPersonnel pers = (PKPersonnel)persIter.next();
            long repId = pers.getSyncRepositoryId();
            // Every entry must carry a positive repository id; the assertion runs before that id
            // is checked against existingList.
            Logic.assertTrue(repId > 0);
            // Skip if it's not a complete object
            if (pers.getComplete() && !existingList.contains(repId)) {
                // Reached only for a complete entry whose repository id is not in existingList.
                persAccess.saveModuleToPKPersonnel(trans, pers, module);
            }
        }
    }

    public Module findModuleDescriptionById(Transaction trans, long moduleId, String clientType)
        throws PelteRoException {
        return moduleClient.getDescriptionByApplicationId(trans, moduleId, clientType);
    }

    public Module findModuleById(Transaction trans, long moduleId, String clientType) throws PelteRoException {
        // uploadHHApp treats a null result as no stored module for this application id and client
        // type.
        return moduleClient.getByApplicationId(trans, moduleId, clientType);
    }

    /**
     * Source of sync ids for new modules. uploadHHApp calls it only when no module exists yet, so
     * an updated module keeps its sync id.
     */
    public long getUniqueId(Transaction trans) throws PelteRoException {
        return moduleClient.getUniqueId(trans);
    }

    public void saveModule(Transaction trans, Module module) throws PelteRoException {
        moduleClient.persistIt(trans, module);
    }

    public void deleteModule(Transaction trans, Module module) throws PelteRoException {
        moduleClient.remove(trans, module);
    }

    /**
     * Reads the first institution and all personnel ids once for the whole batch. It then uploads
     * each HHApp in list order with the same associateAll flag. With an empty list these reads
     * still happen but no module is saved.
     */
    public void uploadHHApps(Transaction trans, List hhapps, boolean associateAll) throws PelteRoException {
        InstitutionAccess instAccess = Accessors.getInstance().getInstitutionAccess(session);
        InstitutionList instList = instAccess.findInstitutionsAll(trans);
        Institution inst = instList.getInstitutionByIndex(0);
        PKPersonnelList allList = new PKPersonnelList();
        PPKPersonnelClient persClient = new PPKPersonnelClient();
        Log.rawDebugln("Getting pkpersonnel");

        allList = (PKPersonnelList)persClient.getAllIds(trans);

        Log.rawDebugln(allList.toString());

        // Raw Iterator: each element must be an HHApp, or the cast throws ClassCastException.
        for (Iterator i = hhapps.iterator(); i.hasNext();) {

            HHApp app = (HHApp)i.next();
            uploadHHApp(trans, app, associateAll, inst, allList);
        }
    }

    private void uploadHHApp(Transaction trans, HHApp app, boolean associateAll, Institution inst,
        PKPersonnelList allList) throws PelteRoException {

        // Records the application id and name in the inventory the first time that id is seen.
        // Later uploads of the same id skip the insert.
        if (!checkModuleInventory(trans, app)) {
            insertIntoModuleInventory(trans, app);
        }

        // Sync ID should remain the same when updating the module, but should be a new one
        // if this is the first version.
        Module module = null;
        // The lookup key includes the client type, so an existing module is reused only when both
        // application id and client type match.
        Module perstMod = findModuleById(trans, app.getApplicationId(), app.getClientType());
        if (perstMod != null) {
            module = perstMod;
        } else {
            module = new Module();
            module.setSyncId(getUniqueId(trans));
        }
        // Both the reused and the new module get every field overwritten from the HHApp, so an
        // update replaces the stored values. The application id goes into the creator id field.
        module.setCreatorId(app.getApplicationId());
        module.setVersion(app.getVersion());
        module.setType(app.getType());
        module.setDescription(app.getDescription());
        module.setName(app.getName());
        module.setFlags(app.getFlags());
        module.setClientType(app.getClientType());
        module.setExecutable(app.getExecutable());
        module.setXmlFragments(app.getHeaderXmls());

        Log.rawDebugln("persisting the file.");
        saveModule(trans, module);

        // isRequired is read after the HHApp flags are copied and the module is saved. It forces
        // the full association even when the caller passed false. Because associateAll is a
        // parameter copy, the override affects only this app, not the rest of the batch.
        if (module.isRequired()) {
            associateAll = true;
        }

        // Both branches link the module to the institution, since associateModuleWithAll calls
        // associateModuleWithInstitution itself.
        if (associateAll) {
            Log.rawDebugln("Associating modules with all inst/pkpersonnel");
            associateModuleWithAll(trans, module, inst, allList);
        } else {
            Log.rawDebugln("Associating modules with institution");
            associateModuleWithInstitution(trans, module, inst);
        }
        Log.rawDebugln("file upload complete.");
    }

    /**
     * Checks only the application id; the name is not compared.
     */
    public boolean checkModuleInventory(Transaction trans, HHApp app) throws PelteRoException {
        return PModuleInventory.moduleExists(trans, app.getApplicationId());
    }

    public void insertIntoModuleInventory(Transaction trans, HHApp app) throws PelteRoException {
        PModuleInventory.insertModule(trans, app.getApplicationId(), app.getName());
    }

}
