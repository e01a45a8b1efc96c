/*
 * Connects a keyed-data backend to the Wellogic system. The first construction registers a handler
 * for each clinical and administrative data type with DefaultBackend, and each instance then
 * answers user lookup, location hierarchy, user add and modify, and account relationship calls.
 * Location hierarchies come from the Location reference data set, fetched through the cache,
 * pruned to configured types and re-parented. Relationship add and remove use either the inherited
 * path or, when SubmissionBypass is true, a stored procedure through
 * WellogicJDBCAdaptorForSubmission. Database, MPI and bypass settings are static configuration
 * objects under the Wellogic group.
 */
package com.peltero.wellogic;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.BackendActionHandler;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.backenddatahandler.BackendToken;
import com.peltero.backenddatahandler.DefaultBackend;
import com.peltero.backenddatahandler.KeyedDataBackend;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.backenddatahandler.file.FileMedOrderDefinitionHandler;
import com.peltero.backenddatahandler.xml.XmlSetPasswordHandler;
import com.peltero.blackboard.BlackBoard;
import com.peltero.central.Cache;
import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.cerner.CernerBlackBoard;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.AccountPrsnlRelationshipList;
import com.peltero.datamodel.Location;
import com.peltero.datamodel.LocationHierarchyList;
import com.peltero.datamodel.LocationList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.User;
import com.peltero.datamodel.UserList;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;
import com.peltero.utils.Logic;

import java.util.ArrayList;
import java.util.Iterator;

public class WellogicBackend extends KeyedDataBackend implements BEData {
	//Wellogic backend configuration
	//All wellogic backend configuration is prefixed with "Wellogic"
	public static Configuration.SiteSpecificGroup Wellogic = new Configuration.SiteSpecificGroup("Wellogic");

	//Backend database configuration
	public static Configuration.SiteSpecificGroup WellogicDatabase = 
		new Configuration.SiteSpecificGroup(Wellogic, "Database");
	
	/**
	 * Guards oneTimeInitialize and is set only as its last step. If any registration or the
	 * settings check throws first, it stays false and the next constructor repeats the whole
	 * setup.
	 */
	private static boolean oneTimeInitialized = false;

	//MPI Config
	public static Configuration.SiteSpecificGroup WellogicMPI = new Configuration.SiteSpecificGroup(Wellogic, "MPI");
	public static Configuration.DefaultBoolean WellogicMPICollapseLocations =
		new Configuration.DefaultBoolean(WellogicMPI, "CollapseLocations", true,
			"Collapse location hierarchy when making backend hpl call");


