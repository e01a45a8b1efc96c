/*
 * Builds XML requests for a patient-list backend and translates its replies. Id requests take one
 * of two paths: the HUPL path (a fixed bed location with all relationships) or the HPL path
 * (discharge, admit, encounter-type, provider-group, service and location filters drawn from
 * configuration or from the user's HPL filter). Detail requests ask for demographics, addresses,
 * aliases and phones for a batch of person ids. Id replies fill the patient list, marked HPL or
 * HUPL, and the account ids in the same reply are merged under a lock into the account list held
 * by the patient args. Action requests read the encounters of exactly one patient, and
 * validateResponse adds the accounts in that reply to the session token's HUPL account set.
 */
package com.peltero.cerner;

import com.peltero.apps.MPI;
import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.AccountPatientCacheToken;
import com.peltero.backenddatahandler.BackendActionHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.LocationList;
import com.peltero.datamodel.LocationSet;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.PlDataFilter;
import com.peltero.datamodel.ProviderGroup;
import com.peltero.datamodel.ProviderGroupList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PInstitutionClient;
import com.peltero.utils.Configuration;
import com.peltero.xmltranslator.DOMHelper;
import com.peltero.xmltranslator.QueryDefinition;
import com.peltero.xmltranslator.XmlToObjectConverter;

import java.util.Comparator;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Cerner Patient Backend Handler overrides default behavior in
 * two ways.
 * <UL>
 * <LI> It sorts by person attribute in the id list that returns from db 
 *		retrieve
 * <LI> It adds an "extra step" of retrieving account ids for each patient
 *		in the retrieved list.
 * </UL>
 * 
 */
