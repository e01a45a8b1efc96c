/*
 * A coded vocabulary entry that ClientCache can hold, carrying a code, description, vocabulary id,
 * external id and keywords. Keywords are kept as a list and convert to and from one packed string
 * through PKUtils implode and explode. resolveActiveStatus refreshes the active flag by looking
 * the id up through NomenclatureAccess. matchesText searches the code, description and keywords
 * for a substring, ignoring case. Comparators order entries by code or by description.
 */
package com.peltero.datamodel;

import com.peltero.accessmodel.NomenclatureAccess;
import com.peltero.central.PelteRoException;
import com.peltero.storage.ClientCache;
import com.peltero.utils.PKUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

public class Nomenclature extends PKSyncObject implements ClientCache.Cacheable, ClientCache.HasExternalId {
  private ArrayList keywordList;

  private long vocabulary;

  private long externalId;

  private String code;

  private String description;

  public String toString() {
    return "Nomenclature with: " + super.toString() + " code: " + code;
  }

  public Nomenclature() {
  }

  /**
   * Copies vocabulary, externalId, code and description only. The copy's keywordList stays null
   * and its activeStatus stays at the default true.
   */
  public Nomenclature(Nomenclature other) {
    super(other);
    vocabulary = other.vocabulary;
    externalId = other.externalId;
    code = other.code;
    description = other.description;
  }

  public long getExternalId() {
    return externalId;
  }

  public void setExternalId(long externalId) {
    this.externalId = externalId;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public long getVocabulary() {
    return vocabulary;
  }

  public void setVocabulary(long vocabulary) {
    this.vocabulary = vocabulary;
  }

  public boolean isVocabulary(long vocabulary) {
    return this.vocabulary == vocabulary;
  }

  public String[] getKeywords() {
    // Null when there is no keyword list; otherwise a new array in list order.
    return keywordList == null ? null : (String[]) keywordList.toArray(new String[keywordList.size()]);
  }

  public ArrayList getKeywordList() {
    return keywordList;
  }

  public void setKeywordList(ArrayList keywordList) {
    this.keywordList = keywordList;
  }

  /**
   * @return the keywords packed into one String, or null if there are none
   */
  public String getPackedKeywords() {
    // Inverse of setPackedKeywords: a null list gives null, so the two round-trip through PKUtils.
    return this.keywordList == null ? null : PKUtils.implode(this.keywordList);
  }

  /**
   * Setter
   * 
   * @param keywords a packed list of keywords
   */
  public void setPackedKeywords(String keywords) {
    this.keywordList = keywords == null ? null : PKUtils.explode(keywords);
  }

  /**
   * Always null here, and setVocabularyName ignores its argument.
   */
  public String getVocabularyName() {
    return null;
  }

  public void setVocabularyName(String vocabName) {
  }

  /**
   * True until it is set explicitly or changed by resolveActiveStatus.
   */
  private boolean activeStatus = true;

  public boolean getActiveStatus() {
    return activeStatus;
  }

  public void setActiveStatus(boolean activeStatus) {
    this.activeStatus = activeStatus;
  }

  public void resolveActiveStatus(NomenclatureAccess access) throws PelteRoException {
    long nomenId = getIdNoException();
    // With id 0, no lookup is made and the entry counts as active.
    if (nomenId == 0) {
      setActiveStatus(true); // don't look up
    }
    else {
      Nomenclature nomen = access.findNomenclatureById(nomenId);
      // An id that the lookup does not find makes this entry inactive; a found entry passes on its
      // stored flag.
      setActiveStatus(nomen == null ? false : nomen.getActiveStatus());
    }
  }

  /**
   * Tells whether the code, the description or any keyword contains the search text, ignoring case.
   * 
   * @param searchText the text to look for
   * @return true if a match was found
   */
  public boolean matchesText(String searchText) {
    // Lower-cased once, so every comparison ignores case. For example, "asth" matches the code
    // "ASTHMA". A null searchText throws NullPointerException.
    String st = searchText.toLowerCase();
    // first code
    if (null != this.getCode() && -1 != this.getCode().toLowerCase().indexOf(st)) {
      return true;
    }
    // then description
    if (null != this.getDescription() && -1 != this.getDescription().toLowerCase().indexOf(st)) {
      return true;
    }
    // then keywords
    ArrayList kwds = this.getKeywordList();
    if (null == kwds) {
      return false; // no keywords to check
    }
    for (Iterator i = kwds.iterator(); i.hasNext();) {
      String kw = (String) i.next();
      // Returns on the first hit. Code is checked before description, and description before
      // keywords.
      if (-1 != kw.toLowerCase().indexOf(st)) {
        return true;
      }
    }
    return false;
  }

  public static final Comparator CODE_COMPARATOR = new Comparator() {
    public int compare(Object a, Object b) {
      // Orders entries by code, ignoring case.
      return PKUtils.safeCompareIgnoreCase(((Nomenclature) a).getCode(), ((Nomenclature) b).getCode());
    }
  };

  public static final Comparator COMPARATOR_NAME = new Comparator() {
    public int compare(Object a, Object b) {
      // Orders by description, not by any name field, ignoring case.
      return PKUtils.safeCompareIgnoreCase(((Nomenclature) a).getDescription(), ((Nomenclature) b).getDescription());
    }
  };

}
