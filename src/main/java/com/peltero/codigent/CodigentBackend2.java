/*
 * Sets up the Codigent data-only backend and answers the session-level questions the framework
 * asks of it. The first construction registers a handler with DefaultBackend for each data kind,
 * inside a synchronized static step guarded by a flag so the registrations happen once per class
 * load. After that, login status comes from running the STATUS id handler, blackboards come from a
 * fixed blackboard class, and the cookie and token both come from the session's backend cookie.
 * Nomenclature ids pass through unchanged, and assigning a patient reduces to adding an account
 * relationship.
 */
package com.peltero.codigent;

import com.peltero.accessmodel.DiagnosisNomenclatureAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendToken;
import com.peltero.backenddatahandler.DataOnlyBackend;
import com.peltero.backenddatahandler.DefaultBackend;
import com.peltero.blackboard.BlackBoard;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoPasswordException;
import com.peltero.central.SemanticStack;
import com.peltero.cerner.CernerBlackBoard;
import com.peltero.cerner.CernerMedOrderDefinitionHandler;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.Status;
import com.peltero.datamodel.User;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;

public class CodigentBackend2 extends DataOnlyBackend implements BEData{
	/**
	 * Site-specific configuration group; the two required strings below are the directory read for
	 * input files and the directory processed files are moved to.
	 */
	public static Configuration.SiteSpecificGroup Codigent = new Configuration.SiteSpecificGroup("Codigent");
	public static Configuration.RequiredString CodigentCachingDirectory = new Configuration.RequiredString(Codigent, "CachingDirectory", "Where to find the files extracted from MEDITECH");
	public static Configuration.RequiredString CodigentHistoricCachingDirectory = new Configuration.RequiredString(Codigent, "HistoricCachingDirectory", "Where to move files after they've been processed.");
	
	
	// Set once the static handler registrations have been made.
	private static boolean oneTimeInitialized = false;

	public static final String TYPE_PATIENT = "UCRPTS";
	public static final String TYPE_PATIENT2 = "UCRPTS-TEST";
	public static final String TYPE_PERSONNEL = "PRSNL";
	public static final String TYPE_CODESETS = "CODESETS";

	public static final String TYPE_LAB_DATA = "LABDATA";
	public static final String TYPE_MICROBIOLOGY_DATA = "MICDATA";
	public static final String TYPE_PHARMACY_DATA = "PHADATA";
	public static final String TYPE_RADIOLOGY_DATA = "RADDATA";
	public static final String TYPE_ALLERGY_DATA = "ALLERGYDATA";
	public static final String TYPE_NOTE_DATA = "NOTEDATA";
	public static final String TYPE_VITAL_DATA = "VSDATA";
	public static final String TYPE_IO_DATA = "IODATA";
	public static final String TYPE_ORDER_DATA = "ORDERDATA";
	public static final String TYPE_BBK_DATA = "BBKDATA";
	public static final String TYPE_PATH_DATA = "PATHDATA";

	public static final String TYPE_LAB_REF = "LABDICT";
	public static final String TYPE_MICROBIOLOGY_REF = "MICDICT";
	public static final String TYPE_PHARMACY_REF = "PHADICT";
	public static final String TYPE_RADIOLOGY_REF = "RADDICT";
	public static final String TYPE_ALLERGY_REF = "ALLERGYDICT";
	public static final String TYPE_NOTE_REF = "NOTESDICT";
	public static final String TYPE_IO_REF = "QUERYDICT";
	public static final String TYPE_BBK_REF = "BBKDICT";
	public static final String TYPE_PATH_REF = "PADICT";
	
	public static final String BACKENDLISTTYPE_HOSPITALIST = "HOSPITALIST";
	public static final String BACKENDLISTTYPE_GROUP = "GROUP";
	public static final String BACKENDLISTTYPE_LOCATION = "LOCATION";
	public static final String BACKENDLISTTYPE_OWN = "OWN";
	/**
	 * Fixed numeric ids for the group, own and location list types; each is distinct from the
	 * other two.
	 */
	public static final long BACKENDLISTTYPE_GROUP_ID = 999999901L;
	public static final long BACKENDLISTTYPE_OWN_ID = 999999902L;
	public static final long BACKENDLISTTYPE_LOCATION_ID = 999999903L;

	

