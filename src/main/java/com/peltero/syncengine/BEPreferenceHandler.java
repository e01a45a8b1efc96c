/*
 * Validates and repairs the per-module set-definition preferences in a user's preference list
 * during sync. assembleList fills in the owner when it is missing. For each of four application
 * modules that reports itself initialized, it calls validatePrefs with that module's assembled
 * set-definition list, its filter type and the institution preference that supplies the default
 * filter. validatePrefs resets the default set definition, copies the stored filter values onto
 * the set definitions, replaces invalid ones with the default and writes them back as two parallel
 * arrays. The preference list passed in is changed in place and returned.
 */
package com.peltero.syncengine;

import com.peltero.apps.NoteKeeper;
import com.peltero.apps.OrderStatus;
import com.peltero.apps.ResultKeeper;
import com.peltero.apps.RxKeeper;
import com.peltero.apps.SastApplicationBase;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidObjectException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.MedOrder;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.PreferenceList;
import com.peltero.datamodel.SetDefinition;
import com.peltero.datamodel.SetDefinitionList;
import com.peltero.datamodel.SetInstanceList;
import com.peltero.repository.Transaction;

import java.util.ArrayList;
import java.util.Collections;

public class BEPreferenceHandler implements BEClassHandler
{
	private static final byte ALL = 0;
	private static final byte ITEM = 1;
	private static final byte FLAGGED = 2;

 public PKList assembleList(Transaction trans, Session session, BELists beLists, PKLists assm, PKList idList, SemanticStack ss) throws PelteRoException
 {
	// idList must be a PreferenceList; any other list type fails this cast.
	PreferenceList prefs = (PreferenceList)idList;
	if (prefs.getOwner() == null) {
		prefs.setOwner(session.getUser());
	}

	// A module that is not initialized leaves its preferences untouched.
	if (OrderStatus.getInstance().isInitialized()) {
		validatePrefs(
			session,
			prefs,
			OrderStatus.MODULE_ID,
			getList(assm, orderDefinitionClass != null ? orderDefinitionClass : (orderDefinitionClass = loadClass("com.peltero.datamodel.OrderDefinition"))),
			SetInstanceList.DAYS_FILTER,
			"OsDaysData");
	}
	
	if (RxKeeper.getInstance().isInitialized()) {
		validatePrefs(
			session,
			prefs,
			RxKeeper.MODULE_ID,
			getList(assm, medOrderDefinitionClass != null ? medOrderDefinitionClass : (medOrderDefinitionClass = loadClass("com.peltero.datamodel.MedOrderDefinition"))),
			MedOrderList.MEDORDER_FILTER,
			"RxDaysData");
	}
    if (NoteKeeper.getInstance().isInitialized()) {
    	validatePrefs(
    		session,
    		prefs,
    		NoteKeeper.MODULE_ID,
    		getList(assm, noteDefinitionClass != null ? noteDefinitionClass : (noteDefinitionClass = loadClass("com.peltero.datamodel.NoteDefinition"))),
    		SetInstanceList.INSTANCES_FILTER,
    		"NkInstData");
    }

    if (ResultKeeper.getInstance().isInitialized()) {
    	validatePrefs(
    		session,
    		prefs,
    		ResultKeeper.MODULE_ID,
    		getList(assm, resultDefinitionClass != null ? resultDefinitionClass : (resultDefinitionClass = loadClass("com.peltero.datamodel.ResultDefinition"))),
    		SetInstanceList.INSTANCES_FILTER,
    		"RkInstData");
    }
	
	// The same list object is returned, now carrying the repaired preferences.
	return idList;
 }
 
 private int mapFilter(SetInstanceList.FilterType filterType, PreferenceList prefs, String name) throws PelteRoException {
 	int prefValue = prefs.getIntPreference(name);
 	// The stored integer preference is converted by the module's filter type into a filter index.
 	return filterType.toIndex(prefValue);
 }
 
 private SetDefinitionList getList(PKLists lists, Class allowedClass) {
 	// When no list of this class was assembled, validatePrefs treats the null result as nothing to
 	// validate.
 	return (SetDefinitionList)lists.getList(allowedClass);
 }

 private void setDefaultSetDef(Session session, PreferenceList prefs, long moduleId, SetDefinitionList setDefs) throws PelteRoException {
 	// Preference names are extended with the module id by getExtPrefName, so each module keeps its
 	// own pair.
 	Preference dfsd = getPref(prefs, moduleId, "DefaultSetDef");
	Preference dfst = getPref(prefs, moduleId, "DefaultSetDefType");
	long id = 0;
	byte type = 0;
	boolean valuesOk = false;
	
	// Both values must be set. A read that throws PelteRoInvalidObjectException is only logged at
	// debug level 4 and is treated as unset.
	try {
		if (dfsd.isValueSet() && dfst.isValueSet()) {
			id = dfsd.getLongValue();
			type = dfst.getByteValue();
			valuesOk = true;
		}
	} catch (PelteRoInvalidObjectException ex) {
		session.getLog().debugln(Log.SYNCENGINE, 4, "Invalid prefs " + ex.getMessage());
	}
	
	if (valuesOk) {
		// Type ALL names no particular definition, so the id is cleared.
		if (type == ALL) {
			dfsd.setLongValue(0);
		} else if (type == ITEM) {
			// For ITEM the id must still exist. For example, type 1 with id 42 but no set
			// definition 42 becomes id 0 and type 0, which equals ALL.
			if (setDefs.getObjectById(id) == null) {
				dfsd.setLongValue(0);
				dfst.setByteValue((byte)0);
			}
		} else {
			// Any other type value keeps its type but has its id cleared.
			dfsd.setLongValue(0);
		}
	} else {
		// Missing or unreadable values put both preferences back to their defaults.
		dfst.setToDefault();
		dfsd.setToDefault();
	}
 }

