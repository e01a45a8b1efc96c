package com.peltero.datamodel;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidObjectException;
import com.peltero.central.Session;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.UniqueIdGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The VitalSummary serves as a container for holding all the
 * clinically significant information for a VitalDefinitionInfo set of
 * Definitions.
 *
 * As such it can either hold a VitalList just for one definition, or
 * it can hold multiple lists of Vitals used to display a single entry
 * (e.g. Systolic/Diastolic).
 */
public class VitalSummary extends ClinicalSummaryBase {
    private final static String BOGUS_VALUE = "-9999";  // placeholder for missing data points

    /**
     * One VitalList per definition. The min, max and latest arrays are indexed in the same sorted
     * order.
     */
    private ArrayList vitalLists = new ArrayList();

    private Vital[] min = null;
    private Vital[] max = null;
    private Vital[] latest = null;

    private boolean valuesSet = false;

    /**
     * Data series built from the vital lists, one per list.
     */
    private DataSeriesList dataSeriesList = null;

    public VitalSummary() {
        super();
    }

    public ArrayList getVitalLists() {
        // sort by sort order before returning
        java.util.Collections.sort(vitalLists, VitalList.COMPARATOR_SORTORDER);
        return vitalLists;
    }

    public DataSeriesList getDataSeriesList() {
        return dataSeriesList;
    }

    /**
     * return the Units associated with this vital
     *
     * @return String, the units
     */
    public String getUnits() {
        String units = null;
        if (vitalLists.size() > 0) {
            VitalList vitalList = (VitalList)vitalLists.get(0);
            if (vitalList.size() > 0) {
                Vital vital = (Vital)vitalList.getObjectByIndex(0);
                units = vital.getUnits();
            }
        }
        return units;
    }

    public void addVitalList(VitalList vitalList, long patientId) throws PelteRoException {
        setPatientId(patientId);

        if (vitalList != null) {
            vitalLists.add(vitalList);

            // keep the lists sorted by sort order
            java.util.Collections.sort(vitalLists,
                new Comparator()
                {
                    public int compare(final Object o1, final Object o2) {
                        int v1 = ((VitalList) o1).getSortOrder();
                        int v2 = ((VitalList) o2).getSortOrder();
                        return (v1 == v2) ? 0 : (v1 < v2) ? -1 : 1;
                    }
                }
            );

            // reset
            valuesSet = false;
        } else {
            throw (
                new PelteRoIllegalArgumentException(
                    "VitalSummary.addVitalList: vital list is null"
                )
            );
        }
    }

    public Vital[] getLatest() throws PelteRoException {
	   // values are only valid once calculateSummaryValues has run
        if (!valuesSet) latest = null;
        return latest;
    }

    public Vital[] get24hrMinimums() throws PelteRoException {
	   // values are only valid once calculateSummaryValues has run
        if (!valuesSet) min = null;
        return min;
    }

    public Vital[] get24hrMaximums() throws PelteRoException {
	   // values are only valid once calculateSummaryValues has run
        if (!valuesSet) max = null;
        return max;
    }

    /**
     * Get the latest value sets to a formatted string for ease of display
     *
     * @return String, formatted string for the latest values
     */
    public String getLatestValueString() throws PelteRoException {
        String latestString = "";
        Vital latests[] = getLatest();

        if(latests == null) return null;

        for(int i = 0; i < latests.length; i++) {
            // Values are joined in sort order with "/", e.g. "120/80". Before calculation the
            // result is null rather than empty.
            if (i > 0) latestString += "/";
            latestString += latests[i].getValue();
        }
        return latestString;
    }

    public String get24hrRange() throws PelteRoException {
	   // may have sets of values like BP, so separate with /'s if so
        String range = "";
        String minString = null;
        String maxString = null;

        Vital mins[] = get24hrMinimums();
        Vital maxs[] = get24hrMaximums();

        if(mins != null && maxs != null) {
          for(int i=0; i < mins.length; i++) {
              // Per list: "min-max", only the min when max is null, or "--" when min is missing.
              // Example: lists with 110..130 and a single 70 give "110-130/70".
              if (i > 0) range += "/";
              // if only 1 of min or max exist, just return min.

              minString = (mins[i] != null) ? mins[i].getValue() : "--";

              maxString = (maxs.length > i && maxs[i] != null) ? maxs[i].getValue() : null;

              if (maxString != null) {
                  range += minString + "-" + maxString;
              } else {
                  range += minString;
              }
            }
        } else {
          return null;
        }
        return range;
    }

