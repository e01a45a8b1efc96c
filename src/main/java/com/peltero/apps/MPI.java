/*
 * Sets up the patient-index module as one instance created when the class loads. initialize first
 * builds each preference descriptor by chaining setDefault, setMinMax and addFlag, and passes it
 * to registerPreference. Only after every preference is registered does it check four
 * configuration groups. listsToUpdate returns a new set of nine data lists on each call, and
 * NoteKeeper and OrderStatus both start from that set before adding their own lists.
 */
package com.peltero.apps;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AlertList;
import com.peltero.datamodel.FilterList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PatientCategoryList;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.PlaceHolderPatientList;
import com.peltero.datamodel.PreferenceList;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.utils.Configuration;

public class MPI extends Application {
	public static final long MODULE_ID = 1886081097L;
		
	/* Preferences */
	public static final String PREF_CreatePlaceholder = "CreatePlaceholder";					
	public static final String PREF_ReceivePatients = "ReceivePatients";
	public static final String PREF_SendPatients = "SendPatients";
	public static final String PREF_HideLongList = "HideLongList";
	public static final String PREF_DefaultReceiveRelationship="DefaultReceiveRelationship";
	public static final String PREF_SuppressListManipulation = "SuppressListManagement";
	
	public static final String PREF_RequiresAttn = "RequiresAttn";;
	public static final String PREF_UseHPLLocationList = "UseHPLLocationList";
	
	public static final int removePatientsUponDischarge = -999;
	public static final int neverRemovePatients = -666;
	/**
	 * 30 * 365 gives 10950 days; leap days are not counted. Unlike the two sentinel values above,
	 * this field is not final.
	 */
	public static  int neverRemovePatientsBackDays = 30 * 365;		// thirty years
	public static final String PREF_ActiveAccountAdmitDays = "ActiveAccountAdmitDays";
	public static final String PREF_ActiveAccountDischargeDays = "ActiveAccountDischargeDays";
	public static final String PREF_OutpatientActiveAccountDaysBack = "OutpatientActiveAccountDaysBack";
	public static final String PREF_OutpatientActiveAccountDaysAhead = "OutpatientActiveAccountDaysAhead";
	
	public static final String PREF_MaxHuplSize = "MaxHuplSize";
	public static final String PREF_RequireHPLLocationList = "RequireHPLLocationList";
	public static final String PREF_MPITitle = "MPITitle";
	
	public static final String PREF_RecalculateCurrentAccount = "RecalculateCurrentAccount";
	
	public static final String PREF_AllowPatientForwarding = "AllowPatientForwarding";
	public static final String PREF_PatientForwardingMode = "PatientForwardingMode";
	/**
	 * These three values are the bounds and default of the PatientForwardingMode preference
	 * registered in initialize, so 0..2 is the only accepted range.
	 */
	public static final int
		iPFM_None = 0,
		iPFM_Dept = 1,
		iPFM_All  = 2;

	public final static String PREF_LocationSortOrder = "LocationSortOrder";
	/**
	 * Computed once when the class loads and reused as the id of the LocationSortOrder
	 * registration, so the constant and the registered preference always share an id.
	 */
	public final static long LOCATIONSORTORDERID = hhenc("PIls");

	public final static String PREF_PlProfile = "PlProfile";
	public final static long PLPROFILEID = hhenc("PIpl");

	public final static String PREF_HHDemographics = "MPI.HHDemographics";
	public final static long HHDEMOGRAPHICSID = hhenc("PIpi");
	
	public final static String PREF_MPI_LaunchAppAfterAddPatient = "MPI.LauncAppAfterAddPatient";

	public final static String PREF_MPI_LaunchAppButtonLabel = "MPI.LaunchAppButtonLabel";


	/**
	 * Created eagerly while the class loads; the private constructor means getInstance always
	 * returns this one object.
	 */
	private static MPI instance = new MPI();
	
	private MPI() {
		super(MODULE_ID);
	}
	
	public static MPI getInstance() {
		return instance;
	}

