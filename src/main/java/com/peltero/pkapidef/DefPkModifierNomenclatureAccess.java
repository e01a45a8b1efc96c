/*
 * Puts storage-layer lookups for modifier nomenclatures and plain nomenclatures behind
 * PkModifierNomenclatureAccess. Each finder builds a cache key from its method name and arguments,
 * returns a cached hit from AccessBase at once, and otherwise asks storage, wraps the result in Pk
 * objects bound to this session and policy, and caches it only if it is non-null. Single-object
 * finders use getCacheable with a lazily resolved Class, while collection finders use
 * getCacheableResult. The create and save methods go straight to storage without touching the
 * cache.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkModifierNomenclature;
import com.peltero.pkapi.PkModifierNomenclatureAccess;
import com.peltero.pkapi.PkNomenclature;
import com.peltero.pkapi.PkNomenclatureCategory;
import com.peltero.storage.DefModifierNomenclatureAccess;

import java.util.Collection;

public class DefPkModifierNomenclatureAccess extends AccessBase
  implements PkModifierNomenclatureAccess
{
  final DefModifierNomenclatureAccess modifiernomenclatureaccess;
  /**
   * Static and lazily filled on first use, so every instance shares one resolved Class per
   * interface.
   */
  static Class modifierNomenclatureClass;
  static Class nomenclatureClass;

  public DefPkModifierNomenclatureAccess(DefModifierNomenclatureAccess amodifiernomenclatureaccess, Session asession, PkAccessPolicy apolicy)
  {
    super(asession, apolicy);
    this.modifiernomenclatureaccess = amodifiernomenclatureaccess; }

  DefModifierNomenclatureAccess fromPk()
  {
    return this.modifiernomenclatureaccess; }

  public Session getSession() {
    return this.asession;
  }

  public PkModifierNomenclature findModifierNomenclatureByCode(String code) throws PelteRoException {
    // The code string alone makes the key, so repeated lookups of one code are served from the
    // cache after the first non-null hit.
    CacheableKey ckey = createKey("findModifierNomenclatureByCode").add(code);

    // Resolves the PkModifierNomenclature class once, stores it in the static field, and passes it
    // to getCacheable together with the key.
    PkModifierNomenclature result = (PkModifierNomenclature)getCacheable((modifierNomenclatureClass != null) ? modifierNomenclatureClass : (modifierNomenclatureClass = classForName("com.peltero.pkapi.PkModifierNomenclature")), ckey, true);

    if (result != null) {
      return result;
    }
    result = DefPkUtil.toPkModifierNomenclature(this.modifiernomenclatureaccess.findModifierNomenclatureByCode(code), this.asession, this.policy);

    // A lookup that finds nothing is not cached, so the same code reaches storage again on the
    // next call.
    if (result != null) {
      putCacheable(ckey, result, true);
    }
    return result;
  }

  public Collection findModifierNomenclatureByCodeLike(String like) throws PelteRoException {
    CacheableKey ckey = createKey("findModifierNomenclatureByCodeLike").add(like);
    // Collection results go through getCacheableResult rather than getCacheable, which needs no
    // class argument.
    Collection result = getCacheableResult(ckey, true);
    if (result != null) {
      return result;
    }
    result = UtilBase.toPkCollection(this.modifiernomenclatureaccess.findModifierNomenclatureByCodeLike(like), this.asession, this.policy);

    if (result != null) {
      putCacheableResult(ckey, result, true);
    }
    return result;
  }

  public Collection findModifierNomenclatureByDescriptionLike(String like) throws PelteRoException {
    CacheableKey ckey = createKey("findModifierNomenclatureByDescriptionLike").add(like);
    Collection result = getCacheableResult(ckey, true);
    if (result != null) {
      return result;
    }
    result = UtilBase.toPkCollection(this.modifiernomenclatureaccess.findModifierNomenclatureByDescriptionLike(like), this.asession, this.policy);

    if (result != null) {
      putCacheableResult(ckey, result, true);
    }
    return result;
  }

  public Collection findModifierNomenclatureAll() throws PelteRoException {
    // No arguments are added, so the whole table is cached under a single key for this access
    // object.
    CacheableKey ckey = createKey("findModifierNomenclatureAll");
    Collection result = getCacheableResult(ckey, true);
    if (result != null) {
      return result;
    }
    result = UtilBase.toPkCollection(this.modifiernomenclatureaccess.findModifierNomenclatureAll(), this.asession, this.policy);

    if (result != null) {
      putCacheableResult(ckey, result, true);
    }
    return result;
  }
  /**
   * A new record is created in storage and wrapped, with no caching, since there is no key to find
   * it by.
   */
  public PkModifierNomenclature createModifierNomenclature() throws PelteRoException {
    PkModifierNomenclature result = DefPkUtil.toPkModifierNomenclature(this.modifiernomenclatureaccess.createModifierNomenclature(), this.asession, this.policy);

    return result;
  }

  public PkNomenclature findNomenclatureById(long nomenclatureId) throws PelteRoException {
    CacheableKey ckey = createKey("findNomenclatureById").add(nomenclatureId);

    // Shares nomenclatureClass with findNomenclatureByCode, so whichever of them runs first
    // resolves the class for both.
    PkNomenclature result = (PkNomenclature)getCacheable((nomenclatureClass != null) ? nomenclatureClass : (nomenclatureClass = classForName("com.peltero.pkapi.PkNomenclature")), ckey, true);

    if (result != null) {
      return result;
    }
    result = DefPkUtil.toPkNomenclature(this.modifiernomenclatureaccess.findNomenclatureById(nomenclatureId), this.asession, this.policy);

    if (result != null) {
      putCacheable(ckey, result, true);
    }
    return result;
  }

  public PkNomenclature findNomenclatureByCode(String code) throws PelteRoException {
    CacheableKey ckey = createKey("findNomenclatureByCode").add(code);

    PkNomenclature result = (PkNomenclature)getCacheable((nomenclatureClass != null) ? nomenclatureClass : (nomenclatureClass = classForName("com.peltero.pkapi.PkNomenclature")), ckey, true);

    if (result != null) {
      return result;
    }
    result = DefPkUtil.toPkNomenclature(this.modifiernomenclatureaccess.findNomenclatureByCode(code), this.asession, this.policy);

    if (result != null) {
      putCacheable(ckey, result, true);
    }
    return result;
  }

  public Collection findNomenclatureByCodeLike(String like) throws PelteRoException {
    CacheableKey ckey = createKey("findNomenclatureByCodeLike").add(like);
    Collection result = getCacheableResult(ckey, true);
    if (result != null) {
      return result;
    }
    // The Pk method is called CodeLike but it forwards to the storage substring search, passing
    // the string unchanged.
    result = UtilBase.toPkCollection(this.modifiernomenclatureaccess.findNomenclatureByCodeSubstring(like), this.asession, this.policy);

    if (result != null) {
      putCacheableResult(ckey, result, true);
    }
    return result;
  }

  public Collection findNomenclatureByDescriptionLike(String like) throws PelteRoException {
    CacheableKey ckey = createKey("findNomenclatureByDescriptionLike").add(like);
    Collection result = getCacheableResult(ckey, true);
    if (result != null) {
      return result;
    }
    // Same pattern as the code search: the description string goes unchanged to the storage
    // substring search.
    result = UtilBase.toPkCollection(this.modifiernomenclatureaccess.findNomenclatureByDescriptionSubstring(like), this.asession, this.policy);

    if (result != null) {
      putCacheableResult(ckey, result, true);
    }
    return result;
  }

  public Collection findNomenclatureAll() throws PelteRoException {
    CacheableKey ckey = createKey("findNomenclatureAll");
    Collection result = getCacheableResult(ckey, true);
    if (result != null) {
      return result;
    }
    result = UtilBase.toPkCollection(this.modifiernomenclatureaccess.findNomenclatureAll(), this.asession, this.policy);

    if (result != null) {
      putCacheableResult(ckey, result, true);
    }
    return result;
  }

  public Collection findNomenclaturesByCategory(PkNomenclatureCategory category) throws PelteRoException {
    // The key holds the Pk category object, while storage receives its datamodel form from
    // fromPkNomenclatureCategory.
    CacheableKey ckey = createKey("findNomenclaturesByCategory").add(category);
    Collection result = getCacheableResult(ckey, true);
    if (result != null) {
      return result;
    }
    result = UtilBase.toPkCollection(this.modifiernomenclatureaccess.findNomenclaturesByCategory(DefPkUtil.fromPkNomenclatureCategory(category)), this.asession, this.policy);

    if (result != null) {
      putCacheableResult(ckey, result, true);
    }
    return result;
  }

  public Collection findNomenclatureByVocabulary(long vocabulary) throws PelteRoException {
    CacheableKey ckey = createKey("findNomenclatureByVocabulary").add(vocabulary);
    Collection result = getCacheableResult(ckey, true);
    if (result != null) {
      return result;
    }
    result = UtilBase.toPkCollection(this.modifiernomenclatureaccess.findNomenclatureByVocabulary(vocabulary), this.asession, this.policy);

    if (result != null) {
      putCacheableResult(ckey, result, true);
    }
    return result;
  }

  /**
   * Unwraps the nomenclature and hands it straight to storage; this method does no write check and
   * no cache lookup.
   */
  public void saveNomenclature(PkNomenclature nomenclature) throws PelteRoException {
    this.modifiernomenclatureaccess.saveNomenclature(DefPkUtil.fromPkNomenclature(nomenclature));
  }

  public PkNomenclature createNomenclature() throws PelteRoException {
    PkNomenclature result = DefPkUtil.toPkNomenclature(this.modifiernomenclatureaccess.createNomenclature(), this.asession, this.policy);

    return result;
  }

  /**
   * Turns a missing class into NoClassDefFoundError, an Error, so the lazy lookups above need no
   * checked exception.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name); } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
