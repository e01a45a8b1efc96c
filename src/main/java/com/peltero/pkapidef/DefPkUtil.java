/*
 * Converts between internal objects and the Pk interface types handed to callers, in both
 * directions. The internal side covers model records, sessions, transactions and storage-layer
 * access objects. Each toPk method wraps one internal object in a newly built DefPk class,
 * together with the calling Session and a PkAccessPolicy. Each fromPk method casts a Pk interface
 * back to its DefPk class and returns what that class's fromPk gives. The toXList methods turn a
 * raw Collection into an internal list type through UtilBase.populateList. Every method returns
 * null for a null input, and all of them are static and package-private, so only code in this
 * package can call them.
 */
package com.peltero.pkapidef;

import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.AccountPrsnlRelationshipList;
import com.peltero.datamodel.Alert;
import com.peltero.datamodel.AlertList;
import com.peltero.datamodel.Allergy;
import com.peltero.datamodel.AllergyList;
import com.peltero.datamodel.Attention;
import com.peltero.datamodel.AttentionList;
import com.peltero.datamodel.BillingArea;
import com.peltero.datamodel.BillingAreaList;
import com.peltero.datamodel.BillingBatch;
import com.peltero.datamodel.BillingBatchList;
import com.peltero.datamodel.BillingBatchSchedule;
import com.peltero.datamodel.BillingBatchScheduleList;
import com.peltero.datamodel.BillingRouter;
import com.peltero.datamodel.BillingRouterList;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeCommonHeader;
import com.peltero.datamodel.ChargeCommonHeaderList;
import com.peltero.datamodel.ChargeDiagnosis;
import com.peltero.datamodel.ChargeDiagnosisList;
import com.peltero.datamodel.ChargeError;
import com.peltero.datamodel.ChargeErrorList;
import com.peltero.datamodel.ChargeHeaderDefinition;
import com.peltero.datamodel.ChargeHeaderDefinitionList;
import com.peltero.datamodel.ChargeHeaderValue;
import com.peltero.datamodel.ChargeHeaderValueList;
import com.peltero.datamodel.ChargeList;
import com.peltero.datamodel.ChargeMacro;
import com.peltero.datamodel.ChargeMacroList;
import com.peltero.datamodel.ChargeNomenclature;
import com.peltero.datamodel.ChargeNomenclatureList;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ChargeTransactionHeaderValue;
import com.peltero.datamodel.ChargeTransactionHeaderValueList;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.CodeEdit;
import com.peltero.datamodel.CodeEditAux;
import com.peltero.datamodel.CodeEditAuxList;
import com.peltero.datamodel.CodeEditList;
import com.peltero.datamodel.CodeEditMessage;
import com.peltero.datamodel.CodeEditMessageList;
import com.peltero.datamodel.Comment;
import com.peltero.datamodel.CommentList;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.ComponentToPanelStatus;
import com.peltero.datamodel.ComponentToPanelStatusList;
import com.peltero.datamodel.CustomComponentDefinition;
import com.peltero.datamodel.CustomComponentDefinitionList;
import com.peltero.datamodel.CustomPanelDefinition;
import com.peltero.datamodel.CustomPanelDefinitionList;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.DiagnosisNomenclature;
import com.peltero.datamodel.DiagnosisNomenclatureList;
import com.peltero.datamodel.DynamicProperty;
import com.peltero.datamodel.DynamicPropertyList;
import com.peltero.datamodel.ErrorEntry;
import com.peltero.datamodel.ErrorEntryList;
import com.peltero.datamodel.Event;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.EventList;
import com.peltero.datamodel.FieldInstance;
import com.peltero.datamodel.FieldInstanceList;
import com.peltero.datamodel.Filter;
import com.peltero.datamodel.FilterList;
import com.peltero.datamodel.Hpicker;
import com.peltero.datamodel.HpickerList;
import com.peltero.datamodel.IO;
import com.peltero.datamodel.IOList;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.InstitutionList;
import com.peltero.datamodel.Location;
import com.peltero.datamodel.LocationList;
import com.peltero.datamodel.LocationSet;
import com.peltero.datamodel.LocationSetList;
import com.peltero.datamodel.LogEntry;
import com.peltero.datamodel.LogEntryList;
import com.peltero.datamodel.Login;
import com.peltero.datamodel.MedOrder;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.Medication;
import com.peltero.datamodel.MedicationList;
import com.peltero.datamodel.ModifierNomenclature;
import com.peltero.datamodel.ModifierNomenclatureList;
import com.peltero.datamodel.Module;
import com.peltero.datamodel.ModuleList;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.NomenclatureCategory;
import com.peltero.datamodel.NomenclatureCategoryList;
import com.peltero.datamodel.NomenclatureList;
import com.peltero.datamodel.Note;
import com.peltero.datamodel.NoteList;
import com.peltero.datamodel.Order;
import com.peltero.datamodel.OrderList;
import com.peltero.datamodel.PKClinicalEventDefinition;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Panel;
import com.peltero.datamodel.PanelDefinition;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.datamodel.PanelList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.PersonnelRelationship;
import com.peltero.datamodel.PersonnelType;
import com.peltero.datamodel.PersonnelTypeList;
import com.peltero.datamodel.PlDataFilter;
import com.peltero.datamodel.PlDataFilterList;
import com.peltero.datamodel.PlProfile;
import com.peltero.datamodel.PlProfileList;
import com.peltero.datamodel.PlaceHolderPatient;
import com.peltero.datamodel.PlaceHolderPatientList;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.PositionList;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.PreferenceList;
import com.peltero.datamodel.Problem;
import com.peltero.datamodel.ProblemList;
import com.peltero.datamodel.ProblemRelationship;
import com.peltero.datamodel.ProblemRelationshipList;
import com.peltero.datamodel.ProviderGroup;
import com.peltero.datamodel.ProviderGroupList;
import com.peltero.datamodel.Reaction;
import com.peltero.datamodel.ReactionList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.Result;
import com.peltero.datamodel.ResultList;
import com.peltero.datamodel.SessionSummary;
import com.peltero.datamodel.SessionSummaryList;
import com.peltero.datamodel.Snapshot;
import com.peltero.datamodel.SnapshotList;
import com.peltero.datamodel.StockPhrase;
import com.peltero.datamodel.StockPhraseList;
import com.peltero.datamodel.UserList;
import com.peltero.datamodel.Vital;
import com.peltero.datamodel.VitalList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkAccount;
import com.peltero.pkapi.PkAccountAccess;
import com.peltero.pkapi.PkAccountPrsnlRelationship;
import com.peltero.pkapi.PkAlert;
import com.peltero.pkapi.PkAlertAccess;
import com.peltero.pkapi.PkAllergy;
import com.peltero.pkapi.PkAllergyAccess;
import com.peltero.pkapi.PkAttention;
import com.peltero.pkapi.PkAttentionAccess;
import com.peltero.pkapi.PkBillingArea;
import com.peltero.pkapi.PkBillingAreaAccess;
import com.peltero.pkapi.PkBillingBatch;
import com.peltero.pkapi.PkBillingBatchAccess;
import com.peltero.pkapi.PkBillingBatchSchedule;
import com.peltero.pkapi.PkBillingRouter;
import com.peltero.pkapi.PkBillingRouterAccess;
import com.peltero.pkapi.PkCharge;
import com.peltero.pkapi.PkChargeAccess;
import com.peltero.pkapi.PkChargeCommonHeader;
import com.peltero.pkapi.PkChargeDiagnosis;
import com.peltero.pkapi.PkChargeDiagnosisAccess;
import com.peltero.pkapi.PkChargeError;
import com.peltero.pkapi.PkChargeHeaderDefinition;
import com.peltero.pkapi.PkChargeHeaderDefinitionAccess;
import com.peltero.pkapi.PkChargeHeaderValue;
import com.peltero.pkapi.PkChargeMacro;
import com.peltero.pkapi.PkChargeMacroAccess;
import com.peltero.pkapi.PkChargeNomenclature;
import com.peltero.pkapi.PkChargeNomenclatureAccess;
import com.peltero.pkapi.PkChargeTransaction;
import com.peltero.pkapi.PkChargeTransactionAccess;
import com.peltero.pkapi.PkChargeTransactionHeaderValue;
import com.peltero.pkapi.PkClinicalEventDefinition;
import com.peltero.pkapi.PkCodeEdit;
import com.peltero.pkapi.PkCodeEditAccess;
import com.peltero.pkapi.PkCodeEditAux;
import com.peltero.pkapi.PkCodeEditAuxAccess;
import com.peltero.pkapi.PkCodeEditMessage;
import com.peltero.pkapi.PkCodeEditMessageAccess;
import com.peltero.pkapi.PkComment;
import com.peltero.pkapi.PkComponent;
import com.peltero.pkapi.PkComponentAccess;
import com.peltero.pkapi.PkComponentDefinition;
import com.peltero.pkapi.PkComponentDefinitionAccess;
import com.peltero.pkapi.PkComponentToPanelStatus;
import com.peltero.pkapi.PkComponentToPanelStatusAccess;
import com.peltero.pkapi.PkContext;
import com.peltero.pkapi.PkCustomComponentDefinition;
import com.peltero.pkapi.PkCustomComponentDefinitionAccess;
import com.peltero.pkapi.PkCustomPanelDefinition;
import com.peltero.pkapi.PkCustomPanelDefinitionAccess;
import com.peltero.pkapi.PkDepartment;
import com.peltero.pkapi.PkDepartmentAccess;
import com.peltero.pkapi.PkDiagnosisNomenclature;
import com.peltero.pkapi.PkDiagnosisNomenclatureAccess;
import com.peltero.pkapi.PkDynamicProperty;
import com.peltero.pkapi.PkErrorAccess;
import com.peltero.pkapi.PkErrorEntry;
import com.peltero.pkapi.PkEvent;
import com.peltero.pkapi.PkEventAccess;
import com.peltero.pkapi.PkEventCode;
import com.peltero.pkapi.PkFieldInstance;
import com.peltero.pkapi.PkFilter;
import com.peltero.pkapi.PkFilterAccess;
import com.peltero.pkapi.PkHpicker;
import com.peltero.pkapi.PkHpickerAccess;
import com.peltero.pkapi.PkIO;
import com.peltero.pkapi.PkIOAccess;
import com.peltero.pkapi.PkInstitution;
import com.peltero.pkapi.PkInstitutionAccess;
import com.peltero.pkapi.PkLocation;
import com.peltero.pkapi.PkLocationAccess;
import com.peltero.pkapi.PkLocationSet;
import com.peltero.pkapi.PkLogAccess;
import com.peltero.pkapi.PkLogEntry;
import com.peltero.pkapi.PkLogin;
import com.peltero.pkapi.PkLoginAccess;
import com.peltero.pkapi.PkMedOrder;
import com.peltero.pkapi.PkMedOrderAccess;
import com.peltero.pkapi.PkMedication;
import com.peltero.pkapi.PkMedicationAccess;
import com.peltero.pkapi.PkModifierNomenclature;
import com.peltero.pkapi.PkModifierNomenclatureAccess;
import com.peltero.pkapi.PkModule;
import com.peltero.pkapi.PkModuleAccess;
import com.peltero.pkapi.PkNomenclature;
import com.peltero.pkapi.PkNomenclatureAccess;
import com.peltero.pkapi.PkNomenclatureCategory;
import com.peltero.pkapi.PkNomenclatureCategoryAccess;
import com.peltero.pkapi.PkNote;
import com.peltero.pkapi.PkNoteAccess;
import com.peltero.pkapi.PkOrder;
import com.peltero.pkapi.PkOrderAccess;
import com.peltero.pkapi.PkPanel;
import com.peltero.pkapi.PkPanelAccess;
import com.peltero.pkapi.PkPanelDefinition;
import com.peltero.pkapi.PkPanelDefinitionAccess;
import com.peltero.pkapi.PkPatient;
import com.peltero.pkapi.PkPatientAccess;
import com.peltero.pkapi.PkPersonnel;
import com.peltero.pkapi.PkPersonnelRelationship;
import com.peltero.pkapi.PkPersonnelType;
import com.peltero.pkapi.PkPlDataFilter;
import com.peltero.pkapi.PkPlDataFilterAccess;
import com.peltero.pkapi.PkPlProfile;
import com.peltero.pkapi.PkPlProfileAccess;
import com.peltero.pkapi.PkPlStatistics;
import com.peltero.pkapi.PkPlaceHolderPatient;
import com.peltero.pkapi.PkPosition;
import com.peltero.pkapi.PkPositionAccess;
import com.peltero.pkapi.PkPreference;
import com.peltero.pkapi.PkProblem;
import com.peltero.pkapi.PkProblemAccess;
import com.peltero.pkapi.PkProblemRelationship;
import com.peltero.pkapi.PkProviderGroup;
import com.peltero.pkapi.PkProviderGroupAccess;
import com.peltero.pkapi.PkReaction;
import com.peltero.pkapi.PkReferenceDataSet;
import com.peltero.pkapi.PkReferenceDataSetAccess;
import com.peltero.pkapi.PkReferenceDataValue;
import com.peltero.pkapi.PkResult;
import com.peltero.pkapi.PkResultAccess;
import com.peltero.pkapi.PkSession;
import com.peltero.pkapi.PkSessionSummary;
import com.peltero.pkapi.PkSnapshot;
import com.peltero.pkapi.PkSnapshotAccess;
import com.peltero.pkapi.PkStockPhrase;
import com.peltero.pkapi.PkStockPhraseAccess;
import com.peltero.pkapi.PkTransaction;
import com.peltero.pkapi.PkUser;
import com.peltero.pkapi.PkUserAccess;
import com.peltero.pkapi.PkVital;
import com.peltero.pkapi.PkVitalAccess;
import com.peltero.repository.Transaction;
import com.peltero.storage.DefAccountAccess;
import com.peltero.storage.DefAlertAccess;
import com.peltero.storage.DefAllergyAccess;
import com.peltero.storage.DefAttentionAccess;
import com.peltero.storage.DefBillingAreaAccess;
import com.peltero.storage.DefBillingBatchAccess;
import com.peltero.storage.DefBillingRouterAccess;
import com.peltero.storage.DefChargeAccess;
import com.peltero.storage.DefChargeDiagnosisAccess;
import com.peltero.storage.DefChargeHeaderDefinitionAccess;
import com.peltero.storage.DefChargeMacroAccess;
import com.peltero.storage.DefChargeNomenclatureAccess;
import com.peltero.storage.DefChargeTransactionAccess;
import com.peltero.storage.DefCodeEditAccess;
import com.peltero.storage.DefCodeEditAuxAccess;
import com.peltero.storage.DefCodeEditMessageAccess;
import com.peltero.storage.DefComponentAccess;
import com.peltero.storage.DefComponentDefinitionAccess;
import com.peltero.storage.DefComponentToPanelStatusAccess;
import com.peltero.storage.DefCustomComponentDefinitionAccess;
import com.peltero.storage.DefCustomPanelDefinitionAccess;
import com.peltero.storage.DefDepartmentAccess;
import com.peltero.storage.DefDiagnosisNomenclatureAccess;
import com.peltero.storage.DefErrorAccess;
import com.peltero.storage.DefEventAccess;
import com.peltero.storage.DefFilterAccess;
import com.peltero.storage.DefHpickerAccess;
import com.peltero.storage.DefIOAccess;
import com.peltero.storage.DefInstitutionAccess;
import com.peltero.storage.DefLocationAccess;
import com.peltero.storage.DefLogAccess;
import com.peltero.storage.DefLoginAccess;
import com.peltero.storage.DefMedOrderAccess;
import com.peltero.storage.DefMedicationAccess;
import com.peltero.storage.DefModifierNomenclatureAccess;
import com.peltero.storage.DefModuleAccess;
import com.peltero.storage.DefNomenclatureAccess;
import com.peltero.storage.DefNomenclatureCategoryAccess;
import com.peltero.storage.DefNoteAccess;
import com.peltero.storage.DefOrderAccess;
import com.peltero.storage.DefPKPersonnelAccess;
import com.peltero.storage.DefPanelAccess;
import com.peltero.storage.DefPanelDefinitionAccess;
import com.peltero.storage.DefPatientAccess;
import com.peltero.storage.DefPlDataFilterAccess;
import com.peltero.storage.DefPlProfileAccess;
import com.peltero.storage.DefPositionAccess;
import com.peltero.storage.DefProblemAccess;
import com.peltero.storage.DefProviderGroupAccess;
import com.peltero.storage.DefReferenceDataSetAccess;
import com.peltero.storage.DefResultAccess;
import com.peltero.storage.DefSnapshotAccess;
import com.peltero.storage.DefStockPhraseAccess;
import com.peltero.storage.DefVitalAccess;

