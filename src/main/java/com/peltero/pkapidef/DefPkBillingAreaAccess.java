/*
 * Serves billing-area lookups and changes through PkBillingAreaAccess, on top of the storage-layer
 * DefBillingAreaAccess. Each find method builds a CacheableKey from its method name and arguments
 * and returns a cached answer if one exists. Otherwise it asks storage, wraps the result with this
 * object's session and policy, and caches that result only when it is not null. Create, save and
 * delete calls go straight to storage, with their arguments unwrapped through DefPkUtil, and do
 * not use the cache.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkBillingArea;
import com.peltero.pkapi.PkBillingAreaAccess;
import com.peltero.pkapi.PkBillingBatchSchedule;
import com.peltero.pkapi.PkDepartment;
import com.peltero.storage.DefBillingAreaAccess;

import java.util.Collection;

public class DefPkBillingAreaAccess extends AccessBase implements PkBillingAreaAccess {

	final DefBillingAreaAccess billingareaaccess;

	public DefPkBillingAreaAccess(DefBillingAreaAccess billingareaaccess, Session asession , PkAccessPolicy policy) {
		super(asession, policy);
		this.billingareaaccess = billingareaaccess;
	}

	DefBillingAreaAccess fromPk() {
		return this.billingareaaccess;
	}
	
    public Session getSession() {
		return this.asession;
	}

	// Lazily resolved class object used as the cache type for single billing areas
	static Class billingAreaClass;

	/**
	 * Single-object lookups use getCacheable keyed by the PkBillingArea class, while collection
	 * lookups use getCacheableResult. A result of null from storage is not cached, so looking up
	 * an id that does not exist reaches storage every time.
	 */
	public PkBillingArea findBillingAreaById(long syncId)
		throws PelteRoException {

		 CacheableKey ckey =
            createKey("findBillingAreaById")
                
                .add(syncId);
        // The class is loaded by name on the first call and stored in billingAreaClass, so later
        // calls reuse it without calling Class.forName.
        PkBillingArea result =
            (PkBillingArea)getCacheable(
                billingAreaClass == null
                    ? (billingAreaClass = loadClass("com.peltero.pkapi.PkBillingArea"))
                    : billingAreaClass,
                ckey, true);
        if (result != null)
            return result;
        
		result = DefPkUtil.toPkBillingArea( billingareaaccess.findBillingAreaById(
            syncId),asession,policy);

		if(result != null) 
            putCacheable(ckey, result, true);

        return result;
}

	public Collection findBillingAreaAll()
		throws PelteRoException {

		CacheableKey ckey =
            createKey("findBillingAreaAll");
        Collection result = getCacheableResult(ckey, true);
        if (result != null)
            return result;
        
		result = UtilBase.toPkCollection( billingareaaccess.findBillingAreaAll()
        ,asession,policy);

        if(result != null) 
            putCacheableResult(ckey, result, true);

        return result;
}
	public Collection findBillingAreaByDepartment(
			PkDepartment dept)
		throws PelteRoException {

		 // The key holds the PkDepartment wrapper itself, not its id, so whether two calls share a
		 // cache entry depends on how CacheableKey compares the wrapper.
		 CacheableKey ckey =
            createKey("findBillingAreaByDepartment")
                
                .add(dept);
        Collection result = getCacheableResult(ckey, true);
        if (result != null)
            return result;
        
		result = UtilBase.toPkCollection( billingareaaccess.findBillingAreaByDepartment(
            DefPkUtil.fromPkDepartment(dept))
        ,asession,policy);

        if(result != null) 
            putCacheableResult(ckey, result, true);

        return result;
}
	public void saveBillingAreaForDepartment(
			PkDepartment dept,
			PkBillingArea billingarea)
		throws PelteRoException {

		billingareaaccess.saveBillingAreaForDepartment(
            DefPkUtil.fromPkDepartment(dept),
            DefPkUtil.fromPkBillingArea(billingarea));
}
	public void saveBillingArea(
			PkBillingArea billingarea)
		throws PelteRoException {

		billingareaaccess.saveBillingArea(
            DefPkUtil.fromPkBillingArea(billingarea));
}
	public PkBillingArea createBillingArea()
		throws PelteRoException {

		PkBillingArea result = DefPkUtil.toPkBillingArea( billingareaaccess.createBillingArea(),asession,policy);

		return result;
}
	public PkBillingBatchSchedule createScheduleForBillingArea(
			PkBillingArea billingArea)
		throws PelteRoException {

		PkBillingBatchSchedule result = DefPkUtil.toPkBillingBatchSchedule( billingareaaccess.createScheduleForBillingArea(
            DefPkUtil.fromPkBillingArea(billingArea)),asession,policy);

		return result;
}
	public void deleteBillingArea(
			PkBillingArea billingarea)
		throws PelteRoException {

		billingareaaccess.deleteBillingArea(
            DefPkUtil.fromPkBillingArea(billingarea));
}	
	/**
	 * Rethrows a ClassNotFoundException as NoClassDefFoundError, which is an Error, so callers
	 * need neither catch nor declare it. The message is kept, but the original exception is not
	 * attached as the cause.
	 */
	static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
