package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeMacroList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkChargeMacro;
import com.peltero.pkapi.PkChargeMacroAccess;
import com.peltero.pkapi.PkDepartment;
import com.peltero.pkapi.PkUser;
import com.peltero.storage.DefChargeMacroAccess;

import java.util.Collection;

/**
 * implements the PkChargeMacroAccess interface. See PkChargeMacroAccess for documentation.
 */

public class DefPkChargeMacroAccess extends AccessBase implements PkChargeMacroAccess
{
    /**
     * The wrapped storage access is fixed for the life of this wrapper. All finders, saves and
     * deletes go through it.
     */
    final DefChargeMacroAccess chargemacroaccess;

    /**
     * @param chargemacroaccess
     * @param asession
     * @param policy
     */
    public DefPkChargeMacroAccess(DefChargeMacroAccess chargemacroaccess, Session asession, PkAccessPolicy policy)
    {
        super(asession, policy);
        this.chargemacroaccess = chargemacroaccess;
    }

    /**
     * @see #AccessBase.fromPk
     * @return the contained object
     */
    DefChargeMacroAccess fromPk()
    {
        return chargemacroaccess;
    }

    /**
     * @see PkChargeMacroAccess.getSession
     * @return the object's session
     */
    public Session getSession()
    {
        return asession;
    }

    /**
     * @see PkChargeMacroAccess.createChargeMacro
     * @param user the user who creates the macro
     * @return a new charge macro
     * @throws PelteRoException
     */
    public PkChargeMacro createChargeMacro(PkUser user) throws PelteRoException
    {
		// The new macro is wrapped with this session and policy before it is returned.
		PkChargeMacro result = DefPkUtil.toPkChargeMacro(chargemacroaccess.createChargeMacro(DefPkUtil.fromPkUser(user)), asession, policy);
		return result;
    }

    /**
     * @see PkChargeMacroAccess.createChargeMacro
     * @param dept the department that creates the macro
     * @return a new macro
     * @throws PelteRoException
     */
    public PkChargeMacro createChargeMacro(PkDepartment dept) throws PelteRoException
    {
		PkChargeMacro result = DefPkUtil.toPkChargeMacro(chargemacroaccess.createChargeMacro(DefPkUtil.fromPkDepartment(dept)), asession, policy);
		return result;
    }

    /**
     * @see PkChargeMacroAccess.findChargeMacroById
     * @return the charge macro that matches the parameter's Id if found
     * @param id the id of the charge macro to find
     * @throws PelteRoException
     */
    public PkChargeMacro findChargeMacroById(long id) throws PelteRoException
    {
        // The key combines the method name and the id, so entries from different finders stay
        // apart even for equal arguments.
        CacheableKey ckey = createKey("findChargeMacroById").add(id);
		// The Class object for PkChargeMacro is loaded on first use and kept in the static field
		// for later calls.
		PkChargeMacro result = (PkChargeMacro)getCacheable((pkChargeMacroClass == null) ? (pkChargeMacroClass = loadClass("com.peltero.pkapi.PkChargeMacro")) : pkChargeMacroClass, ckey, true);
		// On a cache hit the method returns without going to storage.
		if (result != null){
			return(result);
		}
		result = DefPkUtil.toPkChargeMacro(chargemacroaccess.findChargeMacroById(id), asession, policy);
		// Only non-null results are cached, so an id that is not found is looked up in storage
		// again on every call.
		if (result != null){
            putCacheable(ckey, result, true);
		}
		return result;
    }
    
    /**
     * @see PkChargeMacroAccess.findChargeMacrosByUser
     * @param user the user associated with the charge macro
     * @return the charge macros that relate to the user
     * @throws PelteRoException
     */
    public Collection findChargeMacrosByUser(PkUser user) throws PelteRoException
    {
        // The key is the method name plus the user argument. A hit returns the cached collection
        // without querying storage.
        CacheableKey ckey = createKey("findChargeMacrosByUser").add(user);
		Collection result = getCacheableResult(ckey, true);
		if (result != null)
			return(result);
		result = UtilBase.toPkCollection(chargemacroaccess.findChargeMacrosByUser(DefPkUtil.fromPkUser(user)), asession, policy);
		// A null result is not cached, so the next call queries storage again.
		if (result != null)
            putCacheableResult(ckey, result, true);
		return result;
    }

    /**
     * @see PkChargeMacroAccess.findChargeMacrosByDepartment
     * @return the charge macros that relate to the department
     * @param dept the department associated with the charge macro
     * @throws PelteRoException
     */
    public Collection findChargeMacrosByDepartment(PkDepartment dept) throws PelteRoException
    {
        CacheableKey ckey = createKey("findChargeMacrosByDepartment").add(dept);
		Collection result = getCacheableResult(ckey, true);
		if (result != null)
			return(result);
		result = UtilBase.toPkCollection(chargemacroaccess.findChargeMacrosByDepartment(DefPkUtil.fromPkDepartment(dept)), asession, policy);
		if (result != null)
            putCacheableResult(ckey, result, true);
		return result;
    }

    /**
     * @see PkChargeMacroAccess.findChargeMacrosAll
     * @return all the charge macros
     * @throws PelteRoException
     */
    public Collection findChargeMacrosAll() throws PelteRoException
    {
        // There are no arguments, so a single cache entry holds the whole list.
        CacheableKey ckey = createKey("findChargeMacrosAll");
		Collection result = getCacheableResult(ckey, true);
		if (result != null)
			return(result);
		result = UtilBase.toPkCollection(chargemacroaccess.findChargeMacrosAll(), asession, policy);
		if (result != null)
            putCacheableResult(ckey, result, true);
		return result;
    }

    /**
     * @see PkChargeMacroAccess.saveChargeMacro
     * @param macro the macro to save
     * @throws PelteRoException
     */
    public void saveChargeMacro(PkChargeMacro macro) throws PelteRoException
    {
		chargemacroaccess.saveChargeMacro(DefPkUtil.fromPkChargeMacro(macro));
    }

    /**
     * @see PkChargeMacroAccess.saveChargeMacroList
     * @param list the list of macros to save
     * @throws PelteRoException
     */
    public void saveChargeMacroList(Collection list) throws PelteRoException
    {
        // The API collection is converted to a data-model list before the save.
        ChargeMacroList macros = DefPkUtil.toChargeMacroList(list);
		chargemacroaccess.saveChargeMacroList(macros);
    }

    /**
     * @see PkChargeMacroAccess.deleteChargeMacro
     * @param macro the macro to delete
     * @throws PelteRoException
     */
    public void deleteChargeMacro(PkChargeMacro macro) throws PelteRoException
    {
		chargemacroaccess.deleteChargeMacro(DefPkUtil.fromPkChargeMacro(macro));
    }

    /** Cached value of pkapi.PkChargeMacro */
    static Class pkChargeMacroClass;
    /**
     *  loads a class
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        } catch (ClassNotFoundException e)
        {
            // The checked ClassNotFoundException becomes an unchecked Error, so callers need no
            // throws clause. Only the message is carried over.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