import java.util.Collection;

/**
 * Provides factory methods for converting between PkApi objects and their internal implementation counterparts.
 * 
 */
public class DefPkUtil extends UtilBase {

	/**
	 * Wraps a repository Transaction for callers. sess and policy go to the DefPkTransaction
	 * constructor as given; nothing here checks them for null, so an absent session or policy is
	 * not caught at this point. Each call builds a separate wrapper, so two calls on the same
	 * Transaction give two objects that differ under ==.
	 */
	static PkTransaction toPkTransaction( Transaction obj, Session sess
			                            , PkAccessPolicy policy ) {
		// A null input returns null before any wrapper is built, so callers can pass an absent
		// transaction straight through without a guard of their own.
		if (obj == null) return null;
		return new DefPkTransaction( obj, sess, policy );
	}

	/**
	 * Reverses toPkTransaction by casting to DefPkTransaction. Any other PkTransaction
	 * implementation makes the cast throw ClassCastException, so only wrappers made by this class
	 * can be passed back in.
	 */
	static Transaction fromPkTransaction( PkTransaction obj ) {
		if (obj == null) return null;
		// The result is whatever DefPkTransaction.fromPk returns. Neither the session nor the
		// policy given to toPkTransaction is an input here, because the wrapper is the only
		// argument.
		return ((DefPkTransaction) obj).fromPk();
	}

	/**
	 * Exposes a SemanticStack under the PkContext interface. The stack is not inspected here; it
	 * is only passed to the DefPkContext constructor along with the session and policy.
	 */
	static PkContext toPkContext( SemanticStack obj, Session sess
			                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkContext( obj, sess, policy );
	}

	/**
	 * Gets the SemanticStack back through DefPkContext.fromPk. The argument must be a
	 * DefPkContext, or be null, or the cast fails with ClassCastException.
	 */
	static SemanticStack fromPkContext( PkContext obj ) {
		if (obj == null) return null;
		return ((DefPkContext) obj).fromPk();
	}

	/**
	 * Takes two Session values. obj is the session being exposed and sess is the calling session
	 * stored with the wrapper. They are separate parameters and need not be the same object. Only
	 * obj is tested for null, so a null sess still yields a wrapper.
	 */
	static PkSession toPkSession( Session obj, Session sess
			                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkSession( obj, sess, policy );
	}

	/**
	 * Casts to DefPkSession and returns its fromPk result. The calling session given to
	 * toPkSession is not an argument here, so only the wrapper is needed to get the internal
	 * Session back.
	 */
	static Session fromPkSession( PkSession obj ) {
		if (obj == null) return null;
		return ((DefPkSession) obj).fromPk();
	}

	/**
	 * The internal type is the nested class PatientList.Statistics, while the Pk name is
	 * PkPlStatistics. When tracing the internal side, look inside PatientList rather than for a
	 * top-level statistics class.
	 */
	static PkPlStatistics toPkPlStatistics( PatientList.Statistics obj, Session sess
			                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkPlStatistics( obj, sess, policy );
	}

	/**
	 * Returns PatientList.Statistics from a DefPkPlStatistics. The cast fails with
	 * ClassCastException for any other PkPlStatistics implementation.
	 */
	static PatientList.Statistics fromPkPlStatistics( PkPlStatistics obj ) {
		if (obj == null) return null;
		return ((DefPkPlStatistics) obj).fromPk();
	}

	/**
	 * Wraps an EventCode with the caller's session and policy. Like the other single-object
	 * converters above, there is no list counterpart for this type in this class.
	 */
	static PkEventCode toPkEventCode( EventCode obj, Session sess
			                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkEventCode( obj, sess, policy );
	}

	/**
	 * The cast to DefPkEventCode ties this method to wrappers created by toPkEventCode.
	 */
	static EventCode fromPkEventCode( PkEventCode obj ) {
		if (obj == null) return null;
		return ((DefPkEventCode) obj).fromPk();
	}

	/**
	 * Starts the storage access converters. Each one takes a storage-layer Def…Access object from
	 * com.peltero.storage rather than a data model record, and returns the Pk…Access interface
	 * built around it with the session and policy.
	 */
	static PkAccountAccess toPkAccountAccess( DefAccountAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkAccountAccess( obj, sess, policy );
	}

	/**
	 * The return type is the storage class DefAccountAccess, not a Pk interface. A caller of this
	 * method therefore works with the storage object's own methods. The argument must be a
	 * DefPkAccountAccess for the cast to succeed.
	 */
	static DefAccountAccess fromPkAccountAccess( PkAccountAccess obj ) {
		if (obj == null) return null;
		return ((DefPkAccountAccess) obj).fromPk();
	}

	/**
	 * Pairs DefAlertAccess with PkAlertAccess. The constructor receives the same three arguments
	 * as every other access wrapper: the storage object, the session and the policy.
	 */
	static PkAlertAccess toPkAlertAccess( DefAlertAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkAlertAccess( obj, sess, policy );
	}

	/**
	 * For example, passing back the result of toPkAlertAccess(access, sess, policy) gets that
	 * DefPkAlertAccess's fromPk result. A PkAlertAccess built elsewhere throws ClassCastException.
	 */
	static DefAlertAccess fromPkAlertAccess( PkAlertAccess obj ) {
		if (obj == null) return null;
		return ((DefPkAlertAccess) obj).fromPk();
	}

	/**
	 * Pairs DefAllergyAccess with PkAllergyAccess. A new wrapper is made per call, so any state a
	 * wrapper keeps is not shared between calls.
	 */
	static PkAllergyAccess toPkAllergyAccess( DefAllergyAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkAllergyAccess( obj, sess, policy );
	}

	/**
	 * A null PkAllergyAccess gives null, so this method can be chained after calls that may return
	 * no access object.
	 */
	static DefAllergyAccess fromPkAllergyAccess( PkAllergyAccess obj ) {
		if (obj == null) return null;
		return ((DefPkAllergyAccess) obj).fromPk();
	}

	/**
	 * Pairs DefAttentionAccess with PkAttentionAccess. The policy argument is passed on unchanged;
	 * this method does not pick or combine policies.
	 */
	static PkAttentionAccess toPkAttentionAccess( DefAttentionAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkAttentionAccess( obj, sess, policy );
	}

	/**
	 * Only DefPkAttentionAccess instances can be turned back into DefAttentionAccess here.
	 */
	static DefAttentionAccess fromPkAttentionAccess( PkAttentionAccess obj ) {
		if (obj == null) return null;
		return ((DefPkAttentionAccess) obj).fromPk();
	}

	/**
	 * Pairs DefBillingAreaAccess with PkBillingAreaAccess. The model-level counterparts,
	 * toPkBillingArea and toBillingAreaList, appear further down.
	 */
	static PkBillingAreaAccess toPkBillingAreaAccess( DefBillingAreaAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkBillingAreaAccess( obj, sess, policy );
	}

	/**
	 * The result is typed as the storage class, so code using it is outside the Pk interface
	 * layer.
	 */
	static DefBillingAreaAccess fromPkBillingAreaAccess( PkBillingAreaAccess obj ) {
		if (obj == null) return null;
		return ((DefPkBillingAreaAccess) obj).fromPk();
	}

	/**
	 * Pairs DefBillingBatchAccess with PkBillingBatchAccess. No access converter exists here for
	 * BillingBatchSchedule, whose record converter appears among the model converters.
	 */
	static PkBillingBatchAccess toPkBillingBatchAccess( DefBillingBatchAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkBillingBatchAccess( obj, sess, policy );
	}

	/**
	 * The cast to DefPkBillingBatchAccess throws ClassCastException if a different
	 * PkBillingBatchAccess implementation arrives.
	 */
	static DefBillingBatchAccess fromPkBillingBatchAccess( PkBillingBatchAccess obj ) {
		if (obj == null) return null;
		return ((DefPkBillingBatchAccess) obj).fromPk();
	}

	/**
	 * Pairs DefBillingRouterAccess with PkBillingRouterAccess.
	 */
	static PkBillingRouterAccess toPkBillingRouterAccess( DefBillingRouterAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkBillingRouterAccess( obj, sess, policy );
	}

	/**
	 * Null passes through; any non-null value must have come from toPkBillingRouterAccess or
	 * another path that builds DefPkBillingRouterAccess.
	 */
	static DefBillingRouterAccess fromPkBillingRouterAccess( PkBillingRouterAccess obj ) {
		if (obj == null) return null;
		return ((DefPkBillingRouterAccess) obj).fromPk();
	}

	/**
	 * Pairs DefChargeAccess with PkChargeAccess. The related charge types, such as diagnosis,
	 * header definition, macro, nomenclature and transaction, each have their own access pair
	 * below.
	 */
	static PkChargeAccess toPkChargeAccess( DefChargeAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkChargeAccess( obj, sess, policy );
	}

	/**
	 * Casts to DefPkChargeAccess and returns the storage object from fromPk.
	 */
	static DefChargeAccess fromPkChargeAccess( PkChargeAccess obj ) {
		if (obj == null) return null;
		return ((DefPkChargeAccess) obj).fromPk();
	}

	/**
	 * Pairs DefChargeDiagnosisAccess with PkChargeDiagnosisAccess.
	 */
	static PkChargeDiagnosisAccess toPkChargeDiagnosisAccess( DefChargeDiagnosisAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkChargeDiagnosisAccess( obj, sess, policy );
	}

	/**
	 * A non-Def implementation of PkChargeDiagnosisAccess cannot be converted and fails at the
	 * cast.
	 */
	static DefChargeDiagnosisAccess fromPkChargeDiagnosisAccess( PkChargeDiagnosisAccess obj ) {
		if (obj == null) return null;
		return ((DefPkChargeDiagnosisAccess) obj).fromPk();
	}

