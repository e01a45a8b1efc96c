/*
 * Registers ChargeKeeper's preferences with the PreferenceManager, supplies its service sites and
 * names the data lists a sync must fetch for it. The single instance is created when the class
 * loads, and Application.init() runs initialize at most once. Each registration passes through the
 * overridden registerPreference, which marks handheld-bound preferences before the base class
 * stamps MODULE_ID on them. Service sites are rebuilt from the database on each request, except
 * the default site, which is cached on the instance. A nested boolean preference replaces its
 * handheld value with a modifier ID that is looked up once and kept in a static field.
 */
package com.peltero.apps;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.ModifierNomenclatureAccess;
import com.peltero.accessmodel.ServiceSiteAccess;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeHeaderDefinitionList;
import com.peltero.datamodel.ChargeNomenclatureList;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.CodeEditAuxList;
import com.peltero.datamodel.CodeEditList;
import com.peltero.datamodel.CodeEditMessageList;
import com.peltero.datamodel.ModifierNomenclatureList;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.ServiceSiteList;
import com.peltero.pkapi.PkCodeEditConst;
import com.peltero.utils.Configuration;
import com.peltero.utils.Logic;

import java.util.Iterator;

public class ChargeKeeper extends Application {
	
	/**
	 * Evaluates to 1080, inside the 1000-1099 band that starts at CK_BASE and ends below DX_BASE
	 * at 1100.
	 */
	public static final int HEADER_BASE = CK_BASE + 80;

	/**
	 * Passed to the Application constructor; Application.registerPreference copies it onto every
	 * preference this class registers.
	 */
	public static final long MODULE_ID = 1886077771L;
	
	/**
	 * Only the quoted strings are preference keys, and several differ from their constant names
	 * (PREF_CopyDiagnosesOnNew holds "CopyDiagnosesInNew", PREF_CodeValidityChecking holds
	 * "AlwaysSuggestCodeEdits"), so search by the string when tracing stored values.
	 */
	public static final String PREF_MaxDiagnosesPerTransaction = "MaxDiagnosesPerTransaction";
	public static final String PREF_MinDiagnosesPerTransaction = "MinDiagnosesPerTransaction";
    public static final String PREF_CopyDiagnosesOnNew = "CopyDiagnosesInNew"; 
    public static final String PREF_CopyDiagnosesOnCopy = "CopyDiagnosesOnCopy";
    public static final String PREF_RequireBillingAreaNumber = "RequireBillingAreaNumber";
	public static final String PREF_AllowFreeTextCharge = "AllowFreeTextCharge";
	public static final String PREF_AllowFreeTextDiagnoses = "AllowFreeTextDX";
	public static final String PREF_ShowGCModifier = "ShowGCModifier";
	public static final String PREF_MaxModifiersPerCharge = "MaxModifiersPerCharge";
	public static final String PREF_MinChargesPerTransaction = "MinChargesPerTransaction";
	public static final String PREF_MaxChargesPerTransaction = "MaxChargesPerTransaction";
	public static final String PREF_SelectMultipleCharges = "SelectMultipleCharges";
	public static final String PREF_SelectMultipleDiagnoses = "SelectMultipleDiagnoses";
    public static final String PREF_SendActiveAccountsOnly = "ActiveAccountsOnly"; 
    public static final String PREF_SendMaxTransactionsPerPatient = "MaxTransactionsPerPatient";
    public static final String PREF_SendChargeDaysData = "ChargeDaysData";
    public static final String PREF_SendUsersOnly = "UserChargesOnly";
    public static final String PREF_FieldValidityChecking = "FieldValidityChecking";
	public static final String PREF_DateValidityChecking = "CheckDateValidity";
    public static final String PREF_EditPastDischarge = "EditPastDischarge";
    public static final String PREF_ServicePastDischarge = "ServicePastDischarge";
    public static final String PREF_ServiceBeforeAdmission = "ServiceBeforeAdmission";
    public static final String PREF_EditPastService = "EditPastService";
    public static final String PREF_EditDischargedWithinEPDIsFatal = "EditDischargedWithinEPDIsFatal";
	public static final String PREF_CodeValidityChecking = "AlwaysSuggestCodeEdits";
	public static final String PREF_DraftExpirationPeriod = "DraftExpirationPeriod";
	public static final String PREF_GenderEdit = "GenderEdit";
	public static final String PREF_AgeEdit = "AgeEdit";
	public static final String PREF_CptEdit = "CptEdit";
	public static final String PREF_CptCptEdit = "CptCptEdit";
	public static final String PREF_CptDictAccess = "CptDictAccess";
	public static final String PREF_ServiceSiteEdit = "ServiceSiteEdit";
	public static final String PREF_ModEdit = "ModEdit";
	public static final String PREF_Icd9Edit = "Icd9Edit";
	public static final String PREF_ReferringEdit = "ReferringEdit";
	public static final String PREF_HoldAll = "HoldAll";
	public static final String PREF_HoldErrors = "HoldErrors";
	public static final String PREF_HoldFreeText = "HoldFreeText";
	public static final String PREF_HoldAllDept = "HoldAllDept";
	public static final String PREF_MinIcdLength = "MinIcdLength";
	public static final String PREF_MissingChargesAlertInterval = "MissingChargesAlertInterval";
	public static final String PREF_AllowCreditCharge = "AllowCreditCharge";
	public static final String PREF_AllowCreditChargeDays = "AllowCreditChargeDays";
	public static final String PREF_AllowCreateMacros = "AllowCreateMacros";
	public static final String PREF_HHCK_LeftHeader = "HHCK_LeftHeader";
	public static final String PREF_HHCK_RightHeader = "HHCK_RightHeader";
	public static final String PREF_SubmitAtSyncDefault = "SubmitAtSyncDefault";
	public static final String PREF_RequireChargeApproval = "RequireChargeApproval";
	public static final String PREF_ChargeApprovalHeaderName = "ChargeApprovalHeaderName";
	public static final String PREF_TurnOnChargeApproval = "TurnOnChargeApproval";
	public static final String PREF_userCanApprove = "UserCanApprove";

