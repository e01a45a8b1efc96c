/*
 * Data-only backend that registers its data handlers with DefaultBackend once per process, on
 * first construction, and gives each instance its own token. Authentication runs the STATUS id
 * handler for the user and builds a Status from the user it returns, turning any failure into a
 * password exception. It also supplies the blackboard, the event set names read from
 * configuration, the session cookie and token, and an unchanged nomenclature id. Patient
 * assignment adds an account relationship for the user.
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
import com.peltero.backenddatahandler.file.FileMedOrderDefinitionHandler;
import com.peltero.blackboard.BlackBoard;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoPasswordException;
import com.peltero.central.SemanticStack;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.Status;
import com.peltero.datamodel.User;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;

public class CodigentBackend extends DataOnlyBackend implements BEData {
	/**
	 * Read and set only inside the synchronized oneTimeInitialize, so concurrent constructors
	 * register the handlers once.
	 */
	private static boolean oneTimeInitialized = false;
	private BackendToken backendToken = null;
	public static String BACKEND_NAME = "Codigent";

	// registers the handlers of this backend once per process
	private static synchronized void oneTimeInitialize() throws PelteRoException
	{
	    // If any handler constructor throws, the flag stays false and the next construction
	    // repeats the whole registration, including createInstance.
	    if (!oneTimeInitialized)
	    {
	    	BERepository.createInstance(true);
	        DefaultBackend.handler(DefaultBackend.ACCOUNT, 4,  new CodigentAcountHandler());
	        DefaultBackend.handler(DefaultBackend.STATUS, 1,    new CodigentStatusHandler());
	        DefaultBackend.handler(DefaultBackend.USER, 3,      new CodigentUserHandler());
	        DefaultBackend.handler(DefaultBackend.PATIENT, 1,   new CodigentPatientHandler());
	        DefaultBackend.cachingHandlers(
	            DefaultBackend.PATIENT, 1,
	            new DefaultBackend.HandlerKey[] {
	                DefaultBackend.ACCOUNT
	            });
	        DefaultBackend.handler(DefaultBackend.REFERENCE_DATA_SET, 1,    new CodigentReferenceDataSetHandeler());
	        DefaultBackend.handler(DefaultBackend.PANEL_DEFINITION, 1,    new CodigentPanelDefinitionHandler());
	        DefaultBackend.cachingHandlers(
	            	DefaultBackend.PANEL_DEFINITION, 1,
	                new DefaultBackend.HandlerKey[] {
	                    DefaultBackend.COMPONENT_DEFINITION
	                });
	        DefaultBackend.handler(DefaultBackend.COMPONENT, 1,   new CodigentComponentHandler());
	        DefaultBackend.handler(DefaultBackend.PERSONNEL, 3,  new CodigentPersonnelHandler());
	        DefaultBackend.handler(DefaultBackend.POSITION, 3,  new CodigentPositionHandler());
	        DefaultBackend.handler(DefaultBackend.MED_ORDER, 3, new CodigentMedOrderHandler());
	        // Medication order definitions use the file-based handler, not a Codigent one.
	        DefaultBackend.handler(DefaultBackend.MED_ORDER_DEFINITION, 3,  
	        		new FileMedOrderDefinitionHandler());
	        DefaultBackend.handler(DefaultBackend.MEDICATION, 3, new CodigentMedicationHandler());
	        DefaultBackend.handler(DefaultBackend.ALLERGY, 3, new CodigentAllergyHandler());
	        DefaultBackend.handler(DefaultBackend.ALLERGY_DEFINITION, 3, new CodigentAllergyDefinitionHandler());
	        // Both note handlers are registered together; the note handler depends on the session
	        // list that the definition handler stores.
	        DefaultBackend.handler(DefaultBackend.NOTE, 1, new ChristusNoteHandler());
	        DefaultBackend.handler(DefaultBackend.NOTE_DEFINITION, 1, new ChristusNoteDefinitionHandler());
	        DefaultBackend.handler(DefaultBackend.RESULT, 1,        new CodigentResultHandler());
	        DefaultBackend.handler(DefaultBackend.RESULT_DEFINITION, 1,    new CodigentResultDefinitionHandler());
	        DefaultBackend.handler(DefaultBackend.PROBLEM, 7,    new CodigentProblemHandler());

 	        // Set only after every registration has succeeded.
 	        oneTimeInitialized = true;
	    }
	}

	public CodigentBackend() throws PelteRoException {
		 // The token is created before the shared registration, on every construction.
		 backendToken = new CodigentTokenImpl();
		 oneTimeInitialize();
	}

	public Status getAuthenticationStatus(User user,SemanticStack ss) throws PelteRoException {
		BackendIdHandler handler = 
			DefaultBackend.getIdHandler(DefaultBackend.STATUS);
	
		BackendArgsDef.StatusArgs sargs = (BackendArgsDef.StatusArgs)createArgs(handler, BackendArgsDef.StatusArgs.class, user, null);
		
		sargs.setUser(user);
		// A user already set on the log is kept; the given user is set only when none is.
		if (log.getUser() == null)
			log.setUser(user);
		
		try
		{
			// Any PelteRoException from the status lookup is rethrown as a password exception,
			// with the original as its cause.
			getIdsUsingHandler(user, sargs, handler, ss);
		} catch (PelteRoException e)
		{
			throw new PelteRoPasswordException("Trouble logging in.  It is likely that your MEDITECH password has changed and needs to be updated on the handheld.", e);
		}

		User returnedUser = sargs.getUser();
		// The status comes from the user left in sargs after the lookup, which may be a different
		// object from the one passed in.
		return new Status(returnedUser.getStatus(), returnedUser.getStatusDescription(), 0L);
	}
	
	public BlackBoard createBlackBoard(SyncSession session) throws PelteRoException {
		return new ChristusBlackBoard(session);
	}

	public static String getNoteKeeperEventSetName() {
	   return Configuration.AppNoteCodigentEventSet.getValue();
	}
	
	/**
	 * Returns the configured array, which may name several vitals event sets.
	 */
	public static String[] getVitalsEventSetName() {
	   return Configuration.AppVitalsKeeperVitalsEventSet.getValue();
	}

	public static String getIOEventSetName() {
	   return Configuration.AppVitalsKeeperIOEventSet.getValue();
	}

	public BackendCookie getBackendCookie() {
		return session.getBackendCookie();
	}
	
	public BackendToken getBackendToken() throws PelteRoException
    {
	    // The cast requires the session's cookie to be a BackendToken, or a ClassCastException is
	    // thrown.
	    return (BackendToken)session.getBackendCookie();
	}

	// nomenclature ids are passed through unchanged
	public long getExternalIdForNomenclature(Transaction trans,
            long nomenId,
            SemanticStack ss,
            DiagnosisNomenclatureAccess dna) throws PelteRoException
    {
 	   return nomenId;
    }

	// assigns the patient to the user by adding an account relationship
	public void assignPatient(Transaction trans, User user, PKPersonnel sender,
	            PKPersonnel receiver, Account patient, AccountPrsnlRelationship rel,
	            SemanticStack ss) throws PelteRoException
	{
		addAccountRelationship(trans, patient, rel, ss, user, user);
	}
	
	public ReferenceDataValue getPelteRoRelationshipType(Log log) throws PelteRoException
	{
		// Returns null on every call.
		return null;
	}

}