	/**
	 * Pairs DefChargeHeaderDefinitionAccess with PkChargeHeaderDefinitionAccess. Header values
	 * have record converters below but no access pair in this class.
	 */
	static PkChargeHeaderDefinitionAccess toPkChargeHeaderDefinitionAccess( DefChargeHeaderDefinitionAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkChargeHeaderDefinitionAccess( obj, sess, policy );
	}

	/**
	 * Returns the storage-layer DefChargeHeaderDefinitionAccess held behind the wrapper, as
	 * reported by its fromPk.
	 */
	static DefChargeHeaderDefinitionAccess fromPkChargeHeaderDefinitionAccess( PkChargeHeaderDefinitionAccess obj ) {
		if (obj == null) return null;
		return ((DefPkChargeHeaderDefinitionAccess) obj).fromPk();
	}

	/**
	 * Pairs DefChargeMacroAccess with PkChargeMacroAccess.
	 */
	static PkChargeMacroAccess toPkChargeMacroAccess( DefChargeMacroAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkChargeMacroAccess( obj, sess, policy );
	}

	/**
	 * Same cast-then-fromPk shape as the other access converters; null short-circuits before the
	 * cast.
	 */
	static DefChargeMacroAccess fromPkChargeMacroAccess( PkChargeMacroAccess obj ) {
		if (obj == null) return null;
		return ((DefPkChargeMacroAccess) obj).fromPk();
	}

	/**
	 * Pairs DefChargeNomenclatureAccess with PkChargeNomenclatureAccess. This is distinct from the
	 * plain nomenclature, diagnosis nomenclature and modifier nomenclature access pairs.
	 */
	static PkChargeNomenclatureAccess toPkChargeNomenclatureAccess( DefChargeNomenclatureAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkChargeNomenclatureAccess( obj, sess, policy );
	}

	/**
	 * Requires a DefPkChargeNomenclatureAccess; any other implementation throws
	 * ClassCastException.
	 */
	static DefChargeNomenclatureAccess fromPkChargeNomenclatureAccess( PkChargeNomenclatureAccess obj ) {
		if (obj == null) return null;
		return ((DefPkChargeNomenclatureAccess) obj).fromPk();
	}

	/**
	 * Pairs DefChargeTransactionAccess with PkChargeTransactionAccess. This concerns charge
	 * transactions and is unrelated to the repository Transaction wrapped by toPkTransaction.
	 */
	static PkChargeTransactionAccess toPkChargeTransactionAccess( DefChargeTransactionAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkChargeTransactionAccess( obj, sess, policy );
	}

	/**
	 * Reverses toPkChargeTransactionAccess through the DefPk class's fromPk.
	 */
	static DefChargeTransactionAccess fromPkChargeTransactionAccess( PkChargeTransactionAccess obj ) {
		if (obj == null) return null;
		return ((DefPkChargeTransactionAccess) obj).fromPk();
	}

	/**
	 * Pairs DefCodeEditAccess with PkCodeEditAccess. The auxiliary and message code edit types
	 * each have a separate pair right after.
	 */
	static PkCodeEditAccess toPkCodeEditAccess( DefCodeEditAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkCodeEditAccess( obj, sess, policy );
	}

	/**
	 * A null argument returns null; otherwise the cast to DefPkCodeEditAccess must succeed.
	 */
	static DefCodeEditAccess fromPkCodeEditAccess( PkCodeEditAccess obj ) {
		if (obj == null) return null;
		return ((DefPkCodeEditAccess) obj).fromPk();
	}

	/**
	 * Pairs DefCodeEditAuxAccess with PkCodeEditAuxAccess.
	 */
	static PkCodeEditAuxAccess toPkCodeEditAuxAccess( DefCodeEditAuxAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkCodeEditAuxAccess( obj, sess, policy );
	}

	/**
	 * Casts to DefPkCodeEditAuxAccess and returns its storage object.
	 */
	static DefCodeEditAuxAccess fromPkCodeEditAuxAccess( PkCodeEditAuxAccess obj ) {
		if (obj == null) return null;
		return ((DefPkCodeEditAuxAccess) obj).fromPk();
	}

	/**
	 * Pairs DefCodeEditMessageAccess with PkCodeEditMessageAccess.
	 */
	static PkCodeEditMessageAccess toPkCodeEditMessageAccess( DefCodeEditMessageAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkCodeEditMessageAccess( obj, sess, policy );
	}

	/**
	 * Only wrappers built as DefPkCodeEditMessageAccess convert back.
	 */
	static DefCodeEditMessageAccess fromPkCodeEditMessageAccess( PkCodeEditMessageAccess obj ) {
		if (obj == null) return null;
		return ((DefPkCodeEditMessageAccess) obj).fromPk();
	}

	/**
	 * Pairs DefComponentAccess with PkComponentAccess. Component definitions, custom component
	 * definitions and component-to-panel status each have their own pair.
	 */
	static PkComponentAccess toPkComponentAccess( DefComponentAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkComponentAccess( obj, sess, policy );
	}

	/**
	 * Returns the DefComponentAccess from DefPkComponentAccess.fromPk.
	 */
	static DefComponentAccess fromPkComponentAccess( PkComponentAccess obj ) {
		if (obj == null) return null;
		return ((DefPkComponentAccess) obj).fromPk();
	}

	/**
	 * Pairs DefComponentDefinitionAccess with PkComponentDefinitionAccess.
	 */
	static PkComponentDefinitionAccess toPkComponentDefinitionAccess( DefComponentDefinitionAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkComponentDefinitionAccess( obj, sess, policy );
	}

	/**
	 * The cast fails with ClassCastException for a PkComponentDefinitionAccess that is not a
	 * DefPkComponentDefinitionAccess.
	 */
	static DefComponentDefinitionAccess fromPkComponentDefinitionAccess( PkComponentDefinitionAccess obj ) {
		if (obj == null) return null;
		return ((DefPkComponentDefinitionAccess) obj).fromPk();
	}

	/**
	 * Pairs DefComponentToPanelStatusAccess with PkComponentToPanelStatusAccess.
	 */
	static PkComponentToPanelStatusAccess toPkComponentToPanelStatusAccess( DefComponentToPanelStatusAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkComponentToPanelStatusAccess( obj, sess, policy );
	}

	/**
	 * Null in, null out; otherwise a cast and a fromPk call.
	 */
	static DefComponentToPanelStatusAccess fromPkComponentToPanelStatusAccess( PkComponentToPanelStatusAccess obj ) {
		if (obj == null) return null;
		return ((DefPkComponentToPanelStatusAccess) obj).fromPk();
	}

	/**
	 * Pairs DefCustomComponentDefinitionAccess with PkCustomComponentDefinitionAccess, separate
	 * from the non-custom component definition pair.
	 */
	static PkCustomComponentDefinitionAccess toPkCustomComponentDefinitionAccess( DefCustomComponentDefinitionAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkCustomComponentDefinitionAccess( obj, sess, policy );
	}

	/**
	 * Requires the DefPkCustomComponentDefinitionAccess implementation.
	 */
	static DefCustomComponentDefinitionAccess fromPkCustomComponentDefinitionAccess( PkCustomComponentDefinitionAccess obj ) {
		if (obj == null) return null;
		return ((DefPkCustomComponentDefinitionAccess) obj).fromPk();
	}

	/**
	 * Pairs DefCustomPanelDefinitionAccess with PkCustomPanelDefinitionAccess.
	 */
	static PkCustomPanelDefinitionAccess toPkCustomPanelDefinitionAccess( DefCustomPanelDefinitionAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkCustomPanelDefinitionAccess( obj, sess, policy );
	}

	/**
	 * Casts and unwraps through fromPk; a foreign implementation throws ClassCastException.
	 */
	static DefCustomPanelDefinitionAccess fromPkCustomPanelDefinitionAccess( PkCustomPanelDefinitionAccess obj ) {
		if (obj == null) return null;
		return ((DefPkCustomPanelDefinitionAccess) obj).fromPk();
	}

	/**
	 * Pairs DefDepartmentAccess with PkDepartmentAccess.
	 */
	static PkDepartmentAccess toPkDepartmentAccess( DefDepartmentAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkDepartmentAccess( obj, sess, policy );
	}

	/**
	 * Returns the storage-layer department access held by the wrapper, as reported by fromPk.
	 */
	static DefDepartmentAccess fromPkDepartmentAccess( PkDepartmentAccess obj ) {
		if (obj == null) return null;
		return ((DefPkDepartmentAccess) obj).fromPk();
	}

	/**
	 * Pairs DefDiagnosisNomenclatureAccess with PkDiagnosisNomenclatureAccess.
	 */
	static PkDiagnosisNomenclatureAccess toPkDiagnosisNomenclatureAccess( DefDiagnosisNomenclatureAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkDiagnosisNomenclatureAccess( obj, sess, policy );
	}

	/**
	 * Only DefPkDiagnosisNomenclatureAccess can be converted back.
	 */
	static DefDiagnosisNomenclatureAccess fromPkDiagnosisNomenclatureAccess( PkDiagnosisNomenclatureAccess obj ) {
		if (obj == null) return null;
		return ((DefPkDiagnosisNomenclatureAccess) obj).fromPk();
	}

	/**
	 * Pairs DefErrorAccess with PkErrorAccess. The records it relates to are converted by
	 * toPkErrorEntry and fromPkErrorEntry, whose names use ErrorEntry rather than Error.
	 */
	static PkErrorAccess toPkErrorAccess( DefErrorAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkErrorAccess( obj, sess, policy );
	}

	/**
	 * Casts to DefPkErrorAccess and returns its DefErrorAccess.
	 */
	static DefErrorAccess fromPkErrorAccess( PkErrorAccess obj ) {
		if (obj == null) return null;
		return ((DefPkErrorAccess) obj).fromPk();
	}

	/**
	 * Pairs DefEventAccess with PkEventAccess. EventCode has single-object converters above but no
	 * access pair.
	 */
	static PkEventAccess toPkEventAccess( DefEventAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkEventAccess( obj, sess, policy );
	}

	/**
	 * Null short-circuits; otherwise the argument must be a DefPkEventAccess.
	 */
	static DefEventAccess fromPkEventAccess( PkEventAccess obj ) {
		if (obj == null) return null;
		return ((DefPkEventAccess) obj).fromPk();
	}

	/**
	 * Pairs DefFilterAccess with PkFilterAccess. This is separate from the PlDataFilter access
	 * pair further down.
	 */
	static PkFilterAccess toPkFilterAccess( DefFilterAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkFilterAccess( obj, sess, policy );
	}

	/**
	 * Returns DefFilterAccess through DefPkFilterAccess.fromPk.
	 */
	static DefFilterAccess fromPkFilterAccess( PkFilterAccess obj ) {
		if (obj == null) return null;
		return ((DefPkFilterAccess) obj).fromPk();
	}

	/**
	 * Pairs DefHpickerAccess with PkHpickerAccess.
	 */
	static PkHpickerAccess toPkHpickerAccess( DefHpickerAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkHpickerAccess( obj, sess, policy );
	}

	/**
	 * A PkHpickerAccess from any other implementation fails at the cast.
	 */
	static DefHpickerAccess fromPkHpickerAccess( PkHpickerAccess obj ) {
		if (obj == null) return null;
		return ((DefPkHpickerAccess) obj).fromPk();
	}

	/**
	 * Pairs DefInstitutionAccess with PkInstitutionAccess.
	 */
	static PkInstitutionAccess toPkInstitutionAccess( DefInstitutionAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkInstitutionAccess( obj, sess, policy );
	}

	/**
	 * Reverses toPkInstitutionAccess; the session and policy held by the wrapper are not part of
	 * the returned storage type.
	 */
	static DefInstitutionAccess fromPkInstitutionAccess( PkInstitutionAccess obj ) {
		if (obj == null) return null;
		return ((DefPkInstitutionAccess) obj).fromPk();
	}

	/**
	 * Pairs DefIOAccess with PkIOAccess.
	 */
	static PkIOAccess toPkIOAccess( DefIOAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkIOAccess( obj, sess, policy );
	}

	/**
	 * Casts to DefPkIOAccess and returns its fromPk result.
	 */
	static DefIOAccess fromPkIOAccess( PkIOAccess obj ) {
		if (obj == null) return null;
		return ((DefPkIOAccess) obj).fromPk();
	}

	/**
	 * Pairs DefLocationAccess with PkLocationAccess. LocationSet has record converters but no
	 * access pair here.
	 */
	static PkLocationAccess toPkLocationAccess( DefLocationAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkLocationAccess( obj, sess, policy );
	}

	/**
	 * Only DefPkLocationAccess instances convert back to DefLocationAccess.
	 */
	static DefLocationAccess fromPkLocationAccess( PkLocationAccess obj ) {
		if (obj == null) return null;
		return ((DefPkLocationAccess) obj).fromPk();
	}

	/**
	 * Pairs DefLogAccess with PkLogAccess. The records on that side are converted by toPkLogEntry
	 * and toLogEntryList.
	 */
	static PkLogAccess toPkLogAccess( DefLogAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkLogAccess( obj, sess, policy );
	}

	/**
	 * Null passes through; non-null must be a DefPkLogAccess.
	 */
	static DefLogAccess fromPkLogAccess( PkLogAccess obj ) {
		if (obj == null) return null;
		return ((DefPkLogAccess) obj).fromPk();
	}

	/**
	 * Pairs DefLoginAccess with PkLoginAccess.
	 */
	static PkLoginAccess toPkLoginAccess( DefLoginAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkLoginAccess( obj, sess, policy );
	}

