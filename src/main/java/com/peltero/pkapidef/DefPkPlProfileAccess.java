/*
 * Gives pk API callers access to play-list profiles by delegating to a storage-layer
 * DefPlProfileAccess. Each call converts pk arguments to storage objects with DefPkUtil, runs the
 * storage operation, and wraps the results with the session and access policy given at
 * construction. Create, save and delete go straight through. The find methods first build a
 * CacheableKey from the method name and arguments and return a cached hit; otherwise they query
 * storage and cache any non-null result. Collections go through getCacheableResult and
 * putCacheableResult, while single profiles go through getCacheable and putCacheable, typed by the
 * PkPlProfile class, which is loaded lazily into a static field.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkDepartment;
import com.peltero.pkapi.PkPlProfile;
import com.peltero.pkapi.PkPlProfileAccess;
import com.peltero.pkapi.PkUser;
import com.peltero.storage.DefPlProfileAccess;

import java.util.Collection;

public class DefPkPlProfileAccess extends AccessBase
   implements PkPlProfileAccess
{

   //----------- native access to objects ----------------------------------

   
   final DefPlProfileAccess plprofileaccess;

   
   //----------- native access helpers -------------------------------------

   
   DefPlProfileAccess fromPk()
   {
      // Hands package code the wrapped storage accessor itself rather than a pk wrapper.
      return plprofileaccess;
   }

   
   //----------- construction & destruction --------------------------------

   
   public DefPkPlProfileAccess(DefPlProfileAccess plprofileaccess,
                               Session asession, PkAccessPolicy policy)
   {
      // The inherited asession and policy set here are what every result below is wrapped with.
      super(asession, policy);
      this.plprofileaccess = plprofileaccess;
   }


   //----------- public API access to objects ------------------------------

   
   public Session getSession()
   {
      return asession;
   }


   
   public PkPlProfile createPlProfile(PkUser user)
         throws PelteRoException
   {
      PkPlProfile result;

      // The new storage profile is wrapped with this accessor's session and policy, so the caller
      // gets a pk object tied to the same access rules.
      result = DefPkUtil.toPkPlProfile(plprofileaccess.createPlProfile(DefPkUtil.fromPkUser(user)),
                             asession, policy);

      return result;
   }


   
   public PkPlProfile createPlProfile(PkDepartment dept)
         throws PelteRoException
   {
      PkPlProfile result;

      result = DefPkUtil.toPkPlProfile(plprofileaccess.createPlProfile(DefPkUtil.fromPkDepartment(dept)),
                             asession, policy);

      return result;
   }


   
   public void savePlProfile(PkPlProfile prof)
         throws PelteRoException
   {
      // The pk profile is unwrapped to its storage form before saving, and there is no cache step
      // here.
      plprofileaccess.savePlProfile(DefPkUtil.fromPkPlProfile(prof));
   }


   
   public void deletePlProfile(PkPlProfile prof)
         throws PelteRoException
   {
      plprofileaccess.deletePlProfile(DefPkUtil.fromPkPlProfile(prof));
   }


   
   public Collection findProfilesByDept(PkDepartment dept)
         throws PelteRoException
   {
      CacheableKey ckey;
      Collection result;

      // The key is the method name plus the department, e.g. ("findProfilesByDept", D), so
      // different find methods with the same argument get separate entries.
      ckey = createKey("findProfilesByDept").add(dept);

      result = getCacheableResult(ckey, true);
      if (result != null)
         return result;

      result = UtilBase.toPkCollection(plprofileaccess.findProfilesByDept(DefPkUtil.fromPkDepartment(dept)),
                              asession, policy);

      // A null result is never stored, so the next call with the same department queries storage
      // again.
      if (result != null) // don't put null results into cache
         putCacheableResult(ckey, result, true);

      return result;
   }


   
   public Collection findProfilesByUser(PkUser user)
         throws PelteRoException
   {
      CacheableKey ckey;
      Collection result;

      ckey = createKey("findProfilesByUser").add(user);

      result = getCacheableResult(ckey, true);
      if (result != null)
         return result;

      result = UtilBase.toPkCollection(plprofileaccess.findProfilesByUser(DefPkUtil.fromPkUser(user)),
                              asession, policy);

      if (result != null) // don't put null results into cache
         putCacheableResult(ckey, result, true);

      return result;
   }


   
   public PkPlProfile findProfileById(PkDepartment dept, long plProfileId)
         throws PelteRoException
   {
      CacheableKey ckey;
      PkPlProfile result;

      // The key holds both department and id, so the same id asked under another department is a
      // separate cache entry.
      ckey = createKey("findProfileById").add(dept).add(plProfileId);

      // The PkPlProfile class is loaded on the first call and reused afterwards as the type
      // argument for the cache lookup.
      result = (PkPlProfile) getCacheable(pkPlProfileClass != null ?
                pkPlProfileClass : (pkPlProfileClass = loadClass("com.peltero.pkapi.PkPlProfile")),
                ckey, true);
      if (result != null)
         return result;

      result = DefPkUtil.toPkPlProfile(plprofileaccess.findProfileById(DefPkUtil.fromPkDepartment(dept), plProfileId),
                             asession, policy);

      if (result != null) // don't put null results into cache
         putCacheable(ckey, result, true);

      return result;
   }


   
   public PkPlProfile findProfileById(PkUser user, long plProfileId)
         throws PelteRoException
   {
      CacheableKey ckey;
      PkPlProfile result;

      // This overload keys on the user rather than the department and otherwise follows the same
      // lookup, query and store order.
      ckey = createKey("findProfileById").add(user).add(plProfileId);

      result = (PkPlProfile) getCacheable(pkPlProfileClass != null ?
                pkPlProfileClass : (pkPlProfileClass = loadClass("com.peltero.pkapi.PkPlProfile")),
                ckey, true);
      if (result != null)
         return result;

      result = DefPkUtil.toPkPlProfile(plprofileaccess.findProfileById(DefPkUtil.fromPkUser(user), plProfileId),
                             asession, policy);

      if (result != null) // don't put null results into cache
         putCacheable(ckey, result, true);

      return result;
   }


   
   public Collection findAllStockProfiles()
         throws PelteRoException
   {
      CacheableKey ckey;
      Collection result;

      // With no arguments in the key, every call on this accessor shares the one cached
      // stock-profile collection.
      ckey = createKey("findAllStockProfiles");

      result = getCacheableResult(ckey, true);
      if (result != null)
         return result;

      result = UtilBase.toPkCollection(plprofileaccess.findAllStockProfiles(),
                              asession, policy);

      if (result != null) // don't put null results into cache
         putCacheableResult(ckey, result, true);

      return result;
   }


   //----------- helpers ---------------------------------------------------

   
   // lazily loaded class of PkPlProfile, used as cache type key
   static Class pkPlProfileClass;


   /**
    * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers need no
    * checked handling; it is an Error, so handlers for PelteRoException will not catch it.
    */
   static Class loadClass(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

}