    public void calculateSummaryValues(Session session, PKTimestamp syncTime) throws PelteRoException {
        // Calculation needs at least one list; an empty summary throws instead of producing empty
        // arrays.
        if (vitalLists == null || vitalLists.size() == 0) {
            throw new PelteRoInvalidObjectException("VitalSummary: Can't calculate values: vitalLists is null or empty");
        }

        VitalList vitalList;
        Vital vital;

        // transfer details from the vitallists to the data holders
        DataSeries data;
        UniqueIdGenerator idGenerator = session.getUniqueIdGenerator();
        dataSeriesList = new DataSeriesList();

        min = new Vital[vitalLists.size()];
        max = new Vital[vitalLists.size()];
        latest = new Vital[vitalLists.size()];
        // Window start is syncTime minus 86,400,000 ms. A vital exactly at that instant counts,
        // since the test is >=.
        PKTimestamp yesterday = new PKTimestamp(syncTime.getTime() - (long)24*60*60*1000);
        long last24hrs =  yesterday.getTime();

        for (int i = 0; i < vitalLists.size(); i++) {
            // Each getVitalLists call re-sorts, so index i matches the order used for the min, max
            // and latest arrays.
            vitalList = (VitalList)getVitalLists().get(i); // allow for sorting
            int size = vitalList.size();
            String[] values = new String[size];
            PKTimestamp[] times = new PKTimestamp[size];

            // reset for this list
            min[i] = null;
            max[i] = null;
            latest[i] = null;

            // loop through and calculate values, while extracting the details we need
            ArrayList vitals = vitalList.toArrayList();
            java.util.Collections.sort(vitals, new ClinicalEvent.DateComparator());
            // The values and times arrays are filled in this reversed order.
            java.util.Collections.reverse(vitals);
            Iterator  iter = vitals.iterator();
            int j = 0;
            while(iter.hasNext()) {
                vital = (Vital) iter.next();
                values[j] = vital.getValue();
                times[j] = vital.getClinicalSignificantTime();
                // don't check numbers and ordering if not in 24 hr window
                // still get index and display date/time
                if (vital.getClinicalSignificantTime().getTime() >= last24hrs) {
                    try {
                        // calculate the 24 hour summaries
                        if ((min[i] == null) || (vital.getNumericValue() < min[i].getNumericValue())) {
                            min[i] = vital;
                        }

                        if ((max[i] == null) || (vital.getNumericValue() > max[i].getNumericValue())) {
                            max[i] = vital;
                        }
                    } catch (java.lang.NullPointerException npe) {
                        // if we have issues, just say we don't have data for this element
                        session.getLog().debugln(Log.SYNCENGINE, 2, "Invalid null value in Vital: " + vital.getId() + ":" + vital.getMnemonic());
                        // A bad value clears both min and max for this list. A later valid value
                        // inside the window can then set them again, because the null check
                        // restarts the comparison.
                        min[i] = max[i] = null;
                    } catch (java.lang.NumberFormatException npe) {
                        // if we have issues, just say we don't have data for this element
                        session.getLog().debugln(Log.SYNCENGINE, 2, "Invalid non-numeric data in Vital: " + vital.getId() + ":" + vital.getMnemonic() + ", value: " + vital.getValue());
                        min[i] = max[i] = null;
                    }
                }

                // always check for last value, even if out of 24 hour range
                if (latest[i] == null ||
                    (vital.getClinicalSignificantTime().getTime() >
                    latest[i].getClinicalSignificantTime().getTime())) {
                    latest[i] = vital;
                }
                j++;
            }

            // if min and max are the same vital, report only the min
            if (min[i] == max[i]) max[i] = null;

            data = new DataSeries();
            data.setName(vitalList.getName());
            // The parent id is taken from this summary's id, so the summary's id must be set
            // before this runs.
            data.setSyncParentId(getId());
            long dataId = idGenerator.getUniqueId(session.getLog(), data);
            data.setAbbrevName(vitalList.getAbbrevName());
            data.setId(dataId);
            data.setTimes(times);
            data.setValues(values);
            dataSeriesList.add(data);
        }

        // go around one last time to insert "fake" data points, so that the
        // series can chart together, but where we have no data for a given point
        padDataSeries();

        // set values are set now
        valuesSet = true;
    }