	/**
	 * Casts to DefPkLoginAccess and returns the storage-layer object.
	 */
	static DefLoginAccess fromPkLoginAccess( PkLoginAccess obj ) {
		if (obj == null) return null;
		return ((DefPkLoginAccess) obj).fromPk();
	}

	/**
	 * Pairs DefMedicationAccess with PkMedicationAccess, separate from the medication order pair
	 * that follows.
	 */
	static PkMedicationAccess toPkMedicationAccess( DefMedicationAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkMedicationAccess( obj, sess, policy );
	}

	/**
	 * A foreign PkMedicationAccess implementation throws ClassCastException.
	 */
	static DefMedicationAccess fromPkMedicationAccess( PkMedicationAccess obj ) {
		if (obj == null) return null;
		return ((DefPkMedicationAccess) obj).fromPk();
	}

	/**
	 * Pairs DefMedOrderAccess with PkMedOrderAccess.
	 */
	static PkMedOrderAccess toPkMedOrderAccess( DefMedOrderAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkMedOrderAccess( obj, sess, policy );
	}

	/**
	 * Returns DefMedOrderAccess through DefPkMedOrderAccess.fromPk.
	 */
	static DefMedOrderAccess fromPkMedOrderAccess( PkMedOrderAccess obj ) {
		if (obj == null) return null;
		return ((DefPkMedOrderAccess) obj).fromPk();
	}

	/**
	 * Pairs DefModifierNomenclatureAccess with PkModifierNomenclatureAccess.
	 */
	static PkModifierNomenclatureAccess toPkModifierNomenclatureAccess( DefModifierNomenclatureAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkModifierNomenclatureAccess( obj, sess, policy );
	}

	/**
	 * Requires the DefPk implementation; null gives null.
	 */
	static DefModifierNomenclatureAccess fromPkModifierNomenclatureAccess( PkModifierNomenclatureAccess obj ) {
		if (obj == null) return null;
		return ((DefPkModifierNomenclatureAccess) obj).fromPk();
	}

	/**
	 * Pairs DefModuleAccess with PkModuleAccess.
	 */
	static PkModuleAccess toPkModuleAccess( DefModuleAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkModuleAccess( obj, sess, policy );
	}

	/**
	 * Casts and unwraps through fromPk.
	 */
	static DefModuleAccess fromPkModuleAccess( PkModuleAccess obj ) {
		if (obj == null) return null;
		return ((DefPkModuleAccess) obj).fromPk();
	}

	/**
	 * Pairs DefNomenclatureAccess with PkNomenclatureAccess, the general form beside the charge,
	 * diagnosis and modifier variants.
	 */
	static PkNomenclatureAccess toPkNomenclatureAccess( DefNomenclatureAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkNomenclatureAccess( obj, sess, policy );
	}

	/**
	 * Only DefPkNomenclatureAccess converts back.
	 */
	static DefNomenclatureAccess fromPkNomenclatureAccess( PkNomenclatureAccess obj ) {
		if (obj == null) return null;
		return ((DefPkNomenclatureAccess) obj).fromPk();
	}

	/**
	 * Pairs DefNomenclatureCategoryAccess with PkNomenclatureCategoryAccess.
	 */
	static PkNomenclatureCategoryAccess toPkNomenclatureCategoryAccess( DefNomenclatureCategoryAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkNomenclatureCategoryAccess( obj, sess, policy );
	}

	/**
	 * Returns the category access through fromPk after the cast.
	 */
	static DefNomenclatureCategoryAccess fromPkNomenclatureCategoryAccess( PkNomenclatureCategoryAccess obj ) {
		if (obj == null) return null;
		return ((DefPkNomenclatureCategoryAccess) obj).fromPk();
	}

	/**
	 * Pairs DefNoteAccess with PkNoteAccess.
	 */
	static PkNoteAccess toPkNoteAccess( DefNoteAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkNoteAccess( obj, sess, policy );
	}

	/**
	 * A non-Def PkNoteAccess fails at the cast with ClassCastException.
	 */
	static DefNoteAccess fromPkNoteAccess( PkNoteAccess obj ) {
		if (obj == null) return null;
		return ((DefPkNoteAccess) obj).fromPk();
	}

	/**
	 * Pairs DefOrderAccess with PkOrderAccess, separate from the medication order pair above.
	 */
	static PkOrderAccess toPkOrderAccess( DefOrderAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkOrderAccess( obj, sess, policy );
	}

	/**
	 * Null short-circuits; otherwise a cast to DefPkOrderAccess and a fromPk call.
	 */
	static DefOrderAccess fromPkOrderAccess( PkOrderAccess obj ) {
		if (obj == null) return null;
		return ((DefPkOrderAccess) obj).fromPk();
	}

	/**
	 * Pairs DefPanelAccess with PkPanelAccess.
	 */
	static PkPanelAccess toPkPanelAccess( DefPanelAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkPanelAccess( obj, sess, policy );
	}

	/**
	 * Returns DefPanelAccess from the wrapper's fromPk.
	 */
	static DefPanelAccess fromPkPanelAccess( PkPanelAccess obj ) {
		if (obj == null) return null;
		return ((DefPkPanelAccess) obj).fromPk();
	}

	/**
	 * Pairs DefPanelDefinitionAccess with PkPanelDefinitionAccess, separate from the custom panel
	 * definition pair.
	 */
	static PkPanelDefinitionAccess toPkPanelDefinitionAccess( DefPanelDefinitionAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkPanelDefinitionAccess( obj, sess, policy );
	}

	/**
	 * Only DefPkPanelDefinitionAccess instances can be unwrapped here.
	 */
	static DefPanelDefinitionAccess fromPkPanelDefinitionAccess( PkPanelDefinitionAccess obj ) {
		if (obj == null) return null;
		return ((DefPkPanelDefinitionAccess) obj).fromPk();
	}

	/**
	 * Pairs DefPatientAccess with PkPatientAccess. PlaceHolderPatient has record converters below
	 * but no access pair.
	 */
	static PkPatientAccess toPkPatientAccess( DefPatientAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkPatientAccess( obj, sess, policy );
	}

	/**
	 * Casts to DefPkPatientAccess and returns its storage object.
	 */
	static DefPatientAccess fromPkPatientAccess( PkPatientAccess obj ) {
		if (obj == null) return null;
		return ((DefPkPatientAccess) obj).fromPk();
	}

	/**
	 * Pairs DefPlDataFilterAccess with PkPlDataFilterAccess.
	 */
	static PkPlDataFilterAccess toPkPlDataFilterAccess( DefPlDataFilterAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkPlDataFilterAccess( obj, sess, policy );
	}

	/**
	 * A foreign implementation throws ClassCastException; null returns null.
	 */
	static DefPlDataFilterAccess fromPkPlDataFilterAccess( PkPlDataFilterAccess obj ) {
		if (obj == null) return null;
		return ((DefPkPlDataFilterAccess) obj).fromPk();
	}

	/**
	 * Pairs DefPlProfileAccess with PkPlProfileAccess.
	 */
	static PkPlProfileAccess toPkPlProfileAccess( DefPlProfileAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkPlProfileAccess( obj, sess, policy );
	}

	/**
	 * Reverses toPkPlProfileAccess through fromPk.
	 */
	static DefPlProfileAccess fromPkPlProfileAccess( PkPlProfileAccess obj ) {
		if (obj == null) return null;
		return ((DefPkPlProfileAccess) obj).fromPk();
	}

	/**
	 * Pairs DefPositionAccess with PkPositionAccess.
	 */
	static PkPositionAccess toPkPositionAccess( DefPositionAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkPositionAccess( obj, sess, policy );
	}

	/**
	 * Requires DefPkPositionAccess for the cast to succeed.
	 */
	static DefPositionAccess fromPkPositionAccess( PkPositionAccess obj ) {
		if (obj == null) return null;
		return ((DefPkPositionAccess) obj).fromPk();
	}

	/**
	 * Pairs DefProblemAccess with PkProblemAccess. ProblemRelationship has record converters but
	 * no access pair.
	 */
	static PkProblemAccess toPkProblemAccess( DefProblemAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkProblemAccess( obj, sess, policy );
	}

	/**
	 * Returns DefProblemAccess through DefPkProblemAccess.fromPk.
	 */
	static DefProblemAccess fromPkProblemAccess( PkProblemAccess obj ) {
		if (obj == null) return null;
		return ((DefPkProblemAccess) obj).fromPk();
	}

	/**
	 * Pairs DefProviderGroupAccess with PkProviderGroupAccess.
	 */
	static PkProviderGroupAccess toPkProviderGroupAccess( DefProviderGroupAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkProviderGroupAccess( obj, sess, policy );
	}

	/**
	 * Null in gives null out; non-null must be the DefPk class.
	 */
	static DefProviderGroupAccess fromPkProviderGroupAccess( PkProviderGroupAccess obj ) {
		if (obj == null) return null;
		return ((DefPkProviderGroupAccess) obj).fromPk();
	}

	/**
	 * Pairs DefReferenceDataSetAccess with PkReferenceDataSetAccess. ReferenceDataValue has record
	 * converters but no access pair.
	 */
	static PkReferenceDataSetAccess toPkReferenceDataSetAccess( DefReferenceDataSetAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkReferenceDataSetAccess( obj, sess, policy );
	}

	/**
	 * Casts to DefPkReferenceDataSetAccess and returns its storage object.
	 */
	static DefReferenceDataSetAccess fromPkReferenceDataSetAccess( PkReferenceDataSetAccess obj ) {
		if (obj == null) return null;
		return ((DefPkReferenceDataSetAccess) obj).fromPk();
	}

	/**
	 * Pairs DefResultAccess with PkResultAccess.
	 */
	static PkResultAccess toPkResultAccess( DefResultAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkResultAccess( obj, sess, policy );
	}

	/**
	 * Only DefPkResultAccess converts back; anything else throws ClassCastException.
	 */
	static DefResultAccess fromPkResultAccess( PkResultAccess obj ) {
		if (obj == null) return null;
		return ((DefPkResultAccess) obj).fromPk();
	}

	/**
	 * Pairs DefSnapshotAccess with PkSnapshotAccess.
	 */
	static PkSnapshotAccess toPkSnapshotAccess( DefSnapshotAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkSnapshotAccess( obj, sess, policy );
	}

	/**
	 * Unwraps through fromPk after the cast.
	 */
	static DefSnapshotAccess fromPkSnapshotAccess( PkSnapshotAccess obj ) {
		if (obj == null) return null;
		return ((DefPkSnapshotAccess) obj).fromPk();
	}

	/**
	 * Pairs DefStockPhraseAccess with PkStockPhraseAccess.
	 */
	static PkStockPhraseAccess toPkStockPhraseAccess( DefStockPhraseAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkStockPhraseAccess( obj, sess, policy );
	}

	/**
	 * Requires DefPkStockPhraseAccess; null returns null.
	 */
	static DefStockPhraseAccess fromPkStockPhraseAccess( PkStockPhraseAccess obj ) {
		if (obj == null) return null;
		return ((DefPkStockPhraseAccess) obj).fromPk();
	}

	/**
	 * Pairs DefVitalAccess with PkVitalAccess.
	 */
	static PkVitalAccess toPkVitalAccess( DefVitalAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkVitalAccess( obj, sess, policy );
	}

	/**
	 * Returns DefVitalAccess through the wrapper's fromPk.
	 */
	static DefVitalAccess fromPkVitalAccess( PkVitalAccess obj ) {
		if (obj == null) return null;
		return ((DefPkVitalAccess) obj).fromPk();
	}

	/**
	 * The Pk name and the storage name differ here. PkUserAccess wraps DefPKPersonnelAccess, with
	 * "PK" in capitals, in a DefPkUserAccess. Code looking for a DefUserAccess in the storage
	 * package will not find one used here.
	 */
	static PkUserAccess toPkUserAccess( DefPKPersonnelAccess obj, Session sess
                                            , PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkUserAccess( obj, sess, policy );
	}

	/**
	 * Returns DefPKPersonnelAccess, not a user-named storage type. The cast is to DefPkUserAccess,
	 * so only wrappers made by toPkUserAccess or the same class convert back.
	 */
	static DefPKPersonnelAccess fromPkUserAccess( PkUserAccess obj ) {
		if (obj == null) return null;
		return ((DefPkUserAccess) obj).fromPk();
	}



	/**
	 * Starts the model converters. Most record types have a triple: toPkX wraps one record with
	 * session and policy, fromPkX unwraps it, and toXList builds the internal list type. Unlike
	 * the access wrappers, the results of fromPkX are data model objects from
	 * com.peltero.datamodel.
	 */
	static PkAccount toPkAccount( Account obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkAccount( obj, sess, policy );
	}

	/**
	 * Casts to DefPkAccount and returns its fromPk result. Passing any PkAccount implementation
	 * other than DefPkAccount throws ClassCastException.
	 */
	static Account fromPkAccount( PkAccount obj ) {
		if (obj == null) return null;
		return ((DefPkAccount) obj).fromPk();
	}

