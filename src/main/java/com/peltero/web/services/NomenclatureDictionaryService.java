/*
 * Keeps one static list of three Vocabulary dictionaries, built once in a static initializer and
 * shared by every instance, and answers lookups on it by linear scans for id, kind or type.
 * Flag-based filters copy matching entries into new lists through getMatchList with small match
 * callbacks, while the entries themselves stay shared. Each instance also holds the dictionary a
 * user is currently working with. It maps a dictionary's type to the NomenclatureService that
 * serves that dictionary's entries.
 */
package com.peltero.web.services;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.Vocabulary;
import com.peltero.datamodel.VocabularyList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NomenclatureDictionaryService extends GenericService {
  public static final String SORT_NAME = "N";

  /**
   * Maps sort keys to comparators; GenericService reads this map through getComparators to order
   * lists.
   */
  private static final Map comparators = new HashMap();
  private Vocabulary dictionary;
  /**
   * Declared before the second static block, so the list already exists when that block fills it
   * during class loading.
   */
  private static VocabularyList dix = new VocabularyList();
  
  static {
    // "N" is the sort order the constructor selects, so new instances sort with this comparator.
    comparators.put(SORT_NAME, Department.COMPARATOR_NAME);
  }

  public NomenclatureDictionaryService() {
    setSortOrder(SORT_NAME);
  }

  protected Map getComparators() {
    return comparators;
  }

  public void setCurrentDictionary(Vocabulary val) {
    dictionary = val;
  }

  public Vocabulary getCurrentDictionary() {
    return dictionary;
  }
  
  /**
   * Uses the dictionary argument, not the current-dictionary field of the same name. Type 1 yields
   * the diagnosis service, type 2 the charge service, and any other type throws.
   */
  public NomenclatureService getCurrentNomenclatureService(Services webServices, Vocabulary dictionary)
    throws PelteRoException {
    switch (dictionary.getType()) {
      case 1:
        return webServices.getDiagnosisNomenclatureService();
      case 2:
        return webServices.getChargeNomenclatureService();
      default:
        throw new PelteRoException("NomenclatureDictionaryService.getCurrentNomenclatureService: unknown Dictionary type");
    }
  }

  /**
   * The session is not consulted, and every caller gets the same static list object, so a change
   * made to it is seen by all instances.
   */
  public VocabularyList getList(Session loginSession) {
    // For now we still have the old behavior of using static Dictionaries.
    return dix;
  }
  
  
  public static NomenclatureService getNomenclatureServiceForDictionary(Session loginSession,
                                                                        Vocabulary vocab) {
    return null;
  }
  
  /** Get the Dictionary based on a unique field: ID. */
  public Vocabulary getNomenclatureDictionaryById(Session loginSession,
                                                  long id)
    throws PelteRoException
  {
    // Returns the first entry whose object id equals id, or null when none does, so callers must
    // handle null.
    Vocabulary vocab = null;

    Iterator i = dix.iterator();
    while(i.hasNext()) {
      Vocabulary v = (Vocabulary) i.next();
      if (v.getObjectId() == id) {
        vocab = v;
        break;
      }
    }

    return vocab;
  }

  /** Get a list of Dictionary by Kind. */
  public VocabularyList getListByKind(Session loginSession, int kind) throws PelteRoException {
    // Builds a fresh list on each call, holding the shared entries whose kind equals kind; the
    // list is empty when none match.
    VocabularyList list = new VocabularyList();
    Iterator i = dix.iterator();
    while(i.hasNext()) {
      Vocabulary vocab = (Vocabulary) i.next();
      if (vocab.getKind() == kind) {
        list.add(vocab);
      }
    }

    return list;
  }
  
  public VocabularyList getHpickerListByKind(Session loginSession, int kind)
    throws PelteRoException
  {
    // Keeps only the entries of the given kind whose getCanAssignToHpicker is true.
    VocabularyList fullList = this.getListByKind(loginSession, kind);
    
    return (VocabularyList) fullList.getMatchList(
      new VocabularyList(),
      new PKSyncObjectList.Match() {
        public boolean match(PKSyncObject o) {
          return ((Vocabulary)o).getCanAssignToHpicker();
        }});
  }
  
  public VocabularyList getCategoryList(Session loginSession)
    throws PelteRoException
  {
    VocabularyList fullList = getList(loginSession);
    // Narrows the whole static list to the entries allowed as categories.
    return this.filterCategoryList(fullList);
  }
  
  public VocabularyList getCategoryListByKind(Session loginSession, int kind)
    throws PelteRoException
  {
    VocabularyList fullList = getListByKind(loginSession, kind);
    return this.filterCategoryList(fullList);
  }
  
  private VocabularyList filterCategoryList(VocabularyList list)
    throws PelteRoException
  {
    // Copies the entries whose getCanAssignToCategory is true into a new list.
    return (VocabularyList) list.getMatchList(
      new VocabularyList(),
      new PKSyncObjectList.Match() {
      public boolean match(PKSyncObject o) {
          return ((Vocabulary)o).getCanAssignToCategory();
      }});
  }
  
  public Vocabulary getDictionaryByType(Session loginSession, int type)
    throws PelteRoException
  {
    // Unlike getNomenclatureDictionaryById, a miss throws instead of returning null, so a returned
    // value is never null.
    Vocabulary vocab = null;

    Iterator i = dix.iterator();
    while(i.hasNext()) {
      Vocabulary v = (Vocabulary) i.next();
      if (v.getType() == type) {
        vocab = v;
        break;
      }
    }

    if(null == vocab) throw new PelteRoException("NomenclatureDictionaryService.getCurrentNomenclatureService: unknown Dictionary type");
    
    return vocab;
  }
  
  static {
    // If a constructor throws, the stack trace is printed and class loading goes on; entries added
    // before the failing one remain in the list.
    try {
      dix.add(new Vocabulary(Vocabulary.TYPE_CPT4, 0, "CPT", true, true));
      dix.add(new Vocabulary(Vocabulary.TYPE_ICD9, 1, "ICD-9", true, true));
      // Modifier
      dix.add(new Vocabulary(Vocabulary.TYPE_MODIFIER, 0, "Modifier", false, false));
    }
    catch (PelteRoException e) {
      e.printStackTrace();
    }
  }
}