	//Backend oneTime initialization method
	private static synchronized void oneTimeInitialize() 
	throws PelteRoException
	{
		// Because the method is static synchronized, concurrent constructors queue here. Only the
		// first successful caller registers the handlers; later callers return at once.
		if (oneTimeInitialized)
			return;

		//Account 
		DefaultBackend.handler(DefaultBackend.ACCOUNT, 
			6L, 
			new WellogicAccountHandler());

		//Allergy Definition
		DefaultBackend.handler(
			DefaultBackend.ALLERGY_DEFINITION,
			3L,
			new WellogicAllergyDefinitionHandler());

		//Allergy
		DefaultBackend.handler(
			DefaultBackend.ALLERGY,
			3L,
			new WellogicAllergyHandler());

		//Component
		DefaultBackend.handler(
			DefaultBackend.COMPONENT, 
			3L,
			new WellogicComponentHandler());
       
		//Component Definition
		DefaultBackend.handler(
			DefaultBackend.COMPONENT_DEFINITION,
			3L,
			new WellogicComponentDefinitionHandler());

		//IO
		DefaultBackend.emptyHandler(
			DefaultBackend.IO, 
			3L, 
			"IO",
			com.peltero.datamodel.IOList.class);

		//IO Definition
		DefaultBackend.emptyHandler(
			DefaultBackend.IO_DEFINITION, 
			3L, 
			"IODefinition",
			com.peltero.datamodel.IODefinitionList.class);

		//Patient
		DefaultBackend.handler(
			DefaultBackend.PATIENT,
			3L,
			new WellogicPatientHandler());
		
		// Declares ACCOUNT as a caching handler of PATIENT with DefaultBackend, after the PATIENT
		// handler itself is registered just above.
		DefaultBackend.cachingHandlers(
			DefaultBackend.PATIENT,
			1L,
			new DefaultBackend.HandlerKey[] {
				DefaultBackend.ACCOUNT
			});
				
		//MedOrder
		DefaultBackend.handler(
			DefaultBackend.MED_ORDER,
			3L,
			new WellogicMedOrderHandler());

		//MedOrder Definition
		DefaultBackend.handler(
			DefaultBackend.MED_ORDER_DEFINITION,
			3L,
			new FileMedOrderDefinitionHandler()); //medorder catalog
		
		//Medication
		DefaultBackend.emptyHandler(
			DefaultBackend.MEDICATION,
			3L,
			"Medication",
			com.peltero.datamodel.MedicationList.class);
		

		//Order
		DefaultBackend.handler(
			DefaultBackend.ORDER,
			3L,
			new WellogicOrderHandler());
		
		//Order Catalog
		DefaultBackend.handler(
			DefaultBackend.ORDER_CATALOG,
			3L,
			new WellogicOrderDefinitionHandler());

		//Note
		DefaultBackend.handler(
			DefaultBackend.NOTE, 
			3L,
			new WellogicNoteHandler());

		//Note Definition
		DefaultBackend.handler(
			DefaultBackend.NOTE_DEFINITION,
			3L,
			new WellogicNoteDefinitionHandler());
		
		//Panel Definition
		DefaultBackend.handler(
			DefaultBackend.PANEL_DEFINITION, 
			3L, 
			new WellogicPanelDefinitionHandler());
				
		//Personnel
		DefaultBackend.handler(
			DefaultBackend.PERSONNEL, 
			3L, 
			new WellogicPersonnelHandler());

		//Problem
		DefaultBackend.handler(
			DefaultBackend.PROBLEM, 
			7L,
			new WellogicProblemHandler());

		//Position
		DefaultBackend.handler(
			DefaultBackend.POSITION, 
			3L, 
			new WellogicPositionHandler());
		
		//ReferenceDataSet
		DefaultBackend.handler(
			DefaultBackend.REFERENCE_DATA_SET, 
			3L, 
			new WellogicReferenceDataSetHandler());

		//Result
		DefaultBackend.handler(
			DefaultBackend.RESULT,
			3L, 
			new WellogicResultHandler());

		//Result Catalog
		DefaultBackend.handler(
			DefaultBackend.RESULT_DEFINITION,
			3L,
			new WellogicResultDefinitionHandler());	

		//SetPassword
		DefaultBackend.handler(
			DefaultBackend.SETPASSWORD, 
			1L, 
			new XmlSetPasswordHandler());

		//Status 
		DefaultBackend.handler(
			DefaultBackend.STATUS, 
			1L, 
			new WellogicStatusHandler());
		
		//User
		DefaultBackend.handler(
			DefaultBackend.USER, 
			7L, 
			new WellogicUserHandler());

		//Vital
		DefaultBackend.emptyHandler(
			DefaultBackend.VITAL, 
			3L,
			"Vital",
			com.peltero.datamodel.VitalList.class);

		//Vital Definition
		DefaultBackend.emptyHandler(
			DefaultBackend.VITAL_DEFINITION,
			3L,
			"VitalDefinition",
			com.peltero.datamodel.VitalDefinitionList.class);
				
		// Runs after every handler, empty handler and caching registration made above in this
		// method.
		DefaultBackend.endHandlerSetup();

		//Make sure we don't cache catalog ids
		DefaultBackend.cachePanelComponentDefDetail = false;
		// Both flags are cleared, so the detail flag is switched off as well as the id flag.
		DefaultBackend.cachePanelComponentDefId = false;
		
		// Checks the required settings of the Wellogic group before the flag is set. If this
		// throws, oneTimeInitialized stays false.
		Wellogic.checkRequiredSettings();
		
		oneTimeInitialized = true;
	}

	//Constructor
	public WellogicBackend() throws PelteRoException
	{
		// Every instance goes through the shared setup, but after the first success the call
		// returns immediately.
		oneTimeInitialize();
	}

