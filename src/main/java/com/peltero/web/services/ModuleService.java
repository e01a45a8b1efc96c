/*
 * Reads and changes which modules are attached to institutions and personnel, and reads module
 * lists for them, each time through a ModuleAccess, InstitutionAccess or PKPersonnelAccess
 * obtained from Accessors for the caller's session. Every public operation that owns its work
 * takes a Transaction from TransactionPool, starts it, calls the accessor, ends it, and aborts it
 * in a finally block if end was not reached. Overloads that accept a Transaction do no start or
 * end, so batch operations such as setNewUserList and assignModuleList can run many assignments in
 * one transaction. The instance also holds the current module, user list and HH app list for
 * callers, and getUserModuleListMap joins the stored module-personnel join records against given
 * module and user lists.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.InstitutionAccess;
import com.peltero.accessmodel.ModuleAccess;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.control.ClientType;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.Module;
import com.peltero.datamodel.ModuleList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.PreferenceList;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.repositoryobjects.PJModulePKPersonnel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ModuleService extends GenericService {

    /**
     * Keys of the comparators map, chosen through the sort order handled by GenericService.
     */
    public static final String SORT_NAME = "N";
    public static final String SORT_SELECTED = "S";
    public static final String SORT_PATIENT_CTX = "P";

    private com.peltero.datamodel.Module currentModule;
    private PKPersonnelList currentUserList;

    // Seems like it ought to be a Map, but not much use in web environment.
    private List currentHHApps;

    /**
     * Shared by every instance and handed to the base class through getComparators; SORT_SELECTED
     * maps to a SublistComparator rather than to a Module comparator.
     */
    private static final Map comparators = 
        new HashMap();
    static {
        comparators.put(SORT_NAME, Module.COMPARATOR_NAME);
        comparators.put(SORT_PATIENT_CTX, Module.COMPARATOR_PATIENT_CTX);
        comparators.put(SORT_SELECTED, new SublistComparator());
    }
    

    public ModuleService() {
    }
    
    protected Map getComparators() { return comparators; }

    public com.peltero.datamodel.Module getCurrentModule() {
        return currentModule;
    }
    
    public void setCurrentModule(com.peltero.datamodel.Module newModule) {
        currentModule = newModule;
    }

    public PKPersonnelList getCurrentUserList() {
        return currentUserList;
    }
    
    public void setCurrentUserList(PKPersonnelList list) {
        currentUserList = list;
    }

    public List getCurrentHHApps() {
        return currentHHApps;
    }
    
    public void setCurrentHHApps(List list) {
        currentHHApps = list;
    }

    /**
     * Looks up one module by ID for the given device type in its own short transaction and returns
     * whatever findModuleDescriptionById yields.
     */
    public com.peltero.datamodel.Module
        getModuleById(Session loginSession, 
                      long ID, 
                      String deviceType)
        throws PelteRoException {
        ModuleAccess moduleAccess = Accessors.getInstance().getModuleAccess(loginSession);
        com.peltero.datamodel.Module module = null;
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            module = moduleAccess.findModuleDescriptionById(trans, ID, deviceType);
            trans.end();
            // Clearing trans marks success: the finally block aborts only when start, the lookup
            // or end threw first.
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
        return module;
    }

    /**
     * Returns every module known to the module accessor, unfiltered and unsorted here.
     */
    public ModuleList getList(Session loginSession)
  	    throws PelteRoException {
        ModuleAccess moduleAccess = Accessors.getInstance().getModuleAccess(loginSession);
        ModuleList moduleList = null; 
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            moduleList = moduleAccess.findModulesAll(trans);
            trans.end();
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
        return moduleList;
    }

    /**
     * Returns the modules attached to inst for the given client type string.
     */
    public ModuleList getList(Session loginSession, Institution inst, String clientType) 
  	    throws PelteRoException {

        ModuleAccess moduleAccess = Accessors.getInstance().getModuleAccess(loginSession);
        ModuleList moduleList = null; 
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            moduleList =
                moduleAccess.findModuleDescriptionsForInstitution(trans, inst, clientType);
            trans.end();
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
        return moduleList;
    }
	
    /**
     * Checks PALMOS first and then WINCE, all in one transaction, and returns true at the first
     * list that holds moduleId.
     */
    public static boolean usesApp(Session loginSession, Institution inst, long moduleId)
        throws PelteRoException {

        ModuleAccess accessor = Accessors.getInstance().getModuleAccess(loginSession);

        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            
            ModuleList apps = accessor.findModuleDescriptionsForInstitution
                (trans, 
                 inst, 
                 ClientType.Platform.PALMOS.toString());

            // A null list or a list without moduleId falls through to the next platform rather
            // than ending the search.
            if (null != apps && null != apps.getModuleById(moduleId))
                return true;

            apps = accessor.findModuleDescriptionsForInstitution
                (trans, 
                 inst, 
                 ClientType.Platform.WINCE.toString());

            if (null != apps && null != apps.getModuleById(moduleId))
                return true;

            trans.end();
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }

        // Reached only when neither platform's list for inst contains moduleId.
        return false;
    }

    /**
     * Unlike the institution overload, this searches one client type only: the one named by the
     * user's merged "DeviceType" preference.
     */
    public static boolean 
        usesApp(Session loginSession, PKPersonnel user, long moduleId) 
        throws PelteRoException {
        
        ModuleAccess accessor = Accessors.getInstance().getModuleAccess(loginSession);
        
        PreferenceList prefs = user.getMergedPreferenceList();

        String clientType = 
            prefs.getStringPreference("DeviceType");

        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            
            ModuleList apps = accessor.findModuleDescriptionsForPKPersonnel
                (trans,
                 user,
                 clientType);
            // The transaction is ended before the result is computed, so the return below does not
            // go through an abort.
            trans.end();
            trans = null;

            return (null != apps && null != apps.getModuleById(moduleId));
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
    }
    
    // Check for the desired application in the passed lists; the first
    // list is searched before the second.
    public static boolean containsApp(ModuleList wince, 
                                      ModuleList palm, 
                                      long appId) throws PelteRoException {
        // True exactly when getApp finds the id in either list.
        return null != getApp(wince, palm, appId);
    }

    /**
     * wince must be non-null since it is searched first without a check; palm is dereferenced only
     * when wince has no module with appId, and a hit in wince wins even if palm also has one.
     */
    public static Module getApp(ModuleList wince, 
                                ModuleList palm, 
                                long appId) throws PelteRoException {

        Module app = wince.getModuleById(appId);

        if (null != app)
            return app;

        return palm.getModuleById(appId);
    }

    /**
     * Tries PALMOS and then WINCE through getModuleById, so up to two separate transactions are
     * used; returns null when neither device type yields the module.
     */
    public String getAppName(Session loginSession, long moduleId)
        throws PelteRoException {

        Module module = 
            getModuleById(loginSession, moduleId, ClientType.PALMOS);
        if (null != module)
            return module.getName();
        
        module = getModuleById(loginSession, moduleId, ClientType.WINCE);
        return (null != module) ? module.getName() : null;
    }

    /**
     * Returns the modules attached to user for the given client type.
     */
    public ModuleList getList(Session loginSession, PKPersonnel user, String clientType) 
  	    throws PelteRoException {
        ModuleAccess moduleAccess = Accessors.getInstance().getModuleAccess(loginSession);
        ModuleList moduleList = null; 
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            moduleList = 
                moduleAccess.findModuleDescriptionsForPKPersonnel(trans, 
                                                                   user,
                                                                   clientType);
            trans.end();
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
        return moduleList;
    }
    
    /**
     * This method is just a filter on top of getList(Session) by client type.
     */
    public ModuleList getListByType(Session loginSession, String type) 
  	    throws PelteRoException {

        // Loads the full module list on every call and filters it in memory.
        return getList(loginSession).filterByClientType(type);
    }

	/**
	 * Attaches app to inst in its own transaction; nothing here checks whether it is already
	 * attached.
	 */
	public void assignModule(Session loginSession, Module app, Institution inst)
            throws PelteRoException {
		InstitutionAccess instAccess =
            Accessors.getInstance().getInstitutionAccess(loginSession);

        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            
            instAccess.saveModuleToInstitution(trans, inst, app);
            
            trans.end();
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();                
            }
        }
    }            

    /**
     * Wraps the transaction overload so a single assignment commits or aborts on its own.
     */
    public void assignModule(Session loginSession, Module app, PKPersonnel user)
        throws PelteRoException {

        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            
            assignModule(trans, loginSession, app, user);
            
            trans.end();
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();                
            }
        }
    }

    /**
     * Uses the caller's transaction as is: the caller must have started it and remains responsible
     * for ending or aborting it.
     */
    public void assignModule(Transaction trans, 
                             Session loginSession, 
                             Module app, 
                             PKPersonnel user) 
        throws PelteRoException {

        PKPersonnelAccess userAccess = 
            Accessors.getInstance().getPKPersonnelAccess(loginSession);
        
        userAccess.saveModuleToPKPersonnel(trans, user, app);
    }

    /**
     * Runs the whole list in one transaction, so a failure on any module aborts every assignment
     * made before it.
     */
    public void assignModuleList(Session loginSession, 
                                 ModuleList apps, 
                                 PKPersonnel user) 
        throws PelteRoException {

        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            
            assignModuleList(trans, loginSession, apps, user);

            trans.end();
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();                
            }
        }
    }

    /**
     * Adds only the modules the user lacks and removes none; for example apps {A, B} with current
     * {B} saves only A.
     */
    public void assignModuleList(Transaction trans,
                                 Session loginSession, 
                                 ModuleList apps, 
                                 PKPersonnel user) 
        throws PelteRoException {
        // Loaded through getList, which opens its own transaction rather than using trans, for the
        // client type in the user's "DeviceType" preference.
        ModuleList currentApps = getList(loginSession, user,
                                         user.getMergedPreferenceList().
                                         getStringPreference("DeviceType"));
        Iterator iter = apps.iterator();

        while (iter.hasNext()) { 
            Module app = (Module) iter.next();
            // Depends on how ModuleList.contains compares modules to skip ones already attached.
            if (!currentApps.contains(app)) {
                assignModule(trans, loginSession, app, user);
            }
        }
    }

	/**
	 * Makes the users of app match newList in one transaction: new users gain app, users in both
	 * lists are untouched, users only in oldList lose app.
	 */
	public void setNewUserList(Session loginSession, 
                               Module app, 
                               PKPersonnelList newList, 
                               PKPersonnelList oldList) 
        throws PelteRoException {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            
            Iterator newIter = newList.iterator();
            while (newIter.hasNext()) {
                PKPersonnel user = (PKPersonnel) newIter.next();
                // Example: oldList {U1, U2}, newList {U2, U3}: U3 is assigned, U2 is dropped from
                // oldList, leaving {U1} for the removal loop.
                if (!oldList.contains(user)) {
                    assignModule(trans, loginSession, app, user);
                }
                else {
                    // From now on, this list will contain users that are previous, but not current, members.
                    oldList.remove(user);
                }
            }

            // Only previous members absent from newList remain here; oldList is the caller's
            // object and is left in this reduced state.
            Iterator oldListMembers = oldList.iterator();
            while (oldListMembers.hasNext())  {
                PKPersonnel user = (PKPersonnel) oldListMembers.next();
                removeModule(trans, loginSession, app, user);
            }

            trans.end();
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();                
            }
        }
    }            

    /**
     * Detaches app from inst in its own transaction.
     */
    public void removeModule(Session loginSession, Module app, Institution inst)
        throws PelteRoException {
        InstitutionAccess instAccess =
            Accessors.getInstance().getInstitutionAccess(loginSession);

        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            
            instAccess.deleteModuleFromInstitution(trans, inst, app);

            trans.end();
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();                
            }
        }
    }

    /**
     * Wraps the transaction overload so a single removal commits or aborts on its own.
     */
    public void removeModule(Session loginSession, Module app, PKPersonnel user)
        throws PelteRoException {

        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();

            removeModule(trans, loginSession, app, user);

            trans.end();
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
    }

    /**
     * Uses the caller's transaction without starting or ending it, as the assignModule overload
     * does.
     */
    public void removeModule(Transaction trans,
                             Session loginSession, 
                             Module app, 
                             PKPersonnel user) 
        throws PelteRoException {
        PKPersonnelAccess userAccess = 
            Accessors.getInstance().getPKPersonnelAccess(loginSession);
        
        userAccess.deleteModuleFromPKPersonnel(trans, user, app);
    }

    /**
     * Persists moduleToSave through the module accessor in its own transaction.
     */
    public void saveModule(Session loginSession, Module moduleToSave) 
        throws PelteRoException {
        ModuleAccess moduleAccess = 
            Accessors.getInstance().getModuleAccess(loginSession);

        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            
            moduleAccess.saveModule(trans, moduleToSave);

            trans.end();
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();            
            }
        }
    }

    /**
     * Hands the whole list to the accessor in one call, passing false as its third argument, so
     * the upload commits or aborts as a unit.
     */
    public void uploadHHApps(Session loginSession, List hhapps) 
        throws PelteRoException {
        ModuleAccess accessor = getAccessor(loginSession);
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            accessor.uploadHHApps(trans, hhapps, false);
            trans.end();
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();            
            }
        }
    }

    /**
     * Deletes module through getAccessor in its own transaction.
     */
    public void deleteModule(Session loginSession, Module module) 
        throws PelteRoException {
        
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            getAccessor(loginSession).deleteModule(trans, module);
            trans.end();
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();            
            }
        }
    }
    
    /**
     * Same lookup the other methods do inline.
     */
    private ModuleAccess getAccessor(Session loginSession) {
        return Accessors.getInstance().getModuleAccess(loginSession);            
    }

    /**
     * Builds a map from each user in users to a ModuleList of the modules in apps that join
     * records link to that user; users with no matching record are absent from the map.
     */
    public Map getUserModuleListMap(Session loginSession, 
                                    ModuleList apps, 
                                    PKPersonnelList users)
        throws PelteRoException {

        Map results = new HashMap();
        Vector joinRecs = getJoinRecords();

        // No join records yields null rather than an empty map, so callers must check for null.
        if (null == joinRecs || joinRecs.isEmpty())
            return null;

        // Both maps are keyed by the Long form of each object's sync repository id, which is what
        // the join records' ids are matched against.
        Map appMap = createSyncRepositoryMap(apps);
        Map userMap = createSyncRepositoryMap(users);

        Iterator i = joinRecs.iterator();
        while (i.hasNext()) {
            // Example: records (lhs 5, rhs 9) and (lhs 6, rhs 9) with modules 5 and 6 and user 9
            // give {user 9: [module 5, module 6]}.
            PJModulePKPersonnel perObj = (PJModulePKPersonnel) i.next();
            Module app = 
                (Module) appMap.get(new Long(perObj.getLhsId()));
            // Records whose module or user is outside the given lists are skipped.
            if (null == app)
                continue;

            PKPersonnel user = 
                (PKPersonnel) userMap.get(new Long(perObj.getRhsId()));
            if (null == user)
                continue;
            
            // results is keyed by PKPersonnel, so grouping relies on its equals and hashCode.
            ModuleList userApps = (ModuleList) results.get(user);
            if (null == userApps)
                userApps = new ModuleList();

            userApps.add(app);
            // Needed for a newly created list; for an existing one it stores the same list again.
            results.put(user, userApps);
        }

        return results;
    }

    /**
     * Fetches join records matching a blank PJModulePKPersonnel template with a null third
     * argument, in a transaction separate from any caller's.
     */
    private Vector getJoinRecords() throws PKRepositoryException {
        // Get the list of join records.
        Vector joinRecs = null;
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            
            PJModulePKPersonnel match = new PJModulePKPersonnel();
            joinRecs = PKPersistentObjectBase.
                getMatchingPersistentObjects(trans, match, null);
            
            trans.end();
            trans = null;
        } finally {
            if (null != trans)
                trans.abort();
        }

        return joinRecs;
    }

    /**
     * Indexes list by the Long form of each object's sync repository id through the list's own
     * createMap.
     */
    private Map createSyncRepositoryMap(PKSyncObjectList list) 
        throws PelteRoException {
        return list.createMap(new PKSyncObjectList.Mapper() {
                public Object getKey(PKSyncObject obj) {
                    return new Long(obj.getSyncRepositoryId());
                }
            });
    }
}