	/**
	 * Takes a raw Collection and no session or policy. It hands a fresh AccountList and the
	 * collection to UtilBase.populateList, then casts the return value to AccountList. A null
	 * collection gives null, not an empty list, so code iterating the result must still check for
	 * null.
	 */
	static AccountList toAccountList(Collection col) {
		if (col == null) return null;
		// The cast compiles because populateList's declared return type is wider than AccountList.
		// If that call ever returned something other than an AccountList, the cast would throw
		// ClassCastException.
		return (AccountList) UtilBase.populateList( new AccountList(), col );
	}

	/**
	 * Wraps the account-to-personnel relationship record. The internal name shortens personnel to
	 * Prsnl, and the Pk name keeps the same spelling.
	 */
	static PkAccountPrsnlRelationship toPkAccountPrsnlRelationship( AccountPrsnlRelationship obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkAccountPrsnlRelationship( obj, sess, policy );
	}

	/**
	 * Requires a DefPkAccountPrsnlRelationship; null returns null.
	 */
	static AccountPrsnlRelationship fromPkAccountPrsnlRelationship( PkAccountPrsnlRelationship obj ) {
		if (obj == null) return null;
		return ((DefPkAccountPrsnlRelationship) obj).fromPk();
	}

	/**
	 * Builds an AccountPrsnlRelationshipList through populateList. The element type of col is not
	 * checked at compile time because Collection is raw.
	 */
	static AccountPrsnlRelationshipList toAccountPrsnlRelationshipList(Collection col) {
		if (col == null) return null;
		return (AccountPrsnlRelationshipList) UtilBase.populateList( new AccountPrsnlRelationshipList(), col );
	}

	/**
	 * Wraps an Alert record in a new DefPkAlert with the caller's session and policy.
	 */
	static PkAlert toPkAlert( Alert obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkAlert( obj, sess, policy );
	}

	/**
	 * Returns the Alert from DefPkAlert.fromPk after the cast.
	 */
	static Alert fromPkAlert( PkAlert obj ) {
		if (obj == null) return null;
		return ((DefPkAlert) obj).fromPk();
	}

	/**
	 * A null collection returns null; otherwise a new AlertList is passed with col to
	 * populateList.
	 */
	static AlertList toAlertList(Collection col) {
		if (col == null) return null;
		return (AlertList) UtilBase.populateList( new AlertList(), col );
	}

	/**
	 * Wraps an Allergy in DefPkAllergy; sess and policy are forwarded without checks.
	 */
	static PkAllergy toPkAllergy( Allergy obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkAllergy( obj, sess, policy );
	}

	/**
	 * Only DefPkAllergy instances unwrap here.
	 */
	static Allergy fromPkAllergy( PkAllergy obj ) {
		if (obj == null) return null;
		return ((DefPkAllergy) obj).fromPk();
	}

	/**
	 * Builds an AllergyList. Because the parameter is a raw Collection, a caller can pass any
	 * collection and the compiler will not object.
	 */
	static AllergyList toAllergyList(Collection col) {
		if (col == null) return null;
		return (AllergyList) UtilBase.populateList( new AllergyList(), col );
	}

	/**
	 * Wraps an Attention record in DefPkAttention.
	 */
	static PkAttention toPkAttention( Attention obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkAttention( obj, sess, policy );
	}

	/**
	 * Casts to DefPkAttention and returns its fromPk result.
	 */
	static Attention fromPkAttention( PkAttention obj ) {
		if (obj == null) return null;
		return ((DefPkAttention) obj).fromPk();
	}

	/**
	 * Builds an AttentionList from col through populateList.
	 */
	static AttentionList toAttentionList(Collection col) {
		if (col == null) return null;
		return (AttentionList) UtilBase.populateList( new AttentionList(), col );
	}

	/**
	 * Wraps a BillingArea record. Its storage access counterpart is toPkBillingAreaAccess above.
	 */
	static PkBillingArea toPkBillingArea( BillingArea obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkBillingArea( obj, sess, policy );
	}

	/**
	 * A PkBillingArea from another implementation fails the cast.
	 */
	static BillingArea fromPkBillingArea( PkBillingArea obj ) {
		if (obj == null) return null;
		return ((DefPkBillingArea) obj).fromPk();
	}

	/**
	 * Builds a BillingAreaList; null col returns null.
	 */
	static BillingAreaList toBillingAreaList(Collection col) {
		if (col == null) return null;
		return (BillingAreaList) UtilBase.populateList( new BillingAreaList(), col );
	}

	/**
	 * Wraps a BillingBatch record in DefPkBillingBatch.
	 */
	static PkBillingBatch toPkBillingBatch( BillingBatch obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkBillingBatch( obj, sess, policy );
	}

	/**
	 * Returns BillingBatch from the wrapper's fromPk.
	 */
	static BillingBatch fromPkBillingBatch( PkBillingBatch obj ) {
		if (obj == null) return null;
		return ((DefPkBillingBatch) obj).fromPk();
	}

	/**
	 * Builds a BillingBatchList through populateList.
	 */
	static BillingBatchList toBillingBatchList(Collection col) {
		if (col == null) return null;
		return (BillingBatchList) UtilBase.populateList( new BillingBatchList(), col );
	}

	/**
	 * Wraps a BillingBatchSchedule. Unlike BillingBatch, this type has no access wrapper pair in
	 * this class.
	 */
	static PkBillingBatchSchedule toPkBillingBatchSchedule( BillingBatchSchedule obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkBillingBatchSchedule( obj, sess, policy );
	}

	/**
	 * Requires DefPkBillingBatchSchedule for the cast.
	 */
	static BillingBatchSchedule fromPkBillingBatchSchedule( PkBillingBatchSchedule obj ) {
		if (obj == null) return null;
		return ((DefPkBillingBatchSchedule) obj).fromPk();
	}

	/**
	 * Builds a BillingBatchScheduleList from col.
	 */
	static BillingBatchScheduleList toBillingBatchScheduleList(Collection col) {
		if (col == null) return null;
		return (BillingBatchScheduleList) UtilBase.populateList( new BillingBatchScheduleList(), col );
	}

	/**
	 * Wraps a BillingRouter record in DefPkBillingRouter.
	 */
	static PkBillingRouter toPkBillingRouter( BillingRouter obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkBillingRouter( obj, sess, policy );
	}

	/**
	 * Casts and unwraps; null returns null.
	 */
	static BillingRouter fromPkBillingRouter( PkBillingRouter obj ) {
		if (obj == null) return null;
		return ((DefPkBillingRouter) obj).fromPk();
	}

	/**
	 * Builds a BillingRouterList through populateList.
	 */
	static BillingRouterList toBillingRouterList(Collection col) {
		if (col == null) return null;
		return (BillingRouterList) UtilBase.populateList( new BillingRouterList(), col );
	}

	/**
	 * Wraps a Charge record. Each call creates a new DefPkCharge, so two wrappers for one Charge
	 * differ under ==.
	 */
	static PkCharge toPkCharge( Charge obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkCharge( obj, sess, policy );
	}

	/**
	 * Returns the Charge from DefPkCharge.fromPk.
	 */
	static Charge fromPkCharge( PkCharge obj ) {
		if (obj == null) return null;
		return ((DefPkCharge) obj).fromPk();
	}

	/**
	 * Builds a ChargeList. The method takes no session or policy, so the list is built from col
	 * alone.
	 */
	static ChargeList toChargeList(Collection col) {
		if (col == null) return null;
		return (ChargeList) UtilBase.populateList( new ChargeList(), col );
	}

	/**
	 * Wraps a ChargeCommonHeader in DefPkChargeCommonHeader.
	 */
	static PkChargeCommonHeader toPkChargeCommonHeader( ChargeCommonHeader obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkChargeCommonHeader( obj, sess, policy );
	}

	/**
	 * Only DefPkChargeCommonHeader converts back.
	 */
	static ChargeCommonHeader fromPkChargeCommonHeader( PkChargeCommonHeader obj ) {
		if (obj == null) return null;
		return ((DefPkChargeCommonHeader) obj).fromPk();
	}

	/**
	 * Builds a ChargeCommonHeaderList from col.
	 */
	static ChargeCommonHeaderList toChargeCommonHeaderList(Collection col) {
		if (col == null) return null;
		return (ChargeCommonHeaderList) UtilBase.populateList( new ChargeCommonHeaderList(), col );
	}

	/**
	 * Wraps a ChargeDiagnosis record in DefPkChargeDiagnosis.
	 */
	static PkChargeDiagnosis toPkChargeDiagnosis( ChargeDiagnosis obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkChargeDiagnosis( obj, sess, policy );
	}

	/**
	 * Casts to DefPkChargeDiagnosis; a foreign implementation throws ClassCastException.
	 */
	static ChargeDiagnosis fromPkChargeDiagnosis( PkChargeDiagnosis obj ) {
		if (obj == null) return null;
		return ((DefPkChargeDiagnosis) obj).fromPk();
	}

	/**
	 * Builds a ChargeDiagnosisList through populateList.
	 */
	static ChargeDiagnosisList toChargeDiagnosisList(Collection col) {
		if (col == null) return null;
		return (ChargeDiagnosisList) UtilBase.populateList( new ChargeDiagnosisList(), col );
	}

	/**
	 * Wraps a ChargeError. Its list method follows, but this class has no access wrapper pair for
	 * it.
	 */
	static PkChargeError toPkChargeError( ChargeError obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkChargeError( obj, sess, policy );
	}

	/**
	 * Returns ChargeError through the wrapper's fromPk.
	 */
	static ChargeError fromPkChargeError( PkChargeError obj ) {
		if (obj == null) return null;
		return ((DefPkChargeError) obj).fromPk();
	}

	/**
	 * Builds a ChargeErrorList; null col gives null.
	 */
	static ChargeErrorList toChargeErrorList(Collection col) {
		if (col == null) return null;
		return (ChargeErrorList) UtilBase.populateList( new ChargeErrorList(), col );
	}

	/**
	 * Wraps a ChargeHeaderDefinition in DefPkChargeHeaderDefinition.
	 */
	static PkChargeHeaderDefinition toPkChargeHeaderDefinition( ChargeHeaderDefinition obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkChargeHeaderDefinition( obj, sess, policy );
	}

	/**
	 * Requires DefPkChargeHeaderDefinition.
	 */
	static ChargeHeaderDefinition fromPkChargeHeaderDefinition( PkChargeHeaderDefinition obj ) {
		if (obj == null) return null;
		return ((DefPkChargeHeaderDefinition) obj).fromPk();
	}

	/**
	 * Builds a ChargeHeaderDefinitionList from col.
	 */
	static ChargeHeaderDefinitionList toChargeHeaderDefinitionList(Collection col) {
		if (col == null) return null;
		return (ChargeHeaderDefinitionList) UtilBase.populateList( new ChargeHeaderDefinitionList(), col );
	}

	/**
	 * Wraps a ChargeHeaderValue. This type is distinct from ChargeTransactionHeaderValue further
	 * down.
	 */
	static PkChargeHeaderValue toPkChargeHeaderValue( ChargeHeaderValue obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkChargeHeaderValue( obj, sess, policy );
	}

	/**
	 * Casts and unwraps through fromPk.
	 */
	static ChargeHeaderValue fromPkChargeHeaderValue( PkChargeHeaderValue obj ) {
		if (obj == null) return null;
		return ((DefPkChargeHeaderValue) obj).fromPk();
	}

	/**
	 * Builds a ChargeHeaderValueList through populateList.
	 */
	static ChargeHeaderValueList toChargeHeaderValueList(Collection col) {
		if (col == null) return null;
		return (ChargeHeaderValueList) UtilBase.populateList( new ChargeHeaderValueList(), col );
	}

	/**
	 * Wraps a ChargeMacro in DefPkChargeMacro.
	 */
	static PkChargeMacro toPkChargeMacro( ChargeMacro obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkChargeMacro( obj, sess, policy );
	}

	/**
	 * Only DefPkChargeMacro instances unwrap.
	 */
	static ChargeMacro fromPkChargeMacro( PkChargeMacro obj ) {
		if (obj == null) return null;
		return ((DefPkChargeMacro) obj).fromPk();
	}

	/**
	 * Builds a ChargeMacroList from col.
	 */
	static ChargeMacroList toChargeMacroList(Collection col) {
		if (col == null) return null;
		return (ChargeMacroList) UtilBase.populateList( new ChargeMacroList(), col );
	}

	/**
	 * Wraps a ChargeNomenclature record in DefPkChargeNomenclature.
	 */
	static PkChargeNomenclature toPkChargeNomenclature( ChargeNomenclature obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkChargeNomenclature( obj, sess, policy );
	}

	/**
	 * Returns ChargeNomenclature through fromPk after the cast.
	 */
	static ChargeNomenclature fromPkChargeNomenclature( PkChargeNomenclature obj ) {
		if (obj == null) return null;
		return ((DefPkChargeNomenclature) obj).fromPk();
	}

	/**
	 * Builds a ChargeNomenclatureList through populateList.
	 */
	static ChargeNomenclatureList toChargeNomenclatureList(Collection col) {
		if (col == null) return null;
		return (ChargeNomenclatureList) UtilBase.populateList( new ChargeNomenclatureList(), col );
	}

	/**
	 * Wraps a ChargeTransaction record. This is a charge record type and is separate from
	 * toPkTransaction, which wraps the repository Transaction.
	 */
	static PkChargeTransaction toPkChargeTransaction( ChargeTransaction obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkChargeTransaction( obj, sess, policy );
	}