	public User getUserInfo(User user, SemanticStack ss) throws PelteRoException
	{
		// The result comes from the session's backend cookie, not from the user argument. The
		// assertion fails when the cookie holds no user.
		BackendCookie cookie = getBackendCookie();
		User detailUser = cookie.getUser();
		Logic.assertTrue(detailUser != null, "no user found??");
		return detailUser;
	}

	public LocationHierarchyList getLocationHierarchyList(User user, SemanticStack ss)
	throws PelteRoException
	{
		// Resolves the Location reference data set's numeric id by name. Each later filter and
		// selection in this method uses this id.
		final long LOCATIONCODESET =
			ReferenceDataSetManager.getInstance().lookupId(
			"Location");
 
		ReferenceDataSetList locationcodeset = new ReferenceDataSetList();
		locationcodeset.add(new ReferenceDataSet(LOCATIONCODESET));

		// Requests reference set ids for the session user with only the Location set asked for.
		// The result is then filtered against a list holding just LOCATIONCODESET.
		ReferenceDataSetList idList =
			getReferenceDataSetIdList(session.getUser(), ss, locationcodeset);
		ArrayList filter = new ArrayList();
		filter.add(new Long(LOCATIONCODESET));
		idList = idList.getFilteredReferenceDataSetList(filter, false);
		final SemanticStack ssp = ss;

		// The cache is obtained for the given user and log. withCachingRetrieve gets the id list
		// and a callback that loads full ReferenceDataSets for an id list through
		// getReferenceDataSetList. ssp is a final copy so the anonymous class can read the
		// semantic stack.
		Cache cache = Cache.getInstance(log, user);
		ReferenceDataSetList beList =
			(ReferenceDataSetList) cache.withCachingRetrieve(
				idList,
				new Cache.RetrieveData() {
					public PKList getData(PKList idList)
					throws PelteRoException
					{
						return getReferenceDataSetList(
							user,
							(ReferenceDataSetList) idList,
							ssp);
					}
				});

		ReferenceDataSet dataSet = 
			beList.getReferenceDataSetById(LOCATIONCODESET);		
		// Converts the Location set's values into Location objects, then keeps only the configured
		// types via removeLocations.
		ReferenceDataValueList valueList = dataSet.getReferenceDataValueList();
		LocationList locations = new LocationList(valueList);
		
		LocationList prunedList = removeLocations(locations);
		// For each kept location, the sync parent id moves into the hierarchy parent id and the
		// sync parent is set to 0, so only the hierarchy field carries the parent link. A location
		// with sync parent 0 whose abbreviated name is not Facility is logged first and ends with
		// hierarchy parent 0.
		for(Iterator iter = prunedList.iterator(); iter.hasNext(); )
		{
			Location loc = (Location)iter.next();
			if(loc.getSyncParentId()==0 && ! loc.getAbbrevName().equalsIgnoreCase("Facility"))
			{
				log.debugln(Log.BACKEND, 2, "Location: " + loc.getId() + " " + loc.getName() + " does not have a parent" +
					" and is of type " + loc.getAbbrevName() + "; adding to root");
			}

			loc.setHierarchyParentId(loc.getSyncParentId());
			loc.setSyncParentId(0);
		}
		//now make a list suitable for the location hierarchy
		LocationHierarchyList hierList = new LocationHierarchyList();
		hierList.addAll(prunedList);
		return hierList;
	}

