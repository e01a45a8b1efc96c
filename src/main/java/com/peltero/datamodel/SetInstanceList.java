package com.peltero.datamodel;

import com.peltero.apps.SastApplicationBase;
import com.peltero.blackboard.BlackBoard;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.control.SyncSession;
import com.peltero.utils.Logic;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Base class for all set instance lists.
 * 
 * @see SetInstanceObject
 */
public abstract class SetInstanceList extends PKHashMapList {

	public static long serialVersionUID = 3L;

	/**
	 * Shared filter instances. INSTANCES_FILTER is built with 0 days, so it applies no age limit
	 * and only caps the count.
	 */
	public static final FilterType DAYS_FILTER = new SastDaysFilter();
	public static final FilterType INSTANCES_FILTER = new SastInstancesFilter(0);

	private static Class applyBizLogicTaskClass;
	private static Class preferenceListClass;

	/**
	 * Filters a set instance list using one FilterType, and only when the module's preference
	 * allows it.
	 */
	class SastFilterLogic {
		PreferenceList prefs;

		long moduleId;

		FilterType filterType;

		Session session;

		SastFilterLogic(Session session, long moduleId,
				FilterType filterType, PreferenceList prefs)
				throws PelteRoException {
			this.session = session;
			session.getUser();
			this.prefs = prefs;
			this.moduleId = moduleId;
			this.filterType = filterType;
		}

		/**
		 * Reads the module-specific "AllowEditFilterSetTypes" preference. When it is false,
		 * applyTo leaves the list untouched.
		 */
		private boolean allowFiltering() throws PelteRoException {
			return prefs.getBooleanPreference(SastApplicationBase
					.getExtPrefName("AllowEditFilterSetTypes", moduleId));
		}

		/**
		 * Rebuilds the list so it holds only the instances the filter keeps, in newest-first
		 * order. Before and after sizes are logged, e.g. "in 40, out 12".
		 */
		void applyTo(SetInstanceList setInstanceList,
				SetDefinitionList setDefinitionList)
				throws PelteRoException {
			Log log = session.getLog();
			SemanticStack ss = log.getStack();
			SemanticStack ssPointer = ss.start("Apply filter logic");
			int beforeCount = setInstanceList.size();
			if (allowFiltering()) {
				// sort in descending date order
				ArrayList arrayList = setInstanceList.toArrayList();
				// Sorts newest first because SastInstancesFilter keeps the first N instances it
				// sees per patient. Any other order would keep the wrong N.
				Collections.sort(arrayList, new Comparator() {
					public int compare(Object first, Object second) {
						try {
							PKTimestamp aT = ((SetInstance) first).getDate();
							PKTimestamp bT = ((SetInstance) second).getDate();
							return -PKUtils.safeCompare(aT, bT);
						} catch (PelteRoException ex) {
							// Comparator cannot throw checked exceptions, so the failure is
							// rethrown unchecked with the message only.
							throw new RuntimeException(ex.getMessage());
						}
					}
				});

				// Logs each definition's filter value for diagnosis; this changes nothing.
				Iterator iter = setDefinitionList.iterator();
				while (iter.hasNext()) {
					SetDefinition setDefinition = (SetDefinition) iter.next();
					ssPointer.message(new StringBuffer().append(
							"setDefinition ")
							.append(setDefinition.getLabel()).append("(")
							.append(setDefinition.getId()).append(",").append(
									setDefinition.getParentId())
							.append("): ").append(
									setDefinition.getFilterValue()).toString());
				}

				// The list is emptied and refilled from the sorted copy, so its order now follows
				// the sort.
				setInstanceList.removeAll();
				for (Iterator iter1 = arrayList.iterator(); iter1.hasNext();) {
					SetInstance setInstance = (SetInstance) iter1.next();

					SetDefinition setDefinition = (SetDefinition) setDefinitionList
							.getObjectById(setInstance.getSetDefId());
					if (setDefinition == null) {
						ssPointer.message(new StringBuffer().append(
								"Could not find ").append(
								setInstance.getSetDefId()).toString());
						// An instance whose set definition is not in the list is dropped, because
						// it is not re-added.
						continue;
					}
					// Filtering may use a different definition than the instance's own; subclasses
					// choose it.
					SetDefinition filterDef = locateForFiltering(setDefinition,
							setDefinitionList);
					if (shouldKeep(setInstance, filterDef))
						setInstanceList.add((PKSyncObject) setInstance);
				}
			}
			int afterCount = setInstanceList.size();
			ssPointer.end(new StringBuffer().append("in ").append(beforeCount)
					.append(", out ").append(afterCount).toString());
		}

