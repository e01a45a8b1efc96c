/*
 * Adapts the storage-layer institution access to the Pk API. Each lookup builds a cache key from
 * the method name and its arguments and returns a cached wrapper on a hit. On a miss it calls the
 * embedded DefInstitutionAccess, wraps the storage result with the session and access policy, and
 * caches it. Save and module-link methods unwrap Pk objects to storage form and delegate without
 * touching the cache.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.InstitutionList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkInstitution;
import com.peltero.pkapi.PkInstitutionAccess;
import com.peltero.pkapi.PkModule;
import com.peltero.pkapi.PkTransaction;
import com.peltero.storage.DefInstitutionAccess;

public class DefPkInstitutionAccess extends AccessBase implements PkInstitutionAccess {

	//package access for getters
	final DefInstitutionAccess institutionaccess;

	//constructors
	public DefPkInstitutionAccess(DefInstitutionAccess institutionaccess, Session asession, PkAccessPolicy policy) {
		// Hands the session and policy to the base class; the methods below read them back as
		// asession and policy whenever they wrap a storage result.
		super(asession, policy);
		this.institutionaccess = institutionaccess;
	}

	//getter for embedded object
	DefInstitutionAccess fromPk() {
		// Gives package code the storage access behind this wrapper, the reverse direction of the
		// Pk wrapping.
		return institutionaccess;
	}

	//public overrides
	public Session getSession() { return asession; }


	//public implementation
	public PkInstitution findInstitutionByName(java.lang.String institutionName)  throws PelteRoException {
		// The key holds the method name plus the institution name, so repeated calls with an equal
		// name can be served from the cache.
		CacheableKey ckey = createKey("findInstitutionByName").add(institutionName);
		// The class object used for the typed lookup is loaded on first use and then reused from
		// the static field.
		PkInstitution result = (com.peltero.pkapi.PkInstitution) getCacheable(pkInstitutionClass == null ? (pkInstitutionClass = loadClass("com.peltero.pkapi.PkInstitution")) : pkInstitutionClass, ckey, true);
		if(result != null){
			return result;
		}
		result = DefPkUtil.toPkInstitution(institutionaccess.findInstitutionByName(institutionName), asession, policy);
		// Only non-null results are cached, so a name with no match reaches storage again on every
		// call.
		if(result != null){
			putCacheable(ckey, result, true);
		}
		return result;
	}

	public PkInstitution findInstitutionById(long id)  throws PelteRoException {
		// Keyed by method name and id, so each id gets its own cached wrapper.
		CacheableKey ckey = createKey("findInstitutionById").add(id);
		PkInstitution result = (com.peltero.pkapi.PkInstitution) getCacheable(pkInstitutionClass == null ? (pkInstitutionClass = loadClass("com.peltero.pkapi.PkInstitution")) : pkInstitutionClass, ckey, true);
		if(result != null){
			return result;
		}
		result = DefPkUtil.toPkInstitution(institutionaccess.findInstitutionById(id), asession, policy);
		if(result != null){
			putCacheable(ckey, result, true);
		}
		return result;
	}

	public void saveInstitution(PkInstitution institution)  throws PelteRoException {
		// Unwraps the Pk institution to its storage form before saving; no cached lookup is
		// updated or cleared here.
		institutionaccess.saveInstitution(DefPkUtil.fromPkInstitution(institution));
	}

	public void saveInstitutionList(java.util.Collection institutionList)  throws PelteRoException {
		// Converts the whole wrapper collection to a storage list before the save call.
		InstitutionList institutionData = DefPkUtil.toInstitutionList(institutionList);
		institutionaccess.saveInstitutionList(institutionData);
	}

	public java.util.Collection findInstitutionsAll()  throws PelteRoException {
		// The key has only the method name, so there is a single cached entry for the full list.
		CacheableKey ckey = createKey("findInstitutionsAll");
		java.util.Collection result = getCacheableResult(ckey, true);
		if(result != null){
			return result;
		}
		result = UtilBase.toPkCollection(institutionaccess.findInstitutionsAll(), asession, policy);
		if(result != null){
			putCacheableResult(ckey, result, true);
		}
		return result;
	}

	public java.util.Collection findInstitutionsAll(PkTransaction trans)  throws PelteRoException {
		// This key equals the one in the overload without a transaction, so a list cached by
		// either overload is returned by both, and the transaction is used only on a cache miss.
		CacheableKey ckey = createKey("findInstitutionsAll");
		java.util.Collection result = getCacheableResult(ckey, true);
		if(result != null){
			return result;
		}
		result = UtilBase.toPkCollection(institutionaccess.findInstitutionsAll(DefPkUtil.fromPkTransaction(trans)), asession, policy);
		if(result != null){
			putCacheableResult(ckey, result, true);
		}
		return result;
	}

	public void saveModuleToInstitution(PkTransaction trans, PkInstitution inst, PkModule module)  throws PelteRoException {
		// Each argument is unwrapped to storage form, and the unwrapped transaction is passed
		// along with them.
		institutionaccess.saveModuleToInstitution(DefPkUtil.fromPkTransaction(trans), DefPkUtil.fromPkInstitution(inst), DefPkUtil.fromPkModule(module));
	}

	public void deleteModuleFromInstitution(PkTransaction trans, PkInstitution inst, PkModule module)  throws PelteRoException {
		institutionaccess.deleteModuleFromInstitution(DefPkUtil.fromPkTransaction(trans), DefPkUtil.fromPkInstitution(inst), DefPkUtil.fromPkModule(module));
	}


	//utils
	static java.lang.Class loadClass(java.lang.String className){
		try{
			return Class.forName(className);
		}catch (java.lang.ClassNotFoundException x) {
			// Turns the checked ClassNotFoundException into NoClassDefFoundError, an unchecked
			// Error, so the lookups need not declare it.
			throw new java.lang.NoClassDefFoundError(x.getMessage());
		}
	}

	//cached class object for cache lookups
	static java.lang.Class pkInstitutionClass;
}