	/**
	 * Keeps, in input order, only locations whose type equals one of
	 * Configuration.AppMpiLocationTypes, ignoring case. For example, with types {"Nurse Unit"}, a
	 * location of type "NURSE UNIT" is kept and one of type "Room" is dropped. An empty setting
	 * yields an empty list.
	 */
	private LocationList removeLocations(LocationList locationList)
		throws PelteRoException
	{
		String[] locationTypes = Configuration.AppMpiLocationTypes.getValue();
		LocationList pruned = new LocationList();
		for(Iterator iter = locationList.iterator(); iter.hasNext(); )
		{
			Location loc = (Location)iter.next();
			boolean keep = false;
			for(int i = 0; i < locationTypes.length; i++)
			{
				if(loc.getType().equalsIgnoreCase(locationTypes[i]))
				{
					keep = true;
					break;
				}
			}
				
			if(keep)
			{
				pruned.add(loc);
			}
		}
		return pruned;
	}
		
	
	/**
	 * Adds new users through the user backend handler.
	 * @param user - PKUser object representing the user making the request.
	 * @param newUsers - User list
	 * @param role - String role
	 * @param ss - SematicStack object for logging purposes
	 */
	public void addUser(User user, UserList newUsers, String role,
						SemanticStack ss) throws PelteRoException
	{
		// Fetches the registered USER handler, builds UserArgs for the requesting user, and marks
		// the action as add before passing the new users to the handler.
		BackendActionHandler handler = DefaultBackend.getActionHandler(DefaultBackend.USER);
		BackendArgsDef.UserArgs args = (BackendArgsDef.UserArgs) createArgs(handler,BackendArgsDef.UserArgs.class, user, null);
		args.action = USER_ACTION_ADD;
		performActionUsingHandler(user, args, newUsers,handler,ss);
		
		//Make sure the cache has no stale entries
		BERepository.getInstance().getTransport().invalidateCacheEntry("ReadPatientManagerPrsnlListKey");
		
	}

	public void modifyUser(User user, User modifiedUser, String oldUsername, SemanticStack ss)
	throws PelteRoException
	{
		BackendActionHandler handler = DefaultBackend.getActionHandler(DefaultBackend.USER);
		// Follows the same handler and argument pattern as addUser, but with the modify action,
		// the previous user name, and a one-element list holding the modified user.
		BackendArgsDef.UserArgs args = (BackendArgsDef.UserArgs) createArgs(handler,BackendArgsDef.UserArgs.class, user, null);
		args.action = USER_ACTION_MODIFY;
		args.oldUsername = oldUsername;
		UserList list = new UserList();
		list.add(modifiedUser);
		performActionUsingHandler(user, args, list, handler, ss);
	}

	public void removeAccountRelationship(Transaction trans, User user,
										  Account account, AccountPrsnlRelationship rel,
										  SemanticStack ss)
	throws PelteRoException
	{
		// SubmissionBypass picks the path. False delegates to the inherited removal with the
		// transaction and relationship; true removes through the stored procedure inside a
		// removeAccountRelationship semantic-stack frame.
		if (!useAccountRelationshipDeclarationBypass())
		{
			super.removeAccountRelationship(trans, user, account, rel, ss);
		}
		else
		{
			SemanticStack ssTop = ss.start("removeAccountRelationship");
			addRemoveRelationshipUsingDirect(account, user, true); 
			ssTop.end();
		}
	}

	// Wellogic bypass of relationship add/remove
	protected boolean useAccountRelationshipDeclarationBypass()
	{
		// Both addAccountRelationship and removeAccountRelationship branch on this; because it is
		// protected, a subclass can override it to choose the path differently.
		return WellogicSubmissionBypass.getValue();
	}

	// Wellogic bypass of relationship add/remove
	public void addAccountRelationship(Transaction trans, Account account,
					   AccountPrsnlRelationship rel,
					   SemanticStack ss, User user,Personnel personnel)
	throws PelteRoException
	{
		// When the bypass is on, only the account and user reach the stored procedure, and
		// the rel and personnel arguments are not used.
		if (!useAccountRelationshipDeclarationBypass())
		{
			super.addAccountRelationship(trans, account, rel, ss, user, personnel);
		}
		else
		{
			// On the bypass path, isDelete false makes the submission an add of the account's
			// single relationship entry.
			SemanticStack ssTop = ss.start("addAccountRelationship");
			addRemoveRelationshipUsingDirect(account, user, false); 
			ssTop.end();
		}
	}

		public void assignPatient(Transaction trans,User user, PKPersonnel primaryProvider,
						  PKPersonnel secondaryProvider, Account account,
						  AccountPrsnlRelationship rel, SemanticStack ss)
	throws PelteRoException
	{
		// Assigning a patient is an account-relationship add with the requesting user passed as
		// both user and personnel. The primary and secondary provider arguments are not forwarded.
		addAccountRelationship(trans, account, rel, ss, user, user);
	}
	  