    private void padDataSeries() throws PelteRoException {
        // go through all and insert placeholder values for those points for which
        // a series has no data
        PKTimestamp time;
        // Maps each timestamp to the ids of the series that have a point there. A series with two
        // points at one time adds its id twice, which is harmless for contains.
        HashMap allTimes = new HashMap();
        PKTimestamp[] dataTimes;
        DataSeries data;
        Iterator iter = dataSeriesList.iterator();
        while (iter.hasNext()) {
            data = (DataSeries) iter.next();
            dataTimes = data.getTimes();
            // record which series have data at each time
            for (int i = 0; i < dataTimes.length; i++) {
                if (!allTimes.containsKey(dataTimes[i])) {
                    // in this case we don't have any data yet, so we need a new array
                    // to plug in
                    ArrayList ids = new ArrayList();
                    ids.add(new Long(data.getId()));
                    allTimes.put(dataTimes[i], ids);
                } else {
                    // even if there was a duplicate id it's fine, so we will just add again
                    ArrayList ids = (ArrayList)allTimes.get(dataTimes[i]);
                    ids.add(new Long(data.getId()));
                }
            }
        }

        // now compile a list of times that each series lacks
        iter = dataSeriesList.iterator();
        while (iter.hasNext()) {
            data = (DataSeries)iter.next();
            long id = data.getId();
            ArrayList ids;
            ArrayList missingTimes = new ArrayList();
            Iterator timeIter = allTimes.keySet().iterator();
            while (timeIter.hasNext()) {
                time = (PKTimestamp) timeIter.next();
                ids = (ArrayList)allTimes.get(time);
                // After padding, every series has an entry at every time seen in any series.
                // Example: A at t1,t2 and B at t2 gives B a placeholder at t1.
                if (!ids.contains(new Long(id))) {
                    missingTimes.add(time);
                }
            }

            if (missingTimes.size() > 0) {
                Collections.sort(missingTimes, new Comparator() {
                    public int compare(final Object o1, final Object o2) {
                        long t1 = ((PKTimestamp) o1).getTime();
                        long t2 = ((PKTimestamp) o2).getTime();
                        return (t1 == t2) ? 0 : (t1 < t2) ? -1 : 1;
                    }
                });
                insertBogusData(data, missingTimes);
            }
        }
    }

    /**
     * Augments the DataSeries by interjecting bogus data, represented by
     * BOGUS_VALUE, into times not associated with this particular data series.
     *
     * @param data DataSeries, series to work with
     * @param missingTimes ArrayList, times in which missing data is
     *                     represented at
     */
    private void insertBogusData(DataSeries data, ArrayList missingTimes) throws PelteRoException {
        // insert bogus data as BOGUS_VALUE values and insert those times.
        if (missingTimes.size() == 0) return;
        int size;

        PKTimestamp[] times = data.getTimes();
        String[] values = data.getValues();

        // The result holds every real point plus one placeholder per missing time, e.g. 3 real + 2
        // missing = 5.
        size = times.length + missingTimes.size();
        PKTimestamp[] newTimes = new PKTimestamp[size];
        String[] newValues= new String[size];

        int mcount = 0;
        int dcount = 0;

        PKTimestamp missing = null;
        boolean mdone = false;
        PKTimestamp time = null;
        String value = null;
        boolean ddone = (times.length == 0);
        // Two cursors merge the arrays. Once one source is exhausted, the other fills the
        // remaining slots.
        for (int i = 0; i < size; i++) {

            if (!mdone) {
                missing = (PKTimestamp)missingTimes.get(mcount);
            }

            if (!ddone) {
                time = times[dcount];
                value = values[dcount];
            }
            // insert if we're all done with the real data, or if we have a
            // time to insert and the current real time is equal or later
            if (!mdone && (ddone || time.getTime() >= missing.getTime())) {
                // added points get a placeholder value that is excluded by
                // other logic, since the chart needs an entry for every time
                if (mdone) {
                    // cannot happen, since mdone is false to get in here
                    throw new PelteRoException("Bad logic padding data" + mdone + ", " + ddone);
                }
                newTimes[i] = missing;
                newValues[i] = BOGUS_VALUE;
                mcount++;
                if (mcount >= missingTimes.size()) mdone = true;
            } else {
                newTimes[i] = time;
                newValues[i] = value;
                dcount++;
                if (dcount >= times.length) ddone = true;
            }
        }
        data.setTimes(newTimes);
        data.setValues(newValues);
    }
}