	// pairs of code edit preference name and code edit index
	public static final Object[] CODE_EDIT_PREF_MAPPING = {
		PREF_GenderEdit, new Integer(PkCodeEditConst.TYPE_GENDER),
		PREF_AgeEdit, new Integer(PkCodeEditConst.TYPE_AGE),
		PREF_CptEdit, new Integer(PkCodeEditConst.TYPE_CPT),
		PREF_CptCptEdit, new Integer(PkCodeEditConst.TYPE_CPTCPT),
		PREF_ServiceSiteEdit, new Integer(PkCodeEditConst.TYPE_SERVICE_SITE),
		PREF_ModEdit, new Integer(PkCodeEditConst.TYPE_MOD),
		PREF_Icd9Edit, new Integer(PkCodeEditConst.TYPE_ICD9_REQUIRED),
		PREF_Icd9Edit, new Integer(PkCodeEditConst.TYPE_ICD9_SUGGEST_OTHER),
		PREF_ReferringEdit, new Integer(PkCodeEditConst.TYPE_REFERRING)
	};
	/**
	 * Bit flags: BOTH is 1 | 2 = 3, so each side can be tested with a bitwise AND, e.g. 3 &
	 * APPLY_EDIT_ON_HANDHELD gives 2, which is non-zero.
	 */
	public static final int APPLY_EDIT_ON_SERVER = 1;
	public static final int APPLY_EDIT_ON_HANDHELD = 2;
	public static final int APPLY_EDIT_ON_BOTH = APPLY_EDIT_ON_SERVER | APPLY_EDIT_ON_HANDHELD;
	
