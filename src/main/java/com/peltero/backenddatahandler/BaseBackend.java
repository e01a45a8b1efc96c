/*
 * Gives every backend a default BEData implementation in which most fetch, add and modify methods
 * do nothing, return null or throw, so a subclass overrides only what its data source supports.
 * Two methods hold real logic for building a user's patient short list. filterHupl loads the
 * accounts behind the BackendEngine patient and account IDs, drops those the user's profile
 * excludes, and splits the patients between the HUPL it returns and the hpl list the caller passes
 * in. populateHupl asks the abstract moreHuplAccountsPatients for relationship-based candidates
 * and checks them against the MaxHuplSize preference. If they fit, it declares the profile's
 * relationship on new accounts and moves patients onto the HUPL, posting alerts when it cannot.
 * Both methods write into caller-owned lists, and populateHupl expects hupl and hpl to already
 * hold patients.
 */
package com.peltero.backenddatahandler;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.AccountAccess;
import com.peltero.accessmodel.AlertAccess;
import com.peltero.accessmodel.DiagnosisNomenclatureAccess;
import com.peltero.apps.MPI;
import com.peltero.blackboard.BlackBoard;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.Alert;
import com.peltero.datamodel.AllergyDefinitionList;
import com.peltero.datamodel.AllergyList;
import com.peltero.datamodel.ChargeList;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.IODefinitionList;
import com.peltero.datamodel.IOList;
import com.peltero.datamodel.LocationHierarchyList;
import com.peltero.datamodel.MedOrderDefinitionList;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.MedicationList;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.NomenclatureCategoryList;
import com.peltero.datamodel.NomenclatureList;
import com.peltero.datamodel.NoteDefinitionList;
import com.peltero.datamodel.NoteList;
import com.peltero.datamodel.OrderDefinitionList;
import com.peltero.datamodel.OrderList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.PlDataFilterList;
import com.peltero.datamodel.PlProfile;
import com.peltero.datamodel.PositionList;
import com.peltero.datamodel.Problem;
import com.peltero.datamodel.ProblemList;
import com.peltero.datamodel.ProviderGroupList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ResultDefinitionList;
import com.peltero.datamodel.ResultList;
import com.peltero.datamodel.User;
import com.peltero.datamodel.VitalDefinitionInfoList;
import com.peltero.datamodel.VitalDefinitionList;
import com.peltero.datamodel.VitalList;
import com.peltero.repository.Transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses must supply the session, the four-argument password change, blackboard creation,
 * initialization, patient assignment and moreHuplAccountsPatients; every other method shown here
 * has a default.
 */
public abstract class BaseBackend implements BEData
{

	/**
	 * Get backend reports (other than regular BEData). Returns an empty list by default.
	 */
	public List getBackendReports() throws com.peltero.central.PelteRoException {
		// Collections.EMPTY_LIST is the shared immutable empty list, so a caller that tries to add
		// to the result gets UnsupportedOperationException.
		return Collections.EMPTY_LIST;
	}

	/**
	 * No-op default that stores nothing and throws nothing. populateHupl treats a call that
	 * returns normally as success, so with this default it still refetches the account and puts
	 * the patient on the HUPL.
	 */
	public void addAccountRelationship(
			com.peltero.repository.Transaction trans,
			com.peltero.datamodel.Account account,
			com.peltero.datamodel.AccountPrsnlRelationship rel,
			com.peltero.central.SemanticStack ss,
			com.peltero.datamodel.User decObj,
			com.peltero.datamodel.Personnel decPrsnl)
			throws com.peltero.central.PelteRoException {
		return;
	}

	public void addNomenclatureToCategory(
			com.peltero.datamodel.User currentUser,
			com.peltero.datamodel.NomenclatureCategory nomenclatureCategory,
			com.peltero.datamodel.NomenclatureList nomenclatureList,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return;
	}

	public void addPersonalNomenclatureCategory(
			com.peltero.datamodel.User currentUser,
			com.peltero.datamodel.NomenclatureCategory nomenclatureCategory,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return;
	}

