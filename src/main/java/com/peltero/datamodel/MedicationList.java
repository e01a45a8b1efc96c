/*
 * Holds Medications in a hash-map-backed list. After the inherited business logic runs, it removes
 * each medication whose status abbreviated name appears in a set read once from configuration when
 * the class loads. A medication with no status, or with a status that has no abbreviated name, is
 * kept.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * <b>Description:</b>
 * <p>A PKList of Medications</p>
 * 
 */
public class MedicationList extends PKHashMapList {
  public static long serialVersionUID = 3L;
  /**
   * Filled once by the static initializer below, and left empty when the configured value is null.
   */
  static final Set excludedStatuses = new HashSet();
  static Class medicationClass;

  static {
    String[] values = Configuration.AppRxKeeperMedicationExcludeStatus.getValue();

    if (null != values) {
      for (int i = 0; i < values.length; i++) {
        String value = values[i];

        excludedStatuses.add(value);
      }
    }
  }

  public MedicationList() {
    super(medicationClass == null
        ? medicationClass = classForName("com.peltero.datamodel.Medication") : medicationClass);
  }

  public void applyBizLogic(Transaction trans, Session session, PKLists assembled, PKLists applied, SemanticStack ss)
      throws PelteRoException {
    super.applyBizLogic(trans, session, assembled, applied, ss);
    // Filtering comes after the inherited logic, so anything that logic added is checked as well.
    filterExcluded();
  }

  public void filterExcluded() throws PelteRoInvalidIdException {
    for (Iterator i = this.iterator(); i.hasNext();) {
      Medication rx = (Medication) i.next();

      if (null != rx.getStatus() && isExcluded(rx)) {
        // Removes through the iterator that is walking the list, not through the list itself.
        i.remove();
      }
    }
  }

  protected boolean isExcluded(Medication rx) {
    if (null == rx.getStatus()) {
      return false;
    }

    String statusName = rx.getStatus().getAbbrevName();

    // Matching is exact and case-sensitive, because HashSet.contains uses equals. With "X"
    // configured, an abbreviated name of "X" is excluded but "x" is not.
    return (null != excludedStatuses && null != statusName && excludedStatuses.contains(statusName));
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
