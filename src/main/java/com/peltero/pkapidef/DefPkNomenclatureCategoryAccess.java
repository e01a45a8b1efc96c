/*
 * Serves PkNomenclatureCategory lookups by delegating to a DefNomenclatureCategoryAccess store and
 * wrapping the results with this accessor's session and policy. Each find method builds a
 * CacheableKey from its own name and arguments. On a cache hit it returns the stored value;
 * otherwise it queries the store and caches any non-null result. Create, save and delete bypass
 * the cache and convert the category through DefPkUtil.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkNomenclatureCategory;
import com.peltero.pkapi.PkNomenclatureCategoryAccess;
import com.peltero.storage.DefNomenclatureCategoryAccess;

import java.util.Collection;

public class DefPkNomenclatureCategoryAccess extends AccessBase
  implements PkNomenclatureCategoryAccess 
  {

  /**
   * The storage object that every query and write is delegated to, fixed at construction.
   */
  final DefNomenclatureCategoryAccess nomenclaturecategoryaccess;

  public DefPkNomenclatureCategoryAccess (DefNomenclatureCategoryAccess nomenclaturecategoryaccess, Session asession, PkAccessPolicy policy)
    {
    super (asession,policy);
    this.nomenclaturecategoryaccess = nomenclaturecategoryaccess;
    }


  /*package*/ DefNomenclatureCategoryAccess fromPk ()
    {
    return nomenclaturecategoryaccess;
    }

  public Session getSession ()
    {
    return asession;
    }


  public PkNomenclatureCategory findNomenclatureCategoryById (long id) throws PelteRoException
    {
    // The key is the method name plus the id, so id 7 and id 8 get separate cache entries.
    CacheableKey ckey = createKey ("findNomenclatureCategoryById").add(id);
    // The PkNomenclatureCategory Class is resolved by name on first use and kept in the static
    // field, so later calls skip that lookup.
    PkNomenclatureCategory result = (PkNomenclatureCategory) getCacheable (pkNomenclatureCategoryClass==null?(pkNomenclatureCategoryClass = classForName ("com.peltero.pkapi.PkNomenclatureCategory")):pkNomenclatureCategoryClass, ckey, true);
    if (result != null)
      return result;
    result = DefPkUtil.toPkNomenclatureCategory(nomenclaturecategoryaccess.findNomenclatureCategoryById (id),asession,policy);
    // A null from the store is not cached, so a missing id goes back to the store on every call.
    if (result != null)
      putCacheable (ckey, result, true);
    return result;
    }
  /**
   * Shared by all instances, and null until the first findNomenclatureCategoryById call fills it.
   */
  static Class pkNomenclatureCategoryClass;

  public Collection findNomenclatureCategoriesAll () throws PelteRoException
    {
    CacheableKey ckey = createKey ("findNomenclatureCategoriesAll");
    // Collections use the result-cache calls, not the class-typed getCacheable used for single
    // objects.
    Collection result = getCacheableResult (ckey, true);
    if (result != null)
      return result;
    result = UtilBase.toPkCollection(nomenclaturecategoryaccess.findNomenclatureCategoriesAll(),asession,policy);
    if (result != null)
      putCacheableResult (ckey, result, true);
    return result;
    }


  public Collection findNomenclatureCategoriesByType (int type) throws PelteRoException
    {
    // Example: the first findNomenclatureCategoriesByType(3) call misses, then loads and caches
    // the wrapped list; a second call with 3 returns that cached list, while type 4 builds its own
    // key and queries the store.
    CacheableKey ckey = createKey ("findNomenclatureCategoriesByType").add(type);
    Collection result = getCacheableResult (ckey, true);
    if (result != null)
      return result;
    result = UtilBase.toPkCollection(nomenclaturecategoryaccess.findNomenclatureCategoriesByType (type),asession,policy);
    if (result != null)
      putCacheableResult (ckey, result, true);
    return result;
    }


  public PkNomenclatureCategory createNomenclatureCategory () throws PelteRoException
    {
    // Creation is never cached: each call asks the store for a new category and wraps it.
    PkNomenclatureCategory result = DefPkUtil.toPkNomenclatureCategory(nomenclaturecategoryaccess.createNomenclatureCategory(),asession,policy);
    return result;
    }


  public void saveNomenclatureCategory (PkNomenclatureCategory category) throws PelteRoException
    {
    // The wrapper is unwrapped before it is saved; this method leaves the cache entries built by
    // the find methods untouched.
    nomenclaturecategoryaccess.saveNomenclatureCategory (DefPkUtil.fromPkNomenclatureCategory(category));
    }


  public void deleteNomenclatureCategory (PkNomenclatureCategory category) throws PelteRoException
    {
    nomenclaturecategoryaccess.deleteNomenclatureCategory (DefPkUtil.fromPkNomenclatureCategory(category));
    }


  /**
   * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so callers need
   * not declare it; the original message is kept.
   */
  static Class classForName (String className)
    {
    try {
      return Class.forName(className);
      }
    catch (ClassNotFoundException e)
      {
      throw new NoClassDefFoundError (e.getMessage());
      }
    }

  }