	/**
	 * Returns null instead of the stored problem, so a caller that uses the result gets null
	 * unless a subclass overrides this.
	 */
	public Problem addProblem(com.peltero.datamodel.User user,
			com.peltero.datamodel.Problem problem,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public void addUser(com.peltero.datamodel.User user,
			com.peltero.datamodel.UserList newUsers,
			java.lang.String role, com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return;
	}

	public void deleteNomenclatureFromCategory(
			com.peltero.datamodel.User currentUser,
			com.peltero.datamodel.NomenclatureCategory nomenclatureCategory,
			com.peltero.datamodel.NomenclatureList nomenclatureList,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return;
	}

	/**
	 * Paired with getAccountList, which takes an AccountList of IDs as its second argument; both
	 * return null by default.
	 */
	public AccountList getAccountIdList(
			com.peltero.datamodel.User currentUser,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	/**
	 * getAccountListPrepersonalization falls through to this method, so while both keep their
	 * defaults it also yields null.
	 */
	public AccountList getAccountList(
			com.peltero.datamodel.User currentUser,
			com.peltero.datamodel.AccountList accountIdList,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public AllergyDefinitionList getAllergyDefinitionIdList(
			com.peltero.datamodel.User currentUser,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public AllergyDefinitionList getAllergyDefinitionList(
			com.peltero.datamodel.User currentUser,
			AllergyDefinitionList idList,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public AllergyList getAllergyIdList(
			com.peltero.datamodel.User currentUser,
			com.peltero.datamodel.PatientList patList,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public AllergyList getAllergyList(
			com.peltero.datamodel.User currentUser,
			com.peltero.datamodel.AllergyList allergyIdList,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	/**
	 * No authentication result by default: the status is null, not a failure status.
	 */
	public com.peltero.datamodel.Status getAuthenticationStatus(
			com.peltero.datamodel.User currentUser,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public com.peltero.datamodel.ChargeList getChargeIdList(
			com.peltero.datamodel.User currentUser,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public ChargeList getChargeList(
			com.peltero.datamodel.User currentUser,
			com.peltero.datamodel.ChargeList chargeIdList,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public ChargeTransactionList getChargeTransactionIdList(
			com.peltero.datamodel.User currentUser,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public ChargeTransactionList getChargeTransactionList(
			com.peltero.datamodel.User currentUser,
			ChargeTransactionList idList,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public ComponentDefinitionList getComponentDefinitionIdList(
			com.peltero.datamodel.User currentUser,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public ComponentDefinitionList getComponentDefinitionList(
			com.peltero.datamodel.User currentUser,
			ComponentDefinitionList componentIdList,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public ComponentList getComponentIdList(
			com.peltero.datamodel.User currentUser,
			com.peltero.datamodel.PatientList HUPL,
			ComponentList importantIds, com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public ComponentList getComponentList(
			com.peltero.datamodel.User currentUser,
			com.peltero.datamodel.PatientList hupl,
			ComponentList componentIdList, ComponentList importantIds,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	/**
	 * Both HUPL getters ignore importantIds and manuallyRemovedIds and return null by default.
	 */
	public PatientList getHupl(com.peltero.datamodel.User user,
			com.peltero.datamodel.AccountList importantIds,
			com.peltero.datamodel.AccountList manuallyRemovedIds,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public AccountList getHuplAccounts(com.peltero.datamodel.User user,
			com.peltero.datamodel.AccountList importantIds,
			com.peltero.datamodel.AccountList manuallyRemovedIds,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public IODefinitionList getIODefinitionIdList(
			com.peltero.datamodel.User currentUser,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public IODefinitionList getIODefinitionList(
			com.peltero.datamodel.User currentUser,
			IODefinitionList idList, com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public IOList getIOIdList(com.peltero.datamodel.User currentUser,
			com.peltero.datamodel.PatientList hupl,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public IOList getIOList(com.peltero.datamodel.User currentUser,
			com.peltero.datamodel.PatientList hupl,
			IOList hupIOidList, com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public ReferenceDataSetList getLocationGroupList(
			com.peltero.datamodel.User user,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public LocationHierarchyList getLocationHierarchyList(
			com.peltero.datamodel.User user,
			LocationHierarchyList huplLocHierIdList,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	/**
	 * Overload without an ID list; it also returns null by default.
	 */
	public LocationHierarchyList getLocationHierarchyList(User user,
			SemanticStack ss) throws PelteRoException {
		return null;
	}

	public MedicationList getMedicationIdList(
			com.peltero.datamodel.User user,
			com.peltero.datamodel.PatientList hupl,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	/**
	 * daysData, the HUPL and the medication ID list are all ignored by the default.
	 */
	public MedicationList getMedicationList(
			com.peltero.datamodel.User user,
			com.peltero.datamodel.PatientList hupl,
			MedicationList hupMedidList, int daysData,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public MedOrderDefinitionList getMedOrderDefinitionIdList(
			com.peltero.datamodel.User currentUser,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public MedOrderDefinitionList getMedOrderDefinitionList(
			com.peltero.datamodel.User currentUser,
			MedOrderDefinitionList idList,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public MedOrderList getMedOrderIdList(
			com.peltero.datamodel.User currentUser,
			com.peltero.datamodel.PatientList patientIdList,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public MedOrderList getMedOrderList(
			com.peltero.datamodel.User currentUser,
			com.peltero.datamodel.PatientList hupl,
			MedOrderList medOrderIdList, com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	/**
	 * Takes arrays of filter names and values, unlike getNomenclaturesByFilters below, which takes
	 * a single name; both return null.
	 */
	public NomenclatureList getNomenclatureByFilters(User currentUser, String[] filterName, String[] filterValue, SemanticStack ss) throws PelteRoException {
		return null;
	}
	
	public Nomenclature getNomenclatureById(User currentUser, String externalNomenId, SemanticStack ss) throws PelteRoException {
		return null;
	}

	public NomenclatureCategoryList getNomenclatureCategoryIdList(
			User currentUser, SemanticStack ss) throws PelteRoException {
		return null;
	}

	public NomenclatureCategoryList getNomenclatureCategoryList(
			User currentUser,
			NomenclatureCategoryList nomenclatureCategoryList,
			SemanticStack ss) throws PelteRoException {
		return null;
	}
	
	public NomenclatureCategoryList getNomenclaturePersonalCategoryIdList(
			User currentUser, SemanticStack ss) throws PelteRoException {
		return null;
	}

	public NomenclatureList getNomenclaturesByFilters(User currentUser,
			String filterName, SemanticStack ss) throws PelteRoException {
		return null;
	}

	public com.peltero.datamodel.NoteDefinitionList getNoteDefinitionIdList(
			com.peltero.datamodel.User currentUser,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public NoteDefinitionList getNoteDefinitionList(
			com.peltero.datamodel.User user,
			NoteDefinitionList idList, com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public NoteList getNoteIdList(com.peltero.datamodel.User currentUser,
			com.peltero.datamodel.PatientList hupl,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public NoteList getNoteList(com.peltero.datamodel.User currentUser,
			com.peltero.datamodel.NoteList noteIdList,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public OrderDefinitionList getOrderDefinitionIdList(
			com.peltero.datamodel.User currentUser,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public OrderDefinitionList getOrderDefinitionList(
			com.peltero.datamodel.User currentUser,
			OrderDefinitionList idList,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public OrderList getOrderIdList(com.peltero.datamodel.User currentUser,
			com.peltero.datamodel.PatientList patientList,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public OrderList getOrderList(com.peltero.datamodel.User currentUser,
			com.peltero.datamodel.PatientList patientList,
			OrderList orderList, com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public PanelDefinitionList getPanelDefinitionIdList(
			com.peltero.datamodel.User currentUser,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public PanelDefinitionList getPanelDefinitionList(
			com.peltero.datamodel.User currentUser,
			PanelDefinitionList panelIdList,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public PatientList getPatientIdList(
			com.peltero.datamodel.User currentUser,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public PatientList getPatientList(
			com.peltero.datamodel.User currentUser,
			com.peltero.datamodel.PatientList patientIdList,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public PersonnelList getPersonnelIdList(
			com.peltero.datamodel.User currentUser,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public PersonnelList getPersonnelList(
			com.peltero.datamodel.User currentUser,
			PersonnelList personnelIdList,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public PositionList getPositionIdList(
			com.peltero.datamodel.User currentUser,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public PositionList getPositionList(
			com.peltero.datamodel.User currentUser, PositionList idList,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public ProblemList getProblemIdList(
			com.peltero.datamodel.User currentUser,
			com.peltero.datamodel.PatientList patientList,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public ProblemList getProblemList(
			com.peltero.datamodel.User currentUser,
			ProblemList problemList, com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public ProviderGroupList getProviderGroupList(
			com.peltero.datamodel.User user,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public ProviderGroupList getProviderGroupListForPKPersonnel(User user,
			PKPersonnel forPers, SemanticStack ss) throws PelteRoException {
		return null;
	}

	public ReferenceDataSetList getReferenceDataSetIdList(
			com.peltero.datamodel.User currentUser,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		// Trace lines go to standard output, not through the session Log.
		System.out.println("TRACE: getReferenceDataSetIdList");
		ReferenceDataSetList idList = new ReferenceDataSetList();
		// The singleton manager supplies code set numbers as Strings. Each element is cast to
		// String, so a non-String element throws ClassCastException. Long.parseLong throws
		// NumberFormatException for a non-numeric value, which aborts the whole call.
		ArrayList codeSetNumbers = ReferenceDataSetManager.getInstance().getReferenceDataSetsToRetrieve();
		Iterator iter = codeSetNumbers.iterator();
		while(iter.hasNext()) {
			String codeSetNumber = (String) iter.next();
			System.out.println("TRACE: \twill be retrieving: " + codeSetNumber);
			// Each set is built from its number alone; for example "48" becomes new
			// ReferenceDataSet(48L).
			idList.add(new ReferenceDataSet(Long.parseLong(codeSetNumber)));
		}
		// Hands the assembled IDs to the three-argument overload, which returns null here, so this
		// method returns null unless a subclass overrides that overload.
		return getReferenceDataSetIdList(currentUser,ss,idList);
	}

	public ReferenceDataSetList getReferenceDataSetIdList(
			com.peltero.datamodel.User currentUser,
			com.peltero.central.SemanticStack ss,
			ReferenceDataSetList referenceDataSetIdList)
			throws PelteRoException {
		return null;
	}

	/**
	 * Returns null by default, whatever IDs are passed in.
	 */
	public ReferenceDataSetList getReferenceDataSetList(
			com.peltero.datamodel.User currentUser,
			ReferenceDataSetList referenceDataSetIdList,
			com.peltero.central.SemanticStack ss)
			throws PelteRoException {
		return null;
	}

	public ResultDefinitionList getResultDefinitionIdList(
			com.peltero.datamodel.User currentUser,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public ResultDefinitionList getResultDefinitionList(
			com.peltero.datamodel.User currentUser,
			ResultDefinitionList idList,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public ResultList getResultIdList(
			com.peltero.datamodel.User currentUser,
			com.peltero.datamodel.PatientList hupl,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public ResultList getResultList(
			com.peltero.datamodel.User currentUser,
			com.peltero.datamodel.ResultList hupResultIdList,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	/**
	 * The raw ArrayList of submission data is ignored, and the status is null.
	 */
	public com.peltero.datamodel.Status getSubmissionStatus(
			ArrayList dataForSubmission,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public com.peltero.datamodel.User getUserInfo(
			com.peltero.datamodel.User currentUser,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public VitalDefinitionList getVitalDefinitionIdList(
			com.peltero.datamodel.User currentUser,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public VitalDefinitionList getVitalDefinitionList(
			com.peltero.datamodel.User currentUser,
			VitalDefinitionList idList,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public VitalList getVitalIdList(
			com.peltero.datamodel.User currentUser,
			com.peltero.datamodel.PatientList hupl,
			VitalDefinitionInfoList vitalFilterList,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	public VitalList getVitalList(com.peltero.datamodel.User currentUser,
			com.peltero.datamodel.PatientList hupl,
			VitalList idList,
			VitalDefinitionInfoList vitalFilterList,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return null;
	}

	/**
	 * No-op default; the problem is not persisted.
	 */
	public void modifyProblem(com.peltero.datamodel.User user,
			com.peltero.datamodel.Problem problem,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return;
	}

	public void modifyUser(com.peltero.datamodel.User user,
			com.peltero.datamodel.User changedUser, String oldUsername,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return;
	}

	public void removeAccountRelationship(
			com.peltero.repository.Transaction trans,
			com.peltero.datamodel.User user,
			com.peltero.datamodel.Account account,
			com.peltero.datamodel.AccountPrsnlRelationship rel,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return;
	}

	public void removeProblemRelationship(
			com.peltero.datamodel.User user,
			com.peltero.datamodel.Problem problem,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
		return;
	}

	/**
	 * This five-argument overload, which takes a PKPersonnel, does nothing by default. The
	 * four-argument overload near the end of the class is abstract.
	 */
	public void setBackendPassword(
			com.peltero.datamodel.PKPersonnel user, String username,
			String curPassword, String newPassword, SemanticStack ss)
			throws PelteRoException {
		return;
	}

	/*
	 * Return HUPL statistics
	 */
	public PatientList.Statistics getPatientListStatistics() throws PelteRoException
	{
		// Returns a freshly constructed Statistics object on each call rather than null, so
		// callers can read it without a null check.
		return new PatientList.Statistics();
	}

	/**
	 * Get account information prior to personalization. By default just calls
	 * getAccountList.
	 */
	public com.peltero.datamodel.AccountList getAccountListPrepersonalization(
			com.peltero.datamodel.User currentUser, AccountList accountIdList,
			com.peltero.central.SemanticStack ss)
	throws com.peltero.central.PelteRoException {
		// Dispatches on this object, so a subclass that overrides only getAccountList gets the
		// same behaviour here. populateHupl calls this method through session.getBEData() to
		// refetch an account after declaring a relationship.
		return getAccountList(currentUser, accountIdList, ss);
	}

	/**
	 * Fetches the external identifier associated to the nomenclature with the passed in nomenId.
	 * The default implementation simply returns the same value.
	 *
	 * @param trans							the Transaction
	 * @param nomenId						the nomenclature id
	 * @param ss							SemanticStack
	 * @param dna							the DiagnosisNomenclatureAccess
	 * @return long
	 */
	public long getExternalIdForNomenclature(Transaction trans, long nomenId, SemanticStack ss, DiagnosisNomenclatureAccess dna) throws PelteRoException {
		// Identity mapping: nomenId 42 yields 42, and trans, ss and dna are unused.
		return nomenId;
	}
	
	/**
	 * Backend-specific filtering/pruning of the BackendEngine-provided
	 * HUPL patients and accounts.
	 *
	 * @param	user the user
	 * @param beHuplIds patients from the BackendEngine HUPL query
	 * @param beHuplAccountIds account IDs from the BackendEngine HUPL query
	 * @param importantIds IDs of accounts that should not be pruned
	 * @param huplAccounts list where HUPL accounts are added
	 * @param hpl list where HPL patients are added
	 * @param hplAccounts list where HPL accounts are added
	 * @param session the Session
	 * @param ss the SemanticStack
	 */
	public PatientList filterHupl(User user, PatientList beHuplIds, AccountList beHuplAccountIds, AccountList importantIds, AccountList huplAccounts, PatientList hpl, AccountList hplAccounts, com.peltero.central.Session session, com.peltero.central.SemanticStack ss) throws PelteRoException {
		// The result starts empty and gains only patients that keep at least one account. Other
		// patients with surviving accounts go to the hpl argument instead.
		PatientList hupl = new PatientList();
		
		// An empty patient list returns at once, before any account lookup, leaving huplAccounts,
		// hpl and hplAccounts untouched.
		if (beHuplIds.size() == 0)
			return hupl;

		AccountAccess acctAccess =
			Accessors.getInstance().getAccountAccess(session);
		PlProfile profile = user.getPlProfile();
		// filters stays null when there is no profile; it is read only in the profile != null
		// branch below.
		PlDataFilterList filters = null != profile
			? profile.getHuplFilters()
			: null;

		PatientList beHupl = beHuplIds;
		// Loads full Account objects for the IDs through the account cache. The loop below removes
		// entries from this returned list as it goes.
		AccountList beHuplAccounts=acctAccess.findAccountsUsingCache(beHuplAccountIds,ss);
		// Groups the surviving accounts by patient ID, using boxed Long keys, so the second pass
		// sees all of a patient's accounts together.
		HashMap patAcctMap = new HashMap();
		// If no account could be loaded, the HUPL comes back empty even though beHuplIds was not.
		if (beHuplAccounts.size() == 0)
			return hupl;
		
		Iterator aIter = beHuplAccounts.iterator();
		while (aIter.hasNext())
		{
			boolean keep = true;
			com.peltero.datamodel.Account account =
				(com.peltero.datamodel.Account) aIter.next();
			long patientId = account.getPatientId();
			// Accounts whose patient is not in the BackendEngine patient list are dropped and
			// reach neither list.
			if(!beHupl.contains(patientId)) {
				aIter.remove();
				continue;
			}
			// When the profile excludes discharged patients, discharged accounts are dropped here.
			// A patient whose only accounts are discharged therefore ends up on neither the HUPL
			// nor the HPL.
			if(profile != null &&
					profile.getExcludeDischarged() &&
					account.isDischarged())
			{
				aIter.remove();
				continue;
			}
			AccountList patAccts = (AccountList)patAcctMap.get(new Long(patientId));
			if (patAccts == null)
			{
				patAccts = new AccountList();
				patAcctMap.put(new Long(patientId),patAccts);
			}
			patAccts.add(account);
			// The keep test runs in this order. A patient already on the HUPL through an earlier
			// account stays there. An important account keeps its patient and is flagged.
			// Otherwise the profile's HUPL filters decide. With no profile, keep stays true, so
			// every surviving account's patient goes on the HUPL. One match is enough: if A1 fails
			// the filters and A2 matches, the patient is kept and both accounts stay grouped.
			if (hupl.contains(patientId))
				keep = true;
			else if (null != importantIds && importantIds.contains(account))
			{
				// importantIds is tested with the Account object itself, whereas populateHupl
				// tests removedIds by account ID.
				keep = true;
				account.setImportant(true);
			}
			else if (profile != null)
				keep = account.matchesAnyCriteria(user, filters);

			if (keep)
			{
				com.peltero.datamodel.Patient patient =
					hupl.getPatientById(patientId);
				// Each patient is added to the HUPL once; later accounts of the same patient find
				// it through getPatientById.
				if (null == patient)
				{
					patient =
						beHupl.getPatientById(patientId);
					hupl.add(patient);
				}
			}
		}

		// Second pass over every patient that kept at least one account. HashMap iteration order
		// is unspecified, so patients are appended to hpl in no fixed order.
		Iterator iter = patAcctMap.keySet().iterator();
		while (iter.hasNext()){
			Long patId = (Long)iter.next();
			AccountList accounts = (AccountList)patAcctMap.get(patId);
			com.peltero.datamodel.Patient pat = hupl.getPatientById(patId);
			// If the list is marked for excluding discharged patients
			// and none of the accounts has a relationship to the user, remove from the list.
			if (pat != null && profile != null &&
				profile.getExcludeDischarged())
			{
				// Runs only on accounts that survived the first pass, which has already dropped
				// discharged ones. A patient kept only by a filter match is demoted here unless
				// one of those accounts also has a relationship to this user.
				Iterator aiter = accounts.iterator();
				boolean hasRel = false;
				while (aiter.hasNext())
				{
					Account acct = (Account)aiter.next();
					if (acct.getAccountPrsnlRelationshipList().getAccountPrsnlRelationshipList(user).size() > 0)
					{
						hasRel=true;
						break;
					}
				}
				if (!hasRel)
				{
					hupl.remove(pat);
					pat=null;
				}
			}
			// Each grouped patient lands in exactly one place. A HUPL patient's accounts go to
			// huplAccounts; any other patient goes to hpl, with its accounts in hplAccounts, and
			// is marked HPL.
			if(pat != null) {
				huplAccounts.addAll(accounts);
			} else {
				pat = beHupl.getPatientById(patId);
				// now add account to the hplAccounts
				hplAccounts.addAll(accounts);
				// now add patient to the HPL
				hpl.add(pat);
				pat.setListType(Patient.HPL);
			}
			// Sets the patient's account list to just the accounts that survived filtering for
			// that patient.
			pat.setAccountList(accounts);
		}
		return hupl;
	}

	/*
	 * Add patients and accounts associated with the user via relationships.
	 */
	public abstract void moreHuplAccountsPatients(User user, AccountList moreAccounts, PatientList morePatients, SemanticStack ss)
	throws PelteRoException;

	/**
	 * Add the active patients from all personal relationship functions to the HUPL as long as the total
	 * does not exceed the maximum HUPL size. Otherwise, post an alert.
	 *
	 * @param	trans to use for DB writes
	 * @param user the user
	 * @param hupl list where HUPL patients are added, and from which functions might already have patients
	 * @param removedIds IDs of accounts that should not be added if they exist on HPL
	 * @param huplAccounts list where HUPL accounts are added
	 * @param hpl list where HPL patients are added (and from which accounts should be removed per functions)
	 * @param hplAccounts list where HPL accounts are added
	 * @param session the Session (for Db access, etc.)
	 * @param ss the SemanticStack
	 * @param preview if true, be sure to *NOT* persist relationships
	 * @param token Helper object to track information about run, disabled when null
	 */
	public void populateHupl(Transaction trans, User user,
			PatientList hupl, AccountList removedIds,
			AccountList huplAccounts, PatientList hpl,
			AccountList hplAccounts, Session session,
			SemanticStack ss, boolean preview, AccountPatientCacheToken token) throws PelteRoException {

		// The log and alert access both come from session, which must be non-null.
		Log log = session.getLog();
		AlertAccess alertAccess = Accessors.getInstance().getAlertAccess(session);

		Alert relFailedAlert = null;

		// Requires the user to have a profile, since getPlProfile() is dereferenced without a
		// check. A relationship type ID of 0 is treated as unset.
		long relId = user.getPlProfile().getRelationshipTypeId();
		// Candidates are gathered only when the profile's relationship is one the user may
		// declare. Otherwise the final else posts an Invalid Relationship alert and nothing is
		// added.
		if (relId != 0 && user.getDeclarableAccountPrsnlRelationshipList().contains(relId)) {
			AccountList moreAccounts = new AccountList();
			PatientList morePatients = new PatientList();

			// perform functions that will add their data into moreAccounts and morePatients
			moreHuplAccountsPatients(user, moreAccounts, morePatients, ss);

			boolean excludeDischarged = user.getPlProfile().getExcludeDischarged();

			// Remove discharged accounts prior to limit size check.
			// This way if a full HUPL is just a discharged patient(s) then
			// we should not get the exceeds max alert.
			if(excludeDischarged){
				AccountAccess acctAccess = Accessors.getInstance().getAccountAccess(session);
				// Replaces the candidate IDs with loaded accounts so that isDischarged can be
				// read, then removes discharged ones from that loaded list.
				AccountList accountData = acctAccess.findAccountsUsingCache(moreAccounts,ss);

				Iterator iter = accountData.iterator();
				while(iter.hasNext()){
					Account acct = (Account)iter.next();
					if(acct.isDischarged()){
						iter.remove();
					}
				}
				PatientList filteredPatientList = accountData.filterPatientListToAccounts(morePatients);
				// remCount is how many candidate patients the filter dropped; for example, 5
				// before and 3 after logs "removing discharged: 2 remaining: 3".
				int remCount = morePatients.size() - filteredPatientList.size();
				log.debugln(Log.BACKEND,2,"Hupl population - removing discharged: " + remCount + " remaining: " + filteredPatientList.size());
				moreAccounts = accountData;
				morePatients = filteredPatientList;
			}

			// We need to create this size check before we create relationships.
			int total = hupl.size() + morePatients.size();
			// The limit is read as an int from the user's merged preferences.
			int maxHupl = user.getMergedPreferenceList().getIntPreference("MaxHuplSize");
			// Overlap is subtracted only when the plain sum exceeds the limit. Example: HUPL 18, 5
			// candidates and max 20 gives 23; if 3 candidates are already on the HUPL, total
			// becomes 20 and the run proceeds. Below the limit total may still count overlaps,
			// which is harmless because it is only compared with maxHupl.
			if(total > maxHupl) {

				// Patients already on the HUPL are not counted twice.
				Iterator hIter = hupl.iterator();
				while(hIter.hasNext()) {
					Patient huplPat = (Patient)hIter.next();
					if(morePatients.contains(huplPat)) {
						total--;
					}
				}
				log.debugln(Log.BACKEND,2,"Hupl population - non-overlapping: " + total);
			}

			int removedHpl = 0;

			// Preview bypasses the size limit, so a preview can show more than MaxHuplSize
			// patients. It also skips the relationship writes below.
			if (preview || total <= maxHupl) {
				Iterator iter = moreAccounts.iterator();

				Account acct;

				while (iter.hasNext()) {
					acct = (Account)iter.next();

					// removedIds is matched by account ID, and a null list means no account was
					// manually removed.
					boolean removed = false;

					// if in this list then it was manually removed
					if (removedIds != null && removedIds.contains(acct.getId())) {
						removed = true;
					}

					// The branches below handle each candidate account in turn: patient already on
					// the HUPL, patient on the HPL, manually removed patient on neither list, or
					// new patient.
					long patientId = acct.getPatientId();

					if (hupl.contains(patientId)) {
						// append account to existing patient
						hupl.getPatientById(patientId).getAccountList().add(acct);
						// No relationship is declared on this path; the account is simply appended
						// to the existing HUPL patient.
						huplAccounts.add(acct);
					} else if (hpl.contains(patientId)) {
						// For an HPL patient, removedIds decides the outcome: a removed account
						// leaves the patient on the HPL and counts toward removedHpl.
						Patient pat = hpl.getPatientById(patientId);
						if (removed) {
							// pat stays on HPL, account with rel. is added
							pat.addAccount(acct);
							hplAccounts.add(acct);
							removedHpl++;
						} else {
							// move pat to HUPL with existing accounts (if any) and the new account with relationship
							pat.setListType(Patient.HUPL);
							pat.getAccountList().add(acct);
							hupl.add(pat);
							hpl.remove(pat);
							// Every account of the promoted patient, old and new, goes to
							// huplAccounts and is then taken out of hplAccounts. No relationship
							// is declared on this path either.
							huplAccounts.addAll(pat.getAccountList());
							// Remove the patient's accounts from the hplAccounts list
							Iterator acctIter = pat.getAccountList().iterator();
							while(acctIter.hasNext()) {
								Account account = (Account)acctIter.next();
								hplAccounts.remove(account);
							}
						}
					} else if (removed) {
						// pat goes to the HPL with the account
						Patient morePat = morePatients.getPatientById(acct.getPatientId());
						// A removed account whose patient is not among the candidates is skipped
						// entirely.
						if (null != morePat) {
							hplAccounts.add(acct);
							hpl.add(morePat);
							removedHpl++;
						}
					} else {
						// For a new patient, the relationship is declared first. If that fails,
						// neither the patient nor the account is added.
						Patient pat = morePatients.getPatientById(patientId);

						// first create the relationship, then add the pat/acct in.
						ReferenceDataValue relType = user.getPlProfile().getRelationshipType();

						// The relationship uses the profile's relationship type and the current
						// user as the personnel.
						AccountPrsnlRelationship rel = new AccountPrsnlRelationship();
						rel.setTypeId(relType.getId());
						rel.setPersonnel(user);

						// placeholder id for the new relationship
						rel.setId(1); 

						// build an account to house the relationship
						Account relAccount = new Account();
						// relAccount carries only the target account ID and the new relationship,
						// not the account's other data.
						relAccount.setId(acct.getId());
						relAccount.addAccountPrsnlRelationship(rel);
						try {
							if(!preview) {
								// user is passed both as the declaring User and as the Personnel.
								addAccountRelationship(trans, relAccount, rel, ss, user, user);

								// retrieve the account again so it carries the new relationship
								AccountList addAccount = new AccountList();
								addAccount.add(acct);
								// Refetches through the session's BEData, not necessarily this
								// object, so the account added below carries the new relationship.
								// Index 0 is the single account requested. In preview, the
								// original account is used unchanged and nothing is written.
								AccountList added = session.getBEData().getAccountListPrepersonalization(user, addAccount, ss);
								acct = added.getAccountByIndex(0);
							}

							// put the refreshed acct in

							pat.getAccountList().add(acct);
							pat.setListType(Patient.HUPL);
							hupl.add(pat);
							huplAccounts.add(acct);
						}
						catch(PelteRoException e) {
							// The failure is logged and the loop continues, so one failed account
							// does not stop the others.
							log.error(e, "Error declaring relationship", "Error declaring relationship: " + rel + " to account " + relAccount.getId());

							// A single alert collects every failure in the run. The first failure
							// creates it and later ones append their account IDs, giving for
							// example "...account(s) 101, 205".
							if(relFailedAlert == null) {
								relFailedAlert = alertAccess.createAlertForUser(user);
								relFailedAlert.setModuleId(MPI.MODULE_ID);
								relFailedAlert.setPriority(Alert.ALERT_PRIORITY_CRITICAL);
								relFailedAlert.setLabel("Error declaring relationship");
								relFailedAlert.setMessage("Error declaring relationship to account(s) " + relAccount.getId());
							} else {
								relFailedAlert.setMessage(relFailedAlert.getMessage()+ ", " + relAccount.getId());
							}
						}
					}
				}
				// Saved once after the loop, and only if at least one declaration failed.
				if(relFailedAlert != null) {
					// post the collected relationship failures
					alertAccess.saveAlert(relFailedAlert);
				}
				log.debugln(Log.BACKEND,2,"Hupl population - previously removed so not added: "+removedHpl);
			} else {
				// Only post the alert once per run.
				if(token==null || !token.isTooManyPatientsAlertSent()){
					// Without a token, every over-limit call posts an alert. With a token, the
					// flag is set before saving, so later calls that share the token stay silent.
					if(token!=null){
						token.setTooManyPatientsAlertSent(true);
					}
					Alert alert = alertAccess.createAlertForUser(user);
					alert.setModuleId(MPI.MODULE_ID);
					alert.setPriority(Alert.ALERT_PRIORITY_CRITICAL);
					alert.setLabel("Patients not Added");
					// toAdd uses the overlap-adjusted total. Example: HUPL 18, 5 candidates with 1
					// overlap and max 20 gives total 22, so the message reports 4 patients.
					int toAdd = total - hupl.size();
					alert.setMessage("Short List Populators would have added "+toAdd+" patients to your short list of "+hupl.size()+
					".  This would have made your short list longer than the maximum of " + maxHupl +
					" patients, therefore no patients were added.");
					alertAccess.saveAlert(alert);
				}
			}
		} else {
			// Posted on every call while the profile's relationship type is not declarable for the
			// user; the token does not limit this alert.
			Alert alert = alertAccess.createAlertForUser(user);
			alert.setModuleId(MPI.MODULE_ID);
			alert.setPriority(Alert.ALERT_PRIORITY_CRITICAL);
			alert.setLabel("Invalid Relationship");
			alert.setMessage("The "+user.getPlProfile().getName()+" profile contains a relationship type that is not " +
					" valid for you. You must change the relationship type in" +
							" order to use the short list populators in this profile");
			alertAccess.saveAlert(alert);
		}
	}

	/**
	 * Get list of medication order status types
	 * @param currentUser
	 * @param ss
	 * @return a list of MedOrderStatusList
	 * @throws PelteRoException
	 */
	public com.peltero.datamodel.MedOrderStatusList getMedOrderStatusIdList(
			com.peltero.datamodel.User currentUser,
			com.peltero.central.SemanticStack ss)
			throws com.peltero.central.PelteRoException {
				// Returns null by default.
				return null;
	}

	/**
	 * Declares no checked exception, so unlike its ID-list partner an override cannot throw
	 * PelteRoException.
	 */
	public com.peltero.datamodel.MedOrderStatusList getMedOrderStatusList(
			com.peltero.datamodel.User currentUser,
			com.peltero.datamodel.MedOrderStatusList idList,
			com.peltero.central.SemanticStack ss) {
				return null;
	}

	public void markFilteredAccounts(com.peltero.datamodel.AccountList accounts) {
		// No-op: the accounts are left unchanged.
		return;
	}

	public void submitViewedRecords(com.peltero.datamodel.PKList list, String objType, com.peltero.central.SemanticStack ss)
	throws com.peltero.central.PelteRoException {
		// Unlike the null-returning defaults, the two viewed-record methods always throw, so a
		// caller learns that the backend lacks this support.
		throw new PelteRoException("Backend doesn't support viewed flag submissions.");
	}

	public void queryViewedRecords(com.peltero.datamodel.PKList list, String objType, com.peltero.central.SemanticStack ss)
	throws com.peltero.central.PelteRoException {
		throw new PelteRoException("Backend doesn't support viewed flag queries.");
	}

	/**
	 * Every subclass must provide the session; populateHupl does not use this, because it receives
	 * its own session argument.
	 */
	public abstract Session getSession();
	/**
	 * No default exists for this four-argument overload, while the five-argument one above is a
	 * no-op.
	 */
	public abstract void setBackendPassword(
			String username, String curPassword, String newPassword,
			SemanticStack ss) throws PelteRoException;

	public abstract BlackBoard createBlackBoard(SyncSession session)
			throws PelteRoException;

	/**
	 * Takes the Session and returns a String; callers get whatever the subclass chooses to return.
	 */
	public abstract String initialize(Session session)
			throws PelteRoException;

	/**
	 * No default exists, unlike addAccountRelationship, which takes a similar Transaction, account
	 * and relationship and does nothing.
	 */
	public abstract void assignPatient(Transaction trans, User fromUser,
			PKPersonnel fromPrsnl, PKPersonnel toPrsnl,
			Account account, AccountPrsnlRelationship rel, SemanticStack ss)
			throws PelteRoException;


}
