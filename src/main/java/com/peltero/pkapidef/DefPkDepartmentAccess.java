/*
 * Adapts the storage-layer department accessor to the PkDepartmentAccess interface and wraps every
 * returned storage object or collection with this accessor's session and access policy. Each
 * finder builds a cache key from a method label plus its arguments and returns a cached hit if
 * there is one. On a miss it queries storage, wraps the result, and caches it only when it is
 * non-null. Create, save and delete skip the cache: create wraps the new storage object, while
 * save and delete unwrap the Pk object and pass it to storage.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkDepartment;
import com.peltero.pkapi.PkDepartmentAccess;
import com.peltero.pkapi.PkUser;
import com.peltero.storage.DefDepartmentAccess;

import java.util.Collection;

public class DefPkDepartmentAccess extends AccessBase implements PkDepartmentAccess {
  /**
   * Storage accessor that every call here delegates to; it is fixed at construction.
   */
  final DefDepartmentAccess departmentaccess;
  // Lazily resolved class, used as the cache type for single-department lookups.
  static Class pkDepartmentClass;

  public DefPkDepartmentAccess(DefDepartmentAccess departmentaccess,
      Session asession, PkAccessPolicy policy) {
    super(asession, policy);
    this.departmentaccess = departmentaccess;
  }

  /**
   * Package-private, so only this package can reach the wrapped storage accessor.
   */
  DefDepartmentAccess fromPk() {
    return this.departmentaccess;
  }

  public Session getSession() {
    return this.asession;
  }

  public PkDepartment findDepartmentById(long id) throws PelteRoException {
    // The key pairs the label "findDepartmentById" with the id, so id 7 and id 8 get separate
    // entries.
    CacheableKey ckey = createKey("findDepartmentById").add(id);
    // The first call resolves the class and keeps it in the static field, so later calls skip
    // Class.forName.
    PkDepartment result = (PkDepartment) getCacheable(pkDepartmentClass == null ? (pkDepartmentClass = classForName("com.peltero.pkapi.PkDepartment")) : pkDepartmentClass, ckey, true);
    if (result != null) {
      return result;
    }
    result = DefPkUtil.toPkDepartment(departmentaccess.findDepartmentById(id), asession, policy);
    // A null result, such as an unknown id, is not cached, so every repeat lookup for that id goes
    // back to storage.
    if (result != null) {
      putCacheable(ckey, result, true);
    }
    return result;
  }

  public Collection findDepartmentsAll() throws PelteRoException {
    CacheableKey ckey = createKey("findDepartmentsAll");
    Collection result = getCacheableResult(ckey, true);
    if (result != null) {
      return result;
    }
    result = UtilBase.toPkCollection(departmentaccess.findDepartmentsAll(), asession, policy);
    if (result != null) {
      putCacheableResult(ckey, result, true);
    }
    return result;
  }

  public Collection findDepartmentsByUser(PkUser user) throws PelteRoException {
    // The key label names both the interface method and the storage method it maps to, and the
    // user object itself is part of the key.
    CacheableKey ckey = createKey("findDepartmentsByUser->findDepartmentsByPKPersonnel").add(user);
    Collection result = getCacheableResult(ckey, true);
    if (result != null) {
      return result;
    }
    // The Pk user is unwrapped to its storage form before the query, and the storage collection is
    // converted back to Pk form with this session and policy.
    result = UtilBase.toPkCollection(departmentaccess.findDepartmentsByPKPersonnel(DefPkUtil.fromPkUser(user)), asession, policy);
    if (result != null) {
      putCacheableResult(ckey, result, true);
    }
    return result;
  }

  public PkDepartment createDepartment() throws PelteRoException {
    PkDepartment result = DefPkUtil.toPkDepartment(departmentaccess.createDepartment(), this.asession, this.policy);
    return result;
  }

  public void saveDepartment(PkDepartment department) throws PelteRoException {
    departmentaccess.saveDepartment(DefPkUtil.fromPkDepartment(department));
  }

  public void deleteDepartment(PkDepartment department) throws PelteRoException {
    departmentaccess.deleteDepartment(DefPkUtil.fromPkDepartment(department));
  }

  // Resolves a class by name, rethrowing a missing class as NoClassDefFoundError.
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
