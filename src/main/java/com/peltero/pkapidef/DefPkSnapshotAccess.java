/*
 * Exposes snapshot lookups, saves, creation and deletion through the PkSnapshotAccess interface by
 * delegating to a DefSnapshotAccess held for the object's lifetime. Each find method first builds
 * a CacheableKey from its method name plus its argument and asks the inherited cache for a hit.
 * Only on a miss does it call the storage layer, convert the result with DefPkUtil or UtilBase
 * under this session and policy, and store a non-null result under the same key. The save, create
 * and delete methods make no cache calls; they only convert objects between the Pk and storage
 * forms and forward.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkDepartment;
import com.peltero.pkapi.PkInstitution;
import com.peltero.pkapi.PkSnapshot;
import com.peltero.pkapi.PkSnapshotAccess;
import com.peltero.pkapi.PkUser;
import com.peltero.storage.DefSnapshotAccess;

import java.util.Collection;

public class DefPkSnapshotAccess extends AccessBase implements PkSnapshotAccess
{
	final DefSnapshotAccess snapshotaccess;
	/**
	 * Static and lazily filled by loadClass on the first single-snapshot find, then shared by
	 * every instance; with no synchronization, two threads may both run the lookup, and each
	 * stores the same class.
	 */
	static Class pkSnapshotClass;

	public DefPkSnapshotAccess(DefSnapshotAccess snapshotaccess, Session asession, PkAccessPolicy policy) 
	{
		super(asession, policy);
		this.snapshotaccess = snapshotaccess;
	}

	/**
	 * Package-private unwrap that hands back the storage access this wrapper forwards to.
	 */
	DefSnapshotAccess fromPk()
	{
		return snapshotaccess;
	}


	public Session getSession()
	{
		return asession;
	}


	public PkSnapshot findSnapshotByName(String snapshotName)
		throws PelteRoException
	{
		// For findSnapshotByName("weekly") the key holds the method name followed by "weekly", so
		// each distinct name gets its own entry.
		CacheableKey ckey = createKey("findSnapshotByName").add(snapshotName);
		// The PkSnapshot class object is passed to getCacheable alongside the key; the trailing
		// true is passed identically on both the get here and the put below.
		PkSnapshot result = (PkSnapshot)getCacheable(pkSnapshotClass == null ? (pkSnapshotClass = loadClass("com.peltero.pkapi.PkSnapshot")) : pkSnapshotClass, ckey, true);
		// A null here counts as a miss, and because nulls are never stored, a name that storage
		// cannot find is looked up again on every call.
		if (result != null) return result;
		result = DefPkUtil.toPkSnapshot(snapshotaccess.findSnapshotByName(snapshotName), asession, policy);
		// Only non-null results are cached, so a later save of that name can still be found by a
		// fresh lookup.
		if (result != null) putCacheable(ckey, result, true);
		return result;
	}

	public PkSnapshot findSnapshotById(long id)
		throws PelteRoException
	{
		// The long id is added to the key, giving one entry per id.
		CacheableKey ckey = createKey("findSnapshotById").add(id);
		PkSnapshot result = (PkSnapshot)getCacheable(pkSnapshotClass == null ? (pkSnapshotClass = loadClass("com.peltero.pkapi.PkSnapshot")) : pkSnapshotClass, ckey, true);
		if (result != null) return result;
		result = DefPkUtil.toPkSnapshot(snapshotaccess.findSnapshotById(id), asession, policy);
		if (result != null) putCacheable(ckey, result, true);
		return result;
	}

	public Collection findSnapshotsByUser(PkUser personnel)
		throws PelteRoException
	{
		CacheableKey ckey = createKey("findSnapshotsByUser").add(personnel);
		Collection result = getCacheableResult(ckey, true);
		if (result != null) return result;
		// The PkUser is unwrapped to its datamodel object before the storage query, and the
		// returned list is converted element by element into Pk wrappers.
		result = UtilBase.toPkCollection(snapshotaccess.findSnapshotsByUser(DefPkUtil.fromPkUser(personnel)), asession, policy);
		if (result != null) putCacheableResult(ckey, result, true);
		return result;
	}

	public Collection findSnapshotsByInstitution(PkInstitution institution)
		throws PelteRoException
	{
		CacheableKey ckey = createKey("findSnapshotsByInstitution").add(institution);
		Collection result = getCacheableResult(ckey, true);
		if (result != null) return result;
		result = UtilBase.toPkCollection(snapshotaccess.findSnapshotsByInstitution(DefPkUtil.fromPkInstitution(institution)), asession, policy);
		if (result != null) putCacheableResult(ckey, result, true);
		return result;
	}

	public Collection findSnapshotsByDepartment(PkDepartment department)
		throws PelteRoException
	{
		CacheableKey ckey = createKey("findSnapshotsByDepartment").add(department);
		Collection result = getCacheableResult(ckey, true);
		if (result != null) return result;
		result = UtilBase.toPkCollection(snapshotaccess.findSnapshotsByDepartment(DefPkUtil.fromPkDepartment(department)), asession, policy);
		if (result != null) putCacheableResult(ckey, result, true);
		return result;
	}

	public Collection findSnapshotsAll()
		throws PelteRoException
	{
		// No argument is added, so all callers of this method share a single cached entry.
		CacheableKey ckey = createKey("findSnapshotsAll");
		Collection result = getCacheableResult(ckey, true);
		if (result != null) return result;
		result = UtilBase.toPkCollection(snapshotaccess.findSnapshotsAll(), asession, policy);
		if (result != null) putCacheableResult(ckey, result, true);
		return result;
	}

	public void saveSnapshot(PkSnapshot snapshot)
		throws PelteRoException
	{
		// The snapshot is unwrapped for storage; this method does not touch the cache, so results
		// cached by earlier find calls are not refreshed here.
		snapshotaccess.saveSnapshot(DefPkUtil.fromPkSnapshot(snapshot));
	}

	public void saveSnapshotList(Collection snapshotList)
		throws PelteRoException
	{
		// The Pk collection is converted into one datamodel SnapshotList so storage receives the
		// whole batch in a single call.
		com.peltero.datamodel.SnapshotList dataList = DefPkUtil.toSnapshotList(snapshotList);
		snapshotaccess.saveSnapshotList(dataList);
	}

	public PkSnapshot createSnapshot(PkUser pkpersonnel)
		throws PelteRoException
	{
		// The newly created storage object is wrapped with this session and policy and returned
		// without being cached.
		PkSnapshot result = DefPkUtil.toPkSnapshot(snapshotaccess.createSnapshot(DefPkUtil.fromPkUser(pkpersonnel)), asession, policy);
		return result;
	}

	public PkSnapshot createSnapshot(PkDepartment dept)
		throws PelteRoException
	{
		PkSnapshot result = DefPkUtil.toPkSnapshot(snapshotaccess.createSnapshot(DefPkUtil.fromPkDepartment(dept)), asession, policy);
		return result;
	}

	public void deleteSnapshot(PkSnapshot snapshot)
		throws PelteRoException
	{
		// Deletion does not remove cached find results in this class.
		snapshotaccess.deleteSnapshot(DefPkUtil.fromPkSnapshot(snapshot));
	}

	/**
	 * Turns the checked ClassNotFoundException into an Error so the call fits inside an
	 * expression. Callers that only catch PelteRoException will not catch it.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// Only the message is carried over; the original ClassNotFoundException is not
			// attached as a cause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
