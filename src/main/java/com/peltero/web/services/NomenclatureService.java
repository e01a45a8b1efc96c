/*
 * Serves as the abstract base for nomenclature services: each subclass supplies a
 * NomenclatureAccess for a session, and the create, find and save methods pass straight through to
 * it. Instances keep the nomenclature being edited and an H-Picker list that is used only for
 * sorting. sortList handles the "H" and "-H" orders itself by grouping items on membership in that
 * list, and hands any other order to GenericService.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.NomenclatureAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.HpickerList;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.NomenclatureList;
import com.peltero.datamodel.PKList;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NomenclatureService extends GenericService {

  public static final String SORT_NAME = "N";
  public static final String SORT_SELECTED = "S";
  public static final String SORT_CODE = "C";
  public static final String SORT_HPICKER = "H";

  /**
   * Static, so every subclass shares these entries. "H" has no entry here because sortList handles
   * it before reaching the superclass.
   */
  private static final Map comparators = new HashMap();
  /**
   * Must be set before sorting with "H" or "-H", otherwise sortList throws.
   */
  private HpickerList sortHpickerList;
  private Nomenclature currentNomen;

  static {
    comparators.put(SORT_NAME, Nomenclature.COMPARATOR_NAME);
    comparators.put(SORT_CODE, Nomenclature.CODE_COMPARATOR);
    comparators.put(SORT_SELECTED, new SublistComparator());
  }

  public NomenclatureService() {
    setSortOrder(SORT_NAME);
  }

  protected Map getComparators() {
    return comparators;
  }

  public HpickerList getSortHpickerList() {
    return sortHpickerList;
  }

  public void setSortHpickerList(HpickerList sortHpickerList) {
    this.sortHpickerList = sortHpickerList;
  }

  public Nomenclature getCurrentNomenclature() {
    return this.currentNomen;
  }

  public void setCurrentNomenclature(Nomenclature newNomen) {
    this.currentNomen = newNomen;
  }

  public Nomenclature createNomenclature(Session loginSession, long type)
      throws PelteRoException {
    // The new object gets its vocabulary type set here and is returned without saveNomenclature
    // being called.
    Nomenclature nomen = this.getNomenclatureAccess(loginSession).createNomenclature();
    nomen.setVocabulary(type);
    return nomen;
  }
  public Nomenclature findNomenclatureByCode(Session session, String code)
      throws PelteRoException {
    return this.getNomenclatureAccess(session).findNomenclatureByCode(code);
  }
  
  public Nomenclature findNomenclatureById(Session session, long id)
      throws PelteRoException {
    return this.getNomenclatureAccess(session).findNomenclatureById(id);
  }
  
  public NomenclatureList findNomenclatureByCodeSubstring(Session session, String like) 
      throws PelteRoException {
    return this.getNomenclatureAccess(session).findNomenclatureByCodeSubstring(like);
  }
  public NomenclatureList findNomenclatureByDescriptionSubstring(Session session, String like)
      throws PelteRoException {
    return this.getNomenclatureAccess(session).findNomenclatureByDescriptionSubstring(like);
  }
  public NomenclatureList findActiveNomenclatures(Session session)
      throws PelteRoException {
    return getNomenclatureAccess(session).findNomenclatureAllActive();
  }
  public NomenclatureList findNomenclatureAll(Session session)
      throws PelteRoException {
    return getNomenclatureAccess(session).findNomenclatureAll();
  }

  public void saveNomenclature(Session session, Nomenclature nomen) throws PelteRoException {
    getNomenclatureAccess(session).saveNomenclature(nomen);
  }

  public NomenclatureList findNomenclatureByType(Session session, long type)
      throws PelteRoException {
    return getNomenclatureAccess(session).findNomenclatureByVocabulary(type);
  }

  /**
   * Sort list according to the specified sort criteria.
   *
   * For H, items contained in the sort H-Picker list come first; for -H they come last.
   * Items within each group are ordered by code.
   */
  public List sortList(PKList list) {
    // With no sort order the list is only copied, keeping its current order.
    if (null == getSortOrder()) {
      return list.toArrayList();
    } else if (SORT_HPICKER.equals(getSortOrder()) || "-H".equals(getSortOrder())) {
      if (null == list) {
        return null;
      } else {
        // Final so that the anonymous comparator below can capture it.
        final HpickerList sortSublist = getSortHpickerList();
        if (null == sortSublist) {
          throw new RuntimeException("No H-Picker List specified for sort");
        }
        // True only for "-H": indexOf returns 0 when the order begins with '-', and -1 for "H".
        final boolean reverse = (0 == getSortOrder().indexOf('-'));
        List results = list.toArrayList();
        // Example with codes A and C in the picker list and B not in it: "H" gives A, C, B; "-H"
        // gives B, A, C.
        Collections.sort(results, new Comparator() { public int compare(Object o1, Object o2) {
          boolean isSubList1;
          boolean isSubList2;
          // compare cannot throw a checked exception, so a lookup failure is rethrown unchecked
          // and ends the whole sort.
          try {
            isSubList1 = sortSublist.containsNomenclature((Nomenclature)o1);
            isSubList2 = sortSublist.containsNomenclature((Nomenclature)o2);
          } catch (PelteRoException e) {
            e.printStackTrace();
            throw new RuntimeException("Error comparing: " + o1 + " and " + o2);
          }
          if (isSubList1 && !isSubList2) {
            return reverse ? 1 : -1;
          } else if (!isSubList1 && isSubList2) {
            return reverse ? -1 : 1;
          } else {
            // When both items are in the picker list or both are out of it, code order decides
            // within the group.
            return Nomenclature.CODE_COMPARATOR.compare(o1, o2);
          }
        }});
        return results;
      }
    } else {
      return super.sortList(list);
    }
  }

  /**
   * Subclasses decide which access object, and so which set of nomenclatures, the methods above
   * work on.
   */
  public abstract NomenclatureAccess getNomenclatureAccess(Session loginSession);
}