	public void initialize() throws PelteRoException {
		// Called only for its effect; the returned manager is discarded.
		PreferenceManager.getInstance();
		//
		// Define preferences
		//                        type                      name                            id
		registerPreference(
			new PmBoolean(Owner.TYPE_PERSONNEL,PREF_CreatePlaceholder,hhenc("PIPH"))
			.setDefault(false)
			.addFlag(PmBase.PF_HANDHELD_USER)
			.addFlag(PmBase.PF_SENT_TO_HANDHELD));
		// Follows the same pattern as CreatePlaceholder: a personnel-owned boolean that is off by
		// default, used on the handheld and sent there during sync.
		registerPreference(                                       
			new PmBoolean(Owner.TYPE_PERSONNEL,PREF_ReceivePatients,hhenc("PIrp"))
			.setDefault(false)
			.addFlag(PmBase.PF_HANDHELD_USER)
			.addFlag(PmBase.PF_SENT_TO_HANDHELD));
		registerPreference(
				new PmBoolean(Owner.TYPE_PERSONNEL,PREF_SendPatients,hhenc("PIsp"))
				.setDefault(false)
				.addFlag(PmBase.PF_HANDHELD_USER)
				.addFlag(PmBase.PF_SENT_TO_HANDHELD));

		registerPreference(
				new PmBoolean(Owner.TYPE_PERSONNEL,PREF_HideLongList,hhenc("PIHL"))
				.setDefault(false)
				.addFlag(PmBase.PF_HANDHELD_USER)
				.addFlag(PmBase.PF_SENT_TO_HANDHELD));
				
		// PF_OWNER_SPECIFIC is added here, and for PlProfile below, but not for the boolean
		// preferences above.
		registerPreference(
				new PmLong(Owner.TYPE_PERSONNEL, PREF_DefaultReceiveRelationship, hhenc("PIrr"))
					.setDefault(0)
					.addFlag(PmBase.PF_OWNER_SPECIFIC)
					.addFlag(PmBase.PF_HANDHELD_USER)
					.addFlag(PmBase.PF_SENT_TO_HANDHELD));

		registerPreference(
				new PmLong(Owner.TYPE_PERSONNEL, PREF_PlProfile, PLPROFILEID)
					.setDefault(0)
					.addFlag(PmBase.PF_OWNER_SPECIFIC)
					.addFlag(PmBase.PF_HANDHELD_USER)
					.addFlag(PmBase.PF_SENT_TO_HANDHELD));

		// The combined mask 8 | 32 = 40 sets the same bits as two separate addFlag calls. Both the
		// default value and the default value name are empty.
		registerPreference(
				new PmRdvList(Owner.TYPE_PERSONNEL,PREF_LocationSortOrder,LOCATIONSORTORDERID)
				.setDefault("", "")
				.addFlag(PmBase.PF_HANDHELD_USER | PmBase.PF_SENT_TO_HANDHELD)
				);
		
		// This and the later institution preferences use plain numeric ids rather than hhenc. The
		// flags 1 | 8 | 64 = 73 leave out bit 32, so getSentToHH returns false and isOptional
		// returns false.
		registerPreference(
				new PmBoolean(Owner.TYPE_PERSONNEL,PREF_RequiresAttn,1400L)
					.setDefault(false)
					.addFlag(PmBase.PF_REQUIRED | PmBase.PF_HANDHELD_USER | PmBase.PF_OWNER_SPECIFIC));
		
		registerPreference(
				new PmBoolean(Owner.TYPE_PERSONNEL,PREF_UseHPLLocationList,1401L)
					.setDefault(false)
					.addFlag(PmBase.PF_HANDHELD_USER));
		
		// The range is 0..30 inclusive and the default is 5, so PmInt.validate rejects 31 or -1.
		registerPreference(
				new PmInt(Owner.TYPE_INSTITUTION,PREF_ActiveAccountAdmitDays,1403L)
				.setDefault(5)
				.setMinMax(0,30)
				.addFlag(PmBase.PF_REQUIRED));
		
		// Setting the full int range means validate never rejects any int value for this
		// preference.
		registerPreference(
				new PmInt(Owner.TYPE_INSTITUTION,PREF_ActiveAccountDischargeDays,1404L)
				.setDefault(5)
				.setMinMax(Integer.MIN_VALUE,Integer.MAX_VALUE)
				.addFlag(PmBase.PF_REQUIRED));
		
		// The upper bound is read from Configuration each time initialize runs. No flags are
		// added, so the preference is optional and is not sent to the handheld.
		registerPreference(
				new PmInt(Owner.TYPE_INSTITUTION,PREF_MaxHuplSize,1405L)
				.setDefault(100)
				.setMinMax(1, Configuration.AppMpiMaxHuplSize.getValue()));

		
		registerPreference(
				new PmRdvList(Owner.TYPE_INSTITUTION, PREF_HHDemographics, HHDEMOGRAPHICSID)
				.setDefault("", "")
				.addFlag(PmBase.PF_SENT_TO_HANDHELD)
				);
		
		registerPreference(
				new PmBoolean(Owner.TYPE_INSTITUTION,PREF_RequireHPLLocationList,1406L)
					.setDefault(true)
					.addFlag(PmBase.PF_REQUIRED)
					.addFlag(PmBase.PF_HANDHELD_USER));
		
		registerPreference(
				new PmBoolean(Owner.TYPE_INSTITUTION, PREF_AllowPatientForwarding, 1407L)
					.setDefault(true)
					.addFlag(PmBase.PF_REQUIRED)
					.addFlag(PmBase.PF_HANDHELD_USER));
		
		// Personnel-owned, with a range of iPFM_None..iPFM_All (0..2) and a default of iPFM_All
		// (2). A stored 3 fails validate.
		registerPreference(
				new PmInt(Owner.TYPE_PERSONNEL, PREF_PatientForwardingMode, 1408L)
					.setDefault(iPFM_All)
					.setMinMax(iPFM_None, iPFM_All)
					.addFlag(PmBase.PF_REQUIRED)
					.addFlag(PmBase.PF_HANDHELD_USER));
		
		registerPreference(
				new PmLong(Owner.TYPE_INSTITUTION, PREF_MPI_LaunchAppAfterAddPatient, hhenc("PIla"))
					.setDefault(0)
					.addFlag(PmBase.PF_SENT_TO_HANDHELD));
		
		// PmString has no setDefault of its own, so this resolves to PmBase.setDefault(String),
		// which returns PmBase; addFlag can still chain because it is declared on PmBase.
		registerPreference(
				new PmString(Owner.TYPE_INSTITUTION, PREF_MPI_LaunchAppButtonLabel, hhenc("PIlb"))
					.setDefault("")
					.addFlag(PmBase.PF_SENT_TO_HANDHELD));	
		
		registerPreference(
				new PmBoolean(Owner.TYPE_INSTITUTION,PREF_SuppressListManipulation,1409L)
					.setDefault(false));	
		
		// The default and both bounds come from Configuration rather than constants, so they can
		// differ between deployments; the same holds for the days-ahead values below.
		int opDaysBackDefault = Configuration.AppMpiOutpatientDaysBack.getValue();
		int opDaysBackMin = Configuration.AppMpiOutpatientDaysBackMin.getValue();
		int opDaysBackMax = Configuration.AppMpiOutpatientDaysBackMax.getValue();
		registerPreference(
				new PmInt(Owner.TYPE_INSTITUTION,PREF_OutpatientActiveAccountDaysBack,1422L)
					.setDefault(opDaysBackDefault)
					.setMinMax(opDaysBackMin, opDaysBackMax));		
		
		int opDaysAheadDefault = Configuration.AppMpiOutpatientDaysAhead.getValue();
		int opDaysAheadMin = Configuration.AppMpiOutpatientDaysAheadMin.getValue();
		int opDaysAheadMax = Configuration.AppMpiOutpatientDaysAheadMax.getValue();
		registerPreference(
				new PmInt(Owner.TYPE_INSTITUTION,PREF_OutpatientActiveAccountDaysAhead,1423L)
					.setDefault(opDaysAheadDefault)
					.setMinMax(opDaysAheadMin, opDaysAheadMax));	
		
		registerPreference(
				new PmString(Owner.TYPE_INSTITUTION, PREF_MPITitle, hhenc("PIti"))
					.setDefault("Patients")
					.addFlag(PmBase.PF_SENT_TO_HANDHELD));
		
		registerPreference(
				new PmBoolean(Owner.TYPE_INSTITUTION,PREF_RecalculateCurrentAccount,1424L)
				.setDefault(false));
		
		// These checks run only after all preferences have been registered. If one throws, the
		// checks after it are skipped.
		Configuration.AppMpi.checkRequiredSettings();
		Configuration.BackendServletAccount.checkRequiredSettings();
		Configuration.BackendServletLocation.checkRequiredSettings();
		Configuration.BackendServletProviderGroup.checkRequiredSettings();
	}
	
	/**
	 * Each call builds a new PKLists holding nine lists in a fixed order. NoteKeeper and
	 * OrderStatus append to this result, so any change here also changes what they return.
	 */
	public PKLists listsToUpdate() {
		// prepare and return collection of lists to update
		PKLists toUpdate = new PKLists("TestSyncLists");
		toUpdate.insertList(new PatientList());
		toUpdate.insertList(new PlaceHolderPatientList());
		toUpdate.insertList(new AccountList());
		toUpdate.insertList(new ReferenceDataSetList());
		toUpdate.insertList(new FilterList());
		toUpdate.insertList(new AlertList());
		toUpdate.insertList(new PatientCategoryList());
		toUpdate.insertList(new PersonnelList());
		toUpdate.insertList(new PreferenceList());
		return toUpdate;
	}


}
