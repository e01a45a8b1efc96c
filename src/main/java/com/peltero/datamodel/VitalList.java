package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.UniqueIdGenerator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class VitalList extends PKHashMapList {
  private int sortOrder;
  private String name;
    private String abbrevName;

  public static final Comparator COMPARATOR_SORTORDER = new Comparator() {
    public int compare(final Object o1, final Object o2) {
        int so1 = ((VitalList) o1).getSortOrder();
        int so2 = ((VitalList) o2).getSortOrder();
        // Compares instead of subtracting; lower sort orders come first.
        return (so1 == so2) ? 0 : (so1 > so2) ? 1 : -1;
    }
  };

  public VitalList() {
    super(vitalClass == null ? vitalClass = classForName("com.peltero.datamodel.Vital") : vitalClass);
  }

  private void setSortOrder(final int sortOrder) {
    this.sortOrder = sortOrder;
  }

  public int getSortOrder() {
    return sortOrder;
  }

  private void setName(final String name) {
    this.name = name;
  }

    public String getName() {
        return name;
    }

    private void setAbbrevName(final String abbrevname) {
        this.abbrevName = abbrevname;
    }

    public String getAbbrevName() {
        return abbrevName;
    }

    /*****************************************************************************************************
     * Statuses of vitals to exclude from this list, read from the configuration.
     ****************************************************************************************************/
    static final Set excludedStatuses = new HashSet();
    static {
        String[] values = Configuration.AppVitalsKeeperExcludeStatus.getValue();
        if (null != values) {
            for (int i = 0; i < values.length; i++) {
                String value = values[i];
                excludedStatuses.add(value);
            }
        }
    }

    /*****************************************************************************************************
     * @param  vital the event to check
     * @return <code>true</code> if the status should be excluded.
     ****************************************************************************************************/
    protected boolean isExcluded(final Vital vital) {
      if(null == vital.getStatus()) return false;
      final String statusName = vital.getStatus().getAbbrevName();
      return
              (null != excludedStatuses &&
              null != statusName &&
              excludedStatuses.contains(statusName)
              );
    }

  public void applyBizLogic (Transaction trans, Session session, PKLists assembled, PKLists applied, SemanticStack ss) throws PelteRoException {

    // Remove deleted Vitals and those with excluded statuses
    for (Iterator i = iterator(); i.hasNext();) {
      Vital v = (Vital)i.next();
      // Deleted and excluded vitals are removed from this list in place before any summary is
      // built, so they never reach a summary.
      if (v.isDeleted()) i.remove();
      else if(null != v.getStatus())
        if (isExcluded(v))
          i.remove();
    }

    // Taken once so every summary in this pass shares the same end time and 24-hour window.
    PKTimestamp now = PKTimestamp.newInstance();

    // Iterate through patient list and call createVitalSummaries for each
    PatientList hupl = ((PatientList)assembled.getList(patientClass == null ? patientClass = classForName("com.peltero.datamodel.Patient") : patientClass)).getPatientList(Patient.HUPL);

    VitalDefinitionInfoList vitalDefInfoList = (VitalDefinitionInfoList)assembled.getList(vitalDefinitionInfoClass == null ? vitalDefinitionInfoClass = classForName("com.peltero.datamodel.VitalDefinitionInfo") : vitalDefinitionInfoClass);
    VitalDefinitionList vitalDefList = (VitalDefinitionList)assembled.getList(vitalDefinitionClass == null ? vitalDefinitionClass = classForName("com.peltero.datamodel.VitalDefinition") : vitalDefinitionClass);

    // Need to set applied list
    VitalSummaryList vitalSummaryList =
      (VitalSummaryList)applied.getList(vitalSummaryClass == null ? vitalSummaryClass = classForName("com.peltero.datamodel.VitalSummary") : vitalSummaryClass);

    // If list doesn't exist yet, create and set it
    if (vitalSummaryList == null) {
      vitalSummaryList = new VitalSummaryList();
      // The summary list is inserted into the applied lists when absent, so later stages can find
      // it.
      applied.insertList(vitalSummaryList);
    }

    Patient pat;
    VitalList patVitalList;
    for (Iterator huplIter = hupl.iterator(); huplIter.hasNext();) {
      pat = (Patient)huplIter.next();
      patVitalList = getListForPatient(pat);
      // All patients append to the same summary list.
      createVitalSummaries(session, vitalSummaryList, vitalDefInfoList, vitalDefList, pat, patVitalList, now);
    }
  }

  public VitalList getListForPatient(Patient pat) throws PelteRoException {
    final long patientId = pat.getId();

   return
     (VitalList) getMatchList(new VitalList(),
      new PKSyncObjectList.Match()
      {
        public boolean match(PKSyncObject obj) throws PelteRoException
        {
          Vital ord = (Vital)obj;
          return (ord.getPatientId() == patientId);
        }
      }
      );
  }

  /**
   * createVitalSummaries
   * 
   * @param session
   * @param vitalSummaryList
   * @param vitalDefInfoList
   * @param vitalDefList
   * @param patient
   * @param patVitalList
   * @param syncTime
   * @throws PelteRoException
   */
  private void createVitalSummaries(Session session, VitalSummaryList vitalSummaryList,
    VitalDefinitionInfoList vitalDefInfoList, VitalDefinitionList vitalDefList, Patient patient,
    VitalList patVitalList, PKTimestamp syncTime) throws PelteRoException {

    // Need unique ID generator
    UniqueIdGenerator idGenerator = session.getUniqueIdGenerator();

    Vital vital;
    VitalDefinition vitalDef;

    // store VitalSummary for a given vital info
    HashMap vitalInfoSummaryMap = new HashMap();

    // storing a calculated hash list of definition Id to a list of vitals for that
    // definition for which we are summarizing
    HashMap vitalDefVitalListMap = new HashMap();
    VitalList defVitalList;
    Long defId;

    Iterator iter = patVitalList.iterator();
    while (iter.hasNext()) {
      vital = (Vital) iter.next();
      // Groups this patient's vitals by definition id, one VitalList per definition.
      defId = new Long(vital.getDefinitionId());

      defVitalList = (VitalList)vitalDefVitalListMap.get(defId);
      if (defVitalList == null) {
        defVitalList = new VitalList();
        vitalDefVitalListMap.put(defId, defVitalList);
      }
      defVitalList.add(vital);
    }
    
    VitalSummary summ = null;

    // Now loop through the list creating and adding vitals
    iter = vitalDefVitalListMap.keySet().iterator();
    while (iter.hasNext()) {
      defId = (Long)iter.next();

      // Several definitions can share one info, such as the two halves of a blood pressure, so the
      // summary is keyed by info id and collects one list per definition.
      VitalDefinitionInfo info = vitalDefInfoList.getVitalDefinitionInfo(defId.longValue());
      if(info == null) {
        // should never happen
        throw new PelteRoInvalidIdException("No VitalInfo found for VitalDefinition:" + defId);
      }
      long infoId = info.getId();

      summ = (VitalSummary)vitalInfoSummaryMap.get(new Long(infoId));
      if (summ == null) {
        // we didn't have one yet, so create it
        summ = new VitalSummary();

        summ.setPatientId(patient.getId());
        summ.setSyncUserId(session.getUser().getId());
        summ.setTimeRangeHrs(24);
        summ.setTimeWindowType(ClinicalSummaryBase.TIME_WINDOW_ROLLING);
        summ.setDefinitionId(infoId);
        summ.setSyncId(idGenerator.getUniqueId(session.getLog(), summ));
        summ.setEndTime(syncTime);

        // record how far back this summary goes
        PKTimestamp startTime = new PKTimestamp(syncTime.getTime() - (long)1000*60*60*24);
        summ.setStartTime(startTime);

        // save it so we can add vitals to it later
        vitalInfoSummaryMap.put(new Long(infoId), summ);

        // and add it to the list we are building
        vitalSummaryList.add(summ);

      }

      /**
       * Set sort order and names from the vital definition info and
       * the vital definition.
       */
      vitalDef = (VitalDefinition)vitalDefList.getObjectById(defId.longValue());
      VitalList vitalList = (VitalList)vitalDefVitalListMap.get(defId);

      // The sort order held in the info's own definition list wins; the general definition is used
      // only when the info does not list this id.
      VitalDefinition soVitalDef = (VitalDefinition)info.getVitalDefinitionList().getObjectById(defId.longValue());
      int listSortOrder = (soVitalDef == null) ? vitalDef.getSortOrder() : soVitalDef.getSortOrder();
      vitalList.setSortOrder(listSortOrder);
      vitalList.setName(vitalDef.getName());
      vitalList.setAbbrevName(vitalDef.getAbbrevName());

      // add this list of vitals to the summary
      summ.addVitalList(vitalList, patient.getId());
    }

    // now that we have created the vitalDataList on all the summaries,
    // go through calculating mins and maxs, etc.
    iter = vitalSummaryList.iterator();
    // Walks the whole shared list, so summaries added for earlier patients in this pass are
    // recalculated too.
    while (iter.hasNext()) {
      summ = (VitalSummary) iter.next();

      // Now calculate min and max values
      summ.calculateSummaryValues(session, syncTime);
    }
  }

  public void prune(final VitalDefinitionInfoList infoList) throws PelteRoException {
      // Cannot use sort on actual list, because the list is a hashcode list
      // that doesn't behave nicely with sort.
      ArrayList prune = toArrayList();
      // Sorted by patient, then definition, then newest first, so each patient and definition
      // group is contiguous.
      java.util.Collections.sort(prune, COMPARATOR_DAYSDATA);
      Vital vital;
      long defId = 0, patientId = 0, vdefId = 0, vpatientId;
      PKTimestamp oldest = null;
      for(int i = 0; i < prune.size(); i++) {
        vital = (Vital) prune.get(i);
        vdefId = vital.getDefinitionId();
        vpatientId = vital.getPatientId();
        // The cutoff is recomputed only when the group changes. Example: with daysData 3, the
        // cutoff is the end of today moved back three days.
        if(vdefId != defId || vpatientId != patientId) {
          VitalDefinitionInfo info = infoList.getVitalDefinitionInfo(vdefId);
          int daysData = info.getDaysData();
          oldest = PKTimestamp.generateEndOfToday();
          oldest.add(Calendar.DATE, -daysData);
          defId = vdefId;
          patientId = vpatientId;
        }
        if(vital.getClinicalSignificantTime().before(oldest)) {
          // Removal goes to this list, not the sorted copy, so the loop index stays valid.
          remove(vital);
        }
      }
    }

  public static final Comparator COMPARATOR_DAYSDATA = new Comparator() {
    public int compare(final Object o1, final Object o2) {
        Vital v1 = (Vital) o1;
        Vital v2 = (Vital) o2;

        long diff = 0L;

        try {
          diff = (v1.getPatientId() - v2.getPatientId());
          if(diff != 0L) {
            // Sign of the difference only, so the magnitude of the ids does not matter.
            return diff > 0L ? 1 : -1;
          }
          diff = (v1.getDefinitionId() - v2.getDefinitionId());
          if(diff != 0L) {
            return diff > 0L ? 1 : -1;
          }
          // A later time sorts first, giving newest-first order within a group.
          if(v1.getClinicalSignificantTime().after(v2.getClinicalSignificantTime())) {
             return -1;
          } else if(v1.getClinicalSignificantTime().before(v2.getClinicalSignificantTime())) {
            return 1;
          } else {
            return 0;
          }
        } catch(Exception e) {
          // Any failure while reading ids or times, such as a null time, surfaces as an unchecked
          // IllegalArgumentException.
          throw new IllegalArgumentException("Bad data sorting vitals: " + e);
        }
    }
  };

  static Class vitalClass, patientClass, vitalDefinitionInfoClass,
               vitalDefinitionClass, vitalSummaryClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