	// Do the SQL directly
	private void addRemoveRelationshipUsingDirect(Account account, PKPersonnel user, boolean isDelete)
	throws PelteRoException, PelteRoInvalidIdException 
	{
		// Add and remove both require exactly one relationship on the account. An empty or longer
		// list throws PelteRoCriticalException before anything is submitted.
		AccountPrsnlRelationshipList relList = account.getAccountPrsnlRelationshipList();
		if (relList.size() != 1)
			throw new PelteRoCriticalException("Can only support one account relationship remove- list size:" + relList.size());

		// From this entry only the type id is submitted, together with the account id and the id
		// of the user argument.
		AccountPrsnlRelationship rel  = relList.getAccountPrsnlRelationshipByIndex(0);	
		log.debugln(Log.BACKEND,5, "Submit relationship using Stored procedure: userId:" + user.getId() 
				+ " accountId :"  + account.getId() + " relationship type id :" + rel.getTypeId() + " isDelete :" + isDelete);
					
		log.debugln(Log.BACKEND,5, "Staring..[" + "WellogicJDBCAdaptorForSubmission" + "] "  
				+ (isDelete ? "[removeAccountRelationship]" : "[addAccountRelationship]"));
		
		// Passes account id, user id, relationship type id and the delete flag, in that order. For
		// example, account 10, user 20, type 3 and isDelete true produce a submission logged as
		// removeAccountRelationship.
		WellogicJDBCAdaptorForSubmission.callStoredProcedure(
			account.getId(),user.getId(), rel.getTypeId(), isDelete);
		
		log.debugln(Log.BACKEND,5, "Done..[" + "WellogicJDBCAdaptorForSubmission" + "] " 
				+ (isDelete ? "[removeAccountRelationship]" : "[addAccountRelationship]"));
    }  
	
    public BlackBoard createBlackBoard(SyncSession session)
	throws PelteRoException
	{
		// Each call returns a new CernerBlackBoard bound to the given session.
		return  new CernerBlackBoard(session);
	}

    public BackendCookie getBackendCookie()
	{
		return  session.getBackendCookie();
	}

    public BackendToken getBackendToken() throws PelteRoException
	{
		// Returns this instance's token, which is created along with the instance, so every call
		// on one backend returns the same object.
		return  backendToken;
	}


    private WellogicTokenImpl backendToken = new WellogicTokenImpl();

	/**
	 * @exclude
	 */
    public ReferenceDataValue getPelteRoRelationshipType(Log log)
	throws PelteRoException
	{
		// Always returns null; no relationship type value is supplied here.
		return null;
	}

	/**
	 * @exclude
	 */
	public static Configuration.RequiredString WellogicDatabaseDataSource =
		new Configuration.RequiredString(WellogicDatabase,
					"DataSource",
					"URL of wellogic: jdbc:inetdae7:changeme:1433?database=changeme [MSSQLServer] or jdbc:oracle:thin:@changme:1521:changeme [Oracle].");

    /**
     * Required string setting in the Database subgroup, declared alongside DataSource and
     * Password.
     */
    public static Configuration.RequiredString WellogicDatabaseSchema =
		new Configuration.RequiredString(WellogicDatabase,
					"Schema",
					"Wellogic Schema.");

	/**
	 * @exclude
	 */
	public static Configuration.RequiredString WellogicDatabasePassword =
	    new Configuration.RequiredString(WellogicDatabase,
					"Password",
					"Wellogic Schema password.");
					 
	//Wellogic Submission By pass
	/**
	 * Set TRUE to bypass the relationship submission and submit account relationships through the stored procedure.
	 * @default false 
	 */
	
	public static Configuration.DefaultBoolean WellogicSubmissionBypass =
		new Configuration.DefaultBoolean(
				Wellogic,
				"SubmissionBypass",
				false,
				"TRUE=use the bypass");

	static 
	{
		// Runs at class load. Java runs static initializers in textual order, so
		// WellogicSubmissionBypass is already assigned when it is registered here under the name
		// Wellogic.SubmissionBypass.
		Configuration.addDeprecatedConfig("Wellogic.SubmissionBypass", WellogicSubmissionBypass);
	}
	
}
