/*
 * Adapts the storage diagnosis-nomenclature accessor to PkDiagnosisNomenclatureAccess and covers
 * two kinds of object: diagnosis nomenclatures and plain nomenclatures. Every finder follows one
 * pattern. It builds a cache key from a method label and its arguments and returns a cached hit if
 * there is one. Otherwise it queries storage, wraps the result with this accessor's session and
 * policy, and caches it only if it is non-null. Single-object finders pass a lazily resolved class
 * to getCacheable, collection finders use getCacheableResult, and create and save calls skip the
 * cache entirely.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkDiagnosisNomenclature;
import com.peltero.pkapi.PkDiagnosisNomenclatureAccess;
import com.peltero.pkapi.PkNomenclature;
import com.peltero.pkapi.PkNomenclatureCategory;
import com.peltero.storage.DefDiagnosisNomenclatureAccess;

import java.util.Collection;

public class DefPkDiagnosisNomenclatureAccess extends AccessBase implements PkDiagnosisNomenclatureAccess {
  /**
   * Storage accessor behind every query and write in this class.
   */
  final DefDiagnosisNomenclatureAccess diagnosisnomenclatureaccess;
  // Lazily resolved classes, used as cache types for single-object lookups.
  static Class pkDiagnosisNomenclatureClass;
  /**
   * Both plain nomenclature finders share this field: the one by id and the one by code.
   */
  static Class pkNomenclatureClass;

  public DefPkDiagnosisNomenclatureAccess(DefDiagnosisNomenclatureAccess diagnosisnomenclatureaccess,
      Session asession, PkAccessPolicy policy) {
    super(asession, policy);
    this.diagnosisnomenclatureaccess = diagnosisnomenclatureaccess;
  }

  DefDiagnosisNomenclatureAccess fromPk() {
    return this.diagnosisnomenclatureaccess;
  }

  public Session getSession() {
    return this.asession;
  }

  public PkDiagnosisNomenclature findDiagnosisNomenclatureById(long id) throws PelteRoException {
    // The label plus the id forms the key, so id 12 here and code "12" in the by-code finder fall
    // under different labels and never share an entry.
    CacheableKey ckey = createKey("findDiagnosisNomenclatureById").add(id);
    // Both diagnosis finders share this static class field, and whichever runs first resolves it.
    PkDiagnosisNomenclature result = (PkDiagnosisNomenclature) getCacheable(pkDiagnosisNomenclatureClass == null ? (pkDiagnosisNomenclatureClass = classForName("com.peltero.pkapi.PkDiagnosisNomenclature")) : pkDiagnosisNomenclatureClass, ckey, true);
    if (result != null) {
      return result;
    }
    result = DefPkUtil.toPkDiagnosisNomenclature(diagnosisnomenclatureaccess.findDiagnosisNomenclatureById(id), asession, policy);
    // Nothing is cached when storage finds nothing, so an absent id is looked up again on each
    // call.
    if (result != null) {
      putCacheable(ckey, result, true);
    }
    return result;
  }

  public PkDiagnosisNomenclature findDiagnosisNomenclatureByCode(String code) throws PelteRoException {
    CacheableKey ckey = createKey("findDiagnosisNomenclatureByCode").add(code);
    // A lookup by code can reach the same record already cached by id, but the two results are
    // stored under separate keys.
    PkDiagnosisNomenclature result = (PkDiagnosisNomenclature) getCacheable(pkDiagnosisNomenclatureClass == null ? (pkDiagnosisNomenclatureClass = classForName("com.peltero.pkapi.PkDiagnosisNomenclature")) : pkDiagnosisNomenclatureClass, ckey, true);
    if (result != null) {
      return result;
    }
    result = DefPkUtil.toPkDiagnosisNomenclature(diagnosisnomenclatureaccess.findDiagnosisNomenclatureByCode(code), asession, policy);
    if (result != null) {
      putCacheable(ckey, result, true);
    }
    return result;
  }

  public Collection findDiagnosisNomenclatureByCodeLike(String like) throws PelteRoException {
    // The raw pattern string is part of the key, so two different patterns never share a cached
    // collection.
    CacheableKey ckey = createKey("findDiagnosisNomenclatureByCodeLike").add(like);
    Collection result = getCacheableResult(ckey, true);
    if (result != null) {
      return result;
    }
    result = UtilBase.toPkCollection(diagnosisnomenclatureaccess.findDiagnosisNomenclatureByCodeLike(like), asession, policy);
    if (result != null) {
      putCacheableResult(ckey, result, true);
    }
    return result;
  }

  public Collection findDiagnosisNomenclatureByDescriptionLike(String like) throws PelteRoException {
    CacheableKey ckey = createKey("findDiagnosisNomenclatureByDescriptionLike").add(like);
    Collection result = getCacheableResult(ckey, true);
    if (result != null) {
      return result;
    }
    result = UtilBase.toPkCollection(diagnosisnomenclatureaccess.findDiagnosisNomenclatureByDescriptionLike(like), asession, policy);
    if (result != null) {
      putCacheableResult(ckey, result, true);
    }
    return result;
  }

  public Collection findDiagnosisNomenclatureAll() throws PelteRoException {
    // With no arguments the key is the label alone, so the full listing has a single cache entry.
    CacheableKey ckey = createKey("findDiagnosisNomenclatureAll");
    Collection result = getCacheableResult(ckey, true);
    if (result != null) {
      return result;
    }
    result = UtilBase.toPkCollection(diagnosisnomenclatureaccess.findDiagnosisNomenclatureAll(), asession, policy);
    if (result != null) {
      putCacheableResult(ckey, result, true);
    }
    return result;
  }

  public PkDiagnosisNomenclature createDiagnosisNomenclature() throws PelteRoException {
    // This is not cached: each call goes to storage and wraps whatever it returns.
    PkDiagnosisNomenclature result = DefPkUtil.toPkDiagnosisNomenclature(diagnosisnomenclatureaccess.createDiagnosisNomenclature(), this.asession, this.policy);
    return result;
  }

  public PkNomenclature findNomenclatureById(long id) throws PelteRoException {
    CacheableKey ckey = createKey("findNomenclatureById").add(id);
    // Uses the plain nomenclature class field, which is separate from the diagnosis one above.
    PkNomenclature result = (PkNomenclature) getCacheable(pkNomenclatureClass == null ? (pkNomenclatureClass = classForName("com.peltero.pkapi.PkNomenclature")) : pkNomenclatureClass, ckey, true);
    if (result != null) {
      return result;
    }
    result = DefPkUtil.toPkNomenclature(diagnosisnomenclatureaccess.findNomenclatureById(id), asession, policy);
    if (result != null) {
      putCacheable(ckey, result, true);
    }
    return result;
  }

  public PkNomenclature findNomenclatureByCode(String code) throws PelteRoException {
    CacheableKey ckey = createKey("findNomenclatureByCode").add(code);
    PkNomenclature result = (PkNomenclature) getCacheable(pkNomenclatureClass == null ? (pkNomenclatureClass = classForName("com.peltero.pkapi.PkNomenclature")) : pkNomenclatureClass, ckey, true);
    if (result != null) {
      return result;
    }
    result = DefPkUtil.toPkNomenclature(diagnosisnomenclatureaccess.findNomenclatureByCode(code), asession, policy);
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
    // The interface's "Like" finder maps to the storage "Substring" query, while the key keeps the
    // "Like" label.
    result = UtilBase.toPkCollection(diagnosisnomenclatureaccess.findNomenclatureByCodeSubstring(like), asession, policy);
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
    // Same mapping as the code variant: the description "Like" finder calls the storage substring
    // query.
    result = UtilBase.toPkCollection(diagnosisnomenclatureaccess.findNomenclatureByDescriptionSubstring(like), asession, policy);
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
    result = UtilBase.toPkCollection(diagnosisnomenclatureaccess.findNomenclatureAll(), asession, policy);
    if (result != null) {
      putCacheableResult(ckey, result, true);
    }
    return result;
  }

  public Collection findNomenclaturesByCategory(PkNomenclatureCategory category) throws PelteRoException {
    // The category object itself goes into the key, while storage receives its unwrapped form.
    CacheableKey ckey = createKey("findNomenclaturesByCategory").add(category);
    Collection result = getCacheableResult(ckey, true);
    if (result != null) {
      return result;
    }
    result = UtilBase.toPkCollection(diagnosisnomenclatureaccess.findNomenclaturesByCategory(DefPkUtil.fromPkNomenclatureCategory(category)), asession, policy);
    if (result != null) {
      putCacheableResult(ckey, result, true);
    }
    return result;
  }

  public Collection findNomenclatureByVocabulary(long vocab) throws PelteRoException {
    // The numeric vocabulary value is added to the key, so each vocabulary gets its own cached
    // collection.
    CacheableKey ckey = createKey("findNomenclatureByVocabulary").add(vocab);
    Collection result = getCacheableResult(ckey, true);
    if (result != null) {
      return result;
    }
    result = UtilBase.toPkCollection(diagnosisnomenclatureaccess.findNomenclatureByVocabulary(vocab), asession, policy);
    if (result != null) {
      putCacheableResult(ckey, result, true);
    }
    return result;
  }

  public void saveNomenclature(PkNomenclature nomen) throws PelteRoException {
    // Unwraps the Pk nomenclature and writes it through storage; no cache key is built here.
    diagnosisnomenclatureaccess.saveNomenclature(DefPkUtil.fromPkNomenclature(nomen));
  }

  public PkNomenclature createNomenclature() throws PelteRoException {
    // Wraps a nomenclature created by storage with this accessor's session and policy, without
    // going through the cache.
    PkNomenclature result = DefPkUtil.toPkNomenclature(diagnosisnomenclatureaccess.createNomenclature(), this.asession, this.policy);
    return result;
  }

  // Resolves a class by name, rethrowing a missing class as NoClassDefFoundError.
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Only the message of the ClassNotFoundException is carried into the error.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
