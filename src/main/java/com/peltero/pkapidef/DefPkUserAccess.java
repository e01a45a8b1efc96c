/*
 * Exposes personnel lookups and updates through the PkUser interface by delegating to a
 * storage-level personnel access object. Each finder converts its Pk arguments to backend form
 * with DefPkUtil, then converts the backend result back to Pk objects carrying this object's
 * session and policy. Finders follow one pattern: build a cache key from a fixed label plus some
 * arguments, return the cached value on a hit, and otherwise query the backend and cache any
 * non-null result. Save, delete and assemble calls pass straight through to the backend and do not
 * read or change the cache.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.PersonnelList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkContext;
import com.peltero.pkapi.PkDepartment;
import com.peltero.pkapi.PkModule;
import com.peltero.pkapi.PkTransaction;
import com.peltero.pkapi.PkUser;
import com.peltero.pkapi.PkUserAccess;
import com.peltero.storage.DefPKPersonnelAccess;

public class DefPkUserAccess extends AccessBase implements PkUserAccess
{
	/**
	 * Backend personnel access that every call in this class delegates to. It is fixed at
	 * construction.
	 */
	final DefPKPersonnelAccess useraccess;

	public DefPkUserAccess(DefPKPersonnelAccess useraccess,Session asession, PkAccessPolicy policy)
	{
		super(asession,policy);
		this.useraccess=useraccess;
	}
	/**
	 * Package-private unwrap that hands back the backend object, so other adapters in this package
	 * can reach it directly.
	 */
	DefPKPersonnelAccess fromPk()
	{return useraccess;}

	public Session getSession()
	{ return asession;}
	public java.util.Collection findUserAll(PkContext context) throws PelteRoException
	{
		// The key holds only the label, so calls with different contexts share one cached
		// collection.
		CacheableKey ckey=createKey("findUserAll->findPKPersonnelAll");
		java.util.Collection result=getCacheableResult(ckey,true);
		if(result!=null)return result;
		result=UtilBase.toPkCollection(useraccess.findPKPersonnelAll(DefPkUtil.fromPkContext(context)),asession,policy);
		// A null result is not cached, so the next call queries the backend again.
		if(result!=null)putCacheableResult(ckey,result,true);
		return result;
	}
	public java.util.Collection findUserByPosition() throws PelteRoException
	{
		CacheableKey ckey=createKey("findUserByPosition->findPKPersonnelByPosition");
		java.util.Collection result=getCacheableResult(ckey,true);
		if(result!=null)return result;
		result=UtilBase.toPkCollection(useraccess.findPKPersonnelByPosition(),asession,policy);
		if(result!=null)putCacheableResult(ckey,result,true);
		return result;
	}
	public java.util.Collection findUserByModule(PkTransaction trans,PkModule app,PkContext context) throws PelteRoException
	{
		// Only the module goes into the key; trans and context are left out, so calls that differ
		// only in those return the same cached collection.
		CacheableKey ckey=createKey("findUserByModule->findPKPersonnelByModule").add(app);
		java.util.Collection result=getCacheableResult(ckey,true);
		if(result!=null)return result;
		result=UtilBase.toPkCollection(useraccess.findPKPersonnelByModule(DefPkUtil.fromPkTransaction(trans),DefPkUtil.fromPkModule(app),DefPkUtil.fromPkContext(context)),asession,policy);
		if(result!=null)putCacheableResult(ckey,result,true);
		return result;
	}
	public PkUser findUserByUsername(String userName,PkContext context) throws PelteRoException
	{
		CacheableKey ckey=createKey("findUserByUsername->findPKPersonnelByUsername").add(userName);
		// Resolves the PkUser class on first use and keeps it in the static field; getCacheable
		// takes the expected class along with the key.
		PkUser result=(PkUser)getCacheable(pkUserClass==null?(pkUserClass=classForName("com.peltero.pkapi.PkUser")):pkUserClass,ckey,true);
		if(result!=null)return result;
		result=(DefPkUtil.toPkUser(useraccess.findPKPersonnelByUsername(userName,DefPkUtil.fromPkContext(context)),asession,policy));
		if(result!=null)putCacheable(ckey,result,true);
		return result;
	}
	public PkUser findUserById(long id,PkContext context) throws PelteRoException
	{
		CacheableKey ckey=createKey("findUserById->findPKPersonnelById").add(id);
		PkUser result=(PkUser)getCacheable(pkUserClass==null?(pkUserClass=classForName("com.peltero.pkapi.PkUser")):pkUserClass,ckey,true);
		if(result!=null)return result;
		result=(DefPkUtil.toPkUser(useraccess.findPKPersonnelById(id,DefPkUtil.fromPkContext(context)),asession,policy));
		if(result!=null)putCacheable(ckey,result,true);
		return result;
	}
	public java.util.Collection findUsersInList(java.util.Collection idList,PkContext context) throws PelteRoException
	{
		// The ids are converted before the key is built, so the key holds the backend
		// PersonnelList rather than the caller's collection.
		PersonnelList personnelList=DefPkUtil.toPersonnelList(idList);
		CacheableKey ckey=createKey("findUsersInList->findPKPersonnelsInList").add(personnelList);
		java.util.Collection result=getCacheableResult(ckey,true);
		if(result!=null)return result;
		result=UtilBase.toPkCollection(useraccess.findPKPersonnelsInList(personnelList,DefPkUtil.fromPkContext(context)),asession,policy);
		if(result!=null)putCacheableResult(ckey,result,true);
		return result;
	}
	public java.util.Collection findUserByDepartment(PkDepartment dept,PkContext context) throws PelteRoException
	{
		CacheableKey ckey=createKey("findUserByDepartment->findPKPersonnelByDepartment").add(dept);
		java.util.Collection result=getCacheableResult(ckey,true);
		if(result!=null)return result;
		result=UtilBase.toPkCollection(useraccess.findPKPersonnelByDepartment(DefPkUtil.fromPkDepartment(dept),DefPkUtil.fromPkContext(context)),asession,policy);
		if(result!=null)putCacheableResult(ckey,result,true);
		return result;
	}
	public java.util.Collection findBackOfficeAdminByDepartment(PkTransaction trans, PkDepartment dept,PkContext context) throws PelteRoException
	{
		// Unlike the other finders, this label has no "->" backend-method suffix; only the
		// department is added to the key.
		CacheableKey ckey = createKey("findBackOfficeAdminByDepartment").add(dept);
		java.util.Collection result=getCacheableResult(ckey,true);
		if(result!=null)return result;
		result =UtilBase.toPkCollection(useraccess.findBackOfficeAdminByDepartment(DefPkUtil.fromPkTransaction(trans),DefPkUtil.fromPkDepartment(dept),DefPkUtil.fromPkContext(context)),asession,policy);
		if(result!=null)putCacheableResult(ckey,result,true);
		return result;
	}
	public void saveUser(PkUser personnel) throws PelteRoException
	{	
		// Writes go straight to the backend; cached finder results held for this object are left
		// as they are.
		useraccess.savePKPersonnel(DefPkUtil.fromPkUser(personnel));
	}
	public void saveUser(PkTransaction trans,PkUser personnel) throws PelteRoException
	{	
		useraccess.savePKPersonnel(DefPkUtil.fromPkTransaction(trans),DefPkUtil.fromPkUser(personnel));
	}
	public void saveUserList(java.util.Collection persons) throws PelteRoException
	{	
		// The whole collection is converted first, then saved in a single backend call.
		PKPersonnelList personnels =UtilBase.toPKPersonnelList(persons);
		useraccess.savePKPersonnelList(personnels);
	}

	public void saveUserToDepartment(PkTransaction trans,PkUser personnel,PkDepartment dept) throws PelteRoException
	{	
		useraccess.savePKPersonnelToDepartment(DefPkUtil.fromPkTransaction(trans),DefPkUtil.fromPkUser(personnel),DefPkUtil.fromPkDepartment(dept));
	}
	public void deleteUserFromDepartment(PkTransaction trans,PkUser personnel,PkDepartment dept) throws PelteRoException
	{	
		useraccess.deletePKPersonnelFromDepartment(DefPkUtil.fromPkTransaction(trans),DefPkUtil.fromPkUser(personnel),DefPkUtil.fromPkDepartment(dept));
	}
	public void saveBackOfficeAdminToDepartment(PkTransaction trans, PkUser personnel, PkDepartment dept) throws PelteRoException
	{	
		useraccess.saveBackOfficeAdminToDepartment(DefPkUtil.fromPkTransaction(trans),DefPkUtil.fromPkUser(personnel),DefPkUtil.fromPkDepartment(dept));
	}
	public void deleteBackOfficeAdminFromDepartment(PkTransaction trans, PkUser personnel, PkDepartment dept) throws PelteRoException
	{	
		useraccess.deleteBackOfficeAdminFromDepartment(DefPkUtil.fromPkTransaction(trans),DefPkUtil.fromPkUser(personnel),DefPkUtil.fromPkDepartment(dept));
	}

	public void deleteModuleFromUser(PkTransaction trans,PkUser personnel,PkModule module) throws PelteRoException
	{	
		useraccess.deleteModuleFromPKPersonnel(DefPkUtil.fromPkTransaction(trans),DefPkUtil.fromPkUser(personnel),DefPkUtil.fromPkModule(module));
	}
	public void saveModuleToUser(PkTransaction trans,PkUser personnel,PkModule module) throws PelteRoException
	{	
		useraccess.saveModuleToPKPersonnel(DefPkUtil.fromPkTransaction(trans),DefPkUtil.fromPkUser(personnel),DefPkUtil.fromPkModule(module));
	}
	public void assemble(PkTransaction trans, PkUser backendUser,PkContext context) throws PelteRoException
	{
		useraccess.assemble(DefPkUtil.fromPkTransaction(trans),DefPkUtil.fromPkUser(backendUser),DefPkUtil.fromPkContext(context));
	}
	/**
	 * Shared by all instances and filled lazily by findUserByUsername and findUserById.
	 */
	static Class pkUserClass;
	/** @see java.lang.Class#forName(String) */
	static Class classForName(String className) {
		// The checked exception becomes an Error, so callers need not declare it. It is not a
		// PelteRoException.
		try {return Class.forName(className);}
		catch(ClassNotFoundException notFound){throw new NoClassDefFoundError(notFound.getMessage());}
	}
}
