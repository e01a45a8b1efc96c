/*
 * Adapts the storage-level DefHpickerAccess to the PkHpickerAccess interface for one session and
 * access policy. Each call converts its Pk arguments to storage objects through DefPkUtil,
 * forwards them, and wraps any result back into Pk objects bound to the same session and policy.
 * The view and top-level-owner setters run the inherited write check first. Read methods look in
 * the inherited cache under a key built from the method name and arguments, and on a miss query
 * storage and cache any non-null result. The static pkHpickerClass is resolved once through
 * classForName and shared by every instance as the cache type for single-hpicker lookups.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.HpickerList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkDepartment;
import com.peltero.pkapi.PkHpicker;
import com.peltero.pkapi.PkHpickerAccess;
import com.peltero.pkapi.PkTransaction;
import com.peltero.pkapi.PkUser;
import com.peltero.storage.DefHpickerAccess;

import java.util.Collection;

public class DefPkHpickerAccess extends AccessBase implements PkHpickerAccess {

    /**
     * Storage-side access object that the hpicker operations forward to. It is final, so a wrapper
     * stays tied to one storage object.
     */
    final DefHpickerAccess hpickeraccess;

    public DefPkHpickerAccess(
        DefHpickerAccess hpickeraccess,
        Session asession,
        PkAccessPolicy policy)
    {
	super(asession, policy);
	this.hpickeraccess = hpickeraccess;
    }

    /**
     * Returns the wrapped storage object so code in this package can reach it without going
     * through the Pk interface.
     */
    DefHpickerAccess fromPk() {
	return hpickeraccess;
    }

    public Session getSession() {
	return asession;
    }

    public void setDepartmentView(Collection dlist) throws PelteRoException {

	// Conversion runs before checkWriteAccess, so any exception it raises is reported ahead of an
	// access-check failure.
	DepartmentList _dlist = DefPkUtil.toDepartmentList(dlist);
	checkWriteAccess();
	hpickeraccess.setDepartmentView(_dlist);
    }

    public void setUserView(PkUser user) throws PelteRoException {

	checkWriteAccess();
	hpickeraccess.setUserView(DefPkUtil.fromPkUser(user));
    }

    public void setDepartmentOwnerForTopLevel(PkDepartment dept) throws PelteRoException {

	checkWriteAccess();
	hpickeraccess.setDepartmentOwnerForTopLevel(DefPkUtil.fromPkDepartment(dept));
    }

    public void setUserOwnerForTopLevel(PkUser user) throws PelteRoException {

	checkWriteAccess();
	hpickeraccess.setUserOwnerForTopLevel(DefPkUtil.fromPkUser(user));
    }

    public Collection getHpickers(PkHpicker parent) throws PelteRoException {

	// The key combines the method name with the parent, so lookups for different parents are kept
	// under different keys.
	CacheableKey ckey = createKey("getHpickers").add(parent);
	Collection result = getCacheableResult(ckey, true);
	if (result != null) return result;
	result = UtilBase.toPkCollection(hpickeraccess.getHpickers(DefPkUtil.fromPkHpicker(parent)), asession, policy);
	// A null from storage is never cached, so a lookup that finds nothing goes to storage again on
	// the next call.
	if (result != null) putCacheableResult(ckey, result, true);
	return result;
    }

    // Lazily resolved class object used as the cache type for PkHpicker lookups
    static Class pkHpickerClass;
    public PkHpicker getHpicker(long id) throws PelteRoException {

	CacheableKey ckey = createKey("getHpicker").add(id);
	// The first call resolves PkHpicker through classForName and stores it in the static field,
	// and later calls reuse it. The class is the type under which the cached entry is fetched.
	PkHpicker result = (PkHpicker) getCacheable(((pkHpickerClass != null) ? pkHpickerClass : (pkHpickerClass = classForName("com.peltero.pkapi.PkHpicker"))), ckey, true);
	if (result != null) return result;
	result = DefPkUtil.toPkHpicker(hpickeraccess.getHpicker(id), asession, policy);
	if (result != null) putCacheable(ckey, result, true);
	return result;
    }

    public PkHpicker createHpicker(PkHpicker parent) throws PelteRoException {

	PkHpicker result =
	    DefPkUtil.toPkHpicker(hpickeraccess.createHpicker(DefPkUtil.fromPkHpicker(parent)), asession, policy);
	return result;
    }

    public void moveHpicker(PkHpicker moved, PkHpicker newParent) throws PelteRoException {

	hpickeraccess.moveHpicker(DefPkUtil.fromPkHpicker(moved), DefPkUtil.fromPkHpicker(newParent));
    }

    public void removeHpicker(PkHpicker removed, boolean recursive) throws PelteRoException {

	// The recursive flag is passed through unchanged, so what happens to children is decided by
	// DefHpickerAccess.
	hpickeraccess.removeHpicker(DefPkUtil.fromPkHpicker(removed), recursive);
    }

    public PkHpicker findHpickerById(long id) throws PelteRoException {

	// The key name is findHpickerById, not getHpicker, so the two methods keep separate cache
	// entries even for the same id.
	CacheableKey ckey = createKey("findHpickerById").add(id);
	PkHpicker result = (PkHpicker) getCacheable(((pkHpickerClass != null) ? pkHpickerClass : (pkHpickerClass = classForName("com.peltero.pkapi.PkHpicker"))), ckey, true);
	if (result != null) return result;
	result = DefPkUtil.toPkHpicker(hpickeraccess.findHpickerById(id), asession, policy);
	if (result != null) putCacheable(ckey, result, true);
	return result;
    }

    public PkHpicker findHpickerById(PkTransaction trans, long id) throws PelteRoException {

	// This is the same key as the overload without a transaction, because the transaction is not
	// part of it. An entry cached by either overload answers the other.
	CacheableKey ckey = createKey("findHpickerById").add(id);
	PkHpicker result = (PkHpicker) getCacheable(((pkHpickerClass != null) ? pkHpickerClass : (pkHpickerClass = classForName("com.peltero.pkapi.PkHpicker"))), ckey, true);
	if (result != null) return result;
	// Only on a miss is the transaction converted and passed to storage with the id.
	result = DefPkUtil.toPkHpicker(hpickeraccess.findHpickerById(DefPkUtil.fromPkTransaction(trans), id), asession, policy);
	if (result != null) putCacheable(ckey, result, true);
	return result;
    }

    public void saveHpicker(PkHpicker hpicker, boolean recursive) throws PelteRoException {

	hpickeraccess.saveHpicker(DefPkUtil.fromPkHpicker(hpicker), recursive);
    }

    public void saveHpicker(PkTransaction trans, PkHpicker hpicker, boolean recursive) throws PelteRoException {

	hpickeraccess.saveHpicker(DefPkUtil.fromPkTransaction(trans), DefPkUtil.fromPkHpicker(hpicker), recursive);
    }

    public void saveHpickerList(Collection list) throws PelteRoException {

	HpickerList _list = DefPkUtil.toHpickerList(list);
	hpickeraccess.saveHpickerList(_list);
    }

    /**
     * Resolves a class by name for the lazy class field. A ClassNotFoundException becomes
     * NoClassDefFoundError, an unchecked Error, so callers need not declare it.
     */
    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

}
