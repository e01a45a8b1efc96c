/*
 * Holds input/output (IO) entries, possibly for many patients, and turns them into 8-hour shift
 * summaries and 24-hour summaries. applyBizLogic first drops deleted and status-excluded entries.
 * It then groups the rest by patient and definition id, also copying entries of accumulable
 * definitions into composite groups keyed 1, 2 or 3. createSummaries walks each group, splitting
 * entries into shifts with the inner Shift class and into day-long windows counted back from a
 * boundary given by find24Start. Each new summary goes into the caller's summary list, into the
 * 8-hour or 24-hour list and into a per-definition IOSummariesByDef; setSummaryValues then
 * computes totals and per-patient display order for each range. prune separately removes entries
 * older than a day-count cutoff.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class IOList extends PKHashMapList {

	/**
	 * Orders entries by patient id ascending, then by clinically significant time newest first, so
	 * each patient's entries are contiguous. Any exception while reading ids or times is rethrown
	 * as IllegalArgumentException, which aborts the sort.
	 */
	public final static Comparator COMPARATOR_DAYSDATA = new Comparator() {
		public int compare( Object of1, Object of2 ) {
			IO c1 = (IO)of1;
			IO c2 = (IO)of2;
			long diff = 0;
			try {
				diff = c1.getPatientId()-c2.getPatientId();
				if( diff != 0 ) return diff > 0 ? 1 : -1;

				if( c1.getClinicalSignificantTime().after( c2.getClinicalSignificantTime() ))
					return -1;
				if( c1.getClinicalSignificantTime().before( c2.getClinicalSignificantTime() ))
					return 1;
			}
			catch( Exception e ) {
				throw new IllegalArgumentException("Bad data sorting vitals: "+e);
			}

			return 0;
		}
	};

    //Status abbreviations of IO entries to exclude from all aggregate calculations.
    final static Set excludedStatuses = new HashSet();
    static {
        // Loaded once at class initialization from configuration; a null setting leaves the set
        // empty, so no status is excluded.
        String s[] = Configuration.AppVitalsKeeperIOExcludeStatus.getValue();
        if (null != s)
            for (int i = 0; i < s.length; i++) {
                String abbrevName = s[i];
                excludedStatuses.add(abbrevName);
            }
    }

	public IOList() {
		super(IO.class);
	}

	/**
	 * Removes entries whose clinically significant time is before the generated end-of-today
	 * timestamp moved back daysData days; with daysData 2 the cutoff is that timestamp minus two
	 * days. A sorted copy is iterated, so removing from this list does not disturb the loop, and
	 * the cutoff is rebuilt from the clock whenever the patient id changes.
	 */
	public void prune( int daysData ) throws PelteRoException {
		ArrayList arrayList = this.toArrayList();
		Collections.sort( arrayList, COMPARATOR_DAYSDATA );

		long currentPatId = 0;
		PKTimestamp startdate = null;
		for( int i=0; i < arrayList.size(); i++ ) {
			IO td = (IO)arrayList.get(i);

			long id = td.getPatientId();
			if( id != currentPatId ) {
				startdate = PKTimestamp.generateEndOfToday();;
				startdate.add( Calendar.DAY_OF_MONTH, -daysData );
				currentPatId = id;
			}

			// The comparison is strict, so an entry exactly at the cutoff is kept.
			if( td.getClinicalSignificantTime().before( startdate ) )
				remove( td );
		}
	}

	/**
	 * Drop deleted and excluded IO entries, then build the 8 and 24 hour
	 * summaries per patient and definition.
	 *
	 * @param trans
	 * @param session
	 * @param assembled
	 * @param applied
	 * @param ss
	 * @throws com.peltero.central.PelteRoException
	 */

    public void applyBizLogic(Transaction trans, Session session, PKLists assembled, PKLists applied, SemanticStack ss)
            throws PelteRoException {
        //Remove IO's which are marked deleted or have an excluded status
        for (Iterator i = iterator(); i.hasNext(); ) {
            IO io = (IO) i.next();
            if (io.isDeleted()) {
                // Removal goes through the iterator so the ongoing iteration stays valid.
                i.remove();
            } else if (null != io.getStatus() && isExcluded(io) ) {
                i.remove();
            }
        }
        // Definitions must already be in assembled; they are looked up for each entry below and
        // again when totals are calculated.
        IODefinitionList defList = (IODefinitionList) assembled.getList(IODefinition.class);

        // Reuses an assembled summary list when one exists; otherwise a new one is created and
        // inserted into applied, and new summaries go to whichever list is used.
        IOSummaryList summList = (IOSummaryList) assembled.getList(IOSummary.class);
        if (summList == null) {
            summList = new IOSummaryList();
            applied.insertList(summList);
        }

        // A fresh per-definition grouping list is always inserted into applied.
        IOSummariesByDefList summDefList = new IOSummariesByDefList();
        applied.insertList(summDefList);

        User user = session.getUser();
        // Shift start hour (used as HOUR_OF_DAY in Shift), whether 24-hour windows align to the
        // day's first shift, and whether summaries are timed by shift start rather than shift end.
        int shiftStart = user.getMergedPreferenceList().getIntPreference("ShiftStartTime");
        boolean prevDay24 = user.getMergedPreferenceList().getBooleanPreference("IO24HrPrevDay");
        boolean displayShiftStartDate = user.getMergedPreferenceList().getBooleanPreference("IODisplayShiftStartDate");

        //Set up Map: <PatIds, <DefIds, List<IO>>>
        HashMap patientIOLists = new HashMap();
        Iterator iter = iterator();
        while (iter.hasNext()) {
            IO io = (IO) iter.next();

            long patientId = io.getPatientId();
            long defId = io.getDefinitionId();
            // Both map levels are keyed by Long objects, and later lookups by boxed long values
            // match these keys.
            HashMap defIOMap = (HashMap) patientIOLists.get(new Long(patientId));
            if (defIOMap == null) {
                defIOMap = new HashMap();
                patientIOLists.put(new Long(patientId), defIOMap);
            }
            IOList ioList = (IOList) defIOMap.get(new Long(defId));
            if (ioList == null) {
                ioList = new IOList();
                defIOMap.put(new Long(defId), ioList);
            }
            ioList.add(io);

            IODefinition def = (IODefinition) defList.getObjectById(defId);
            long compositeId = 0;
            int action = def.getAction();

            // Accumulable entries are also copied into composite groups: action 1 goes under key
            // 2, action -1 under key 3, and both go under key 1; any other action throws. These
            // keys share the map with real definition ids, so createSummaries treats them as
            // definitions and calculateSummaryValues looks them up in defList.
            if (def.isAccumulable()) {
                if (action == 1) {
                    compositeId = 2;
                } else if (action == -1) {
                    compositeId = 3;
                } else {
                    throw new PelteRoIllegalArgumentException("No action for : " + def.getName());
                }

            }
            if (compositeId != 0) {
                IOList compositeIOList = (IOList) defIOMap.get(new Long(compositeId));
                IOList netIOList = (IOList) defIOMap.get(new Long(1L));
                if (compositeIOList == null) {
                    compositeIOList = new IOList();
                    defIOMap.put(new Long(compositeId), compositeIOList);
                }
                if (netIOList == null) {
                    netIOList = new IOList();
                    defIOMap.put(new Long(1L), netIOList);
                }
                compositeIOList.add(io);
                netIOList.add(io);
            }
        }

        IOSummaryList summList8 = new IOSummaryList();
        IOSummaryList summList24 = new IOSummaryList();
        Iterator patIter = patientIOLists.values().iterator();
        while (patIter.hasNext()) {
            HashMap defIOMap = (HashMap) patIter.next();
            Iterator defIter = defIOMap.keySet().iterator();
            // syncTime is taken once per patient, so every definition of that patient judges the
            // running shift and cumulative hours against the same instant.
            PKTimestamp syncTime = PKTimestamp.newInstance();
            while (defIter.hasNext()) {
                long defId = (Long) defIter.next();
                IOList defIOList = (IOList) defIOMap.get(defId);
                createSummaries(session, summList, summDefList, defId, defIOList, shiftStart,
                        prevDay24, displayShiftStartDate, syncTime, summList8, summList24);
            }
        }
        // Values and display order are computed separately for each range, so display numbers
        // count within 8-hour or within 24-hour summaries only.
        setSummaryValues(summList8, defList);
        setSummaryValues(summList24, defList);
    }

    /**
     * Builds the 8-hour and 24-hour summaries for one patient and one definition or composite key.
     * Entries are sorted by ClinicalEvent.DateComparator and walked in that order, and a new
     * 8-hour summary starts whenever an entry leaves the current shift. At such a change, a new
     * 24-hour summary starts if the entry lies before start24 and before the earlier bound of the
     * current 24-hour summary.
     */
    private void createSummaries(Session session, IOSummaryList summList,
                                 IOSummariesByDefList summDefList, long defId, IOList defIOList,
                                 int shiftStart, boolean prevDay24, boolean displayShiftStartDate,
                                 PKTimestamp syncTime, IOSummaryList summList8,
                                 IOSummaryList summList24) throws PelteRoException {
        // The first entry supplies the patient id and units, so an empty list is rejected.
        if (defIOList.isEmpty()) {
            throw new PelteRoIllegalArgumentException(
                    "Empty IO list for def: " + defId);
        }

        // The shift containing syncTime serves as the current shift from which the 24-hour
        // boundary is derived.
        Shift shiftNow = new Shift(shiftStart, syncTime);
        PKTimestamp start24 = find24Start(shiftStart, prevDay24, shiftNow);

        IOSummariesByDef summByDef = new IOSummariesByDef();

        IO templateIO = (IO) defIOList.getObjectByIndex(0);
        long patientId = templateIO.getPatientId();
        String units = templateIO.getUnits();

        summByDef.setPatientId(patientId);
        summByDef.setDefinitionId(defId);
        // The id must be set before any summary is added, because IOSummariesByDef.add copies it
        // into each summary's parent id.
        summByDef.setId(session.getUniqueIdGenerator().getUniqueId(session.getLog(), summByDef));
        summByDef.setUnits(units);

        ArrayList ioArray = defIOList.toArrayList();
        Collections.sort(ioArray, new ClinicalEvent.DateComparator());

        IOSummary current8 = null;
        IOSummary current24 = null;
        Shift currentShift = null;
        Iterator iter = ioArray.iterator();
        while (iter.hasNext()) {
            IO io = (IO) iter.next();
            PKTimestamp iodate = io.getClinicalSignificantTime();
            boolean in24 = false;
            // in24 holds only for entries strictly before start24, so entries in the current
            // shift, or since the day's first shift when prevDay24 is set, get only 8-hour
            // summaries.
            if (iodate.getTime() < start24.getTime()) {
                in24 = true;
            }

            if (currentShift == null || !currentShift.isInShift(iodate)) {
                currentShift = new Shift(shiftStart, iodate);
                current8 = newSummary8(session, defId, io.getPatientId(), currentShift, displayShiftStartDate);
                // The shift still running at syncTime gets a cumulative summary. cumHrs is whole
                // hours elapsed since shift start, so a 07:00 shift start and a 10:40 syncTime
                // give 3, and the shift-end field (startTime) is replaced by syncTime.
                if (currentShift.isInShift(syncTime)) {
                    current8.setCum(true);
                    int cumHrs = (int) ((syncTime.getTime() - currentShift.startTime.getTime()) / (60 * 60 * 1000));
                    current8.setCumHrs(cumHrs);
                    current8.setStartTime(syncTime);
                }
                summList.add(current8);
                summList8.add(current8);
                summByDef.add(current8);

                // A 24-hour summary's getEndTime is its earlier bound, one day before its start
                // time, so an entry older than that needs a new window.
                if (in24 && (current24 == null || iodate.getTime() < current24.getEndTime().getTime())) {
                    current24 = newSummary24(session, defId, io.getPatientId(), start24, iodate, displayShiftStartDate);
                    summList.add(current24);
                    summList24.add(current24);
                    summByDef.add(current24);
                }
            }
            // Every entry joins the current 8-hour summary, and in24 entries also join the current
            // 24-hour summary.
            current8.setIO(io);
            if (in24) {
                current24.setIO(io);
            }
        }
        summDefList.add(summByDef);
    }

    /**
     * Returns the boundary before which entries count toward 24-hour summaries. With prevDay, the
     * current shift's end is moved back 8 hours per shift number, giving the start of the day's
     * first shift: with shifts starting at 07:00, shift 2 ends at 23:00, and 23:00 minus 16 hours
     * is 07:00. Otherwise the boundary is the previous shift's end, which equals the current
     * shift's start.
     */
    private PKTimestamp find24Start(int shiftStart, boolean prevDay, Shift shiftNow)
            throws PelteRoException {
        PKTimestamp start = null;
        if (prevDay) {
            int shiftNo = shiftNow.shiftNumber;
            start = (PKTimestamp) shiftNow.endTime.clone();
            start.addLocalIgnoreDST(Calendar.HOUR, -8 * shiftNo);
        } else {
            start = shiftNow.findPreviousShift(shiftStart).endTime;
        }
        return start;
    }

    /**
     * Computes each summary's name and total, then numbers summaries per patient in
     * COMPARATOR_SUMMARYTIME order. The number rises by 1 each time the summary time changes, and
     * summaries of one patient with equal times share a number, so times 23:00, 23:00 and 15:00
     * get 1, 1 and 2.
     */
    private void setSummaryValues(IOSummaryList subList, IODefinitionList defList) throws PelteRoException {
        ArrayList summs = subList.toArrayList();
        Collections.sort(summs, IOSummary.COMPARATOR_SUMMARYTIME);
        HashMap patSort = new HashMap();
        Iterator iter = summs.iterator();
        // A patient's first summary has no entry in patSort and starts at 1 whatever currentTime
        // holds.
        PKTimestamp currentTime = PKTimestamp.newInstance();
        long currentPat = 0;
        while (iter.hasNext()) {
            IOSummary summ = (IOSummary) iter.next();
            summ.calculateSummaryValues(defList);
            long patientId = summ.getPatientId();
            Integer patSortOrder = (Integer) patSort.get(new Long(patientId));
            if (patSortOrder == null || (summ.getSummaryTime().getTime() != currentTime.getTime())
                    || (patientId != currentPat)) {
                currentTime = summ.getSummaryTime();
                currentPat = patientId;
                if (patSortOrder == null) {
                    patSortOrder = new Integer(1);
                    patSort.put(new Long(patientId), patSortOrder);

                } else {
                    int sort = patSortOrder.intValue() + 1;
                    patSortOrder = new Integer(sort);
                    patSort.put(new Long(patientId), patSortOrder);
                }
            }
            summ.setDisplayOrder(patSortOrder);
        }
    }

    /**
     * Stores the shift end in startTime and the shift start in endTime, matching IOSummary's
     * getShiftStartDate and getShiftEndDate; the sync id is generated after the fields are set.
     */
    private IOSummary newSummary8(Session session, long defId, long patientId, Shift shift,
                                  boolean displayShiftStartDate) throws PelteRoException {
        IOSummary summ = new IOSummary();
        summ.setDefinitionId(defId);
        summ.setSyncUserId(session.getUser().getId());
        summ.setPatientId(patientId);
        summ.setShiftNumber(shift.shiftNumber);
        summ.setStartTime(shift.endTime);
        summ.setEndTime(shift.startTime);
        summ.setDisplayShiftStartDate(displayShiftStartDate);
        summ.setTimeRangeHrs(8);
        summ.setTimeWindowType(ClinicalSummaryBase.TIME_WINDOW_FIXED);
        summ.setSyncId(session.getUniqueIdGenerator().getUniqueId(session.getLog(), summ));
        return summ;
    }

    /**
     * Finds the day-long window, counted back from start24 in whole days, that contains iodate;
     * startTime is its later bound and endTime its earlier one. With start24 at 07:00 and iodate
     * at 05:00 the same day, the difference is 2 hours and daysBack is 0, so the window runs from
     * 07:00 the previous day to 07:00. An iodate exactly 24 hours before start24 gives daysBack 1,
     * which is reduced to 0, so it stays in that window at its earlier bound.
     */
    private IOSummary newSummary24(Session session, long defId, long patientId, PKTimestamp start24,
                                   PKTimestamp iodate, boolean displayShiftStartDate)
            throws PelteRoException {
        IOSummary summ = new IOSummary();
        summ.setSyncUserId(session.getUser().getId());
        summ.setDefinitionId(defId);
        summ.setPatientId(patientId);
        summ.setDisplayShiftStartDate(displayShiftStartDate);
        summ.setTimeRangeHrs(24);
        summ.setTimeWindowType(ClinicalSummaryBase.TIME_WINDOW_FIXED);
        long timeDiff = start24.getTime() - iodate.getTime();
        PKTimestamp startTime = (PKTimestamp) start24.clone();
        long oneDay = 24 * 60 * 60 * 1000;
        int daysBack = (int) (timeDiff / oneDay);
        if (timeDiff % oneDay == 0) {
            //if there is no remainder, then this time falls
            //on the end of the previous day.
            daysBack--;
        }
        long start = startTime.getTime() - (daysBack * oneDay);
        startTime = new PKTimestamp(start);
        summ.setStartTime(startTime);

        summ.setSyncId(session.getUniqueIdGenerator().getUniqueId(session.getLog(), summ));

        long endval = startTime.getTime() - oneDay;
        PKTimestamp endtime = new PKTimestamp(endval);
        summ.setEndTime(endtime);
        return summ;
    }

    /**
     * Check if an io entry should be excluded from I/O aggregate reports
     * @param io
     * @return true if the entry's status is one of the excluded statuses
     */
    protected boolean isExcluded(IO io) {
        if (null == io.getStatus())
            return false;
        // Only the abbreviated name is compared, and a null name is never excluded.
        String statusName = io.getStatus().getAbbrevName();
        return
                null != excludedStatuses &&
                null != statusName &&
                excludedStatuses.contains(statusName);
    }

    /**
     * One 8-hour shift: startTime is inclusive, endTime is exclusive, and shiftNumber is 1 to 3
     * within a day of three shifts beginning at the configured hour.
     */
    class Shift {

        PKTimestamp startTime;
		PKTimestamp endTime;
		int shiftNumber;

		Shift(int firstStart, PKTimestamp ioDate) throws PelteRoException
		{
			// With firstStart 7 and ioDate at 02:00, 07:00 that day is later, so the day's first
			// shift starts at 07:00 the previous day; the shifts are 07-15, 15-23 and 23-07, and
			// 02:00 falls in shift 3.
			PKTimestamp firstShiftStart = (PKTimestamp)ioDate.clone();
			firstShiftStart.set(Calendar.HOUR_OF_DAY, firstStart);
			firstShiftStart.set(Calendar.MINUTE, 0);
			firstShiftStart.set(Calendar.SECOND, 0);
			firstShiftStart.set(Calendar.MILLISECOND, 0);

			if (ioDate.getTime() < firstShiftStart.getTime())
				firstShiftStart.addDays(-1);

			PKTimestamp firstEndTime = (PKTimestamp) firstShiftStart.clone();
			firstEndTime.addLocalIgnoreDST(Calendar.HOUR, 8);
			int firstEndHour = firstEndTime.get(Calendar.HOUR_OF_DAY);
			PKTimestamp secondEndTime = (PKTimestamp) firstEndTime.clone();
			secondEndTime.addLocalIgnoreDST(Calendar.HOUR, 8);
			int secondEndHour = secondEndTime.get(Calendar.HOUR_OF_DAY);
			PKTimestamp thirdEndTime = (PKTimestamp) secondEndTime.clone();
			thirdEndTime.addLocalIgnoreDST(Calendar.HOUR, 8);

			// If ioDate lies in none of the three spans, the constructor throws with the computed
			// end hours.
			if ((firstShiftStart.getTime() <= ioDate.getTime())
					&& ioDate.getTime() < firstEndTime.getTime()) {
				shiftNumber = 1;
				startTime = firstShiftStart;
				endTime = firstEndTime;
			} else if ((firstEndTime.getTime() <= ioDate.getTime())
					&& ioDate.getTime() < secondEndTime.getTime()) {
				shiftNumber = 2;
				startTime = firstEndTime;
				endTime = secondEndTime;
			} else if ((secondEndTime.getTime() <= ioDate.getTime()) && ioDate.getTime() < thirdEndTime.getTime()) {
				shiftNumber = 3;
				startTime = secondEndTime;
				endTime = thirdEndTime;
			} else throw new PelteRoException("Shift time calculation error: "
					+ " " + ioDate.toString() + " shift start:  " + firstStart + " second start:  "
					+ firstEndHour + " third start: " + secondEndHour);
		}

		/**
		 * The span is half-open, so an instant equal to endTime belongs to the next shift.
		 */
		boolean isInShift(PKTimestamp ioDate) {
			boolean inShift = false;
			if (startTime.getTime() <= ioDate.getTime()
					&& ioDate.getTime() < endTime.getTime()) {
				inShift = true;
			}
			return inShift;
		}

		/**
		 * Builds the shift containing the instant one minute before this shift's start, so its
		 * endTime meets this shift's startTime.
		 */
		Shift findPreviousShift(int shiftStart) throws PelteRoException {
			PKTimestamp startTime = (PKTimestamp) this.startTime.clone();
			PKTimestamp previousTime = (PKTimestamp) startTime.clone();
			previousTime.addLocalIgnoreDST(Calendar.MINUTE, -1);
			return new Shift(shiftStart, previousTime);
		}
	}
}
