/*
 * Adapts the generic keyed-data back end to one site's back end by registering a handler for each
 * kind of data, once per JVM, on first construction. Detail requests for positions, personnel,
 * reference data sets and component definitions are answered by fetching the full id list and
 * picking out each requested id. Account and patient ids for the HUPL and HPL lists are built into
 * an AccountPatientCacheToken. Adding or removing an account relationship becomes a consult order
 * or a manual patient add or remove, chosen by comparing mnemonic-mapped type ids. Several detail
 * getters return the id list they are given unchanged.
 */
package com.peltero.meditech;

import com.peltero.accessmodel.DiagnosisNomenclatureAccess;
import com.peltero.backenddatahandler.AccountPatientCacheToken;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendToken;
import com.peltero.backenddatahandler.DefaultBackend;
import com.peltero.backenddatahandler.KeyedDataBackend;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.blackboard.BlackBoard;
import com.peltero.central.Cache;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.AllergyList;
import com.peltero.datamodel.ChargeList;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.IODefinitionList;
import com.peltero.datamodel.IOList;
import com.peltero.datamodel.Location;
import com.peltero.datamodel.LocationHierarchyList;
import com.peltero.datamodel.LocationList;
import com.peltero.datamodel.MedOrderStatus;
import com.peltero.datamodel.MedOrderStatusList;
import com.peltero.datamodel.MedicationList;
import com.peltero.datamodel.OrderList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.PositionList;
import com.peltero.datamodel.ProblemList;
import com.peltero.datamodel.ProviderGroup;
import com.peltero.datamodel.ProviderGroupList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.User;
import com.peltero.datamodel.VitalDefinitionInfoList;
import com.peltero.datamodel.VitalDefinitionList;
import com.peltero.datamodel.VitalList;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;
import com.peltero.utils.Logic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Back-end implementation whose settings live in the static Configuration fields below; the
 * handler table it relies on is shared by every instance and filled in by oneTimeInitialize.
 */