	/**
	 * Requires DefPkChargeTransaction; null returns null.
	 */
	static ChargeTransaction fromPkChargeTransaction( PkChargeTransaction obj ) {
		if (obj == null) return null;
		return ((DefPkChargeTransaction) obj).fromPk();
	}

	/**
	 * Builds a ChargeTransactionList from col.
	 */
	static ChargeTransactionList toChargeTransactionList(Collection col) {
		if (col == null) return null;
		return (ChargeTransactionList) UtilBase.populateList( new ChargeTransactionList(), col );
	}

	/**
	 * Wraps a ChargeTransactionHeaderValue in DefPkChargeTransactionHeaderValue.
	 */
	static PkChargeTransactionHeaderValue toPkChargeTransactionHeaderValue( ChargeTransactionHeaderValue obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkChargeTransactionHeaderValue( obj, sess, policy );
	}

	/**
	 * Casts and unwraps; a foreign implementation throws ClassCastException.
	 */
	static ChargeTransactionHeaderValue fromPkChargeTransactionHeaderValue( PkChargeTransactionHeaderValue obj ) {
		if (obj == null) return null;
		return ((DefPkChargeTransactionHeaderValue) obj).fromPk();
	}

	/**
	 * Builds a ChargeTransactionHeaderValueList through populateList.
	 */
	static ChargeTransactionHeaderValueList toChargeTransactionHeaderValueList(Collection col) {
		if (col == null) return null;
		return (ChargeTransactionHeaderValueList) UtilBase.populateList( new ChargeTransactionHeaderValueList(), col );
	}

	/**
	 * The internal class is spelled PKClinicalEventDefinition, with a capital K, while the Pk
	 * interface is PkClinicalEventDefinition. The two names differ only in case, so read imports
	 * carefully when editing.
	 */
	static PkClinicalEventDefinition toPkClinicalEventDefinition( PKClinicalEventDefinition obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkClinicalEventDefinition( obj, sess, policy );
	}

	/**
	 * Returns the capital-K PKClinicalEventDefinition from DefPkClinicalEventDefinition.fromPk. No
	 * list method exists for this type in this class.
	 */
	static PKClinicalEventDefinition fromPkClinicalEventDefinition( PkClinicalEventDefinition obj ) {
		if (obj == null) return null;
		return ((DefPkClinicalEventDefinition) obj).fromPk();
	}

	/**
	 * Wraps a CodeEdit in DefPkCodeEdit.
	 */
	static PkCodeEdit toPkCodeEdit( CodeEdit obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkCodeEdit( obj, sess, policy );
	}

	/**
	 * Only DefPkCodeEdit converts back.
	 */
	static CodeEdit fromPkCodeEdit( PkCodeEdit obj ) {
		if (obj == null) return null;
		return ((DefPkCodeEdit) obj).fromPk();
	}

	/**
	 * Builds a CodeEditList from col.
	 */
	static CodeEditList toCodeEditList(Collection col) {
		if (col == null) return null;
		return (CodeEditList) UtilBase.populateList( new CodeEditList(), col );
	}

	/**
	 * Wraps a CodeEditAux record in DefPkCodeEditAux.
	 */
	static PkCodeEditAux toPkCodeEditAux( CodeEditAux obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkCodeEditAux( obj, sess, policy );
	}

	/**
	 * Returns CodeEditAux through fromPk after the cast.
	 */
	static CodeEditAux fromPkCodeEditAux( PkCodeEditAux obj ) {
		if (obj == null) return null;
		return ((DefPkCodeEditAux) obj).fromPk();
	}

	/**
	 * Builds a CodeEditAuxList through populateList.
	 */
	static CodeEditAuxList toCodeEditAuxList(Collection col) {
		if (col == null) return null;
		return (CodeEditAuxList) UtilBase.populateList( new CodeEditAuxList(), col );
	}

	/**
	 * Wraps a CodeEditMessage in DefPkCodeEditMessage.
	 */
	static PkCodeEditMessage toPkCodeEditMessage( CodeEditMessage obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkCodeEditMessage( obj, sess, policy );
	}

	/**
	 * Requires DefPkCodeEditMessage for the cast.
	 */
	static CodeEditMessage fromPkCodeEditMessage( PkCodeEditMessage obj ) {
		if (obj == null) return null;
		return ((DefPkCodeEditMessage) obj).fromPk();
	}

	/**
	 * Builds a CodeEditMessageList; null col returns null.
	 */
	static CodeEditMessageList toCodeEditMessageList(Collection col) {
		if (col == null) return null;
		return (CodeEditMessageList) UtilBase.populateList( new CodeEditMessageList(), col );
	}

	/**
	 * Wraps a Comment record. This type has no access wrapper pair in this class.
	 */
	static PkComment toPkComment( Comment obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkComment( obj, sess, policy );
	}

	/**
	 * Casts to DefPkComment and returns its fromPk result.
	 */
	static Comment fromPkComment( PkComment obj ) {
		if (obj == null) return null;
		return ((DefPkComment) obj).fromPk();
	}

	/**
	 * Builds a CommentList from col.
	 */
	static CommentList toCommentList(Collection col) {
		if (col == null) return null;
		return (CommentList) UtilBase.populateList( new CommentList(), col );
	}

	/**
	 * Wraps a Component in DefPkComponent with session and policy.
	 */
	static PkComponent toPkComponent( Component obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkComponent( obj, sess, policy );
	}

	/**
	 * Only DefPkComponent instances unwrap here.
	 */
	static Component fromPkComponent( PkComponent obj ) {
		if (obj == null) return null;
		return ((DefPkComponent) obj).fromPk();
	}

	/**
	 * Builds a ComponentList through populateList.
	 */
	static ComponentList toComponentList(Collection col) {
		if (col == null) return null;
		return (ComponentList) UtilBase.populateList( new ComponentList(), col );
	}

	/**
	 * Wraps a ComponentDefinition in DefPkComponentDefinition.
	 */
	static PkComponentDefinition toPkComponentDefinition( ComponentDefinition obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkComponentDefinition( obj, sess, policy );
	}

	/**
	 * Returns ComponentDefinition through fromPk.
	 */
	static ComponentDefinition fromPkComponentDefinition( PkComponentDefinition obj ) {
		if (obj == null) return null;
		return ((DefPkComponentDefinition) obj).fromPk();
	}

	/**
	 * Builds a ComponentDefinitionList from col.
	 */
	static ComponentDefinitionList toComponentDefinitionList(Collection col) {
		if (col == null) return null;
		return (ComponentDefinitionList) UtilBase.populateList( new ComponentDefinitionList(), col );
	}

	/**
	 * Wraps a ComponentToPanelStatus record.
	 */
	static PkComponentToPanelStatus toPkComponentToPanelStatus( ComponentToPanelStatus obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkComponentToPanelStatus( obj, sess, policy );
	}

	/**
	 * Requires DefPkComponentToPanelStatus; a foreign implementation fails the cast.
	 */
	static ComponentToPanelStatus fromPkComponentToPanelStatus( PkComponentToPanelStatus obj ) {
		if (obj == null) return null;
		return ((DefPkComponentToPanelStatus) obj).fromPk();
	}

	/**
	 * Builds a ComponentToPanelStatusList through populateList.
	 */
	static ComponentToPanelStatusList toComponentToPanelStatusList(Collection col) {
		if (col == null) return null;
		return (ComponentToPanelStatusList) UtilBase.populateList( new ComponentToPanelStatusList(), col );
	}

	/**
	 * Wraps a CustomComponentDefinition in its DefPk class.
	 */
	static PkCustomComponentDefinition toPkCustomComponentDefinition( CustomComponentDefinition obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkCustomComponentDefinition( obj, sess, policy );
	}

	/**
	 * Casts and unwraps; null returns null.
	 */
	static CustomComponentDefinition fromPkCustomComponentDefinition( PkCustomComponentDefinition obj ) {
		if (obj == null) return null;
		return ((DefPkCustomComponentDefinition) obj).fromPk();
	}

	/**
	 * Builds a CustomComponentDefinitionList from col.
	 */
	static CustomComponentDefinitionList toCustomComponentDefinitionList(Collection col) {
		if (col == null) return null;
		return (CustomComponentDefinitionList) UtilBase.populateList( new CustomComponentDefinitionList(), col );
	}

	/**
	 * Wraps a CustomPanelDefinition in DefPkCustomPanelDefinition.
	 */
	static PkCustomPanelDefinition toPkCustomPanelDefinition( CustomPanelDefinition obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkCustomPanelDefinition( obj, sess, policy );
	}

	/**
	 * Only DefPkCustomPanelDefinition converts back.
	 */
	static CustomPanelDefinition fromPkCustomPanelDefinition( PkCustomPanelDefinition obj ) {
		if (obj == null) return null;
		return ((DefPkCustomPanelDefinition) obj).fromPk();
	}

	/**
	 * Builds a CustomPanelDefinitionList through populateList.
	 */
	static CustomPanelDefinitionList toCustomPanelDefinitionList(Collection col) {
		if (col == null) return null;
		return (CustomPanelDefinitionList) UtilBase.populateList( new CustomPanelDefinitionList(), col );
	}

	/**
	 * Wraps a Department in DefPkDepartment.
	 */
	static PkDepartment toPkDepartment( Department obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkDepartment( obj, sess, policy );
	}

	/**
	 * Returns Department through the wrapper's fromPk.
	 */
	static Department fromPkDepartment( PkDepartment obj ) {
		if (obj == null) return null;
		return ((DefPkDepartment) obj).fromPk();
	}

	/**
	 * Builds a DepartmentList from col.
	 */
	static DepartmentList toDepartmentList(Collection col) {
		if (col == null) return null;
		return (DepartmentList) UtilBase.populateList( new DepartmentList(), col );
	}

	/**
	 * Wraps a DiagnosisNomenclature record.
	 */
	static PkDiagnosisNomenclature toPkDiagnosisNomenclature( DiagnosisNomenclature obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkDiagnosisNomenclature( obj, sess, policy );
	}

	/**
	 * Requires DefPkDiagnosisNomenclature for the cast.
	 */
	static DiagnosisNomenclature fromPkDiagnosisNomenclature( PkDiagnosisNomenclature obj ) {
		if (obj == null) return null;
		return ((DefPkDiagnosisNomenclature) obj).fromPk();
	}

	/**
	 * Builds a DiagnosisNomenclatureList through populateList.
	 */
	static DiagnosisNomenclatureList toDiagnosisNomenclatureList(Collection col) {
		if (col == null) return null;
		return (DiagnosisNomenclatureList) UtilBase.populateList( new DiagnosisNomenclatureList(), col );
	}

	/**
	 * Wraps a DynamicProperty. This type has no access wrapper pair in this class.
	 */
	static PkDynamicProperty toPkDynamicProperty( DynamicProperty obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkDynamicProperty( obj, sess, policy );
	}

	/**
	 * Casts to DefPkDynamicProperty and returns its fromPk result.
	 */
	static DynamicProperty fromPkDynamicProperty( PkDynamicProperty obj ) {
		if (obj == null) return null;
		return ((DefPkDynamicProperty) obj).fromPk();
	}

	/**
	 * Builds a DynamicPropertyList; null col gives null.
	 */
	static DynamicPropertyList toDynamicPropertyList(Collection col) {
		if (col == null) return null;
		return (DynamicPropertyList) UtilBase.populateList( new DynamicPropertyList(), col );
	}

	/**
	 * Wraps an ErrorEntry. Its storage access counterpart is the DefErrorAccess pair above, whose
	 * name drops Entry.
	 */
	static PkErrorEntry toPkErrorEntry( ErrorEntry obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkErrorEntry( obj, sess, policy );
	}

	/**
	 * Only DefPkErrorEntry unwraps here.
	 */
	static ErrorEntry fromPkErrorEntry( PkErrorEntry obj ) {
		if (obj == null) return null;
		return ((DefPkErrorEntry) obj).fromPk();
	}

	/**
	 * Builds an ErrorEntryList from col.
	 */
	static ErrorEntryList toErrorEntryList(Collection col) {
		if (col == null) return null;
		return (ErrorEntryList) UtilBase.populateList( new ErrorEntryList(), col );
	}

	/**
	 * Wraps an Event in DefPkEvent with the caller's session and policy.
	 */
	static PkEvent toPkEvent( Event obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkEvent( obj, sess, policy );
	}

	/**
	 * Returns Event through fromPk after the cast.
	 */
	static Event fromPkEvent( PkEvent obj ) {
		if (obj == null) return null;
		return ((DefPkEvent) obj).fromPk();
	}

	/**
	 * Builds an EventList through populateList.
	 */
	static EventList toEventList(Collection col) {
		if (col == null) return null;
		return (EventList) UtilBase.populateList( new EventList(), col );
	}

	/**
	 * Wraps a Filter record; PlDataFilter has its own separate converters below.
	 */
	static PkFilter toPkFilter( Filter obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkFilter( obj, sess, policy );
	}

	/**
	 * Requires DefPkFilter; a foreign implementation throws ClassCastException.
	 */
	static Filter fromPkFilter( PkFilter obj ) {
		if (obj == null) return null;
		return ((DefPkFilter) obj).fromPk();
	}

