/*
 * Exposes component lookups and saves through the PkComponentAccess interface and hands each one
 * to a storage-level DefComponentAccess. Each find method builds a cache key from the method name
 * and its arguments and returns a cached hit when there is one. On a miss it queries storage,
 * wraps the result with this object's session and policy, and caches it only if it is not null.
 * Single components are cached by getCacheable and putCacheable under the PkComponent class, and
 * collections by getCacheableResult and putCacheableResult. createComponent and the save methods
 * never touch the cache.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.PatientList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkComponent;
import com.peltero.pkapi.PkComponentAccess;
import com.peltero.pkapi.PkContext;
import com.peltero.pkapi.PkPatient;
import com.peltero.pkapi.PkUser;
import com.peltero.storage.DefComponentAccess;

import java.util.Collection;

public class DefPkComponentAccess extends AccessBase implements PkComponentAccess {
    /**
     * The storage object that every lookup and save is finally sent to; fromPk returns this same
     * instance.
     */
    final DefComponentAccess componentaccess;

    public DefPkComponentAccess(DefComponentAccess componentaccess, Session asession, PkAccessPolicy policy) {
        super(asession, policy);
        this.componentaccess = componentaccess;
    }

    DefComponentAccess fromPk() {
        return componentaccess;
    }

    public Session getSession() {
        return asession;
    }

    /**
     * Builds an in-memory Component with only the given id set and wraps it; this method makes no
     * storage or cache call.
     */
    public PkComponent createComponent(long id) throws PelteRoException {
        Component newcomponent = new Component();
        newcomponent.setId(id);
        PkComponent result = new DefPkComponent(newcomponent, asession, policy);
        return result;
    }

    public PkComponent findComponentByName(String componentName) throws PelteRoException {
        // The key is the method name plus the name, so a lookup by name and a lookup by id never
        // share an entry, even for the same component.
        CacheableKey ckey = createKey("findComponentByName").add(componentName);
        // The PkComponent Class is loaded on first use and kept in the static field, and later
        // calls reuse it.
        PkComponent result = (PkComponent)getCacheable(pkComponentClass == null ? (pkComponentClass = loadClass("com.peltero.pkapi.PkComponent")) : pkComponentClass, ckey, true);
        if (result != null) {
            return result;
        }
        result = DefPkUtil.toPkComponent(componentaccess.findComponentByName(componentName), asession, policy);
        // A null result from storage is not cached, so a later call with the same name queries
        // storage again.
        if (result != null) {
            putCacheable(ckey, result, true);
        }
        return result;
    }

    public PkComponent findComponentById(long id) throws PelteRoException {
        CacheableKey ckey = createKey("findComponentById").add(id);
        PkComponent result = (PkComponent)getCacheable(pkComponentClass == null ? (pkComponentClass = loadClass("com.peltero.pkapi.PkComponent")) : pkComponentClass, ckey, true);
        if (result != null) {
            return result;
        }
        result = DefPkUtil.toPkComponent(componentaccess.findComponentById(id), asession, policy);
        if (result != null) {
            putCacheable(ckey, result, true);
        }
        return result;
    }

    /**
     * Saves go straight to storage and leave any cached lookup entries as they are.
     */
    public void saveComponent(PkComponent component) throws PelteRoException {
        componentaccess.saveComponent(DefPkUtil.fromPkComponent(component));
    }

    public void saveComponentList(Collection componentList) throws PelteRoException {
        ComponentList _componentList = DefPkUtil.toComponentList(componentList);
        componentaccess.saveComponentList(_componentList);
    }

    public Collection findComponentsAll() throws PelteRoException {
        CacheableKey ckey = createKey("findComponentsAll");
        Collection result = getCacheableResult(ckey, true);
        if (result != null) {
            return result;
        }
        result = UtilBase.toPkCollection(componentaccess.findComponentsAll(), asession, policy);
        if (result != null) {
            putCacheableResult(ckey, result, true);
        }
        return result;
    }

    public Collection findComponentsByUser(PkUser personnel) throws PelteRoException {
        CacheableKey ckey = createKey("findComponentsByUser").add(personnel);
        Collection result = getCacheableResult(ckey, true);
        if (result != null) {
            return result;
        }
        result = UtilBase.toPkCollection(componentaccess.findComponentsByUser(DefPkUtil.fromPkUser(personnel)), asession, policy);
        if (result != null) {
            putCacheableResult(ckey, result, true);
        }
        return result;
    }

    public Collection findComponentListForPatients(Collection patientList, boolean populate, PkContext context) throws PelteRoException {
        PatientList _patientList = DefPkUtil.toPatientList(patientList);
        // The key holds the converted PatientList and the populate flag but not the context. A
        // cached result is therefore returned whatever context a later call passes.
        CacheableKey ckey = createKey("findComponentListForPatients").add(_patientList).add(populate);
        Collection result = getCacheableResult(ckey, true);
        if (result != null) {
            return result;
        }
        result = UtilBase.toPkCollection(componentaccess.findComponentListForPatients(_patientList, populate, DefPkUtil.fromPkContext(context)), asession, policy);
        if (result != null) {
            putCacheableResult(ckey, result, true);
        }
        return result;
    }

    public Collection findComponentListForPatient(PkPatient patient, boolean populate, PkContext context) throws PelteRoException {
        CacheableKey ckey = createKey("findComponentListForPatient").add(patient).add(populate);
        Collection result = getCacheableResult(ckey, true);
        if (result != null) {
            return result;
        }
        result = UtilBase.toPkCollection(componentaccess.findComponentListForPatient(DefPkUtil.fromPkPatient(patient), populate, DefPkUtil.fromPkContext(context)), asession, policy);
        if (result != null) {
            putCacheableResult(ckey, result, true);
        }
        return result;
    }

    public PkComponent findComponentForPatient(PkComponent component, PkPatient patient, PkContext context) throws PelteRoException {
        // The key holds only the component and the patient; as above, the context is not added to
        // it.
        CacheableKey ckey = createKey("findComponentForPatient").add(component).add(patient);
        PkComponent result = (PkComponent)getCacheable(pkComponentClass == null ? (pkComponentClass = loadClass("com.peltero.pkapi.PkComponent")) : pkComponentClass, ckey, true);
        if (result != null) {
            return result;
        }
        result = DefPkUtil.toPkComponent(componentaccess.findComponentForPatient(DefPkUtil.fromPkComponent(component), DefPkUtil.fromPkPatient(patient), DefPkUtil.fromPkContext(context)), asession, policy);
        if (result != null) {
            putCacheable(ckey, result, true);
        }
        return result;
    }

    /**
     * A missing class becomes a NoClassDefFoundError, which is unchecked, so the find methods need
     * no handler for it.
     */
    static Class loadClass(String name) {
        try {
            return java.lang.Class.forName(name);
        } catch (java.lang.ClassNotFoundException cnfe) {
            throw new java.lang.NoClassDefFoundError(cnfe.getMessage());
        }
    }
    /**
     * Shared by all instances and null until the first single-component lookup fills it.
     */
    static Class pkComponentClass;
}
