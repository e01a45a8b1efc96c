/*
 * Holds one nomenclature category (name, parent id, vocabulary type) plus two derived caches.
 * getNomenclatureList lazily loads the category's codes through the charge or diagnosis access
 * chosen by the vocabulary type, and keeps them until they are replaced. During mio conversion
 * NomenclatureCategoryList calls registerNomenclature once per code in sync id order.
 * getNomenclatureIndices reads back the collected position and id pairs as bytes.
 */
package com.peltero.datamodel;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.NomenclatureAccess;
import com.peltero.central.PelteRoException;
import com.peltero.handheld.ByteBuffer;
import com.peltero.storage.ClientCache;
import com.peltero.utils.PKUtils;

import java.util.ArrayList;
import java.util.Comparator;

/** Business object representing a category of nomenclature (charge or
* diagnosis codes).
* */

public class NomenclatureCategory
extends PKSyncObject
implements ClientCache.Cacheable
{


  private String name;
  private long parentId;
  private int vocabularyType;
  
  // a cache of mio conversion
  private NomenclatureList    nomenList   = null;
  /**
   * Each entry is a 16-bit position followed by a 32-bit sync id, appended by
   * registerNomenclature; it stays null until the first matching code arrives.
   */
  private ByteBuffer          nomenPreSort= null;

  public NomenclatureCategory () {
    super();
  }

  public NomenclatureCategory (long objectId) {
    super(objectId);
  }

  /**
   * The copy starts with no loaded list and no collected indices, so it rebuilds both on its own
   * instead of using the original's.
   */
  public Object cacheCopy () throws  CloneNotSupportedException {
    NomenclatureCategory clone = (NomenclatureCategory) super.cacheCopy();
    clone.nomenList = null;
    clone.nomenPreSort = null;
    return clone;
  }

  /**
   * Copy constructor.
   */
  public NomenclatureCategory (NomenclatureCategory in) {
    super(in);
    this.name = in.name;
    this.parentId = in.parentId;
    this.vocabularyType = in.vocabularyType;
    // Unlike cacheCopy, this constructor makes the new object refer to the same list and buffer
    // objects as the source.
    this.nomenList = in.nomenList;
    this.nomenPreSort = in.nomenPreSort;
  }

  /**
   * Returns the cached list without loading it, so it is null until getNomenclatureList or
   * setNomenclatureList has filled it.
   */
  public NomenclatureList getNomenclatureListForPersist () {
    return nomenList;
  }

  public NomenclatureList getNomenclatureList () throws PelteRoException {
    // Loaded once; later calls return the same list even if the vocabulary type changes, until
    // setNomenclatureList replaces it. Any type other than the two handled, including 0, throws.
    if (nomenList == null) {
      NomenclatureAccess nomenAcc = null;
      // 2 = charge, 1 = diagnosis
      if (vocabularyType == Vocabulary.TYPE_CPT4)  {
        nomenAcc = Accessors.getInstance().getChargeNomenclatureAccess(null);
      }
      else if (vocabularyType == Vocabulary.TYPE_ICD9)  {
        nomenAcc = Accessors.getInstance().getDiagnosisNomenclatureAccess(null);
      }
      else { 
        throw new PelteRoException("Invalid vocabulary type: "+vocabularyType);
      }
      nomenList = nomenAcc.findNomenclaturesByCategory(this);
    }
    return nomenList;  
  }

  public void setNomenclatureList (NomenclatureList nomList )
  {
    nomenList = nomList;
  }

  // callback methods for mio conversion
  // called back for each nomenclature of this category's vocabulary
  void registerNomenclature (int   indx, Nomenclature nom) throws PelteRoException {
    // Codes of another vocabulary are skipped, and a category with type 0 collects nothing. The
    // index is the code's position in the whole sorted list, so one category's indices can have
    // gaps.
    if (nom.getVocabulary() != vocabularyType || vocabularyType == 0)  {
      return;
    }
    else {
      if (nomenPreSort == null)  nomenPreSort = new ByteBuffer();
      nomenPreSort.append16Bits(indx);
      nomenPreSort.append32Bits(nom.getSyncId());

    }
  }
  
  // see if we should be including this category.
  public boolean isFilteredVocabulary (ArrayList vocabIncludeFilter) {
    // Elements must be Long values; an empty filter or a vocabulary type of 0 yields false.
    for (int i = 0; i < vocabIncludeFilter.size(); i++)  {
      Long lVocab = (Long) vocabIncludeFilter.get(i);
      if (lVocab.intValue() == vocabularyType && vocabularyType != 0) return true;
    }
    return false;
  }

  public long[] getChildCategoryIds () {
    return null;
 }    

   public String getName () {
        return this.name;
  }

  public long getParentId () {
        return this.parentId;
  }

  /** 
   * No-op.
   */
  public void setChildCategoryIds(long[] value) {
  }

  public void setName (String value) {
    this.name = value;
  }

  public void setParentId (long value) {
    this.parentId = value;
  }

  public String toString ()
  {
    return "NomenCategory with: "+super.toString()+"Name"+name;
  }

  public byte []  getNomenclatureIndices ()
  {
    if (nomenPreSort == null || nomenPreSort.getLength() <= 0)
        return null;
    else
        return nomenPreSort.getBytes ();
  }

  public long  getIsRoot() {
    // Any parent id of 0 or below counts as a root, e.g. -1 gives 1 and 42 gives 0.
    return parentId>0 ? 0 : 1;
  }

  public void setKey(java.lang.String value) {
    throw new RuntimeException("not implemented");
  }

  public String getKey() {
    throw new RuntimeException("not implemented");
 }

public int getType() {
    return this.vocabularyType;
  }


  public void setType(int value) {
      this.vocabularyType = value;
  }


   public static final Comparator COMPARATOR_NAME = new Comparator () {
     public int compare (Object firstObj, Object secondObj)
     {
       NomenclatureCategory first = (NomenclatureCategory) firstObj;
       NomenclatureCategory second = (NomenclatureCategory) secondObj;

       return PKUtils.safeCompareIgnoreCase(first.getName(), second.getName());
     };
   };

}