	/**
	 * Builds a FilterList from col.
	 */
	static FilterList toFilterList(Collection col) {
		if (col == null) return null;
		return (FilterList) UtilBase.populateList( new FilterList(), col );
	}

	/**
	 * Wraps a FieldInstance. This type has no access wrapper pair in this class.
	 */
	static PkFieldInstance toPkFieldInstance( FieldInstance obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkFieldInstance( obj, sess, policy );
	}

	/**
	 * Casts and unwraps through fromPk.
	 */
	static FieldInstance fromPkFieldInstance( PkFieldInstance obj ) {
		if (obj == null) return null;
		return ((DefPkFieldInstance) obj).fromPk();
	}

	/**
	 * Builds a FieldInstanceList through populateList.
	 */
	static FieldInstanceList toFieldInstanceList(Collection col) {
		if (col == null) return null;
		return (FieldInstanceList) UtilBase.populateList( new FieldInstanceList(), col );
	}

	/**
	 * Wraps an Hpicker record in DefPkHpicker.
	 */
	static PkHpicker toPkHpicker( Hpicker obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkHpicker( obj, sess, policy );
	}

	/**
	 * Only DefPkHpicker converts back.
	 */
	static Hpicker fromPkHpicker( PkHpicker obj ) {
		if (obj == null) return null;
		return ((DefPkHpicker) obj).fromPk();
	}

	/**
	 * Builds an HpickerList from col.
	 */
	static HpickerList toHpickerList(Collection col) {
		if (col == null) return null;
		return (HpickerList) UtilBase.populateList( new HpickerList(), col );
	}

	/**
	 * Wraps an Institution in DefPkInstitution.
	 */
	static PkInstitution toPkInstitution( Institution obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkInstitution( obj, sess, policy );
	}

	/**
	 * Returns Institution through the wrapper's fromPk.
	 */
	static Institution fromPkInstitution( PkInstitution obj ) {
		if (obj == null) return null;
		return ((DefPkInstitution) obj).fromPk();
	}

	/**
	 * Builds an InstitutionList through populateList.
	 */
	static InstitutionList toInstitutionList(Collection col) {
		if (col == null) return null;
		return (InstitutionList) UtilBase.populateList( new InstitutionList(), col );
	}

	/**
	 * Wraps an IO record in DefPkIO.
	 */
	static PkIO toPkIO( IO obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkIO( obj, sess, policy );
	}

	/**
	 * Requires DefPkIO for the cast; null returns null.
	 */
	static IO fromPkIO( PkIO obj ) {
		if (obj == null) return null;
		return ((DefPkIO) obj).fromPk();
	}

	/**
	 * Builds an IOList from col.
	 */
	static IOList toIOList(Collection col) {
		if (col == null) return null;
		return (IOList) UtilBase.populateList( new IOList(), col );
	}

	/**
	 * Wraps a Location in DefPkLocation.
	 */
	static PkLocation toPkLocation( Location obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkLocation( obj, sess, policy );
	}

	/**
	 * Casts to DefPkLocation and returns its fromPk result.
	 */
	static Location fromPkLocation( PkLocation obj ) {
		if (obj == null) return null;
		return ((DefPkLocation) obj).fromPk();
	}

	/**
	 * Builds a LocationList through populateList.
	 */
	static LocationList toLocationList(Collection col) {
		if (col == null) return null;
		return (LocationList) UtilBase.populateList( new LocationList(), col );
	}

	/**
	 * Wraps a LocationSet. Its converters sit beside Location, but it has no access pair of its
	 * own.
	 */
	static PkLocationSet toPkLocationSet( LocationSet obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkLocationSet( obj, sess, policy );
	}

	/**
	 * Only DefPkLocationSet unwraps.
	 */
	static LocationSet fromPkLocationSet( PkLocationSet obj ) {
		if (obj == null) return null;
		return ((DefPkLocationSet) obj).fromPk();
	}

	/**
	 * Builds a LocationSetList from col.
	 */
	static LocationSetList toLocationSetList(Collection col) {
		if (col == null) return null;
		return (LocationSetList) UtilBase.populateList( new LocationSetList(), col );
	}

	/**
	 * Wraps a LogEntry, the record side of the DefLogAccess pair above.
	 */
	static PkLogEntry toPkLogEntry( LogEntry obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkLogEntry( obj, sess, policy );
	}

	/**
	 * Returns LogEntry through fromPk after the cast.
	 */
	static LogEntry fromPkLogEntry( PkLogEntry obj ) {
		if (obj == null) return null;
		return ((DefPkLogEntry) obj).fromPk();
	}

	/**
	 * Builds a LogEntryList through populateList.
	 */
	static LogEntryList toLogEntryList(Collection col) {
		if (col == null) return null;
		return (LogEntryList) UtilBase.populateList( new LogEntryList(), col );
	}

	/**
	 * Wraps a Login in DefPkLogin. This record type has single-object converters but no list
	 * method here.
	 */
	static PkLogin toPkLogin( Login obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkLogin( obj, sess, policy );
	}

	/**
	 * Requires DefPkLogin; a foreign PkLogin throws ClassCastException.
	 */
	static Login fromPkLogin( PkLogin obj ) {
		if (obj == null) return null;
		return ((DefPkLogin) obj).fromPk();
	}

	/**
	 * Wraps a Medication in DefPkMedication.
	 */
	static PkMedication toPkMedication( Medication obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkMedication( obj, sess, policy );
	}

	/**
	 * Casts and unwraps; null returns null.
	 */
	static Medication fromPkMedication( PkMedication obj ) {
		if (obj == null) return null;
		return ((DefPkMedication) obj).fromPk();
	}

	/**
	 * Builds a MedicationList from col.
	 */
	static MedicationList toMedicationList(Collection col) {
		if (col == null) return null;
		return (MedicationList) UtilBase.populateList( new MedicationList(), col );
	}

	/**
	 * Wraps a MedOrder record in DefPkMedOrder.
	 */
	static PkMedOrder toPkMedOrder( MedOrder obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkMedOrder( obj, sess, policy );
	}

	/**
	 * Only DefPkMedOrder converts back.
	 */
	static MedOrder fromPkMedOrder( PkMedOrder obj ) {
		if (obj == null) return null;
		return ((DefPkMedOrder) obj).fromPk();
	}

	/**
	 * Builds a MedOrderList through populateList.
	 */
	static MedOrderList toMedOrderList(Collection col) {
		if (col == null) return null;
		return (MedOrderList) UtilBase.populateList( new MedOrderList(), col );
	}

	/**
	 * Wraps a ModifierNomenclature in its DefPk class.
	 */
	static PkModifierNomenclature toPkModifierNomenclature( ModifierNomenclature obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkModifierNomenclature( obj, sess, policy );
	}

	/**
	 * Returns ModifierNomenclature through fromPk.
	 */
	static ModifierNomenclature fromPkModifierNomenclature( PkModifierNomenclature obj ) {
		if (obj == null) return null;
		return ((DefPkModifierNomenclature) obj).fromPk();
	}

	/**
	 * Builds a ModifierNomenclatureList from col.
	 */
	static ModifierNomenclatureList toModifierNomenclatureList(Collection col) {
		if (col == null) return null;
		return (ModifierNomenclatureList) UtilBase.populateList( new ModifierNomenclatureList(), col );
	}

	/**
	 * Wraps a Module record in DefPkModule.
	 */
	static PkModule toPkModule( Module obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkModule( obj, sess, policy );
	}

	/**
	 * Requires DefPkModule for the cast.
	 */
	static Module fromPkModule( PkModule obj ) {
		if (obj == null) return null;
		return ((DefPkModule) obj).fromPk();
	}

	/**
	 * Builds a ModuleList through populateList.
	 */
	static ModuleList toModuleList(Collection col) {
		if (col == null) return null;
		return (ModuleList) UtilBase.populateList( new ModuleList(), col );
	}

	/**
	 * Wraps a Note in DefPkNote.
	 */
	static PkNote toPkNote( Note obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkNote( obj, sess, policy );
	}

	/**
	 * Casts to DefPkNote and returns its fromPk result.
	 */
	static Note fromPkNote( PkNote obj ) {
		if (obj == null) return null;
		return ((DefPkNote) obj).fromPk();
	}

	/**
	 * Builds a NoteList; null col gives null.
	 */
	static NoteList toNoteList(Collection col) {
		if (col == null) return null;
		return (NoteList) UtilBase.populateList( new NoteList(), col );
	}

	/**
	 * Wraps an Order record in DefPkOrder, separate from MedOrder.
	 */
	static PkOrder toPkOrder( Order obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkOrder( obj, sess, policy );
	}

	/**
	 * Only DefPkOrder unwraps here.
	 */
	static Order fromPkOrder( PkOrder obj ) {
		if (obj == null) return null;
		return ((DefPkOrder) obj).fromPk();
	}

	/**
	 * Builds an OrderList from col.
	 */
	static OrderList toOrderList(Collection col) {
		if (col == null) return null;
		return (OrderList) UtilBase.populateList( new OrderList(), col );
	}

	/**
	 * Wraps a Nomenclature in DefPkNomenclature.
	 */
	static PkNomenclature toPkNomenclature( Nomenclature obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkNomenclature( obj, sess, policy );
	}

	/**
	 * Returns Nomenclature through fromPk after the cast.
	 */
	static Nomenclature fromPkNomenclature( PkNomenclature obj ) {
		if (obj == null) return null;
		return ((DefPkNomenclature) obj).fromPk();
	}

	/**
	 * Builds a NomenclatureList through populateList.
	 */
	static NomenclatureList toNomenclatureList(Collection col) {
		if (col == null) return null;
		return (NomenclatureList) UtilBase.populateList( new NomenclatureList(), col );
	}

	/**
	 * Wraps a NomenclatureCategory in its DefPk class.
	 */
	static PkNomenclatureCategory toPkNomenclatureCategory( NomenclatureCategory obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkNomenclatureCategory( obj, sess, policy );
	}

	/**
	 * Requires DefPkNomenclatureCategory; a foreign implementation fails the cast.
	 */
	static NomenclatureCategory fromPkNomenclatureCategory( PkNomenclatureCategory obj ) {
		if (obj == null) return null;
		return ((DefPkNomenclatureCategory) obj).fromPk();
	}

	/**
	 * Builds a NomenclatureCategoryList from col.
	 */
	static NomenclatureCategoryList toNomenclatureCategoryList(Collection col) {
		if (col == null) return null;
		return (NomenclatureCategoryList) UtilBase.populateList( new NomenclatureCategoryList(), col );
	}

	/**
	 * Wraps a Panel in DefPkPanel.
	 */
	static PkPanel toPkPanel( Panel obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkPanel( obj, sess, policy );
	}

	/**
	 * Casts and unwraps; null returns null.
	 */
	static Panel fromPkPanel( PkPanel obj ) {
		if (obj == null) return null;
		return ((DefPkPanel) obj).fromPk();
	}

	/**
	 * Builds a PanelList through populateList.
	 */
	static PanelList toPanelList(Collection col) {
		if (col == null) return null;
		return (PanelList) UtilBase.populateList( new PanelList(), col );
	}

	/**
	 * Wraps a PanelDefinition in DefPkPanelDefinition.
	 */
	static PkPanelDefinition toPkPanelDefinition( PanelDefinition obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkPanelDefinition( obj, sess, policy );
	}

	/**
	 * Only DefPkPanelDefinition converts back.
	 */
	static PanelDefinition fromPkPanelDefinition( PkPanelDefinition obj ) {
		if (obj == null) return null;
		return ((DefPkPanelDefinition) obj).fromPk();
	}

	/**
	 * Builds a PanelDefinitionList from col.
	 */
	static PanelDefinitionList toPanelDefinitionList(Collection col) {
		if (col == null) return null;
		return (PanelDefinitionList) UtilBase.populateList( new PanelDefinitionList(), col );
	}

	/**
	 * Wraps a Patient record. PatientList also owns the nested Statistics type wrapped by
	 * toPkPlStatistics.
	 */
	static PkPatient toPkPatient( Patient obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkPatient( obj, sess, policy );
	}

	/**
	 * Returns Patient through the wrapper's fromPk.
	 */
	static Patient fromPkPatient( PkPatient obj ) {
		if (obj == null) return null;
		return ((DefPkPatient) obj).fromPk();
	}

	/**
	 * Builds a PatientList through populateList, which is the same list class whose nested
	 * Statistics type is converted near the top of this class.
	 */
	static PatientList toPatientList(Collection col) {
		if (col == null) return null;
		return (PatientList) UtilBase.populateList( new PatientList(), col );
	}

	/**
	 * Wraps a Personnel record. The PkUser converters at the end take the different type
	 * PKPersonnel.
	 */
	static PkPersonnel toPkPersonnel( Personnel obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkPersonnel( obj, sess, policy );
	}

	/**
	 * Requires DefPkPersonnel for the cast.
	 */
	static Personnel fromPkPersonnel( PkPersonnel obj ) {
		if (obj == null) return null;
		return ((DefPkPersonnel) obj).fromPk();
	}

	/**
	 * Builds a PersonnelList from col.
	 */
	static PersonnelList toPersonnelList(Collection col) {
		if (col == null) return null;
		return (PersonnelList) UtilBase.populateList( new PersonnelList(), col );
	}