		private boolean shouldKeep(SetInstance setInstance,
				SetDefinition setDefinition) throws PelteRoException {
			return filterType.shouldKeep(setInstance, setDefinition);
		}
	}

	/**
	 * allowed is the element class this list accepts.
	 */
	public SetInstanceList(Class allowed) {
		super(allowed);
	}

	/**
	 * Overrides {@link PKHashMapList#mergeChildObjects(PKSyncObject, PKSyncObject)}
	 * and does no merging.
	 * @param sobj
	 * @param sobj1
	 */
	public final void mergeChildObjects(PKSyncObject sobj, PKSyncObject sobj1)
			throws PelteRoIllegalArgumentException {
	}

	/**
	 * Overrides {@link PKList#getList(Class, Session, PKLists, PKLists)}.
	 * Gets the specified list. The implementation returns an output from
	 * ApplyBizLogicTask, without any transformation.
	 * @param targetClass
	 * @param session
	 * @param assembled
	 * @param applied
	 * @return the output list
	 */
	protected final PKList getList(Class targetClass, Session session,
			PKLists assembled, PKLists applied)
            throws PelteRoException {
		// Gets the blackboard, used to get the output list.
		BlackBoard bb = ((SyncSession) session).getBlackBoard();
		// The class is loaded by name once and cached in a static field. The output must exist, or
		// the assertion below fails.
		PKList list = (PKList) bb.getOutput(
				applyBizLogicTaskClass == null ? (applyBizLogicTaskClass = loadClass(
						"com.peltero.syncengine.ApplyBizLogicTask"))
						: applyBizLogicTaskClass, targetClass);
		Logic.assertTrue(list != null);
		return list;
	}

	/**
	 * @param session
	 * @param applied
	 * @param setDefinitionList
	 *            The SetDefinition list - used to determine
	 *            how many instances should be kept
	 */
	protected final void filterAndGenerate(Session session, PKLists asm,
			PKLists applied, FieldDefinitionList fieldDefinitionList,
			SetDefinitionList setDefinitionList, long moduleId,
			FilterType filterType) throws PelteRoException {

		// If nothing to filter, only generate the fields.
		if (filterType != null) {
			// The preference list is fetched only when a filter is given, since only filtering
			// reads it.
			PreferenceList prefs = (PreferenceList) getList(
					preferenceListClass == null ? (preferenceListClass = loadClass("com.peltero.datamodel.PreferenceList"))
							: preferenceListClass, session, asm, applied);
			applyFilterLogic(session, moduleId, filterType, prefs,
					setDefinitionList);
		}
		// Fields are generated after filtering, so only the kept instances get field instances.
		generateFields(session, fieldDefinitionList);
	}

	protected void applyFilterLogic(Session session, long moduleId,
			FilterType filterType, PreferenceList prefs, SetDefinitionList setDefinitionList) throws PelteRoException {
		SastFilterLogic filterLogic = new SastFilterLogic(session, moduleId,
				filterType, prefs);
		filterLogic.applyTo(this, setDefinitionList);

	}

	public final void generateFields(Session session,
			FieldDefinitionList fieldDefinitionList)
            throws PelteRoException {
		SastFieldGenerator fieldGenerator = new SastFieldGenerator(session,
				fieldDefinitionList);
		for (Iterator iter = iterator(); iter.hasNext();) {
			SetInstance setInstance = (SetInstance) iter.next();
			fieldGenerator.generateFieldInstances(session, setInstance);
		}
	}