 private void validatePrefs(Session session, PreferenceList prefs, long moduleId, SetDefinitionList setDefs, SetInstanceList.FilterType filterType, String prefNameForDefault) throws PelteRoException {
 	if (setDefs == null) {
 		return;
 	}
 	
 	setDefaultSetDef(session, prefs, moduleId, setDefs);
 	// The default filter comes from the institution-owned preference list, not from the list being
 	// validated.
 	int defaultFilterValue = mapFilter(filterType, session.getUser().getPreferenceListByOwnerType(Owner.TYPE_INSTITUTION), prefNameForDefault);
 	
	Preference prefSetDefIds = getPref(prefs, moduleId, "FilterSetTypesIDs");
	Preference prefFilterValues = getPref(prefs, moduleId, "FilterSetTypesFilterTypes");
	
	// Merging runs before the loop reads getFilterValue, so stored preference values override what
	// the definitions carried.
	mergeFilterPrefs(prefs, moduleId, setDefs);
 	ArrayList defs = setDefs.toArrayList();
 	// Sorting by sync id fixes the order of the written arrays, and index i of both arrays refers
 	// to the same definition.
 	Collections.sort(defs, PKSyncObject.COMPARATOR_SYNCID);
 	
	int size = defs.size();
	long[] setDefIds = new long[size];
	long[] filterValues = new long[size];
	
 	for (int i = 0; i < size; i++) {
 		SetDefinition def = (SetDefinition)defs.get(i);
 		long setDefId = def.getId();
 		setDefIds[i] = setDefId;
 		int oldValue = def.getFilterValue();
 		// Example with a default of 1: a stored -1 becomes 1, an index that isValidIndex rejects
 		// becomes 1, and a valid 2 stays 2.
 		if (oldValue < 0) oldValue = defaultFilterValue;
 		int newValue = (filterType.isValidIndex(oldValue) ? oldValue : defaultFilterValue);
 		filterValues[i] = newValue;
 		// The checked value is stored back on the definition, so the check below sees it.
 		def.setFilterValue(newValue);
 		
 		// RxKeeper module
 		if (moduleId == RxKeeper.MODULE_ID) {
 			// In the RxKeeper module the active medication-order set definition is not offered
 			// when editing.
 			if (def.getId() == MedOrder.SETDEFINITION_ACTIVE) {
 				def.setShowWhenEditing(false);
 			} 
 		} else {
 			// In the other modules, a child definition (nonzero parent) whose filter value is 0 is
 			// hidden when filtering.
 			if (def.getParentId() != 0 && def.getFilterValue() == 0) {
 				def.setShowWhenFiltering(false);
 			}
 		}
 	}
 	
 	// The arrays are rebuilt only from the current definitions, so ids no longer in the list drop
 	// out of the stored preferences.
 	prefSetDefIds.setLongArray(setDefIds);
	prefFilterValues.setLongArray(filterValues);
 }

 private Preference getPref(PreferenceList prefs, long moduleId, String name) throws PelteRoException {
 	return prefs.getAnyPreference(SastApplicationBase.getExtPrefName(name, moduleId));
 }
 
 private long[] getLongArray(PreferenceList prefs, long moduleId, String prefName) throws PelteRoException {
 	String mangled = SastApplicationBase.getExtPrefName(prefName, moduleId);
 	Preference pref = prefs.getAnyPreference(mangled);
 	// Returns null when the preference does not exist, and mergeFilterPrefs then does nothing.
 	if (pref == null) return null;
 	return pref.getLongArray();
 }

 private void mergeFilterPrefs(PreferenceList prefs, long moduleId, SetDefinitionList setDefinitionList) throws PelteRoException {
 	long[] defs = getLongArray(prefs, moduleId, "FilterSetTypesIDs");
	long[] values = getLongArray(prefs, moduleId, "FilterSetTypesFilterTypes");

	// Mismatched arrays, such as three ids and two values, skip the merge, and the definitions
	// keep their own filter values.
	if (defs == null || values == null || defs.length != values.length) {
		return;
	}
	
	final int size = defs.length;
	for (int i = 0; i < size; i++) {
		long setDefId = defs[i];
		long filterValue = values[i];
		// Stored ids with no matching definition are ignored.
		SetDefinition setDef = (SetDefinition)setDefinitionList.getObjectById(setDefId);
		if (setDef != null) {
			// The stored long is narrowed to int for the definition.
			setDef.setFilterValue((int)filterValue);
		}
	}	
 }
 
 	static Class orderDefinitionClass;
	static Class medOrderDefinitionClass;
	static Class noteDefinitionClass;
	static Class resultDefinitionClass;
	/**
	 * Converts a missing class into NoClassDefFoundError so the lazy lookups in assembleList need
	 * no try block.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