	/**
	 * Wraps a PersonnelRelationship. There is no list method for this type here.
	 */
	static PkPersonnelRelationship toPkPersonnelRelationship( PersonnelRelationship obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkPersonnelRelationship( obj, sess, policy );
	}

	/**
	 * Casts to DefPkPersonnelRelationship and returns its fromPk result.
	 */
	static PersonnelRelationship fromPkPersonnelRelationship( PkPersonnelRelationship obj ) {
		if (obj == null) return null;
		return ((DefPkPersonnelRelationship) obj).fromPk();
	}

	/**
	 * Wraps a PersonnelType in DefPkPersonnelType.
	 */
	static PkPersonnelType toPkPersonnelType( PersonnelType obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkPersonnelType( obj, sess, policy );
	}

	/**
	 * Only DefPkPersonnelType unwraps.
	 */
	static PersonnelType fromPkPersonnelType( PkPersonnelType obj ) {
		if (obj == null) return null;
		return ((DefPkPersonnelType) obj).fromPk();
	}

	/**
	 * Builds a PersonnelTypeList through populateList.
	 */
	static PersonnelTypeList toPersonnelTypeList(Collection col) {
		if (col == null) return null;
		return (PersonnelTypeList) UtilBase.populateList( new PersonnelTypeList(), col );
	}

	/**
	 * Wraps a PlaceHolderPatient, a type distinct from Patient with its own DefPk class.
	 */
	static PkPlaceHolderPatient toPkPlaceHolderPatient( PlaceHolderPatient obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkPlaceHolderPatient( obj, sess, policy );
	}

	/**
	 * Returns PlaceHolderPatient through fromPk after the cast.
	 */
	static PlaceHolderPatient fromPkPlaceHolderPatient( PkPlaceHolderPatient obj ) {
		if (obj == null) return null;
		return ((DefPkPlaceHolderPatient) obj).fromPk();
	}

	/**
	 * Builds a PlaceHolderPatientList from col.
	 */
	static PlaceHolderPatientList toPlaceHolderPatientList(Collection col) {
		if (col == null) return null;
		return (PlaceHolderPatientList) UtilBase.populateList( new PlaceHolderPatientList(), col );
	}

	/**
	 * Wraps a PlDataFilter in DefPkPlDataFilter.
	 */
	static PkPlDataFilter toPkPlDataFilter( PlDataFilter obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkPlDataFilter( obj, sess, policy );
	}

	/**
	 * Requires DefPkPlDataFilter; null returns null.
	 */
	static PlDataFilter fromPkPlDataFilter( PkPlDataFilter obj ) {
		if (obj == null) return null;
		return ((DefPkPlDataFilter) obj).fromPk();
	}

	/**
	 * Builds a PlDataFilterList through populateList.
	 */
	static PlDataFilterList toPlDataFilterList(Collection col) {
		if (col == null) return null;
		return (PlDataFilterList) UtilBase.populateList( new PlDataFilterList(), col );
	}

	/**
	 * Wraps a PlProfile in DefPkPlProfile.
	 */
	static PkPlProfile toPkPlProfile( PlProfile obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkPlProfile( obj, sess, policy );
	}

	/**
	 * Casts and unwraps through fromPk.
	 */
	static PlProfile fromPkPlProfile( PkPlProfile obj ) {
		if (obj == null) return null;
		return ((DefPkPlProfile) obj).fromPk();
	}

	/**
	 * Builds a PlProfileList from col.
	 */
	static PlProfileList toPlProfileList(Collection col) {
		if (col == null) return null;
		return (PlProfileList) UtilBase.populateList( new PlProfileList(), col );
	}

	/**
	 * Wraps a Position record in DefPkPosition.
	 */
	static PkPosition toPkPosition( Position obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkPosition( obj, sess, policy );
	}

	/**
	 * Only DefPkPosition converts back.
	 */
	static Position fromPkPosition( PkPosition obj ) {
		if (obj == null) return null;
		return ((DefPkPosition) obj).fromPk();
	}

	/**
	 * Builds a PositionList through populateList.
	 */
	static PositionList toPositionList(Collection col) {
		if (col == null) return null;
		return (PositionList) UtilBase.populateList( new PositionList(), col );
	}

	/**
	 * Wraps a Preference. This type has no access wrapper pair in this class.
	 */
	static PkPreference toPkPreference( Preference obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkPreference( obj, sess, policy );
	}

	/**
	 * Returns Preference through the wrapper's fromPk.
	 */
	static Preference fromPkPreference( PkPreference obj ) {
		if (obj == null) return null;
		return ((DefPkPreference) obj).fromPk();
	}

	/**
	 * Builds a PreferenceList from col.
	 */
	static PreferenceList toPreferenceList(Collection col) {
		if (col == null) return null;
		return (PreferenceList) UtilBase.populateList( new PreferenceList(), col );
	}

	/**
	 * Wraps a Problem in DefPkProblem.
	 */
	static PkProblem toPkProblem( Problem obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkProblem( obj, sess, policy );
	}

	/**
	 * Requires DefPkProblem for the cast.
	 */
	static Problem fromPkProblem( PkProblem obj ) {
		if (obj == null) return null;
		return ((DefPkProblem) obj).fromPk();
	}

	/**
	 * Builds a ProblemList through populateList.
	 */
	static ProblemList toProblemList(Collection col) {
		if (col == null) return null;
		return (ProblemList) UtilBase.populateList( new ProblemList(), col );
	}

	/**
	 * Wraps a ProblemRelationship in its DefPk class.
	 */
	static PkProblemRelationship toPkProblemRelationship( ProblemRelationship obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkProblemRelationship( obj, sess, policy );
	}

	/**
	 * Casts to DefPkProblemRelationship and returns its fromPk result.
	 */
	static ProblemRelationship fromPkProblemRelationship( PkProblemRelationship obj ) {
		if (obj == null) return null;
		return ((DefPkProblemRelationship) obj).fromPk();
	}

	/**
	 * Builds a ProblemRelationshipList; null col gives null.
	 */
	static ProblemRelationshipList toProblemRelationshipList(Collection col) {
		if (col == null) return null;
		return (ProblemRelationshipList) UtilBase.populateList( new ProblemRelationshipList(), col );
	}

	/**
	 * Wraps a ProviderGroup in DefPkProviderGroup.
	 */
	static PkProviderGroup toPkProviderGroup( ProviderGroup obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkProviderGroup( obj, sess, policy );
	}

	/**
	 * Only DefPkProviderGroup unwraps.
	 */
	static ProviderGroup fromPkProviderGroup( PkProviderGroup obj ) {
		if (obj == null) return null;
		return ((DefPkProviderGroup) obj).fromPk();
	}

	/**
	 * Builds a ProviderGroupList from col.
	 */
	static ProviderGroupList toProviderGroupList(Collection col) {
		if (col == null) return null;
		return (ProviderGroupList) UtilBase.populateList( new ProviderGroupList(), col );
	}

	/**
	 * Wraps a Reaction. This type has no access wrapper pair in this class.
	 */
	static PkReaction toPkReaction( Reaction obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkReaction( obj, sess, policy );
	}

	/**
	 * Returns Reaction through fromPk after the cast.
	 */
	static Reaction fromPkReaction( PkReaction obj ) {
		if (obj == null) return null;
		return ((DefPkReaction) obj).fromPk();
	}

	/**
	 * Builds a ReactionList through populateList.
	 */
	static ReactionList toReactionList(Collection col) {
		if (col == null) return null;
		return (ReactionList) UtilBase.populateList( new ReactionList(), col );
	}

	/**
	 * Wraps a ReferenceDataSet in DefPkReferenceDataSet.
	 */
	static PkReferenceDataSet toPkReferenceDataSet( ReferenceDataSet obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkReferenceDataSet( obj, sess, policy );
	}

	/**
	 * Requires DefPkReferenceDataSet; a foreign implementation throws ClassCastException.
	 */
	static ReferenceDataSet fromPkReferenceDataSet( PkReferenceDataSet obj ) {
		if (obj == null) return null;
		return ((DefPkReferenceDataSet) obj).fromPk();
	}

	/**
	 * Builds a ReferenceDataSetList from col.
	 */
	static ReferenceDataSetList toReferenceDataSetList(Collection col) {
		if (col == null) return null;
		return (ReferenceDataSetList) UtilBase.populateList( new ReferenceDataSetList(), col );
	}

	/**
	 * Wraps a ReferenceDataValue, the value-level counterpart of ReferenceDataSet.
	 */
	static PkReferenceDataValue toPkReferenceDataValue( ReferenceDataValue obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkReferenceDataValue( obj, sess, policy );
	}

	/**
	 * Casts and unwraps; null returns null.
	 */
	static ReferenceDataValue fromPkReferenceDataValue( PkReferenceDataValue obj ) {
		if (obj == null) return null;
		return ((DefPkReferenceDataValue) obj).fromPk();
	}

	/**
	 * Builds a ReferenceDataValueList through populateList.
	 */
	static ReferenceDataValueList toReferenceDataValueList(Collection col) {
		if (col == null) return null;
		return (ReferenceDataValueList) UtilBase.populateList( new ReferenceDataValueList(), col );
	}

	/**
	 * Wraps a Result in DefPkResult.
	 */
	static PkResult toPkResult( Result obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkResult( obj, sess, policy );
	}

	/**
	 * Only DefPkResult converts back.
	 */
	static Result fromPkResult( PkResult obj ) {
		if (obj == null) return null;
		return ((DefPkResult) obj).fromPk();
	}

	/**
	 * Builds a ResultList from col.
	 */
	static ResultList toResultList(Collection col) {
		if (col == null) return null;
		return (ResultList) UtilBase.populateList( new ResultList(), col );
	}

	/**
	 * Wraps a SessionSummary record. This is separate from toPkSession, which wraps a live
	 * Session.
	 */
	static PkSessionSummary toPkSessionSummary( SessionSummary obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkSessionSummary( obj, sess, policy );
	}

	/**
	 * Returns SessionSummary through the wrapper's fromPk.
	 */
	static SessionSummary fromPkSessionSummary( PkSessionSummary obj ) {
		if (obj == null) return null;
		return ((DefPkSessionSummary) obj).fromPk();
	}

	/**
	 * Builds a SessionSummaryList through populateList.
	 */
	static SessionSummaryList toSessionSummaryList(Collection col) {
		if (col == null) return null;
		return (SessionSummaryList) UtilBase.populateList( new SessionSummaryList(), col );
	}

	/**
	 * Wraps a Snapshot in DefPkSnapshot.
	 */
	static PkSnapshot toPkSnapshot( Snapshot obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkSnapshot( obj, sess, policy );
	}

	/**
	 * Requires DefPkSnapshot for the cast.
	 */
	static Snapshot fromPkSnapshot( PkSnapshot obj ) {
		if (obj == null) return null;
		return ((DefPkSnapshot) obj).fromPk();
	}

	/**
	 * Builds a SnapshotList from col.
	 */
	static SnapshotList toSnapshotList(Collection col) {
		if (col == null) return null;
		return (SnapshotList) UtilBase.populateList( new SnapshotList(), col );
	}

	/**
	 * Wraps a StockPhrase in DefPkStockPhrase.
	 */
	static PkStockPhrase toPkStockPhrase( StockPhrase obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkStockPhrase( obj, sess, policy );
	}

	/**
	 * Casts to DefPkStockPhrase and returns its fromPk result.
	 */
	static StockPhrase fromPkStockPhrase( PkStockPhrase obj ) {
		if (obj == null) return null;
		return ((DefPkStockPhrase) obj).fromPk();
	}

	/**
	 * Builds a StockPhraseList; null col gives null.
	 */
	static StockPhraseList toStockPhraseList(Collection col) {
		if (col == null) return null;
		return (StockPhraseList) UtilBase.populateList( new StockPhraseList(), col );
	}

	/**
	 * Wraps a Vital in DefPkVital.
	 */
	static PkVital toPkVital( Vital obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkVital( obj, sess, policy );
	}

	/**
	 * Only DefPkVital unwraps.
	 */
	static Vital fromPkVital( PkVital obj ) {
		if (obj == null) return null;
		return ((DefPkVital) obj).fromPk();
	}

	/**
	 * Builds a VitalList through populateList.
	 */
	static VitalList toVitalList(Collection col) {
		if (col == null) return null;
		return (VitalList) UtilBase.populateList( new VitalList(), col );
	}

	/**
	 * PkUser wraps the capital-K PKPersonnel type, not Personnel. A Personnel record must go
	 * through toPkPersonnel instead, and passing it here does not compile.
	 */
	static PkUser toPkUser( PKPersonnel obj, Session sess, PkAccessPolicy policy ) {
		if (obj == null) return null;
		return new DefPkUser( obj, sess, policy );
	}

	/**
	 * Returns PKPersonnel from DefPkUser.fromPk. A PkUser built by any other implementation throws
	 * ClassCastException at the cast.
	 */
	static PKPersonnel fromPkUser( PkUser obj ) {
		if (obj == null) return null;
		return ((DefPkUser) obj).fromPk();
	}

	/**
	 * Builds a UserList through populateList. The list type is named after users, while the
	 * single-object converters above it use PKPersonnel.
	 */
	static UserList toUserList(Collection col) {
		if (col == null) return null;
		return (UserList) UtilBase.populateList( new UserList(), col );
	}

    
}