public class CernerPatientHandler
	extends CernerHandler
	implements BackendIdHandler, BackendDetailHandler, BackendActionHandler, AbstractBackendHandler.IdIteratorCreator
{
	/**
	 * These flags, ids and the query are all fixed at construction; the three booleans choose
	 * which PatientStatus filters getHplIdRequest adds.
	 */
	private boolean useAdmittedDays;
	private boolean useDischargedDays;
	private boolean useNotDischarged;
	/**
	 * Written as the single location value of every HUPL id request.
	 */
	private long huplBedId;
	/**
	 * Written as the relationship value of every HPL id request.
	 */
	private long hplReltnId;
	/**
	 * Fallback encounter-type ids, used only when the user has no HPL filter; each entry is parsed
	 * with Long.parseLong.
	 */
	private String[] encounterTypeIds;
	private String[] encounterTypeNames;
	/**
	 * When true, only visit-type and location criteria are taken from the user's HPL filter, and
	 * its provider groups, medical services and location groups are ignored.
	 */
	private boolean useSimpleHplFilter;
	/**
	 * Query run on every id reply to pull account ids into the caller's account list.
	 */
	private QueryDefinition accountIdQueryDef;
	
	/**
	 * Read once at construction; findEncountersForPatient sets it on every encounter request it
	 * builds.
	 */
	private String encounterServletUrl = null;

	
	
	/**
	 * Constructor.
	 * @param accountIdQueryDef
	 * @param huplBedId
	 * @param hplReltnId
	 * @param useAdmittedDays
	 * @param useDischargedDays
	 * @param useNotDischarged
	 * @param encounterTypeIds
	 * @param useSimpleHplFilter
	 */
	public CernerPatientHandler(
		QueryDefinition accountIdQueryDef,
		long huplBedId,
		long hplReltnId,
		boolean useAdmittedDays,
		boolean useDischargedDays,
		boolean useNotDischarged,
		String[] encounterTypeIds,
		boolean useSimpleHplFilter)
		throws PelteRoException
	{
		// The patient list class is resolved on first construction and then reused from the static
		// patientListClass field.
		super("Patient", 500, patientListClass == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")): patientListClass);
		this.huplBedId = huplBedId;
		this.hplReltnId = hplReltnId;
		this.accountIdQueryDef = accountIdQueryDef;
		this.useAdmittedDays = useAdmittedDays;
		this.useDischargedDays = useDischargedDays;
		this.useNotDischarged = useNotDischarged;
		this.encounterTypeIds = encounterTypeIds;
		this.useSimpleHplFilter = useSimpleHplFilter;
		this.encounterServletUrl = XmlHandler.makeUrl(Configuration.BackendServletAccount.getValue());
		// Registers this object as its own id-iterator factory; createIdIterator returns null, and
		// createIdRequest accepts only a null iterobj outside the HUPL case.
		setIdIteratorCreator(this);
		setXsltPropertyNames(2L, "ReadPelteRoPersons");
		setIdListNoDuplicates(
			new Comparator()
			{
				// Compares only the HUPL flag, so a HUPL patient sorts first: HUPL vs HPL gives
				// -1, HPL vs HUPL gives 1, and two patients with the same flag give 0.
				public int compare(Object o1, Object o2)
				{
					Patient p1 = (Patient) o1;
					Patient p2 = (Patient) o2;
					boolean hupl1 = p1.isHUPL();
					boolean hupl2 = p2.isHUPL();
					if (hupl1 == hupl2)
						return 0;
					if (hupl1)
						return -1;
					return 1;
				}
			});
	}

	/**
	 * Gets the default location ids.
	 * @return the default location ids.
	 * @throws PelteRoException
	 */
	private long[] getDefaultLocationIds()
		throws PelteRoException
	{
		// Reads every institution; the default HPL location set comes from the single one
		// expected.
		PKList list = new PInstitutionClient().getAll();
		if (list.size() != 1)
			throw new PelteRoException("Expected exactly one institution, but found " + list.size());
		Iterator iter = list.iterator();
		Institution inst = (Institution) iter.next();
		LocationSet defaultSet = inst.getDefaultHplList();
		if (null != defaultSet)
		{
			LocationList locations = defaultSet.getLocationList(); 
			return locations.toLongArray();
		}
		// A missing default set yields null, which insertDefaultLocationList rejects.
		return null;
	}

	/**
	 * Constructor
	 */
	public CernerPatientHandler(QueryDefinition accountIdQueryDef)
		throws PelteRoException
	{
		// Every setting except the query definition is read from configuration.
		this(
			accountIdQueryDef,
			Configuration.AppMpiHuplBedId.getValue(),
			Configuration.AppMpiHplReltnId.getValue(),
			Configuration.AppMpiUseAdmitDays.getValue(),
			Configuration.AppMpiUseDischargedDays.getValue(),
			Configuration.AppMpiUseNotDischarged.getValue(),
			Configuration.AppMpiEncounterTypeIds.getValue(),
			Configuration.AppMpiUseSimpleHplFilter.getValue());
	}

	/**
	 * Constructor
	 */
	public CernerPatientHandler()
		throws PelteRoException
	{
		// Uses the AccountId.xml query to find account ids in id replies.
		this(new QueryDefinition("AccountId.xml"));
	}

	public Iterator createIdIterator(BackendArgs args)
		throws PelteRoException
	{
		return null;
	}

	public BackendRequest createIdRequest(
		BackendSession bsess,
		BackendArgs args,
		Object iterobj)
		throws PelteRoException
	{
		// The cast assumes the args are PatientArgs; a HUPL list ignores iterobj entirely.
		if (((BackendArgsDef.PatientArgs) args).listType == Patient.HUPL)
		{
			return getHuplIdRequest(bsess, args);
		}
		// Outside the HUPL case, any non-null iterobj is rejected below.
		if (iterobj == null)
		{
			return getHplIdRequest(bsess, args);
		}
		throw new PelteRoIllegalArgumentException("Invalid iterobj: " + iterobj.getClass());
	}

	public BackendRequest createDetailRequest(
		BackendSession bsess,
		BackendArgs args,
		PKList idList,
		Object iterobj,
		SemanticStack ss)
		throws PelteRoException
	{
		PatientList patientList = (PatientList) idList;
		// A null or empty id batch yields no request at all, rather than a request with no ids.
		if (patientList == null || patientList.size() == 0)
		{
			return null;
		}
		// Each patient id in the batch is written under Payload/PersonIds/PersonId.
		BackendRequest request = getBasicListRequest(bsess, args, patientList, "ReadPelteRoPersons", "Payload/PersonIds/PersonId");
		request.setPathValue("Payload/PersonDemographicsIndicator", "true");
		request.setPathValue("Payload/AddressesIndicator", "true");
		request.setPathValue("Payload/PersonAliasesIndicator", "true");
		// Person-personnel relationships are the only section switched off.
		request.setPathValue("Payload/PersonPrsnlReltnsIndicator", "false");
		request.setPathValue("Payload/PhonesIndicator", "true");
		// Called last, so a subclass sees the indicators already set; the default adds
		// EntityActivityIndicator.
		additionalDetailRequest(request);
		return request;
	}

	/**
	 * Set any additional values on the request.
	 * Subclasses may override this method to make additional
	 * changes to the request before it is finally returned.
	 * @param request
	 */
	protected void additionalDetailRequest(BackendRequest request)
		throws PelteRoException
	{
		request.setPathValue("Payload/EntityActivityIndicator", "true");
	}	

	public void translate(
		BackendSession bsess,
		BackendRequest request,
		BackendResponse response,
		PKList list,
		BackendArgs args,
		Object iterobj)
		throws PelteRoException
	{
		// Detail replies go straight to the Patient.xml translator; every other reply is treated
		// as an id reply.
		if (args.isDetailRequest())
		{
			translatePatientDetailListReply(bsess, request, response, (PatientList) list);
		}
		else
		{
			// This account list is held by the args and shared across replies. Accounts are first
			// collected in a local list, so the lock is held only for the addAll.
			AccountList acctsMergedResult = ((BackendArgsDef.PatientArgs) args).getAccountListResult();
			AccountList accts = new AccountList();
			PatientList pats = (PatientList) list;
			// Warnings are always off for id replies.
			boolean wantWarnings = false;
			translatePatientIdListReply(bsess, request, response, pats, accts, wantWarnings, ((BackendArgsDef.PatientArgs)args).listType);
			synchronized (acctsMergedResult)
			{
				acctsMergedResult.addAll(accts);
			}
			// Marks the whole list HPL, covering any patients it already held as well as those
			// just added.
			if (((BackendArgsDef.PatientArgs)args).listType != Patient.HUPL)
			{
				pats.makeHPL();
			}
		}
	}

	/**
	 * Translates a patient detail reply into the given patient list.
	 * @param request
	 * @param response
	 * @param patientList when list has been filled
	 */
	protected void translatePatientDetailListReply(BackendSession bsess, BackendRequest request, BackendResponse response, PatientList patientList)
		throws PelteRoException
	{
		defaultTranslator(bsess, request, response, "Patient.xml", patientList, true);
	}

	/**
	 * Translates a patient id reply into the given patient list
	 * (as HPL or HUPL patients) and the account list.
	 * @param request
	 * @param response
	 * @param patientList when list has been filled
	 * @param accountList additional accounts
	 */
	protected void translatePatientIdListReply(
		BackendSession bsess,
		BackendRequest request,
		BackendResponse response,
		PatientList patientList,
		AccountList accountList,
		boolean wantWarnings,
		Patient.ListType listType)
		throws PelteRoException
	{
		// Maps the boolean to 1 or 0 for checkAndTranslate.
		int warningMode = wantWarnings ? 1 : 0;
		// Get Patient List and setHPL/HUPL
		if(listType != Patient.HUPL)
		{
			// HPL mapping: converted patients are marked HPL before they are appended to the
			// caller's list; the HUPL branch mirrors this.
			XmlToObjectConverter xmlConverter = createConverter(bsess, converterPathname("PatientIdHPL.xml"), wantWarnings);
			PatientList hplList = (PatientList) xmlConverter.generatePKList(request.getString(), response.getElement(), this);
			hplList.makeHPL();
			patientList.addAll(hplList);
		}
		else
		{
			XmlToObjectConverter xmlConverter = createConverter(bsess, converterPathname("PatientIdHUPL.xml"), wantWarnings);
			PatientList huplList = (PatientList) xmlConverter.generatePKList(request.getString(), response.getElement(), this);
			huplList.makeHUPL();
			patientList.addAll(huplList);
		}
		// Runs on both branches, because the same reply also carries account ids; they are read
		// with accountIdQueryDef into accountList.
		checkAndTranslate(bsess, request, response, accountIdQueryDef, false, warningMode, 0L, accountList);
	}


	/**
	 * Returns an id request for the given args.
	 * @param bsess
	 * @param args
	 * @return a backend request
	 */
	protected BackendRequest getHuplIdRequest(BackendSession bsess, BackendArgs args)
		throws PelteRoException
	{
		final String reqName = "ReadPatientManagerList";
		// Every exception, including one from the user check, is rethrown through
		// AbstractBackendHandler.exception with this method's name.
		try
		{
			// need a user
			args.getUser();
			BackendRequest request = getBasicRequest(bsess, args, reqName);
			// Fills existing template paths: the configured huplBedId becomes the one location,
			// and all relationships are requested.
			request.setExistingPathValue("Payload/Locations/Location/Value", String.valueOf(this.huplBedId));
			request.setExistingPathValue("Payload/AllRelationshipsIndicator", "true");
			return request;
		}
		catch (Exception e)
		{
			throw AbstractBackendHandler.exception("CernerPatientHandler:getHuplIdRequest", e);
		}
	}

	/**
	 * Returns an id request for the given args.
	 * @param bsess
	 * @param args
	 * @return a backend request
	 */
	protected BackendRequest getHplIdRequest(BackendSession bsess, BackendArgs args)
		throws PelteRoException
	{
		final String reqName = "ReadPatientManagerList";
		try
		{
			// need the user
			User user = args.getUser();
			// The institution's discharge-day setting; the two MPI constants compared below give
			// it special meaning.
			int dischargeDays = user.getInstitution().getActiveAccountDischargeDays();

			BackendRequest request = getBasicRequest(bsess, args, reqName);
			// NotDischarged is added when configured, or whenever the institution removes patients
			// on discharge; in the latter case the Discharged/Days filter below is skipped.
			if (this.useNotDischarged || dischargeDays == MPI.removePatientsUponDischarge)
			{
				request.setExistingPathValue("Payload/Filters/PatientStatus/NotDischarged", "true");
			}
			if (this.useDischargedDays && dischargeDays != MPI.removePatientsUponDischarge)
			{
				// The never-remove marker is replaced by MPI.neverRemovePatientsBackDays; any
				// other value is sent as it is, for example 3 becomes Days=3.
				if (dischargeDays == MPI.neverRemovePatients)
				{
					dischargeDays = MPI.neverRemovePatientsBackDays;
				}
				request.setExistingPathValue("Payload/Filters/PatientStatus/Discharged/Days", String.valueOf(dischargeDays));
			}
			if (this.useAdmittedDays)
			{
				int admitDays = user.getInstitution().getActiveAccountAdmitDays();
				request.setExistingPathValue("Payload/Filters/PatientStatus/Admitted/Days", String.valueOf(admitDays));
			}

			// Each criterion stays null unless a source supplies it, and a null criterion leaves
			// its section out of the request.
			ReferenceDataValueList encounterTypes = null;
			ProviderGroupList providerGroups = null;
			ReferenceDataValueList medicalServices = null;
			ReferenceDataValueList locationGroups = null;
			ReferenceDataValueList locations = null;

			// Without a user HPL filter, only the configured encounter types apply; an empty
			// encounterTypeIds leaves encounterTypes null and the loop below does nothing.
			if (user.getPlProfile() == null || user.getPlProfile().getHplFilter() == null)
			{
				if (this.encounterTypeIds.length != 0)
				{
					encounterTypes = new ReferenceDataValueList();
				}
				for (int i = 0; i < this.encounterTypeIds.length; i++)
				{
					ReferenceDataValue value = new ReferenceDataValue();
					// Each configured id must be a decimal long; a bad entry throws
					// NumberFormatException, which the catch wraps.
					value.setId(Long.parseLong(this.encounterTypeIds[i]));
					encounterTypes.add(value);
				}
			}
			else
			{
				// A simple filter contributes only visit types and locations.
				PlDataFilter hplFilter = user.getPlProfile().getHplFilter();
				encounterTypes = hplFilter.getVisitTypeCriteria();
				locations = hplFilter.getLocationCriteria();
				if (!this.useSimpleHplFilter)
				{
					providerGroups = hplFilter.getProviderGroupList();
					medicalServices = hplFilter.getMedicalServiceCriteria();
					locationGroups = hplFilter.getLocationGroupCriteria();
				}
			}
			if (encounterTypes != null)
			{
				for (Iterator iter = encounterTypes.iterator(); iter.hasNext();)
				{
					ReferenceDataValue val = (ReferenceDataValue) iter.next();
					// Each value becomes an EncounterType element holding its id as Value under
					// Payload/Filters/EncounterTypes.
					Element element = DOMHelper.createElement(request.getElement(), "Payload/Filters/EncounterTypes", false);
					element = DOMHelper.createElement(element, "EncounterType", true);
					DOMHelper.setElementValue(element, "Value", false, val.getId());
				}
			}
			// provider
			if (providerGroups != null)
			{
				addProviderGroups(request, providerGroups);
			}
			// service
			if (medicalServices != null)
			{
				addCodeValues(request, "MedicalServices", "MedicalService", medicalServices);
			}
			// locationGroups
			if (Configuration.AppMpiUseLocationGroups.getValue())
			{
				if (locationGroups != null)
				{
					addCodeValues(request, "LocationGroups", "LocationGroup", locationGroups);
				}
				else
				{
					// Fallback applies when the user has no HPL filter, or when provider groups,
					// services and location groups are all null or empty. Because && binds tighter
					// than ||, those last three are tested together.
					if ((user.getPlProfile() == null || user.getPlProfile().getHplFilter() == null)
						|| (providerGroups == null || providerGroups.size() == 0)
							&& (medicalServices == null || medicalServices.size() == 0)
							&& (locationGroups == null || locationGroups.size() == 0))
					{
						// With the RequireHPLLocationList preference, the default list is inserted
						// and a warning logged; otherwise PrsnlOrgRelationshipIndicator is set
						// instead.
						if (user.getMergedPreferenceList().getBooleanPreference("RequireHPLLocationList"))
						{
							insertDefaultLocationGroupList(request);
							bsess.getLog().debugln(Log.BACKEND, 1, "Warning: Using Default LocationGroup List in Patient Id Request");
						}
						else
							request.setExistingPathValue("Payload/PrsnlOrgRelationshipIndicator", "true");
					}
				}
			}
			// location
			else
			{
				if (locations != null)
				{
					for (Iterator iter = locations.iterator(); iter.hasNext();)
					{
						ReferenceDataValue loc = (ReferenceDataValue) iter.next();
						Element element = DOMHelper.createElement(request.getElement(), "Payload/Locations", false);
						element = DOMHelper.createElement(element, "Location", true);
						DOMHelper.setElementValue(element, "Value", false, loc.getId());
					}
				}
				else
				{
					// Same fallback rule as for location groups, tested here against plain
					// locations.
					if ((user.getPlProfile() == null || user.getPlProfile().getHplFilter() == null)
						|| (providerGroups == null || providerGroups.size() == 0)
							&& (medicalServices == null || medicalServices.size() == 0)
							&& (locations == null || locations.size() == 0))
					{
						if (user.getMergedPreferenceList().getBooleanPreference("RequireHPLLocationList"))
						{
							insertDefaultLocationList(request);
							bsess.getLog().debugln(Log.BACKEND, 1, "Warning: Using Default Location List in Patient Id Request");
						}
						else
							request.setExistingPathValue("Payload/PrsnlOrgRelationshipIndicator", "true");
					}
				}
			}
			// reltn
			request.setExistingPathValue("Payload/Relationships/Relationship/Value", String.valueOf(this.hplReltnId));
			return request;
		}
		catch (Exception e)
		{
			throw AbstractBackendHandler.exception("CernerPatientHandler:getPatientListRequest", e);
		}
		
	}
	
	/**
	 * Adds code value nodes to the given request.
	 * @param request
	 * @param groupName
	 * @param tagName
	 * @param values
	 * @throws PelteRoException
	 */
	private void addCodeValues(BackendRequest request, String groupName, String tagName, ReferenceDataValueList values)
		throws PelteRoException
	{
		// Each value becomes a tagName element with its id as Value under Payload/groupName, for
		// example MedicalService under Payload/MedicalServices.
		String path = "Payload/" + groupName;
		for (Iterator i = values.iterator(); i.hasNext();)
		{
			ReferenceDataValue value = (ReferenceDataValue) i.next();
			Element element = DOMHelper.createElement(request.getElement(), path, false);
			element = DOMHelper.createElement(element, tagName, true);
			DOMHelper.setElementValue(element, "Value", false, value.getId());
		}
	}

	/**
	 * Adds provider group nodes to the given request.
	 * @param request
	 * @param groups
	 * @throws PelteRoException
	 */
	private void addProviderGroups(BackendRequest request, ProviderGroupList groups)
		throws PelteRoException
	{
		String path = "Payload/PrsnlGroupIds";
		for (Iterator i = groups.iterator(); i.hasNext();)
		{
			ProviderGroup group = (ProviderGroup) i.next();
			Element element = DOMHelper.createElement(request.getElement(), path, false);
			element = DOMHelper.createElement(element, "PrsnlGroupId", true);
			// Unlike addCodeValues, the group id is the PrsnlGroupId text itself, with no Value
			// child.
			DOMHelper.setElementValue(element, String.valueOf(group.getId()));
		}
	}
	

	/**
	 * Inserts the default location list.
	 */
	private void insertDefaultLocationList(BackendRequest request)
		throws PelteRoException
	{
		// Goes through getDefaultLocationIds, so anything other than exactly one institution
		// throws before any location is added.
		long[] defaultLocationIds = getDefaultLocationIds();
		// A null or empty default list throws here, because the caller reaches this method only
		// when the preference requires a location list.
		if (defaultLocationIds != null && defaultLocationIds.length != 0)
		{
			for (int i = 0; i < defaultLocationIds.length; i++)
			{
				long deflocId = defaultLocationIds[i];
				Element element = DOMHelper.createElement(request.getElement(), "Payload/Locations/", false);
				element = DOMHelper.createElement(element, "Location", true);
				DOMHelper.setElementValue(element, "Value", false, deflocId);
			}
		}
		else
			throw new PelteRoIllegalArgumentException("Default Location List is required, but not configured");
	}

	/**
	 * Inserts the default location group list.
	 */
	private void insertDefaultLocationGroupList(BackendRequest request)
		throws PelteRoException
	{
		// Default location groups come from configuration, not from the institution record.
		long[] defaultLocationGroupIds = Configuration.AppMpiDefaultLocationGroupList.getValue();
		if (defaultLocationGroupIds != null && defaultLocationGroupIds.length != 0)
		{
			for (int i = 0; i < defaultLocationGroupIds.length; i++)
			{
				Element element = DOMHelper.createElement(request.getElement(), "Payload/LocationGroups/", false);
				element = DOMHelper.createElement(element, "LocationGroup", true);
				DOMHelper.setElementValue(element, "Value", false, defaultLocationGroupIds[i]);
			}
		}
		else
			throw new PelteRoIllegalArgumentException("Default LocationGroup List is required, but not configured");
	}

	
	public BackendRequest createActionRequest(
		BackendSession bsess,
		BackendArgs args,
		PKList datalist,
		SemanticStack ss)
		throws PelteRoException
	{

		// loads the encounters of exactly one patient
		if (datalist.size() != 1)
		{
			// Exactly one patient is required; an empty or multi-patient list throws.
			throw new PelteRoIllegalArgumentException("Invalid number of patients " + datalist.size());
		}
		// The cast assumes the data list is a PatientList.
		Patient pat = ((PatientList) datalist).getPatientByIndex(0);
		return findEncountersForPatient(bsess, args, pat);
	}

	/**
	 * Creates an encounter request for the given patient.
	 * 
	 */
	private BackendRequest findEncountersForPatient(
		BackendSession bsess,
		BackendArgs args,
		Patient pat)
		throws PelteRoException
	{
		final String transName = "ReadEncountersByFilters";
		try
		{
			// Built on a new RequestMessage document rather than through getBasicRequest, and the
			// encounter URL is set on it below.
			Element rootElement = DOMHelper.createNewDocument("RequestMessage");
			DOMHelper.setElementValue(rootElement, "TransactionName", false, transName);
			DOMHelper.setElementValue(rootElement, "Payload/PersonId", true, pat.getId() + "");
			DOMHelper.setElementValue(rootElement, "Payload/EntityActivityIndicator", true, "true");
			DOMHelper.setElementValue(rootElement, "Payload/EncounterDemographicsIndicator", true, "false");
			// The patient id becomes the request id, which validateResponse writes to the log.
			BackendRequest req = new XmlMessage(transName, pat.getId(), rootElement);
			req.setUrl(encounterServletUrl);
			return req;
		}
		catch (Exception ex)
		{
			// Any failure, checked DOM errors included, is wrapped in PelteRoException.
			throw new PelteRoException(ex);
		}
	}

	public void validateResponse(BackendSession bsess, BackendRequest request, BackendResponse response, BackendArgs args)
		throws PelteRoException
	{
		// Reads account entries from the encounter reply with the AccountIdExtra.xml query and
		// adds them to the session token's HUPL account set; the cast requires the token to be an
		// AccountPatientCacheToken.
		QueryDefinition querydef = new QueryDefinition("AccountIdExtra.xml");
		AccountList huplAccounts = new AccountList();
		huplAccounts.addAll(querydef.generateList(response.getElement(), true, this));
		((AccountPatientCacheToken) bsess.getBackendToken()).getHuplAccounts().addAll(huplAccounts);
		bsess.getLog().debugln(Log.BACKEND, 1, "Found " + huplAccounts.size() + " account(s) for patient " + request.getId());
	}

	
	/**
	 * loadClass wraps the checked ClassNotFoundException in an Error. It runs inside the super()
	 * argument, where nothing can catch it, and the constructor declares only
	 * PelteRoException.
	 */
	static Class patientListClass;
	static Class loadClass(String className)
	{
		try
		{
			return (Class.forName(className));
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