final public class MeditechBackend extends KeyedDataBackend implements
		BEData {

	/**
	 * Settings group that holds every site-specific option declared in this class.
	 */
	public static Configuration.SiteSpecificGroup Meditech = new Configuration.SiteSpecificGroup(
			"Meditech");

	/**
	 * Defaults to 20 when the site does not set it.
	 */
	public static Configuration.DefaultInt ServletPoolSize = new Configuration.DefaultInt(
			Meditech, "ServletPoolSize", 20,
			"How many simultaneous executables per servlet URL are allowed");

	/**
	 * Accepted value of ProviderFullNameParser and UserFullNameParser; it is also their default.
	 */
	static String FNPARSER_USEMNEMONIC = "useMnemonic";

	static String FNPARSER_SIMPLE = "simple";

	/**
	 * Read through getValue(); the description string lists the two accepted values,
	 * FNPARSER_USEMNEMONIC and FNPARSER_SIMPLE.
	 */
	public static Configuration.DefaultString ProviderFullNameParser = new Configuration.DefaultString(
			Meditech, "ProviderFullNameParser", FNPARSER_USEMNEMONIC,
			"Parse algorithm for provider full names; values are: "
					+ FNPARSER_USEMNEMONIC + ", " + FNPARSER_SIMPLE);

	public static Configuration.DefaultString UserFullNameParser = new Configuration.DefaultString(
			Meditech, "UserFullNameParser", FNPARSER_USEMNEMONIC,
			"Parse algorithm for user full names; values are: "
					+ FNPARSER_USEMNEMONIC + ", " + FNPARSER_SIMPLE);

	/**
	 * Checked in getPositionIdList: only when true does the Provider position get the consulting
	 * relationship as a declarable type.
	 */
	public static Configuration.DefaultBoolean AllowConsultOrders = new Configuration.DefaultBoolean(
			Meditech, "AllowConsultOrders", false,
			"If true, use scripting to actually enter a consult order when a CONSULTDOC type of relationship is specified");

	public static Configuration.DefaultBoolean BackendLocationFilteringSupport = new Configuration.DefaultBoolean(
			Meditech, "BackendLocationFilteringSupport", false,
			"If true, pass location filtering args to back end");

	static String UNPWXLATE_NONE = "none";

	static String UNPWXLATE_UPCASE = "upcase";

	/**
	 * Defaults to UNPWXLATE_UPCASE; the accepted values are UNPWXLATE_NONE and UNPWXLATE_UPCASE.
	 */
	public static Configuration.DefaultString TranslateUsernamePassword = new Configuration.DefaultString(
			Meditech, "TranslateUsernamePassword", UNPWXLATE_UPCASE,
			"Translation algorithm for usernames and password; values are: "
					+ UNPWXLATE_NONE + ", " + UNPWXLATE_UPCASE);

	public static Configuration.DefaultBoolean PassProviderNameToHUPL = new Configuration.DefaultBoolean(
			Meditech, "PassProviderNameToHUPL", false,
			"If true, pass the provider name into the HUPL call to augment short list with PCI data; set patdoc.providerarg in Magic config to match");

	public static TransactionMap transactionMap = new TransactionMap();

	/**
	 * Mnemonic that MeditechMnemonicHandler maps to the consult relationship type id; a
	 * relationship of this type is turned into a consult order.
	 */
	static String RELATIONSHIP_CONSULTING = "CONSULTDOC";

	static String RELATIONSHIP_CONSULTING_LABEL = "Consulting";

	/**
	 * Mnemonic that is mapped to the relationship type id whose add and remove become manual
	 * patient adds and removes.
	 */
	static String RELATIONSHIP_PELTERO = "PATIENTKEEPERDOC";

	static String RELATIONSHIP_PELTERO_LABEL = "PelteRo";
	
	static String RELATIONSHIP_LOCATION = "LOCATION";
	
	static String RELATIONSHIP_GROUP_SUFFIX = ".GROUP";
	
	/**
	 * Prefix that getPersonnelList requires on a raw provider mnemonic and strips before looking
	 * the provider up in the user number map.
	 */
	static String PROVIDER_MNEMONIC_PREFIX = "PROVIDER.";
	
	/**
	 * Guarded by the synchronized oneTimeInitialize; it is set only after every registration has
	 * run, so an exception partway through leaves it false and the next construction runs the
	 * whole setup again.
	 */
	private static boolean oneTimeInitialized = false;
	
	/**
	 * Each backend instance holds its own token; getBackendToken returns this same object every
	 * time.
	 */
	private MeditechTokenImpl backendToken = new MeditechTokenImpl();
	
	/**
	 * Runs once per JVM, under the class lock, so two threads building backends at the same moment
	 * do not both register handlers. Every handler, disable and empty registration comes before
	 * endHandlerSetup, and the caching link from PATIENT to ACCOUNT is declared only after both of
	 * those handlers exist. The two panel component-definition caching flags are cleared after
	 * setup ends.
	 */
	static private synchronized void oneTimeInitialize()
	throws PelteRoException {
		if(!oneTimeInitialized) {
			DefaultBackend.handler(DefaultBackend.STATUS, 1,
					new MeditechStatusHandler());
			DefaultBackend.disableHandler(DefaultBackend.USER, 7, "User");
			DefaultBackend.disableHandler(DefaultBackend.PROBLEM, 1, "Problem");
			DefaultBackend.emptyHandler(DefaultBackend.PROBLEM, 7, "Problem",
					ProblemList.class);
			DefaultBackend.disableHandler(DefaultBackend.CHARGE, 1, "Charge");
			DefaultBackend.emptyHandler(DefaultBackend.CHARGE_TRANSACTION, 3, "Charge",
					ChargeList.class);
			DefaultBackend.handler(DefaultBackend.REFERENCE_DATA_SET, 1,
					new MeditechReferenceDataSetHandler());
			DefaultBackend.handler(DefaultBackend.PERSONNEL, 3,
					new MeditechPersonnelHandler());
			DefaultBackend.handler(DefaultBackend.PATIENT, 3,
					new MeditechPatientHandler());
			DefaultBackend.handler(DefaultBackend.ACCOUNT, 2,
					new MeditechAccountHandler());
			DefaultBackend.cachingHandlers(DefaultBackend.PATIENT, 1,
					new DefaultBackend.HandlerKey[] { DefaultBackend.ACCOUNT });
			
			DefaultBackend.handler(DefaultBackend.COMPONENT_DEFINITION, 3,
					new MeditechComponentDefinitionHandler());
			DefaultBackend.handler(DefaultBackend.PANEL_DEFINITION, 3,
					new MeditechPanelDefinitionHandler());
			DefaultBackend.handler(DefaultBackend.COMPONENT, 3,
					new MeditechComponentHandler());
			DefaultBackend.handler(DefaultBackend.RESULT_DEFINITION, 3,
					new MeditechResultDefinitionHandler());
			DefaultBackend.handler(DefaultBackend.RESULT, 3,
					new MeditechResultHandler());
			DefaultBackend.handler(DefaultBackend.ALLERGY_DEFINITION, 3,
					new MeditechAllergyDefinitionHandler());
			DefaultBackend.handler(DefaultBackend.ALLERGY, 1,
					new MeditechAllergyHandler());
			DefaultBackend.handler(DefaultBackend.MED_ORDER, 3,
					new MeditechMedOrderHandler()); 
			DefaultBackend.handler(DefaultBackend.MED_ORDER_DEFINITION, 3,
					new MeditechMedOrderDefinitionHandler());
			DefaultBackend.handler(DefaultBackend.MEDICATION, 3,
					new MeditechMedicationHandler());
			DefaultBackend.handler(DefaultBackend.ORDER, 1, new MeditechOrderHandler());
			DefaultBackend.handler(DefaultBackend.ORDER_CATALOG, 3,
					new MeditechOrderDefinitionHandler());
			DefaultBackend.handler(DefaultBackend.NOTE, 3,
					new MeditechNoteHandler());
			DefaultBackend.handler(DefaultBackend.NOTE_DEFINITION, 3,
					new MeditechNoteDefinitionHandler());
			DefaultBackend.handler(DefaultBackend.VITAL_DEFINITION, 3,
					new MeditechVitalDefinitionHandler());
			DefaultBackend.handler(DefaultBackend.VITAL, 3,
					new MeditechVitalHandler());
			DefaultBackend.handler(DefaultBackend.IO_DEFINITION, 3,
					new MeditechIODefinitionHandler());
			DefaultBackend.handler(DefaultBackend.IO, 3,
					new MeditechIOHandler());
			DefaultBackend.endHandlerSetup();

			DefaultBackend.cachePanelComponentDefDetail = false;
			DefaultBackend.cachePanelComponentDefId = false;
			oneTimeInitialized = true;
		}
	}
	
	/**
	 * Every constructor call goes through the one-time setup, so the handler table is always
	 * filled before any data method on this instance runs.
	 */
	public MeditechBackend() throws PelteRoException {
		oneTimeInitialize();
	}
	
	/**
	 * Ignores the user argument and returns the user stored in the session's backend cookie; the
	 * assertion fails if the cookie holds no user.
	 */
	public User getUserInfo(User user, SemanticStack ss)
			throws PelteRoException {
		BackendCookie cookie = getBackendCookie();
		User detailUser = cookie.getUser();
		Logic.assertTrue(detailUser != null, "no user found??");
		return detailUser;
	}

	/**
	 * Looks up the id of the "Location" reference data set, keeps only that set in the id list,
	 * and fetches its contents through the cache. The callback fetches any set the cache asks for
	 * by calling getReferenceDataSetList. The values become locations, are pruned to the
	 * configured types, and are then rewired from sync parent to hierarchy parent.
	 */
	public LocationHierarchyList getLocationHierarchyList(User user,
			SemanticStack ss) throws PelteRoException {
		long LOCATIONCODESET = ReferenceDataSetManager.getInstance().lookupId("Location");
		ReferenceDataSetList locationcodeset = new ReferenceDataSetList();
		locationcodeset.add(new ReferenceDataSet(LOCATIONCODESET));
		ReferenceDataSetList idList = getReferenceDataSetIdList(session.getUser(), ss, locationcodeset);
		
		ArrayList filter = new ArrayList();
		filter.add(new Long(LOCATIONCODESET));
		idList = idList.getFilteredReferenceDataSetList(filter, false);
	
		Cache cache = Cache.getInstance(log, user);
		// Copied into a final local so the anonymous retrieval callback below can use it.
		final SemanticStack ssp = ss;
		ReferenceDataSetList beList = (ReferenceDataSetList) cache.withCachingRetrieve(idList,
				new Cache.RetrieveData() {
					public PKList getData(PKList idList)
							throws PelteRoException {
						return MeditechBackend.this.getReferenceDataSetList(user,
								(ReferenceDataSetList) idList, ssp);
					}
				});
			
		// Looked up by the same id that was used to filter, so the result here is the Location
		// set's own entry in the fetched list.
		ReferenceDataSet dataSet = beList.getReferenceDataSetById(LOCATIONCODESET);
		ReferenceDataValueList valueList= dataSet.getReferenceDataValueList();
		
		LocationList locations = new LocationList(valueList);
		LocationList prunedList = removeLocations(locations);

		// Moves each sync parent id into the hierarchy parent and zeroes the sync parent; for
		// example, sync parent 42 becomes hierarchy parent 42 with sync parent 0. A location whose
		// parent is 0 ends up at the root, and the debug line logs only those whose abbreviation
		// is not "Facility".
		Iterator iter = prunedList.iterator();
		while(iter.hasNext()) {
			Location loc = (Location) iter.next();
			if((loc.getSyncParentId() == 0) && (!loc.getAbbrevName().equalsIgnoreCase("Facility"))) {
					log.debugln(Log.BACKEND, 2, "Location: "+loc.getId()+" "+loc.getName()+" does not have a parent and is of type "+loc.getAbbrevName()+"; adding to root");
			}
			loc.setHierarchyParentId(loc.getSyncParentId());
			loc.setSyncParentId(0);
		}
		LocationHierarchyList hierList = new LocationHierarchyList();
		hierList.addAll(prunedList);
		return hierList;
	}
	
	/**
	 * Keeps a location only when its type matches one of the configured AppMpiLocationTypes,
	 * ignoring case, and keeps the input order. For example, with types {"Unit", "Room"} a
	 * location of type "unit" is kept and one of type "Bed" is dropped; an empty setting yields an
	 * empty list.
	 */
	private LocationList removeLocations(LocationList locationList) throws PelteRoException {
		String [] locationTypes = Configuration.AppMpiLocationTypes.getValue();
		LocationList pruned = new LocationList();
		for(Iterator iter = locationList.iterator(); iter.hasNext();) {
			Location loc = (Location)iter.next();
			boolean keep = false;
			for(int i=0;i<locationTypes.length;i++) {
				if(loc.getType().equalsIgnoreCase(locationTypes[i])) {
					keep = true;
					break;
				}
			}
			if(keep) {
				pruned.add(loc);
			}
		}
		return pruned;
	}
	
	public BlackBoard createBlackBoard(SyncSession session)
	throws PelteRoException {
		return new MeditechBlackboard(session);
	}
	
	public BackendCookie getBackendCookie() {
		return session.getBackendCookie();
	}
	
	public BackendToken getBackendToken() throws PelteRoException {
		return backendToken;
	}
	
	/**
	 * Builds exactly two positions, "Provider" and "User", whose ids come from mapping their names
	 * through the mnemonic handler; the user argument is not used. Provider can declare the
	 * consulting relationship (only when AllowConsultOrders is set) and the relationship built
	 * from RELATIONSHIP_PELTERO; User can declare only the latter, and both positions share that
	 * one object.
	 */
	public PositionList getPositionIdList(User user, SemanticStack ss)
			throws PelteRoException {
		PositionList pl = new PositionList();

		// Map Provider mnemonic string to id
		Position p = new Position();
		p.setName("Provider");
		MeditechMnemonicHandler.mapMnemonicsToIds(ss.getLog(), p);
		
		if (AllowConsultOrders.getValue()) {
			ReferenceDataValue cons = new ReferenceDataValue();
			cons.setMnemonic(RELATIONSHIP_CONSULTING);
			cons.setName(RELATIONSHIP_CONSULTING_LABEL);
			MeditechMnemonicHandler.mapMnemonicsToIds(ss.getLog(), cons);
			p.setDeclarableAccountPrsnlRelationship(cons);
		}

		ReferenceDataValue pk = new ReferenceDataValue();
		pk.setMnemonic(RELATIONSHIP_PELTERO);
		pk.setName(RELATIONSHIP_PELTERO_LABEL);
		MeditechMnemonicHandler.mapMnemonicsToIds(ss.getLog(), pk);
		p.setDeclarableAccountPrsnlRelationship(pk);

		pl.add(p);

		// Map User mnemonic string to id
		Position u = new Position();
		u.setName("User");
		MeditechMnemonicHandler.mapMnemonicsToIds(ss.getLog(), u);
		u.setDeclarableAccountPrsnlRelationship(pk);
		pl.add(u);
		
		return pl;
	}
	
	/**
	 * Rebuilds the two positions on every call and returns the full record for each requested id,
	 * in request order; any id that matches neither position makes the whole call throw.
	 */
	public PositionList getPositionList(User user,
			PositionList positionIdList, SemanticStack ss)
			throws PelteRoException {
		
		PositionList pl = getPositionIdList(user, ss);
		PositionList ret = new PositionList();
		for(Iterator p = positionIdList.iterator(); p.hasNext(); ) {
			Position pos = (Position)p.next();
			Position full = pl.getPositionById(pos.getId());
			if(null == full) {
				throw new PelteRoException("Could not find position with Id "+pos.getId());
			}
			ret.add(full);
		}
		return ret;
	}
	
	/**
	 * Returns an empty list right away for an empty request, which skips fetching the full
	 * personnel id list. Each requested id is resolved directly when possible; otherwise it goes
	 * through the provider-mnemonic fallback below. Any id that cannot be resolved makes the whole
	 * call throw.
	 */
	public PersonnelList getPersonnelList(User user,
			PersonnelList personnelIdList, SemanticStack ss)
			throws PelteRoException {
		
		PersonnelList ret = new PersonnelList();
		if(personnelIdList.size() == 0) {
			return ret;
		}
		PersonnelList pl = getPersonnelIdList(user, ss);
		// Map from provider mnemonic (prefix already removed) to personnel, used by the fallback
		// when a direct id lookup fails.
		HashMap h = pl.getUserNumberMap();
		for(Iterator p = personnelIdList.iterator(); p.hasNext(); ) {
			Personnel per = (Personnel)p.next();
			Personnel full = pl.getPersonnelById(per.getId());
			if(null == full) {
				// Not found by id: look it up by provider mnemonic and
				// clone it under the requested id.
				Personnel remap = new Personnel();
				remap.setId(per.getId());
				// For example, a raw mnemonic "PROVIDER.JSMITH" passes the prefix check and is
				// looked up in the map as "JSMITH".
				String rawProviderMnemonic = MeditechUtils.getProviderMnemonic(log, remap);
				if (null == rawProviderMnemonic) {
					throw new PelteRoException("No raw provider mnemonic found for "+per.getId());
				}
				if(!rawProviderMnemonic.startsWith(PROVIDER_MNEMONIC_PREFIX)) {
					throw new PelteRoException("Could not find "+PROVIDER_MNEMONIC_PREFIX+" in head of "+rawProviderMnemonic);
				}
				String providerMnemonic = rawProviderMnemonic.substring(PROVIDER_MNEMONIC_PREFIX.length());
				Personnel byMnemonic = (Personnel) h.get(providerMnemonic);
				if(null == byMnemonic) {
					throw new PelteRoException("Could not find personnel with Id "+per.getId());
				}
				try {
					// Cloned so that setting the requested id does not change the record held in
					// the map; the result carries the requested id with the matched provider's
					// other fields.
					full = (Personnel) byMnemonic.clone();
					full.setId(per.getId());
				} catch (CloneNotSupportedException e) {
					throw new PelteRoException("Could not clone personnel.");
				}
				if(null == full) {
					throw new PelteRoException("Could not find personnel with Id "+per.getId());
				}
			}
			ret.add(full);
		}
		return ret;
	}
	
	/**
	 * Fetches the full reference data set id list and returns the entry for each requested id, in
	 * request order, throwing on the first id that is not there.
	 */
	public ReferenceDataSetList getReferenceDataSetList(User user,
			ReferenceDataSetList referenceDataSetIdList, SemanticStack ss)
			throws PelteRoException {
		ReferenceDataSetList rl = getReferenceDataSetIdList(user, ss);
		ReferenceDataSetList ret = new ReferenceDataSetList();
		for(Iterator r = referenceDataSetIdList.iterator(); r.hasNext(); ) {
			ReferenceDataSet ref = (ReferenceDataSet)r.next();
			ReferenceDataSet full = rl.getReferenceDataSetById(ref.getId());
			if(null == full) {
				throw new PelteRoException("Could not find referencedataset with Id "+ref.getId());
			}
			ret.add(full);
		}
		return ret;
	}
	
	/**
	 * Same resolution as for reference data sets: each requested component definition is taken
	 * from the full id list, and an unknown id throws.
	 */
	public ComponentDefinitionList getComponentDefinitionList(User user,
			ComponentDefinitionList componentDefinitionIdList, SemanticStack ss)
			throws PelteRoException {
		ComponentDefinitionList cl = getComponentDefinitionIdList(user, ss);
		ComponentDefinitionList ret = new ComponentDefinitionList();
		for(Iterator c = componentDefinitionIdList.iterator(); c.hasNext(); ) {
			ComponentDefinition compdef = (ComponentDefinition)c.next();
			ComponentDefinition full = cl.getComponentDefinitionById(compdef.getId());
			if(null == full) {
				throw new PelteRoException("Could not find ComponentDefinition with Id "+compdef.getId());
			}
			ret.add(full);
		}
		return ret;
	}

	/**
	 * Fetches account details through the ACCOUNT handler and then personalizes the list for this
	 * session through the repository, using this backend.
	 */
	public AccountList getAccountList(User user,
			AccountList accountIdList, SemanticStack ss)
			throws PelteRoException {
		AccountList al = (AccountList) getDetails(user, DefaultBackend.ACCOUNT,
				BackendArgsDef.AccountArgs.class, accountIdList, ss);
		BERepository.getInstance().personalizeAccountList(getSession(), al, this);
		return al;
	}
	
	
	/**
	 * Fetches account details through the ACCOUNT handler but returns them before repository
	 * personalization is applied.
	 */
	public AccountList getAccountListPrepersonalization(User user, AccountList accountIdList, SemanticStack ss)
	throws PelteRoException {
		return (AccountList) getDetails(user, DefaultBackend.ACCOUNT, BackendArgsDef.AccountArgs.class, accountIdList, ss);
	}
	
	/**
	 * Hands off to the shared implementation with the user as the receiving personnel and
	 * orderedBy as the sender.
	 */
	public void addAccountRelationship(Transaction trans,
			Account account, AccountPrsnlRelationship rel, SemanticStack ss, User receiver, Personnel orderedBy)
			throws PelteRoException {
		addAccountRelationshipReal(trans, account, rel, ss, receiver, orderedBy);
	}

	/**
	 * Builds a new value on every call; its id comes from mapping the RELATIONSHIP_PELTERO
	 * mnemonic.
	 */
	public ReferenceDataValue getPelteRoRelationshipType(Log log) throws PelteRoException {
		ReferenceDataValue pk = new ReferenceDataValue();
		pk.setMnemonic(RELATIONSHIP_PELTERO);
		pk.setName(RELATIONSHIP_PELTERO_LABEL);
		MeditechMnemonicHandler.mapMnemonicsToIds(log, pk);
		return pk;
	}

	/**
	 * Maps the consult mnemonic to an id on every call, then checks the relationship type against
	 * it and against the other type in two separate ifs. A consult type writes a consult order
	 * through the repository's transport, and a failure there propagates. The other type adds the
	 * patient manually, and a failure there is only logged, so the caller still sees success.
	 */
	private void addAccountRelationshipReal(Transaction trans,
			Account account, AccountPrsnlRelationship rel, SemanticStack ss, Personnel receiver, Personnel sender)
			throws PelteRoException {
		ReferenceDataValue consult = new ReferenceDataValue();
		consult.setMnemonic(RELATIONSHIP_CONSULTING);
		consult.setName(RELATIONSHIP_CONSULTING_LABEL);
		MeditechMnemonicHandler.mapMnemonicsToIds(ss.getLog(), consult);
		if (rel.getTypeId() == consult.getId()) {
			// Write consult order
			MeditechTransport mt = (MeditechTransport)BERepository.getInstance().getTransport();
			mt.addConsultOrder(trans, receiver, sender, account, ss);
		}
		if (rel.getTypeId() == getPelteRoRelationshipType(log).getId()) {
			// Add the patient manually
			try {
				addManualPatient(account, receiver, trans);
			} catch (PelteRoException e) {
				ss.getLog().error(e, "Failed to add account", account.toString());
			}
		}
	}

	/**
	 * The user argument is not used; note that receiver and sender are swapped from their order in
	 * this signature when passed on.
	 */
	public void assignPatient(Transaction trans, User user, PKPersonnel sender,
			PKPersonnel receiver, Account account,
			AccountPrsnlRelationship rel, SemanticStack ss) throws PelteRoException {
		addAccountRelationshipReal(trans, account, rel, ss, receiver, sender);
	}

	/**
	 * Passes straight to the shared removal logic with the same arguments.
	 */
	public void removeAccountRelationship(Transaction trans, User user,
			Account account, AccountPrsnlRelationship rel, SemanticStack ss)
			throws PelteRoException {
		removeAccountRelationshipReal(trans, user, account, rel, ss);
	}

	/**
	 * Mirrors the add path: a consult type removes the consult order, and a failure there
	 * propagates. The other type removes the manually added patient, and a failure there is only
	 * logged.
	 */
	private void removeAccountRelationshipReal(Transaction trans, User user,
			Account account, AccountPrsnlRelationship rel, SemanticStack ss)
			throws PelteRoException {
		ReferenceDataValue consult = new ReferenceDataValue();
		consult.setMnemonic(RELATIONSHIP_CONSULTING);
		consult.setName(RELATIONSHIP_CONSULTING_LABEL);
		MeditechMnemonicHandler.mapMnemonicsToIds(ss.getLog(), consult);
		ReferenceDataValue pk = new ReferenceDataValue();
		pk.setMnemonic(RELATIONSHIP_PELTERO);
		pk.setName(RELATIONSHIP_PELTERO_LABEL);
		MeditechMnemonicHandler.mapMnemonicsToIds(ss.getLog(), pk);
		if (rel.getTypeId() == consult.getId()) {
			// Remove consult order
			MeditechTransport mt = (MeditechTransport)BERepository.getInstance().getTransport();
			mt.removeConsultOrder(trans, user, account, rel, ss);
		}
		if (rel.getTypeId() == pk.getId()) {
			// Remove the manually added patient
			try {
				removeManualPatient(account, user, trans);
			} catch (PelteRoException e) {
				ss.getLog().error(e, "Failed to remove account", account.toString());
			}
		}
	}
	
	/**
	 * Holds the token's syncer lock, so refreshes that share a token run one at a time, and does
	 * nothing unless the token's account ids, patient ids or HUPL are missing. The HUPL and HPL
	 * are built only when the token has no HUPL. The combined patient and account ids are rebuilt
	 * only when the requested list type is not HUPL, so a HUPL-only call can leave them null, and
	 * a later call then skips straight to the rebuild.
	 */
	public void refreshAccountPatientIds(User user, final AccountPatientCacheToken token, Patient.ListType listType, SemanticStack ss) throws PelteRoException {

		synchronized(token.getAccountPatientSyncer()) {
			if((token.getAccountIdList() == null) ||
			   (token.getPatientIdList() == null) ||
			   (token.getHupl() == null)) {
				
				PatientList patientList;

				BackendIdHandler patientHandler = DefaultBackend
						.getIdHandler(DefaultBackend.PATIENT);
				BackendArgsDef.PatientArgs args = (BackendArgsDef.PatientArgs) createArgs(
						patientHandler, BackendArgsDef.PatientArgs.class, user,
						null);
				// Collector that the id handler fills with account ids as it returns patients; it
				// is replaced by a fresh list after the HUPL fetch.
				args.setAccountListResult(new AccountList());
				// Overwritten to HUPL before the HUPL fetch and set back to HPL before the profile
				// fetch.
				args.listType = Patient.HPL;
				
				PatientList.Statistics stats = token.getStatistics();

				// HUPL ids are fetched and filtered only when the token has
				// none; the filtered HUPL, HPL and their accounts are then
				// stored on the token
				{

					if (token.getHupl() == null) {

						args.listType = Patient.HUPL;

						DefaultBackend.AccountPatientPair pair = getHuplIds(user, args,
								patientHandler, ss);
						PatientList huplIds = pair.patientList;
						AccountList huplAccountIds = pair.accountList;
						// Fresh collector so that accounts from the HUPL fetch do not leak into
						// the account ids gathered by the HPL fetch below.
						args.setAccountListResult(new AccountList());

						PatientList hpl = new PatientList();
						AccountList huplAccounts = new AccountList();
						AccountList hplAccounts = new AccountList();

						// Filters the raw HUPL ids against the token's important ids, and fills
						// the empty huplAccounts, hpl and hplAccounts lists passed in for it.
						PatientList hupl = filterHupl(user, huplIds, huplAccountIds,
								token.getImportantIds(), huplAccounts,
								hpl, hplAccounts, ss);

						log.debugln(Log.BACKEND, 2,"Hupl pre-filtering: "+huplIds.size()+" post-filtering: "+hupl.size());

						// stats 
						stats.beHuplSize = huplIds.size();
						stats.filteredHuplSize = hupl.size();
						
						// Taken before removing discharged manual additions, so the debug line can
						// show the size before and after.
						int filthuplsize = hupl.size();
						removeDischargedManuallyAddedPatients(huplAccounts, huplIds, hupl, huplAccountIds);
						
						((MeditechCookie)getBackendCookie()).setHuplAccounts(huplAccountIds);
						log.debugln(Log.BACKEND, 2,"Hupl pre-population: "+filthuplsize+" post-population: "+hupl.size());
						
						stats.populatedHuplSize = hupl.size();

						// update the token
						token.setHupl(hupl);

						token.setHuplAccounts(huplAccounts);
						token.setHpl(hpl);
						token.setHplAccounts(hplAccounts);
					}

				}
				
				// Patient List IDs with current profile, plus the HPL and HUPL
				if(listType != Patient.HUPL) {
					String profileDesc = (user.getPlProfile() != null) ? user.getPlProfile().logString() : "None";
					log.entry("Current Patient List Profile", profileDesc);
					args.listType = Patient.HPL;
					// The combined list is the profile-based HPL ids followed by the token's HPL
					// and then its HUPL, with the account ids collected in step with them.
					patientList = getHplIdsWithProfile(user, args, patientHandler, ss);
					patientList.addAll(token.getHpl());
					args.getAccountListResult().addAll(token.getHplAccounts());
					patientList.addAll(token.getHupl());
					args.getAccountListResult().addAll(token.getHuplAccounts());
					
					// Now set new IDs
					token.setPatientIdList(patientList);
					token.setAccountIdList(args.getAccountListResult());
				}
			}
		}
	}

	/**
	 * Returns the nomenclature id unchanged as the external id; the transaction and access
	 * arguments are not used.
	 */
	public long getExternalIdForNomenclature(Transaction trans, long nomenId,
			SemanticStack ss, DiagnosisNomenclatureAccess dna)
			throws PelteRoException {
		return nomenId;
	}
	
	/**
	 * Returns the id list it was given, so callers get no detail beyond the ids they sent.
	 */
	public AllergyList getAllergyList(User user, AllergyList allergyIdList, SemanticStack ss)
			throws PelteRoException {
		return allergyIdList;
	}
	
	public VitalDefinitionList getVitalDefinitionList(User user, VitalDefinitionList idList, SemanticStack ss) throws PelteRoException {
		return idList;
	}
	
	public VitalList getVitalList(User user, PatientList hupl, VitalList idList, VitalDefinitionInfoList vitalDefInfoList, SemanticStack ss) {
		return idList;
	}
	
	public IODefinitionList getIODefinitionList(User user, IODefinitionList idList, SemanticStack ss) {
		return idList;
	}
	
	public IOList getIOList(User user, PatientList hupl, IOList idList, SemanticStack ss) {
		return idList;
	}
	
	public OrderList getOrderList(User user, PatientList patientList,
			OrderList idList, SemanticStack ss)
			throws PelteRoException {
		return idList;
	}
	
	/**
	 * Adds order status flags to the statuses from the superclass list, editing them in place.
	 * Each status starts as FLAGS_NORMAL and gains FLAGS_DC or FLAGS_UNVERIFIED by exact mnemonic;
	 * for example, "MEDORDSTAT.DC" gets FLAGS_NORMAL | FLAGS_DC, and any other mnemonic keeps just
	 * FLAGS_NORMAL.
	 */
	public MedOrderStatusList getMedOrderStatusIdList(User user, SemanticStack ss) throws PelteRoException {
		MedOrderStatusList list = super.getMedOrderStatusIdList(user, ss);
		for (Iterator i = list.iterator(); i.hasNext();) {
			int flags = MedOrderStatus.FLAGS_NORMAL;
			MedOrderStatus stat = (MedOrderStatus)i.next();

			if (stat.getMnemonic().equals("MEDORDSTAT.DC")) {
				flags |= MedOrderStatus.FLAGS_DC;
			} else if (stat.getMnemonic().equals("MEDORDSTAT.UNV")) {
				flags |= MedOrderStatus.FLAGS_UNVERIFIED;
			}
			stat.setOrderStatusFlags(flags);
		}
		return list;
	}
	
	/**
	 * Asks the MEDICATION id handler for medications of the given HUPL, going back the number of
	 * days set by the user's merged MedListDaysData preference, which is cast from long to int.
	 */
	public MedicationList getMedicationIdList(User user, PatientList hupl, SemanticStack ss) throws PelteRoException {
		
		BackendIdHandler handler =
		DefaultBackend.getIdHandler(DefaultBackend.MEDICATION);

		BackendArgsDef.MedicationArgs args = (BackendArgsDef.MedicationArgs)
		createArgs(handler,
		BackendArgsDef.MedicationArgs.class,
		user, null);
		args.setPatientList(hupl);
		args.daysData = (int)user.getMergedPreferenceList().
		getLongPreference("MedListDaysData");
		args.maxInstances = -1;
		return (MedicationList) getIdsUsingHandler(user, args, handler, ss);
	}

	/**
	 * Finds the "Groups" set in the full reference data set id list, fetches that set's contents,
	 * and turns each value into a provider group with the same id and name.
	 */
	public ProviderGroupList getProviderGroupList(User user, SemanticStack ss) throws PelteRoException {
		ReferenceDataSetManager rdsm = ReferenceDataSetManager.getInstance();

		ReferenceDataSetList codeSets = getReferenceDataSetIdList(user, ss);
		ReferenceDataSet groupCodeSetIds = codeSets.getReferenceDataSetById(rdsm.lookupId("Groups"));
		ReferenceDataSetList groupCodeSetIdList = new ReferenceDataSetList();
		groupCodeSetIdList.add(groupCodeSetIds);
		
		ReferenceDataSetList groupCodeSetList = getReferenceDataSetIdList(user, ss, groupCodeSetIdList);
		ReferenceDataSet groupCodeSet = groupCodeSetList.getReferenceDataSetById(rdsm.lookupId("Groups"));
		
		ProviderGroupList pgl = new ProviderGroupList();
		for(Iterator groups = groupCodeSet.iterator(); groups.hasNext();) {
			ReferenceDataValue rdv = (ReferenceDataValue) groups.next();
			ProviderGroup pg = new ProviderGroup();
			pg.setId(rdv.getId());
			pg.setName(rdv.getName());
			pgl.add(pg);
		}
		return pgl;
	}
	
	/**
	 * Builds provider groups from the personnel's group relationships alone, copying each one's id
	 * and name, without a back-end call.
	 */
	public ProviderGroupList getProviderGroupListForPKPersonnel(User user, PKPersonnel forPers, SemanticStack ss) throws PelteRoException {
		ProviderGroupList pgl = new ProviderGroupList();
		for(Iterator groups = forPers.getGroupRelationships().iterator(); groups.hasNext();) {
			ReferenceDataValue rdv = (ReferenceDataValue) groups.next();
			ProviderGroup pg = new ProviderGroup();
			pg.setId(rdv.getId());
			pg.setName(rdv.getName());
			pgl.add(pg);
		}
		return pgl;
	}
	
}
