/*
 * Models an institution as the Owner of a PreferenceList. Most settings, such as account activity
 * windows, pin rules, lab limits and attention thresholds, are stored as named preferences and
 * read or written through typed PreferenceList calls rather than fields. Other state is held
 * directly: name, time zone, key strings, a completeness flag, several ReferenceDataValueLists,
 * and two LocationSets that may be created holding only an id. The module list is fetched once
 * through the module accessor and then cached, and calculateComplete checks the preferences marked
 * as required for an institution.
 */
package com.peltero.datamodel;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.ModuleAccess;
import com.peltero.apps.PreferenceManager;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.PelteRoInvalidObjectException;
import com.peltero.central.Session;
import com.peltero.repository.Transaction;

import java.util.Iterator;
import java.util.StringTokenizer;

public class Institution extends PKSyncObject
		implements Owner {

	private String name;	
	private ModuleList moduleList = null;
	private boolean complete;
	private ReferenceDataValueList hhMappableFields = new ReferenceDataValueList();
	private ReferenceDataValueList mpiColumn3FieldList = new ReferenceDataValueList(); 
	public ReferenceDataValueList getHhDemographicsFields() {
		return hhDemographicsFields;
	}

	public void setHhDemographicsFields(
			ReferenceDataValueList hhDemographicsFields) {
		this.hhDemographicsFields = hhDemographicsFields;
	}

	private ReferenceDataValueList hhDemographicsFields = new ReferenceDataValueList();
	/**
	 * Created with this institution as its owner; setPreferenceList rejects null, so it stays
	 * non-null unless a subclass changes it.
	 */
	private PreferenceList prefs = new PreferenceList(this);
	private int timeZone;
	/**
	 * May be a LocationSet whose only assigned value is an id, created by setCachePopulatorSetId.
	 */
	private LocationSet cachePopulatorSet;		// set to populate the preload cache
	private LocationSet defaultHplList;

	private String publicKey;
	private String privateKey;

	public String getName() {
		return name;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	/**
	 * returns the Number of days after the discharge date that the
	 * discharged account is considered "active".
	 */
	public int getActiveAccountDischargeDays() throws PelteRoException {
		// A getter and its setter are paired only by the preference-name literal, so both must use
		// exactly the same string.
		return prefs.getIntPreferenceStrict("ActiveAccountDischargeDays");
	}
	
	/**
	 * Stored as a boolean preference; the two outpatient getters below use the plain int lookup,
	 * unlike the Strict lookup used by the active-account getters around them.
	 */
	public boolean getRecalculateCurrentAccount() throws PelteRoException {
		return prefs.getBooleanPreference("RecalculateCurrentAccount");
	}

	public int getOutpatientActiveAccountDaysBack() throws PelteRoException {
		return prefs.getIntPreference("OutpatientActiveAccountDaysBack");
	}
	
	public int getOutpatientActiveAccountDaysAhead() throws PelteRoException {
		return prefs.getIntPreference("OutpatientActiveAccountDaysAhead");
	}

	/**
	 * returns the Number of days prior to the admit date that the
	 * account is considered "active".
	 */
	public int getActiveAccountAdmitDays() throws PelteRoException {
		return prefs.getIntPreferenceStrict("ActiveAccountAdmitDays");
	}

	/**
	 * Returns the number of days before a new pin must be swiped
	 */
	public int getPinExpiration() throws PelteRoException {
		return prefs.getIntPreferenceStrict("PinExpiration");
	}

	/**
	 * Returns the length a pin for this client should be
	 */
	public int getPinLength() throws PelteRoException {
		return prefs.getIntPreferenceStrict("PinLength");
	}

	/**
	 * sets the name
	 * @param newName
	 */
	public void setName(String newName) throws PelteRoIllegalArgumentException {
		// Only null is rejected; an empty string is accepted.
		if (newName != null)
			this.name = newName;
		else
			throw new PelteRoIllegalArgumentException
				("Institution.setName: Name cannot be null");
	}

	public void setActiveAccountAdmitDays(int days) throws PelteRoException {
		prefs.setIntPreference("ActiveAccountAdmitDays", days);
	}

	public void setActiveAccountDischargeDays(int days) throws PelteRoException {
		prefs.setIntPreference("ActiveAccountDischargeDays", days);
	}

	public void setRecalculateCurrentAccount(boolean recalc) throws PelteRoException {
		prefs.setBooleanPreference("RecalculateCurrentAccount", recalc);
	}

	public void setOutpatientActiveAccountDaysBack(int days) throws PelteRoException {
		prefs.setIntPreference("OutpatientActiveAccountDaysBack", days);
	}

	public void setOutpatientActiveAccountDaysAhead(int days) throws PelteRoException {
		prefs.setIntPreference("OutpatientActiveAccountDaysAhead", days);
	}

	public void setPinExpiration(int newPinExpiration) throws PelteRoException {
		prefs.setIntPreference("PinExpiration", newPinExpiration);
	}

	public void setPinLength(int newPinLength) throws PelteRoException {
		prefs.setIntPreference("PinLength", newPinLength);
	}

	/**
	 * Gets a module list which contains all modules that this institution
	 * should have based on the client type. The list is looked up once
	 * and cached.
	 *
	 * @param trans
	 * @param session
	 * @param clientType
	 * @throws PelteRoException
	 */
	public ModuleList getModuleList(Transaction trans, Session session, String clientType) throws PelteRoException {
		// Cached after the first call: later calls return the same list whatever transaction,
		// session or clientType they pass, so a different client type has no effect once loaded.
		if (this.moduleList == null) {
			ModuleAccess modAccess = Accessors.getInstance().getModuleAccess(session);
			this.moduleList = modAccess.findModulesForInstitution(trans, this, clientType);
			
		}

		return moduleList;
	}	

	/**
	 * Sets complete to false and returns false if there is no preference list or if any preference
	 * required for an institution has no value; otherwise it leaves the complete field unchanged
	 * and returns it.
	 */
	public boolean calculateComplete() 
		throws PelteRoInvalidObjectException {
	
		if (this.prefs == null) {
			this.complete = false;
			return false;
		}
		Iterator iter = this.prefs.iterator();

		while (iter.hasNext()) {
			Preference pref = (Preference)iter.next();
			// Preferences not required for an institution are skipped even when unset.
			if (pref.getRequiredForInstitution())
				if (!pref.isValueSet()) {
					complete = false;
					return false;
				}
		}
		return this.complete;
	}

	public int getBatteryReqAttnThreshold() 
		throws PelteRoException {
		return prefs.getIntPreferenceStrict("BatteryReqAttnThreshold");
	}

	public boolean getComplete() {
		return complete;
	}

	public ReferenceDataValueList getHHMappableFieldList() {
		return hhMappableFields;
	}

	public int getLabDaysData() 
		throws PelteRoException {
		return prefs.getIntPreferenceStrict("LabDaysData");
	}

	public int getLabMaxInstance() 
		throws PelteRoException {
		return prefs.getIntPreferenceStrict("LabMaxInstance");
	}

	public int getMemoryReqAttnThreshold() 
		throws PelteRoException {
		return prefs.getIntPreferenceStrict("MemoryReqAttnThreshold");
	}

	/**
	 * Rebuilds a ReferenceDataValueList from a preference that stores comma-separated ids in its
	 * string value and comma-separated names in its value name, pairing them by position. For
	 * example, value "12,15" with names "North,South" gives ids 12 and 15 named North and South.
	 * Throws PelteRoInvalidObjectException, prefixed with methodName, when the preference is
	 * missing, its value is absent, or its value name is null.
	 */
	private ReferenceDataValueList getReferenceListFromPreference(String prefname, String methodName)
		throws PelteRoException {
		Preference pref = null;
		if (prefs != null && (pref = prefs.getPreferenceByName(prefname))!= null) {
			String ids = pref.getStringValue();

			if (ids != null && ids !="") {
				String valueNames = pref.getValueName();
				if (valueNames == null)
					 throw new PelteRoInvalidObjectException
										(methodName+": value name does not exist");
				
				ReferenceDataValueList refList = new ReferenceDataValueList();
				// StringTokenizer drops empty tokens, so "12,,15" yields two ids, 12 and 15.
				StringTokenizer idtokens = new StringTokenizer(ids,",");
				StringTokenizer nametokens = new StringTokenizer(valueNames,",");
				
				while(idtokens.hasMoreTokens()) {
					ReferenceDataValue ref = new ReferenceDataValue();
					// A non-numeric id token throws NumberFormatException, not a
					// PelteRoException.
					ref.setId(Long.parseLong(idtokens.nextToken()));
					// Names are optional per position: ids beyond the last name get no name, and
					// extra names are ignored.
					if (nametokens.hasMoreTokens())
						ref.setName(nametokens.nextToken());
					refList.add(ref);
				}			
				   
				return refList;
			}
			else {
				throw new PelteRoInvalidObjectException
									(methodName+": value does not exist");
			}
		}
		else {
			throw new PelteRoInvalidObjectException(methodName+": did not find preference with name: "+prefname);
		}

	}
	
	/**
	 * Inverse of getReferenceListFromPreference: writes the list's ids and names, in list order,
	 * as two comma-separated strings on the named preference. An empty list stores two empty
	 * strings.
	 */
	private void setReferenceListToPreference(String prefname, String methodName, ReferenceDataValueList list)
		throws PelteRoException {
		
		if (list==null){
			throw new PelteRoIllegalArgumentException(methodName+"list cannot be null");
		}	
		Preference pref;
		
		if (prefs != null && (pref=prefs.getPreferenceByName(prefname))!=null){
			String ids = "";
			String names = "";
			
			int size = list.size();

			for (int i=0;i<size;i++) {
				if (i!=0){
					ids = ids+",";
					names = names+",";
				}
				long id = list.getReferenceDataValueByIndex(i).getId();
				ids =ids+String.valueOf(id);
				String name = list.getReferenceDataValueByIndex(i).getName();
				// A null name becomes a single space rather than an empty string, because the
				// tokenizer drops empty tokens and later names would then shift against their ids
				// when read back. For names A and null the stored names are "A, ".
				if (name==null)
					name =" ";
				names=names+name;
			}
			pref.setStringValue(ids);
			pref.setValueName(names);	
		}
		else {
			// Reached both when the preference list is null and when it has no preference of this
			// name.
			throw new PelteRoInvalidObjectException(methodName+": PreferenceList is null");
		}
	}
	
	/**
	 * Returns the field itself, so changes the caller makes to the list affect this institution.
	 */
	public ReferenceDataValueList getMPIColumn3FieldList() throws PelteRoException {
		return mpiColumn3FieldList;
	}
	
	public ReferenceDataValue getPanelThirdColumn() throws PelteRoException {
		return prefs.getRdvPreferenceStrict("PanelThirdColumn");
	}

	public PreferenceList getPreferenceList() {
		return prefs;
	}

	public int getTimeZone() {
		return this.timeZone;
	}

	public void setBatteryReqAttnThreshold(int newBatteryReqAttnThreshold)
				throws PelteRoException {
		prefs.setIntPreference("BatteryReqAttnThreshold",
								newBatteryReqAttnThreshold);
	}

	/**
	 * sets the complete
	 * @param complete
	 */
	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	/**
	 * Adds a mappable field.
	 * @param newHHMappableField
	 */
	public void setHHMappableField(ReferenceDataValue newHHMappableField) throws PelteRoException {
		// Appends to the current list rather than replacing it; setHHMappableFieldList replaces.
		if (newHHMappableField != null)
			this.hhMappableFields.add(newHHMappableField);
		else
			throw new PelteRoIllegalArgumentException
				("Institution.setMappableField: HHMappableField cannot be null");
	}

	/**
	 * Replaces the mappable field list.
	 * @param newHHMappableFields
	 */
	public void setHHMappableFieldList(ReferenceDataValueList newHHMappableFields) 
		throws PelteRoIllegalArgumentException {
		if (newHHMappableFields != null)
			this.hhMappableFields = newHHMappableFields;
		else
			throw new PelteRoIllegalArgumentException("Institution.setMappableFieldList: HHMappableFieldList cannot be null");
	}

	public void setLabDaysData(int daysData) 
		throws PelteRoException {
		prefs.setIntPreference("LabDaysData", daysData);
	}

	public void setLabMaxInstance(int maxInstance)
				throws PelteRoException {
		prefs.setIntPreference("LabMaxInstance", maxInstance);
	}

	public void setMemoryReqAttnThreshold(int newMemoryReqAttnThreshold)
				throws PelteRoException {
		prefs.setIntPreference("MemoryReqAttnThreshold", newMemoryReqAttnThreshold);
	}

	public void setMPIColumn3FieldList(ReferenceDataValueList MPIFields) throws PelteRoException {
		// Unlike the other list setters, this one accepts null, and getMPIColumn3FieldList then
		// returns null.
		this.mpiColumn3FieldList=MPIFields;
	}
	
	public void setPanelThirdColumn(ReferenceDataValue thirdColumn) throws PelteRoException {
		prefs.setRdvPreference("PanelThirdColumn",thirdColumn);
	}

	/**
	 * Adds a preference to the PreferenceList.
	 * @param pref
	 */
	public void setPreference(Preference pref) throws PelteRoIllegalArgumentException {
		// Hands the preference straight to PreferenceList.add, which decides how duplicates are
		// handled.
		prefs.add(pref);
	}

	/**
	 * Sets the PreferenceList for the current
	 * set of values linked to the Institution.
	 * @param newprefs
	 */
	public void setPreferenceList(PreferenceList newprefs)  throws PelteRoIllegalArgumentException{
		if (newprefs != null)
			this.prefs = newprefs;
		else
			throw new PelteRoIllegalArgumentException("Institution.setPreferenceList: PreferenceList cannot be null");
	}

	/**
	 * 
	 * @param hoursPastGMT
	 */
	public void setTimeZone(int hoursPastGMT) {
		// No range check; the value is stored as given.
		this.timeZone = hoursPastGMT;
	}
	
	public String toString() {
		return "Institution with: "
			+ super.toString()
			+ " Name: " + this.name
			+ " Complete: " + this.complete
			+ " TimeZone " + this.timeZone
			+ " PreferenceList " + this.prefs
			+ " HHMappableFields " + this.hhMappableFields;
	}

	// owner type for institutions
	public int getOwnerType() {
		// Lets code that handles owners generically tell institutions apart by the Owner type
		// constant.
		return Owner.TYPE_INSTITUTION;
	}	
	
	/**
	 * Create any preferences that are missing from the PreferenceList.
	 */
	public void initPreferences() throws PelteRoException {
		// PreferenceManager fills in the list currently held, in place, so this must run after any
		// setPreferenceList call whose list should receive the missing entries.
		PreferenceManager.getInstance().createMissingPreferences(prefs);
	}

	public LocationSet getCachePopulatorSet() {
		return cachePopulatorSet;
	}

	public void setCachePopulatorSet(LocationSet cachePopulatorSet) {
		this.cachePopulatorSet = cachePopulatorSet;
	}
	
	/**
	 * @return the id value of the cachePopulatorSet, or 0 if there is none
	 * @throws PelteRoInvalidIdException
	 */
	public long getCachePopulatorSetId() throws PelteRoInvalidIdException {
		if (null != cachePopulatorSet)
			return cachePopulatorSet.getId();
		return 0;
	}
	
	/**
	 * 
	 * @param id value of the cache populator set
	 * @throws PelteRoInvalidIdException
	 */
	public void setCachePopulatorSetId(long id) throws PelteRoInvalidIdException {
		// When no set exists yet, creates a new LocationSet whose only assigned value is this id.
		if (null == cachePopulatorSet)
			cachePopulatorSet = new LocationSet();
		cachePopulatorSet.setId(id);
	}

	public LocationSet getDefaultHplList() {
		return defaultHplList;
	}

	public void setDefaultHplList(LocationSet defaultHplList) {
		this.defaultHplList = defaultHplList;
	}	
	
	/**
	 * @return the id value of the defaultHplList, or 0 if there is none
	 * @throws PelteRoInvalidIdException
	 */
	public long getDefaultHplListId() throws PelteRoInvalidIdException {
		if (null != defaultHplList)
			return defaultHplList.getId();
		return 0;
	}
	
	/**
	 * 
	 * @param id value of the default HPL list
	 * @throws PelteRoInvalidIdException
	 */
	public void setDefaultHplListId(long id) throws PelteRoInvalidIdException {
		// Same lazy creation as setCachePopulatorSetId: a new LocationSet receives only the id.
		if (null == defaultHplList)
			defaultHplList = new LocationSet();
		defaultHplList.setId(id);
	}
}
