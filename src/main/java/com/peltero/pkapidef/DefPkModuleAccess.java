/*
 * Fronts a storage-layer DefModuleAccess with the PkModuleAccess interface. Pk wrappers are turned
 * into storage objects on the way in, and storage results are turned into Pk wrappers on the way
 * out, through DefPkUtil and UtilBase. Each finder builds a cache key from its own label and
 * arguments and returns a hit at once. On a miss it queries storage, wraps the result with this
 * object's session and policy, and caches it only when it is non-null. Save, associate, delete and
 * id calls go straight to storage and leave the cache as it is. A lazily loaded static Class for
 * PkModule is shared by the single-module lookups.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkInstitution;
import com.peltero.pkapi.PkModule;
import com.peltero.pkapi.PkModuleAccess;
import com.peltero.pkapi.PkTransaction;
import com.peltero.pkapi.PkUser;
import com.peltero.storage.DefModuleAccess;

import java.util.Collection;

public class DefPkModuleAccess extends AccessBase implements PkModuleAccess {

    /**
     * The storage access object that every call here delegates to; it is fixed at construction.
     */
    final DefModuleAccess moduleaccess;

    public DefPkModuleAccess(DefModuleAccess moduleaccess,
                             com.peltero.central.Session asession,
                             com.peltero.pkapi.PkAccessPolicy policy) {
        super(asession, policy);
        this.moduleaccess = moduleaccess;
    }

    /**
     * Package-private; returns the wrapped storage access object itself.
     */
    DefModuleAccess fromPk() {
        return moduleaccess;

    }

    public Session getSession() {
        return asession;

    }

    public PkModule findModuleById(PkTransaction trans, long moduleId, String clientType)
            throws com.peltero.central.PelteRoException {
        // The key joins the method label, the id and the client type. For example, id 5 requested
        // with two different client types makes two separate entries. The transaction is not part
        // of the key, so a hit is returned whatever transaction is passed.
        CacheableKey ckey = createKey("findModuleById").add(moduleId).add(clientType);


        // The PkModule class is loaded on first use and kept in the static field; later calls
        // reuse it instead of calling Class.forName again.
        PkModule result = (PkModule)getCacheable(
                (pkModuleClass == null?
                            pkModuleClass = loadClass("com.peltero.pkapi.PkModule")
                            :pkModuleClass),
                ckey, true);
        // A hit skips storage entirely, and the caller receives the wrapper object built on the
        // earlier miss.
        if (result != null) return result;
        result = DefPkUtil.toPkModule(moduleaccess.findModuleById(DefPkUtil.fromPkTransaction(trans),
                                moduleId, clientType), asession, policy);
        // A null result is never cached, so a lookup that finds nothing goes back to storage on
        // every call.
        if (result != null) putCacheable(ckey, result, true);
        return result;

    }


    public PkModule findModuleDescriptionById(PkTransaction trans, long moduleId,
                                              String clientType)
        throws com.peltero.central.PelteRoException {

        // This label differs from findModuleById's, so a full module and a description with the
        // same id and client type are cached under different keys and never returned in place of
        // each other.
        CacheableKey ckey = createKey("findModuleDescriptionById").add(moduleId).add(clientType);
        PkModule result = (PkModule)getCacheable(
                (pkModuleClass == null?
                            pkModuleClass = loadClass("com.peltero.pkapi.PkModule")
                            :pkModuleClass),
                ckey, true);
        if (result != null) return result;

        result = DefPkUtil.toPkModule(moduleaccess.findModuleDescriptionById(DefPkUtil.fromPkTransaction(trans),
                                            moduleId, clientType), asession, policy);
        if (result != null) putCacheable(ckey, result, true);
        return result;

    }


    public java.util.Collection findModulesForUser(PkTransaction trans,
                                                   PkUser user, String clientType)
            throws com.peltero.central.PelteRoException {

        // The label names both this method and the storage method it calls. The user wrapper
        // itself is added to the key, together with the client type.
        CacheableKey ckey = createKey("findModulesForUser->findModulesForPKPersonnel").add(user).add(clientType);
        Collection result = getCacheableResult(ckey, true);
        if (result != null) return result;
        // The Pk user is converted to its storage form before the query, and each storage result
        // in the returned collection is wrapped with this object's session and policy.
        result = UtilBase.toPkCollection(moduleaccess.findModulesForPKPersonnel(DefPkUtil.fromPkTransaction(trans),
                                                DefPkUtil.fromPkUser(user), clientType), asession, policy);
        if (result != null) putCacheableResult(ckey, result, true);
        return result;
    }


    public java.util.Collection findModulesForInstitution(PkTransaction trans, PkInstitution inst,
                                                          String clientType)
            throws com.peltero.central.PelteRoException {
        CacheableKey ckey = createKey("findModulesForInstitution").add(inst).add(clientType);
        Collection result = getCacheableResult(ckey, true);
        if (result != null) return result;
        result = UtilBase.toPkCollection(moduleaccess.findModulesForInstitution(DefPkUtil.fromPkTransaction(trans),
                                                DefPkUtil.fromPkInstitution(inst), clientType), asession, policy);
        if (result != null) putCacheableResult(ckey, result, true);
        return result;

    }


    public Collection findModuleDescriptionsForUser(PkTransaction trans,
                                                   PkUser user, String clientType)
            throws PelteRoException {
        // This label differs from findModulesForUser's, so module lists and description lists for
        // the same user and client type never share an entry.
        CacheableKey ckey = createKey("findModuleDescriptionsForUser->findModuleDescriptionsForPKPersonnel").add(user).add(clientType);
       Collection result = getCacheableResult(ckey, true);
       if (result != null) return result;
       result = UtilBase.toPkCollection(
			   moduleaccess.findModuleDescriptionsForPKPersonnel(
					   DefPkUtil.fromPkTransaction(trans), DefPkUtil.fromPkUser(user), clientType),
			   asession, policy);
       if (result != null) putCacheableResult(ckey, result, true);
       return result;

    }


    public java.util.Collection findModuleDescriptionsForInstitution(PkTransaction trans, PkInstitution inst,
                                                                    String clientType)
            throws com.peltero.central.PelteRoException {
        CacheableKey ckey = createKey("findModuleDescriptionsForInstitution").add(inst).add(clientType);
       Collection result = getCacheableResult(ckey, true);
       if (result != null) return result;
       result = UtilBase.toPkCollection(moduleaccess.findModuleDescriptionsForInstitution(DefPkUtil.fromPkTransaction(trans),
                                                       DefPkUtil.fromPkInstitution(inst), clientType),
               asession, policy);
       if (result != null) putCacheableResult(ckey, result, true);
       return result;


    }


    public java.util.Collection findModulesAll(PkTransaction trans)
            throws com.peltero.central.PelteRoException {
        // The key holds only the label, so the whole list is cached as one entry, whichever
        // transaction asks for it.
        CacheableKey ckey = createKey("findModulesAll");
        Collection result = getCacheableResult(ckey, true);
        if (result != null) return result;
        result = UtilBase.toPkCollection(
                moduleaccess.findModulesAll(DefPkUtil.fromPkTransaction(trans)), asession, policy);
        if (result != null) putCacheableResult(ckey, result, true);

        return result;
    }


    public void saveModule(PkTransaction trans, PkModule module)
            throws com.peltero.central.PelteRoException {
        // Write calls go straight to storage and leave cached finder results as they were, so a
        // later finder can still return a collection cached before this save.
        moduleaccess.saveModule(DefPkUtil.fromPkTransaction(trans), DefPkUtil.fromPkModule(module));
    }


    public void associateModuleWithAll(PkTransaction trans, PkModule moduleToAssociate)
            throws com.peltero.central.PelteRoException {
        moduleaccess.associateModuleWithAll(DefPkUtil.fromPkTransaction(trans),
                                DefPkUtil.fromPkModule(moduleToAssociate));
    }


    /**
     * The exclusion collection is converted into a PKPersonnelList before the call; the module and
     * institution are converted from their Pk wrappers as elsewhere.
     */
    public void associateModuleWithAll(PkTransaction trans, PkModule moduleToAssociate,
                                                PkInstitution inst, java.util.Collection usersToExclude)
            throws com.peltero.central.PelteRoException {
        PKPersonnelList pkUsers = UtilBase.toPKPersonnelList(usersToExclude);
        moduleaccess.associateModuleWithAll(DefPkUtil.fromPkTransaction(trans),
                                DefPkUtil.fromPkModule(moduleToAssociate),
                                DefPkUtil.fromPkInstitution(inst), pkUsers);
    }


    public void associateModuleWithInstitution(PkTransaction trans, PkModule moduleToAssociate)
            throws com.peltero.central.PelteRoException {
        moduleaccess.associateModuleWithInstitution(DefPkUtil.fromPkTransaction(trans),
                DefPkUtil.fromPkModule(moduleToAssociate));
    }


    /**
     * Not cached: each call goes to storage for its value.
     */
    public long getUniqueId(PkTransaction trans)
            throws com.peltero.central.PelteRoException {
        return moduleaccess.getUniqueId(DefPkUtil.fromPkTransaction(trans));
    }


    public void deleteModule(PkTransaction trans, PkModule module)
            throws com.peltero.central.PelteRoException {
        // Deleting does not remove the module from any cached finder result here.
        moduleaccess.deleteModule(DefPkUtil.fromPkTransaction(trans), DefPkUtil.fromPkModule(module));
    }
    /**
     * Shared by all instances; it stays null until the first single-module lookup fills it.
     */
    static Class pkModuleClass;
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so the finders
     * need not declare it. A missing PkModule class therefore fails the first lookup outright
     * instead of returning null.
     */
    static Class loadClass(String className)
    {
        try{
            return Class.forName(className);
        }
        catch(ClassNotFoundException e){

            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