	/**
	 * Static synchronized so constructors running at the same time register handlers only once.
	 * The flag is set only after the last registration, so an exception part-way leaves it false
	 * and the next construction runs the whole block again, including BERepository.createInstance.
	 */
	private synchronized static void oneTimeInitialize() throws PelteRoException {
		if (!oneTimeInitialized) {
			BERepository.createInstance(true);
			
			DefaultBackend.handler(DefaultBackend.ACCOUNT, 4, new CodigentAcountHandler());
			DefaultBackend.handler(DefaultBackend.STATUS, 1, new CodigentStatusHandler());
			DefaultBackend.handler(DefaultBackend.USER, 3, new CodigentUserHandler());
			DefaultBackend.handler(DefaultBackend.PATIENT, 1, new CodigentPatientHandler());
			// Caching for patient data is linked to the ACCOUNT handler key; panel definitions
			// below are linked the same way to COMPONENT_DEFINITION.
			DefaultBackend.cachingHandlers(DefaultBackend.PATIENT, 1,
					new DefaultBackend.HandlerKey[] { DefaultBackend.ACCOUNT });
			DefaultBackend.handler(DefaultBackend.REFERENCE_DATA_SET, 1, new CodigentReferenceDataSetHandeler());
			DefaultBackend.handler(DefaultBackend.PANEL_DEFINITION, 1, new CodigentPanelDefinitionHandler());
			DefaultBackend.cachingHandlers(DefaultBackend.PANEL_DEFINITION, 1,
					new DefaultBackend.HandlerKey[] { DefaultBackend.COMPONENT_DEFINITION });
			DefaultBackend.handler(DefaultBackend.COMPONENT, 1, new CodigentComponentHandler());
			DefaultBackend.handler(DefaultBackend.PERSONNEL, 3, new CodigentPersonnelHandler());
			DefaultBackend.handler(DefaultBackend.POSITION, 3, new CodigentPositionHandler());
			DefaultBackend.handler(DefaultBackend.MED_ORDER, 3, new CodigentMedOrderHandler());
			DefaultBackend.handler(DefaultBackend.MED_ORDER_DEFINITION, 3, new CernerMedOrderDefinitionHandler());
			DefaultBackend.handler(DefaultBackend.MEDICATION, 3, new CodigentMedicationHandler());
			DefaultBackend.handler(DefaultBackend.ORDER, 3, new CodigentOrderHandler());
			DefaultBackend.handler(DefaultBackend.ORDER_CATALOG, 3, new CodigentOrderDefinitionHandler());
			DefaultBackend.handler(DefaultBackend.ALLERGY, 3, new CodigentAllergyHandler());
			DefaultBackend.handler(DefaultBackend.ALLERGY_DEFINITION, 3, new CodigentAllergyDefinitionHandler());
			DefaultBackend.handler(DefaultBackend.NOTE, 1, new CodigentNoteHandler());
			DefaultBackend.handler(DefaultBackend.NOTE_DEFINITION, 1, new CodigentNoteDefinitionHandler());
			DefaultBackend.handler(DefaultBackend.RESULT, 1, new CodigentResultHandler());
			DefaultBackend.handler(DefaultBackend.RESULT_DEFINITION, 1, new CodigentResultDefinitionHandler());
			DefaultBackend.handler(DefaultBackend.PROBLEM, 7, new CodigentProblemHandler());
			DefaultBackend.handler(DefaultBackend.VITAL_DEFINITION, 1, new CodigentVitalDefinitionHandler());
			DefaultBackend.handler(DefaultBackend.IO_DEFINITION, 1, new CodigentIODefinitionHandler());
			DefaultBackend.handler(DefaultBackend.VITAL, 1, new CodigentVitalHandler());
			DefaultBackend.handler(DefaultBackend.IO, 1, new CodigentIOHandler());

			oneTimeInitialized = true;
		}
	}
	/**
	 * super() runs before the static registrations, so nothing in the superclass constructor can
	 * rely on the Codigent handlers being present.
	 */
	public CodigentBackend2() throws PelteRoException {
		super();
		oneTimeInitialize();
	}
	/**
	 * Lazily cached Class for the nested StatusArgs type, filled on the first login. Two threads
	 * may both resolve it, but Class.forName returns the same Class each time.
	 */
	static Class statusArgsClass = null;
	/**
	 * Looks up the user's status through the STATUS id handler. The handler works on the args and
	 * may put a different User into them, and the returned Status is built from that user, not the
	 * one passed in.
	 */
	public Status getAuthenticationStatus(User user, SemanticStack ss) throws PelteRoException {
		BackendIdHandler handler = DefaultBackend.getIdHandler(DefaultBackend.STATUS);
		BackendArgsDef.StatusArgs sargs = (BackendArgsDef.StatusArgs) createArgs (
				handler,
			statusArgsClass == null? (statusArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$StatusArgs")): statusArgsClass,
			user, null 
				);
		sargs.setUser(user);
		// Only attaches the user to the log when none is set yet, so a user attached earlier is
		// kept.
		if (log.getUser() == null)
			log.setUser(user);
		// Any PelteRoException from the lookup is rethrown as a password exception with the
		// original kept as the cause.
		try {
			getIdsUsingHandler(user, sargs,handler, ss);
		} catch (PelteRoException e) {
			throw new PelteRoPasswordException(
				"Trouble logging in.  It is likely that your MEDITECH password has changed " +
				"and needs to be updated on the handheld.",
				e);
		}
		User returnedUser = sargs.getUser();
		// The third Status argument is always 0 here.
		return new Status(returnedUser.getStatus(), returnedUser.getStatusDescription(), 0);
	}
	@Override
	public BlackBoard createBlackBoard(SyncSession session) throws PelteRoException {
		return new CernerBlackBoard(session);
	}

	public static String getNoteKeeperEventSetName() {		
		return Configuration.AppNoteCodigentEventSet.getValue();
	}
	/**
	 * Both this and getBackendToken cast the same session cookie to CodigentToken, so a session
	 * holding any other cookie type fails with ClassCastException.
	 */
	public BackendCookie getBackendCookie() {
		return (CodigentToken)session.getBackendCookie(); 
	}
	public BackendToken getBackendToken() throws PelteRoException {
		return (CodigentToken)session.getBackendCookie(); 
	}
	/**
	 * Returns nomenId unchanged; the transaction, stack and nomenclature access are not used.
	 */
	public long getExternalIdForNomenclature(Transaction trans,
			long nomenId, SemanticStack ss, DiagnosisNomenclatureAccess dna) throws PelteRoException {
		return nomenId;
	}
	@Override
	public void assignPatient(Transaction trans, User user, PKPersonnel sender, PKPersonnel receiver, Account account,
			AccountPrsnlRelationship rel, SemanticStack ss) throws PelteRoException {
		// The same user is passed for both user arguments; sender and receiver are ignored.
		addAccountRelationship(trans, account, rel, ss, user, user);
	}
	@Override
	public ReferenceDataValue getPelteRoRelationshipType(Log log)
			throws PelteRoException {
		// Always null, so callers get no relationship type from this backend.
		return null;
	}
	
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the field
	 * initializer in getAuthenticationStatus needs no try block.
	 */
	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