	/**
	 * Finds the actual set definition to use for filtering. This default
	 * implementation simply returns the input. Override this to select another
	 * set, such as the parent.
	 */
	protected SetDefinition locateForFiltering(SetDefinition setDefinition,
			SetDefinitionList setDefinitionList)
            throws PelteRoException {
		return setDefinition;
	}

	/**
	 * Turns the checked ClassNotFoundException into an Error, so this can be called inside field
	 * initializers and constructor arguments.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Decides per instance whether it stays, and maps between preference values and counts.
	 */
	public interface FilterType {
		public boolean shouldKeep(SetInstance set, SetDefinition def)
				throws PelteRoException;

		public int toIndex(int counts);

		public int toCount(int index);

		public boolean isValidIndex(int aValue);
	}

	public static class SastDaysFilter implements FilterType {

		public static final int NONE = 0;

		/**
		 * Filter value meaning keep everything regardless of age; 0 (NONE) means keep nothing.
		 */
		public static final int SINCE_ADMISSION = 8;

		int min;

		int max;

		public SastDaysFilter() {
			this(NONE, SINCE_ADMISSION);
		}

		public SastDaysFilter(int min, int max) {
			this.min = min;
			this.max = max;
		}

		/**
		 * Clamps into [min, max]. With the defaults, 12 becomes 8 and -1 becomes 0.
		 */
		public int toIndex(int prefValue) {
			if (prefValue < min)
				prefValue = min;
			else if (prefValue > max)
				prefValue = max;
			return prefValue;
		}

		public int toCount(int index) {
			if (index < min)
				index = max;
			else if (index > max)
				index = max;
			return index;
		}

		public boolean isValidIndex(int aValue) {
			return min <= aValue && aValue <= max;
		}

		/**
		 * Check order matters. NONE drops even important sets, important sets otherwise always
		 * stay, SINCE_ADMISSION keeps all, and any other value N keeps sets newer than N days.
		 */
		public boolean shouldKeep(SetInstance set, SetDefinition def)
				throws PelteRoException {
			int filterValue = toCount(def.getFilterValue());
			if (filterValue == NONE)
				return false;
			if (set.getImportant())
				return true;
			if (filterValue == SINCE_ADMISSION)
				return true;
			return set.isNewerThan(filterValue);
		}
	}

	/**
	 * This class implements logic for deciding whether a set should be kept or
	 * dropped. Sets are passed to SastInstancesFilter.shouldKeep(), newest
	 * first. If a set is over a certain number of days old, or more than a
	 * certain number of sets have already been kept for the patient, the set
	 * should be dropped.
	 */
	static class SastInstancesFilter implements FilterType {
		/**
		 * Maximum age in days. A value of 0 or less turns the age check off.
		 */
		int daysData;

		public SastInstancesFilter(int daysData) {
			this.daysData = daysData;
		}

		// negative values become 1.
		public int toIndex(int prefValue) {
			if (prefValue < 0)
				prefValue = 1;
			return prefValue;
		}

		public boolean isValidIndex(int aValue) {
			return aValue >= 0;
		}

		// negative values become 1.
		public int toCount(int index) {
			if (index < 0)
				index = 1;
			return index;
		}

		public boolean shouldKeep(SetInstance set, SetDefinition def)
				throws PelteRoException {
			// filterValue is the most non-important instances kept per patient for this
			// definition.
			int filterValue = toCount(def.getFilterValue());
			if (filterValue <= 0)
				return false;
			// always keep important
			if (set.getImportant())
				return true;
			// Age is checked before counting, so an instance that is too old does not use up a
			// slot.
			if (daysData > 0 && !set.isNewerThan(daysData))
				return false;

			long patientId = set.getPatientId();
			// The count is stored on the definition per patient, so the limit covers every
			// instance passed for that pair. With filterValue 3, the three newest are kept and the
			// fourth is dropped.
			SetDefinition.FilterCount fc = def.getFilterCount(patientId);
			if (fc.count < filterValue) {
				++fc.count;
				return true;
			} else
				return false;
		}

	}
}