	/**
	 * Created eagerly when the class loads; the private constructor leaves getInstance as the only
	 * way to reach it, so every caller shares its cached default service site.
	 */
	private static ChargeKeeper instance = new ChargeKeeper();
	private ChargeKeeper() {
		super(MODULE_ID);
	}
	public static ChargeKeeper getInstance() { 
		return instance; 
	}
	/**
	 * Sets handheld data type "U" on any preference flagged as sent to the handheld, before
	 * Application.registerPreference stamps MODULE_ID and passes it to PreferenceManager;
	 * preferences not sent keep whatever type they had.
	 */
	public void registerPreference(PmBase metadata) throws PelteRoException {
		if (metadata.getSentToHH())
			metadata.setHHDataType("U");
		super.registerPreference(metadata);
	}
	/**
	 * Filled on the first call of getDefaultServiceSite and never reset, so it keeps the same
	 * value for the life of the singleton.
	 */
	private ReferenceDataValue defaultServiceSite = null;
	/** Get the default service site. If there is more than one in the database,
	 * the first one is returned.
	 * @throws PelteRoException 
	 */
	public synchronized ReferenceDataValue getDefaultServiceSite(Session loginSession) throws PelteRoException {
		// Filled while the method holds the lock on the singleton, so concurrent first callers
		// load it only once. The session of the first caller decides the value that every later
		// caller gets. With an empty site list the assertion fails before element 0 is read.
		if (defaultServiceSite == null) {
			Logic.assertTrue(getServiceSiteReferenceDataSet(loginSession).getReferenceDataValueList().size() > 0, "No service sites are in the database");
			defaultServiceSite = (ReferenceDataValue)getServiceSiteReferenceDataSet(loginSession).getReferenceDataValueList().getObjectByIndex(0);
		}
		return defaultServiceSite;
	}
	/**
	 * Builds a new set on every call, with nothing cached. It queries all service sites through
	 * the session's access object and stamps each value with the magic service-site set ID, which
	 * is also this synthetic set's sync ID.
	 */
	public synchronized ReferenceDataSet getServiceSiteReferenceDataSet(Session session) throws PelteRoException {
		ReferenceDataSet serviceSiteDataSet = new ReferenceDataSet();
		serviceSiteDataSet.setSyncId(ReferenceDataSetManager.MAGIC_SERVICESITE_CODE_SET_ID);
		serviceSiteDataSet.setName("Service Sites");
		ServiceSiteAccess siteAccess = Accessors.getInstance().getServiceSiteAccess(session);
		ReferenceDataValueList list = siteAccess.findServiceSitesAll();
		for (Iterator iter = list.iterator(); iter.hasNext();) { 
			ReferenceDataValue value = (ReferenceDataValue)iter.next();
			value.setReferenceDataSetId(ReferenceDataSetManager.MAGIC_SERVICESITE_CODE_SET_ID);
		}
		serviceSiteDataSet.setReferenceDataValueList(list);
		return serviceSiteDataSet;
	}
	/** Convenience method to extract the service site value list from the service site
	 * reference data set
	 */
	public ServiceSiteList getServiceSiteList(Session loginSession) throws PelteRoException {
		// The cast relies on findServiceSitesAll returning a ServiceSiteList, since that list is
		// stored unchanged; any other list type throws ClassCastException here.
		return (ServiceSiteList)getServiceSiteReferenceDataSet(loginSession).getReferenceDataValueList();
	}
	/** Get the service site associate with the given service site ID
	 */
	public ReferenceDataValue getServiceSite(long serviceSiteId, Session loginSession) throws PelteRoException {
		// Each call reruns the full service-site query before searching the result by ID.
		return getServiceSiteReferenceDataSet(loginSession).getReferenceDataValueList().getReferenceDataValueById(serviceSiteId);
	}
	/**
	 * @see com.peltero.apps.Application#initialize()
	 */
	public void initialize() throws PelteRoException {
		// Handheld IDs come either from four-character codes through hhenc or from CK_BASE
		// offsets; the modifier limit here defaults to 5 within 1 to 15.
		registerPreference(new PmInt(Owner.TYPE_PERSONNEL, PREF_MaxModifiersPerCharge, Application.hhenc("CKMM")).setDefault(5).setMinMax(1,15).addFlag(33));
		// Minimum and maximum charges share the range 1 to 15, with defaults 1 and 10.
		registerPreference(new PmInt(Owner.TYPE_PERSONNEL, PREF_MinChargesPerTransaction, Application.hhenc("CKmC")).setDefault(1).setMinMax(1,15).addFlag(33));
		registerPreference(new PmInt(Owner.TYPE_PERSONNEL, PREF_MaxChargesPerTransaction, Application.hhenc("CKMC")).setDefault(10).setMinMax(1,15).addFlag(33));

		registerPreference(new PmBoolean(Owner.TYPE_INSTITUTION, PREF_SelectMultipleCharges, Application.hhenc("CKh+")).setDefault(true).addFlag(33));
		registerPreference(new PmBoolean(Owner.TYPE_INSTITUTION, PREF_SelectMultipleDiagnoses, Application.hhenc("CKd+")).setDefault(true).addFlag(33));

		// Unlike charges, diagnosis limits start at 0, so by default a transaction may carry no
		// diagnoses and at most 15.
		registerPreference(new PmInt(Owner.TYPE_PERSONNEL, PREF_MaxDiagnosesPerTransaction, Application.hhenc("CKMD")).setDefault(15).setMinMax(0,15).addFlag(33));
		registerPreference(new PmInt(Owner.TYPE_PERSONNEL, PREF_MinDiagnosesPerTransaction, Application.hhenc("CKmD")).setDefault(0).setMinMax(0,15).addFlag(33));

		registerPreference(new PmBoolean(Owner.TYPE_INSTITUTION, PREF_CopyDiagnosesOnNew, Application.hhenc("CKCN")).setDefault(false).addFlag(33));
		registerPreference(new PmBoolean(Owner.TYPE_INSTITUTION, PREF_CopyDiagnosesOnCopy, Application.hhenc("CKCC")).setDefault(false).addFlag(33));

		registerPreference(new PmBoolean(Owner.TYPE_INSTITUTION, PREF_AllowFreeTextCharge, Application.hhenc("CKfC")).setDefault(false).addFlag(33));
		registerPreference(new PmBoolean(Owner.TYPE_PERSONNEL, PREF_AllowFreeTextDiagnoses, Application.hhenc("CKfD")).setDefault(false).addFlag(33));

		// The third argument of GcPref is this hhenc code. Its handheld value is the looked-up GC
		// modifier ID when true and "0" when false, not the boolean itself.
		registerPreference(new GcPref(3, PREF_ShowGCModifier, Application.hhenc("CKGC")).setDefault(false).addFlag(33));

		// From here several preferences take IDs of the form CK_BASE + n (1004 for this one)
		// instead of hhenc codes. The offsets used run up to 30, staying under HEADER_BASE at
		// 1080.
		registerPreference(new PmBoolean(Owner.TYPE_INSTITUTION, PREF_SendActiveAccountsOnly, CK_BASE + 4).setDefault(true));
		registerPreference(new PmInt(Owner.TYPE_INSTITUTION, PREF_SendChargeDaysData, CK_BASE + 5).setDefault(1).setMinMax(1,30));
		registerPreference(new PmInt(Owner.TYPE_INSTITUTION, PREF_SendMaxTransactionsPerPatient, CK_BASE + 6).setDefault(10).setMinMax(5,30));
		registerPreference(new PmInt(Owner.TYPE_INSTITUTION, PREF_DraftExpirationPeriod, CK_BASE + 7).setDefault(7).setMinMax(1,30));
		registerPreference(new PmBoolean(Owner.TYPE_INSTITUTION, PREF_FieldValidityChecking, CK_BASE + 8).setDefault(false));
		registerPreference(new PmBoolean(Owner.TYPE_INSTITUTION, PREF_DateValidityChecking, Application.hhenc("CKDt")).setDefault(true).addFlag(33));
		// The four day-window preferences default to 5 and accept any non-negative int up to
		// Integer.MAX_VALUE.
		registerPreference(new PmInt(Owner.TYPE_PERSONNEL, PREF_EditPastDischarge, Application.hhenc("CKEd")).setDefault(5).setMinMax(0, Integer.MAX_VALUE).addFlag(33));
		registerPreference(new PmInt(Owner.TYPE_PERSONNEL, PREF_ServicePastDischarge, Application.hhenc("CKSd")).setDefault(5).setMinMax(0, Integer.MAX_VALUE).addFlag(33));
		registerPreference(new PmInt(Owner.TYPE_PERSONNEL, PREF_ServiceBeforeAdmission, Application.hhenc("CKSa")).setDefault(5).setMinMax(0, Integer.MAX_VALUE).addFlag(33));
		registerPreference(new PmInt(Owner.TYPE_PERSONNEL, PREF_EditPastService, Application.hhenc("CKEs")).setDefault(5).setMinMax(0, Integer.MAX_VALUE).addFlag(33));
		registerPreference(new PmBoolean(Owner.TYPE_PERSONNEL, PREF_EditDischargedWithinEPDIsFatal, Application.hhenc("CKEw")).setDefault(false).addFlag(PmBase.PF_REQUIRED));
		registerPreference(new PmBoolean(Owner.TYPE_INSTITUTION, PREF_CodeValidityChecking, Application.hhenc("CKSg")).setDefault(false).addFlag(33));
		// The eight code edit preferences at CK_BASE + 11 to 18 set no default or range, only
		// PF_REQUIRED. Their names are the ones paired with edit types in CODE_EDIT_PREF_MAPPING.
		registerPreference(new PmInt(Owner.TYPE_INSTITUTION, PREF_GenderEdit, CK_BASE + 11).addFlag(PmBase.PF_REQUIRED));
		registerPreference(new PmInt(Owner.TYPE_INSTITUTION, PREF_AgeEdit, CK_BASE + 12).addFlag(PmBase.PF_REQUIRED));
		registerPreference(new PmInt(Owner.TYPE_INSTITUTION, PREF_CptEdit, CK_BASE + 13).addFlag(PmBase.PF_REQUIRED));
		registerPreference(new PmInt(Owner.TYPE_INSTITUTION, PREF_CptCptEdit, CK_BASE + 14).addFlag(PmBase.PF_REQUIRED));
		registerPreference(new PmInt(Owner.TYPE_INSTITUTION, PREF_ServiceSiteEdit, CK_BASE + 15).addFlag(PmBase.PF_REQUIRED));
		registerPreference(new PmInt(Owner.TYPE_INSTITUTION, PREF_ModEdit, CK_BASE + 16).addFlag(PmBase.PF_REQUIRED));
		// PREF_Icd9Edit appears twice in CODE_EDIT_PREF_MAPPING, paired with both the required and
		// the suggest-other ICD-9 edit types, yet it is registered once here.
		registerPreference(new PmInt(Owner.TYPE_INSTITUTION, PREF_Icd9Edit, CK_BASE + 17).addFlag(PmBase.PF_REQUIRED));
		registerPreference(new PmInt(Owner.TYPE_INSTITUTION, PREF_ReferringEdit, CK_BASE + 18).addFlag(PmBase.PF_REQUIRED));
		// A long rather than an int, limited to 0 or 1 with default 1.
		registerPreference(new PmLong(Owner.TYPE_PERSONNEL, PREF_CptDictAccess, Application.hhenc("CKdt")).setDefault(1L).setMinMax(0L,1L).addFlag(33));
		registerPreference(new PmBoolean(Owner.TYPE_INSTITUTION, PREF_RequireBillingAreaNumber, CK_BASE + 19).setDefault(false).addFlag(0));
		//22-24 are HOLD_xxx preferences
		registerPreference(new PmBoolean(Owner.TYPE_PERSONNEL, PREF_HoldAll, CK_BASE + 22).addFlag(PmBase.PF_REQUIRED));
		registerPreference(new PmBoolean(Owner.TYPE_PERSONNEL, PREF_HoldErrors, CK_BASE + 23).addFlag(PmBase.PF_REQUIRED));
		registerPreference(new PmBoolean(Owner.TYPE_PERSONNEL, PREF_HoldFreeText, CK_BASE + 24).addFlag(PmBase.PF_REQUIRED));
		registerPreference(new PmInt(Owner.TYPE_INSTITUTION, PREF_MinIcdLength, Application.hhenc("CKIC")).setDefault(3).setMinMax(3, 5).addFlag(33));
		registerPreference(new PmBoolean(Owner.TYPE_INSTITUTION, PREF_SendUsersOnly, CK_BASE + 25).setDefault(true));
		registerPreference(new PmInt(Owner.TYPE_INSTITUTION, PREF_MissingChargesAlertInterval, Application.hhenc("CKC?")).setDefault(0).setMinMax(0, 999).addFlag(33));
		// Credit charge preferences are owned per department; the day count below defaults to 5
		// within 1 to 10.
		registerPreference(new PmBoolean(Owner.TYPE_DEPARTMENT, PREF_AllowCreditCharge, CK_BASE + 26).setDefault(false));
		registerPreference(new PmInt(Owner.TYPE_DEPARTMENT, PREF_AllowCreditChargeDays, CK_BASE + 27).setMinMax(1, 10).setDefault(5));
		registerPreference(new PmBoolean(Owner.TYPE_DEPARTMENT, PREF_HoldAllDept, CK_BASE + 28).setDefault(true).addFlag(PmBase.PF_REQUIRED));
		registerPreference(new PmBoolean(Owner.TYPE_PERSONNEL, PREF_AllowCreateMacros, Application.hhenc("CKcm")).setDefault(true).addFlag(33));
		// Header preferences accept -1: the left header defaults to 1 and the right header to -1.
		registerPreference(new PmInt(Owner.TYPE_PERSONNEL, PREF_HHCK_LeftHeader, Application.hhenc("CKlh")).setDefault(1).setMinMax(-1, Integer.MAX_VALUE).addFlag(33));
		registerPreference(new PmInt(Owner.TYPE_PERSONNEL, PREF_HHCK_RightHeader, Application.hhenc("CKrh")).setDefault(-1).setMinMax(-1, Integer.MAX_VALUE).addFlag(33));
		registerPreference(new PmBoolean(Owner.TYPE_PERSONNEL, PREF_SubmitAtSyncDefault, Application.hhenc("CKsd")).setDefault(true).addFlag(33));
		registerPreference(new PmBoolean(Owner.TYPE_PERSONNEL, PREF_RequireChargeApproval, Application.hhenc("CKap")).setDefault(false).addFlag(33));
		// The only string preference here, defaulting to "Approving Provider" under ID CK_BASE +
		// 29 = 1029.
		registerPreference(new PmString(Owner.TYPE_PERSONNEL, PREF_ChargeApprovalHeaderName, CK_BASE + 29).setDefault("Approving Provider").addFlag(PmBase.PF_REQUIRED));
		registerPreference(new PmBoolean(Owner.TYPE_INSTITUTION, PREF_TurnOnChargeApproval, CK_BASE + 30).setDefault(false).addFlag(33));
		
		// Runs last, so all preferences are already registered if this check fails. Because init()
		// sets its flag before calling initialize, an exception anywhere in this method leaves
		// earlier registrations in place, and init() will not retry.
		Configuration.AppChargeKeeper.checkRequiredSettings();
	}
	/**
	 * Boolean preference whose handheld value is a modifier nomenclature ID instead of true/false.
	 */
	private static class GcPref extends PmBoolean {
		/**
		 * Static, so one lookup result is shared by every GcPref and kept for the life of the
		 * class; "0" is cached as well when no nomenclature is found.
		 */
		private static String gcModifierId = null;
		GcPref(int owner, String name, long moduleId) {
			super(owner, name, moduleId);
		}
		/**
		 * Finds the nomenclature whose code is the configured GC setting, passing a null session
		 * to the accessor. A hit yields its ID as decimal text (an ID of 42 gives "42") and a miss
		 * yields "0". The method is synchronized on the class, so concurrent first callers perform
		 * a single lookup.
		 */
		private synchronized static String getGCModifierId() throws PelteRoException {
			if (gcModifierId == null) {
				ModifierNomenclatureAccess access = Accessors.getInstance().getModifierNomenclatureAccess(null);
				Nomenclature nomen = access.findNomenclatureByCode(Configuration.AppChargeKeeperGC.getValue());
				if (nomen == null)
					gcModifierId = "0";
				else
					gcModifierId = String.valueOf(nomen.getId());
			}
			return gcModifierId;
		}
		public String getHHValue(Preference pref) throws PelteRoException {
		    // A false preference returns "0" without any lookup, so a missing nomenclature and a
		    // false preference send the handheld the same "0".
		    String value = pref.getBooleanValue() ? getGCModifierId() : "0";
		    return value;
		}
	}
	
	/**
	 * Starts from MPI's lists, merges all of DxKeeper's, then adds the seven charge, nomenclature,
	 * header and code edit lists. Application.testApp passes this result to getUpdate, which runs
	 * a CernerBlackBoard sync over it and reads back the lists from SubmitBizLogicTask.
	 */
	public PKLists listsToUpdate() {
		PKLists toUpdate = MPI.getInstance().listsToUpdate();
		toUpdate.insertAll(DxKeeper.getInstance().listsToUpdate());
	    toUpdate.insertList(new ChargeTransactionList());
	    toUpdate.insertList(new ChargeNomenclatureList());
	    toUpdate.insertList(new ModifierNomenclatureList());
	    toUpdate.insertList(new ChargeHeaderDefinitionList());
	    toUpdate.insertList(new CodeEditList());
	    toUpdate.insertList(new CodeEditAuxList());
	    toUpdate.insertList(new CodeEditMessageList());
	    return toUpdate;
	}
	
}
