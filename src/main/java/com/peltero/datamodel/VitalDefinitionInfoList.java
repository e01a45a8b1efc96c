/*
 * Holds VitalDefinitionInfo objects, finds the one whose definition list contains a given vital
 * definition id, and reports the largest days-of-data value among them. The element class is
 * loaded by name on first construction and cached in a static field.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;

import java.util.Iterator;

public class VitalDefinitionInfoList extends PKClinicalEventSetDefinitionList {

  static Class vitalDefinitionInfoClass;

  public VitalDefinitionInfoList() {
    // Resolves the class only while the cached field is null. A missing class surfaces as
    // NoClassDefFoundError from classForName.
    super(vitalDefinitionInfoClass == null ? vitalDefinitionInfoClass = classForName("com.peltero.datamodel.VitalDefinitionInfo") : vitalDefinitionInfoClass);
  }

  public VitalDefinitionInfo getVitalDefinitionInfo(final long vitalDefinitionId)
      throws PelteRoException {
    // Matches on membership in each info's own definition list, so several definition ids can lead
    // to the same info.
    return (VitalDefinitionInfo)getMatchObject(new PKSyncObjectList.Match() {

              public boolean match(PKSyncObject obj) throws PelteRoException {
                VitalDefinitionInfo def = (VitalDefinitionInfo)obj;
                return def.getVitalDefinitionList().contains(vitalDefinitionId);
              }
            });
  }

  /**
   * Returns the maximum days data value from the
   * <code>VitalDefinitionInfo</code> objects in this list.
   */
  public int findMaxDaysData() {
    // Starting at zero means an empty list, or one whose days are all negative, yields 0. Days of
    // 3, 7 and 5 yield 7.
    int maxDays = 0;
    VitalDefinitionInfo defInfo;

    Iterator iter = iterator();
    while (iter.hasNext()) {
      defInfo = (VitalDefinitionInfo) iter.next();
      int days = defInfo.getDaysData();
      if (days > maxDays) {
        maxDays = days;
      }
    }
    return maxDays;
  }  

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


}
