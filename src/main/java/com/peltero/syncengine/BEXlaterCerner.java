/*
 * Routes sync requests for one back end through the session's back-end data handler, keyed by the
 * data model class each primary-key list allows. convertPKLists keeps only lists of supported
 * types that soFar does not already hold. retrieveIDs fetches ID lists for the requested types,
 * and retrieveData fetches full records for changed IDs that have no data yet. The Class objects
 * used for this dispatch are resolved by name on first use and cached in static fields shared by
 * every instance. Vital lookups read AssembleTask output from the SyncSession blackboard, so that
 * task must have posted it before vitals are requested.
 */
package com.peltero.syncengine;

import com.peltero.apps.MedList;
import com.peltero.backenddatahandler.BEData;
import com.peltero.blackboard.BlackBoard;
import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoLogException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AllergyDefinitionList;
import com.peltero.datamodel.AllergyList;
import com.peltero.datamodel.ChargeList;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.IODefinitionList;
import com.peltero.datamodel.IOList;
import com.peltero.datamodel.MedOrderDefinitionList;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.MedOrderStatusList;
import com.peltero.datamodel.MedicationList;
import com.peltero.datamodel.NoteDefinitionList;
import com.peltero.datamodel.NoteList;
import com.peltero.datamodel.OrderDefinitionList;
import com.peltero.datamodel.OrderList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.ProblemList;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ResultDefinitionList;
import com.peltero.datamodel.ResultList;
import com.peltero.datamodel.User;
import com.peltero.datamodel.VitalDefinitionInfoList;
import com.peltero.datamodel.VitalDefinitionList;
import com.peltero.datamodel.VitalList;
import com.peltero.persistencemodel.PComponentClient;
import com.peltero.repository.Transaction;

import java.util.Iterator;

/**
 * Each instance is bound to one session and transaction given at construction, while the class
 * cache below is static and filled by whichever instance compares a type first.
 */
public class BEXlaterCerner {
	// this is an xlater for the DB Cerner

	private Log log;

	/**
	 * Taken from the session once in the constructor and passed to every back-end call;
	 * computeMedicationDaysData instead asks the session for its user each time.
	 */
	private User user;

	/**
	 * Kept so later calls can reach the back-end data handler, the blackboard and the user
	 * preferences through it rather than holding them directly.
	 */
	private Session session;

	/**
	 * Passed to the persistence client that lists important component IDs and to the result and
	 * note ID filters.
	 */
	private Transaction trans;

	// Lazily resolved class cache for the data model types handled here.
	static Class patientClass;

	/**
	 * Each cache field starts null and is assigned by the first comparison that needs it, through
	 * a conditional expression of the form field == null ? field = classForName(...) : field, so
	 * one name lookup per type serves all later comparisons.
	 */
	static Class accountClass;

	static Class personnelClass;

	static Class referenceDataSetClass;

	/**
	 * Consulted only by the filter in convertPKLists; neither retrieve method has a branch for it,
	 * so a list of this type passes the filter but ends there with pk null and a "Couldn't find"
	 * timing entry.
	 */
	static Class dynamicPropertyClass;

	static Class componentDefinitionClass;

	static Class panelDefinitionClass;

	static Class componentClass;

	static Class problemClass;

	static Class orderDefinitionClass;

	static Class orderClass;

	static Class medOrderDefinitionClass;

	static Class resultClass;

	static Class resultDefinitionClass;

	/**
	 * Like dynamicPropertyClass, used only in the convertPKLists filter and never matched in
	 * either retrieve method.
	 */
	static Class panelClass;

	static Class noteClass;

	static Class noteDefinitionClass;

	static Class allergyClass;

	static Class allergyDefinitionClass;

	static Class vitalClass;

	static Class vitalDefinitionClass;

	static Class ioClass;

	static Class ioDefinitionClass;

	/**
	 * Only the convertPKLists filter checks this, as it does ioSummaryClass; both retrieve methods
	 * fall through to the "Couldn't find" branch for it.
	 */
	static Class vitalSummaryClass;

	static Class ioSummaryClass;

	static Class medOrderClass;

	static Class medOrderStatusClass;

	static Class medicationClass;

	static Class chargeClass;

	/**
	 * Not a data model type: it and vitalDefinitionInfoListClass together form the key under which
	 * the vital definition info is read from the blackboard.
	 */
	static Class assembleTaskClass;

	static Class vitalDefinitionInfoListClass;

	/**
	 * Reads the log and user from the session here, so a session must already carry both when this
	 * object is built.
	 */
	public BEXlaterCerner( Transaction trans, Session session ) {
		this.session = session;
		this.trans = trans;
		// The log is captured once, so all debug and timing output of this object goes to the log
		// the session had at construction.
		this.log = session.getLog();
		this.user = session.getUser();
	}

	/**
	 * Builds a new PKLists labelled with source and fills it with those input lists whose allowed
	 * class is one of the supported types and for which soFar has no list; the result can be empty
	 * but is never null, and pkLists and soFar are only read.
	 */
	public PKLists convertPKLists( PKLists pkLists, String source, PKLists soFar ) throws PelteRoLogException, PelteRoCriticalException {
		PKLists cernerLists = new PKLists( source );
		PKList list = null;

		Iterator i = pkLists.iterator();
		while ( i.hasNext() ) {
			// Every element of pkLists must be a PKList, or the cast throws ClassCastException,
			// which this method does not catch.
			list = (PKList) i.next();
			// Only lists of the data model types below are passed on; all others are skipped.
			if ( list.getAllowedClass().equals( patientClass == null ? patientClass = classForName( "com.peltero.datamodel.Patient" ) : patientClass ) ||
					list.getAllowedClass().equals( accountClass == null ? accountClass = classForName( "com.peltero.datamodel.Account" ) : accountClass ) ||
					list.getAllowedClass().equals( personnelClass == null ? personnelClass = classForName( "com.peltero.datamodel.Personnel" ) : personnelClass ) ||
					list.getAllowedClass().equals( referenceDataSetClass == null ? referenceDataSetClass = classForName( "com.peltero.datamodel.ReferenceDataSet" ) : referenceDataSetClass ) ||
					list.getAllowedClass().equals( dynamicPropertyClass == null ? dynamicPropertyClass = classForName( "com.peltero.datamodel.DynamicProperty" ) : dynamicPropertyClass ) ||
					list.getAllowedClass().equals( componentDefinitionClass == null ? componentDefinitionClass = classForName( "com.peltero.datamodel.ComponentDefinition" ) : componentDefinitionClass ) ||
					list.getAllowedClass().equals( panelDefinitionClass == null ? panelDefinitionClass = classForName( "com.peltero.datamodel.PanelDefinition" ) : panelDefinitionClass ) ||
					list.getAllowedClass().equals( componentClass == null ? componentClass = classForName( "com.peltero.datamodel.Component" ) : componentClass ) ||
					list.getAllowedClass().equals( problemClass == null ? problemClass = classForName( "com.peltero.datamodel.Problem" ) : problemClass ) ||
					list.getAllowedClass().equals( resultDefinitionClass == null ? resultDefinitionClass = classForName( "com.peltero.datamodel.ResultDefinition" ) : resultDefinitionClass ) ||
					list.getAllowedClass().equals( orderDefinitionClass == null ? orderDefinitionClass = classForName( "com.peltero.datamodel.OrderDefinition" ) : orderDefinitionClass ) ||
					list.getAllowedClass().equals( orderClass == null ? orderClass = classForName( "com.peltero.datamodel.Order" ) : orderClass ) ||
					list.getAllowedClass().equals( medOrderDefinitionClass == null ? medOrderDefinitionClass = classForName( "com.peltero.datamodel.MedOrderDefinition" ) : medOrderDefinitionClass ) ||
					list.getAllowedClass().equals( resultClass == null ? resultClass = classForName( "com.peltero.datamodel.Result" ) : resultClass ) ||
					list.getAllowedClass().equals( chargeClass == null ? chargeClass = classForName( "com.peltero.datamodel.Charge" ) : chargeClass ) ||
					list.getAllowedClass().equals( noteClass == null ? noteClass = classForName( "com.peltero.datamodel.Note" ) : noteClass ) ||
					list.getAllowedClass().equals( noteDefinitionClass == null ? noteDefinitionClass = classForName( "com.peltero.datamodel.NoteDefinition" ) : noteDefinitionClass ) ||
					list.getAllowedClass().equals( allergyClass == null ? allergyClass = classForName( "com.peltero.datamodel.Allergy" ) : allergyClass ) ||
					list.getAllowedClass().equals( allergyDefinitionClass == null ? allergyDefinitionClass = classForName( "com.peltero.datamodel.AllergyDefinition" ) : allergyDefinitionClass ) ||
					list.getAllowedClass().equals( vitalClass == null ? vitalClass = classForName( "com.peltero.datamodel.Vital" ) : vitalClass ) ||
					list.getAllowedClass().equals( vitalDefinitionClass == null ? vitalDefinitionClass = classForName( "com.peltero.datamodel.VitalDefinition" ) : vitalDefinitionClass ) ||
					list.getAllowedClass().equals( ioClass == null ? ioClass = classForName( "com.peltero.datamodel.IO" ) : ioClass ) ||
					list.getAllowedClass().equals( ioDefinitionClass == null ? ioDefinitionClass = classForName( "com.peltero.datamodel.IODefinition" ) : ioDefinitionClass ) ||
					list.getAllowedClass().equals( panelClass == null ? panelClass = classForName( "com.peltero.datamodel.Panel" ) : panelClass ) ||
					list.getAllowedClass().equals( vitalSummaryClass == null ? vitalSummaryClass = classForName( "com.peltero.datamodel.VitalSummary" ) : vitalSummaryClass ) ||
					list.getAllowedClass().equals( ioSummaryClass == null ? ioSummaryClass = classForName( "com.peltero.datamodel.IOSummary" ) : ioSummaryClass ) ||
					list.getAllowedClass().equals( medOrderClass == null ? medOrderClass = classForName( "com.peltero.datamodel.MedOrder" ) : medOrderClass ) ||
					list.getAllowedClass().equals( medOrderStatusClass == null ? medOrderStatusClass = classForName( "com.peltero.datamodel.MedOrderStatus" ) : medOrderStatusClass ) ||
					list.getAllowedClass().equals( medicationClass == null ? medicationClass = classForName( "com.peltero.datamodel.Medication" ) : medicationClass ) ) {
				// Logged before the soFar check, so a list that insertIfNeeded then drops still
				// shows up here.
				log.debugln( Log.SYNCENGINE, 2, "BEXlaterCerner.convertPKLists: " + list );
				// The duplicate test looks only at soFar, not at cernerLists, so two input lists
				// that soFar lacks are both handed to insertList and their merging is left to it.
				insertIfNeeded( list, cernerLists, soFar );
			}
		}
		// Holds the same list objects that came in, not fetched data; callers use it as the set of
		// types to request.
		return cernerLists;
	}

	// Look for toInsert in soFar. If the associated list is not there just put it in.
	// Otherwise assume that the existing list in soFar is enough and throw it away
	private void insertIfNeeded( PKList toInsert, PKLists insertInto, PKLists soFar ) {
		// Presence is decided solely by whether soFar.getList finds a match for toInsert; a
		// non-null result means the list is dropped.
		if ( soFar.getList( toInsert ) == null ) {
			insertInto.insertList( toInsert );
		}
	}

	/**
	 * Walks changedIDs and, for each list whose data changedData lacks, calls the matching
	 * type-specific data getter with that ID list; results go into a new PKLists, and changedIDs
	 * and changedData are not modified. Patient-scoped types are restricted to the HUPL subset of
	 * patients, and the patient type itself to non-placeholder entries.
	 */
	public PKLists retrieveData( PKLists xdataListsFromPersistence, PKLists changedIDs, PKLists changedData, PatientList patients, SemanticStack ss ) throws PelteRoException,
			PelteRoLogException, PelteRoCriticalException {
		// The result takes its source label from changedData, not from changedIDs, and only ever
		// holds lists fetched in this call.
		PKLists newChangedData = new PKLists( changedData.getSource() );
		PKList list, pk;

		BEData beData = session.getBEData();
		SemanticStack ssPointer = null;
		Iterator iter = changedIDs.iterator();
		while ( iter.hasNext() ) {
			// get data list
			list = (PKList) iter.next();
			// Reset per list so a type with no matching branch below yields null rather than the
			// previous list's result.
			pk = null;
			// skip lists whose data is already present
			if ( changedData.getList( list ) == null ) {
				try {
					// A timing marker is started for each list fetched and ended in one of the two
					// log calls after the dispatch; the outer ss is still what the data handler
					// receives.
					ssPointer = ss.start( "Retrieving Cerner Data " + list.getAllowedClassName() );
					if ( list.getAllowedClass().equals( accountClass == null ? accountClass = classForName( "com.peltero.datamodel.Account" ) : accountClass ) ) {
						pk = beData.getAccountListPrepersonalization( user, (AccountList) list, ss );
					} else if ( list.getAllowedClass().equals( patientClass == null ? patientClass = classForName( "com.peltero.datamodel.Patient" ) : patientClass ) ) {
						// list is reassigned to the non-placeholder subset, so this filtered list
						// is what the data handler receives and what "Tried for" later counts.
						list = ( (PatientList) list ).getPatientList( Patient.NotPlaceHolder );
						pk = beData.getPatientList( user, (PatientList) list, ss );
					} else if ( list.getAllowedClass().equals( personnelClass == null ? personnelClass = classForName( "com.peltero.datamodel.Personnel" ) : personnelClass ) ) {
						pk = beData.getPersonnelList( user, (PersonnelList) list, ss );
					} else if ( list.getAllowedClass().equals( referenceDataSetClass == null ? referenceDataSetClass = classForName( "com.peltero.datamodel.ReferenceDataSet" )
							: referenceDataSetClass ) ) {
						pk = beData.getReferenceDataSetList( user, (ReferenceDataSetList) list, ss );
					} else if ( list.getAllowedClass().equals(
							componentDefinitionClass == null ? componentDefinitionClass = classForName( "com.peltero.datamodel.ComponentDefinition" ) : componentDefinitionClass ) ) {
						pk = beData.getComponentDefinitionList( user, (ComponentDefinitionList) list, ss );
					} else if ( list
							.getAllowedClass()
							.equals( panelDefinitionClass == null ? panelDefinitionClass = classForName( "com.peltero.datamodel.PanelDefinition" ) : panelDefinitionClass ) ) {
						pk = beData.getPanelDefinitionList( user, (PanelDefinitionList) list, ss );
					} else if ( list.getAllowedClass().equals( componentClass == null ? componentClass = classForName( "com.peltero.datamodel.Component" ) : componentClass ) ) {
						// Only the HUPL subset of the given patients bounds the component fetch;
						// the same selection is used for vitals, IO, med orders, medications and
						// orders.
						PatientList huplIds = patients.getPatientList( Patient.HUPL );

						PComponentClient pc = new PComponentClient();
						// The important component IDs are read from persistence through trans on
						// every call that reaches this branch, in this method and in retrieveIDs
						// alike.
						ComponentList importantIds = pc.getImportantComponentIdList( trans, user );
						pk = beData.getComponentList( user, huplIds, (ComponentList) list, importantIds, ss );

					} else if ( list.getAllowedClass().equals( problemClass == null ? problemClass = classForName( "com.peltero.datamodel.Problem" ) : problemClass ) ) {
						pk = beData.getProblemList( user, (ProblemList) list, ss );
					} else if ( list.getAllowedClass().equals( chargeClass == null ? chargeClass = classForName( "com.peltero.datamodel.Charge" ) : chargeClass ) ) {
						pk = beData.getChargeList( user, (ChargeList) list, ss );
					} else if ( list.getAllowedClass().equals( vitalClass == null ? vitalClass = classForName( "com.peltero.datamodel.Vital" ) : vitalClass ) ) {
						// Get the vital definition info produced by the AssembleTask.
						VitalDefinitionInfoList defInfoList = null;

						// The patient subset is taken before the blackboard read; both are handed
						// to the vital getter together with the requested IDs.
						PatientList huplIds = patients.getPatientList( Patient.HUPL );

						// This cast requires the session to be a SyncSession, or a
						// ClassCastException escapes, because only PelteRoException is
						// caught below. The vital definition info comes from whatever AssembleTask
						// has posted to the blackboard, so that task's output must exist before
						// vitals are fetched.
						defInfoList = (VitalDefinitionInfoList) ( (SyncSession) session ).getBlackBoard().getOutput(
								assembleTaskClass == null ? assembleTaskClass = classForName( "com.peltero.syncengine.AssembleTask" ) : assembleTaskClass, vitalDefinitionInfoListClass == null ? vitalDefinitionInfoListClass = classForName( "com.peltero.datamodel.VitalDefinitionInfoList" ) : vitalDefinitionInfoListClass );

						// defInfoList is passed as read from the blackboard, with no check here
						// that AssembleTask produced anything.
						pk = beData.getVitalList( user, huplIds, (VitalList) list, defInfoList, ss );
					} else if ( list.getAllowedClass().equals( ioClass == null ? ioClass = classForName( "com.peltero.datamodel.IO" ) : ioClass ) ) {
						PatientList HUPL = patients.getPatientList( Patient.HUPL );
						pk = beData.getIOList( user, HUPL, (IOList) list, ss );
					} else if ( list.getAllowedClass().equals(
							vitalDefinitionClass == null ? vitalDefinitionClass = classForName( "com.peltero.datamodel.VitalDefinition" ) : vitalDefinitionClass ) ) {
						pk = beData.getVitalDefinitionList( user, (VitalDefinitionList) list, ss );
					} else if ( list.getAllowedClass().equals(
							ioDefinitionClass == null ? ioDefinitionClass = classForName( "com.peltero.datamodel.IODefinition" ) : ioDefinitionClass ) ) {
						pk = beData.getIODefinitionList( user, (IODefinitionList) list, ss );
					} else if ( list.getAllowedClass().equals(
							orderDefinitionClass == null ? orderDefinitionClass = classForName( "com.peltero.datamodel.OrderDefinition" ) : orderDefinitionClass ) ) {
						pk = beData.getOrderDefinitionList( user, (OrderDefinitionList) list, ss );
					} else if ( list.getAllowedClass().equals( medOrderClass == null ? medOrderClass = classForName( "com.peltero.datamodel.MedOrder" ) : medOrderClass ) ) {
						PatientList HUPL = patients.getPatientList( Patient.HUPL );
						pk = beData.getMedOrderList( user, HUPL, (MedOrderList) list, ss );
					} else if ( list.getAllowedClass().equals(
							medOrderDefinitionClass == null ? medOrderDefinitionClass = classForName( "com.peltero.datamodel.MedOrderDefinition" ) : medOrderDefinitionClass ) ) {
						pk = beData.getMedOrderDefinitionList( user, (MedOrderDefinitionList) list, ss );
					} else if ( list.getAllowedClass().equals( medicationClass == null ? medicationClass = classForName( "com.peltero.datamodel.Medication" ) : medicationClass ) ) {
						PatientList HUPL = patients.getPatientList( Patient.HUPL );
						// The number of days requested is recomputed for each medication fetch, so
						// a preference change or MedList initialisation between syncs is picked
						// up.
						pk = beData.getMedicationList( user, HUPL, (MedicationList) list, computeMedicationDaysData(), ss );
					} else if ( list.getAllowedClass().equals( orderClass == null ? orderClass = classForName( "com.peltero.datamodel.Order" ) : orderClass ) ) {
						PatientList HUPL = patients.getPatientList( Patient.HUPL );
						pk = beData.getOrderList( user, HUPL, (OrderList) list, ss );
					} else if ( list.getAllowedClass().equals(
							resultDefinitionClass == null ? resultDefinitionClass = classForName( "com.peltero.datamodel.ResultDefinition" ) : resultDefinitionClass ) ) {
						pk = beData.getResultDefinitionList( user, (ResultDefinitionList) list, ss );

					} else if ( list.getAllowedClass().equals( resultClass == null ? resultClass = classForName( "com.peltero.datamodel.Result" ) : resultClass ) ) {
						pk = beData.getResultList( user, (ResultList) list, ss );
					} else if ( list.getAllowedClass().equals(
							noteDefinitionClass == null ? noteDefinitionClass = classForName( "com.peltero.datamodel.NoteDefinition" ) : noteDefinitionClass ) ) {
						pk = beData.getNoteDefinitionList( user, (NoteDefinitionList) list, ss );
					} else if ( list.getAllowedClass().equals( noteClass == null ? noteClass = classForName( "com.peltero.datamodel.Note" ) : noteClass ) ) {
						pk = beData.getNoteList( user, (NoteList) list, ss );
					} else if ( list.getAllowedClass().equals(
							allergyDefinitionClass == null ? allergyDefinitionClass = classForName( "com.peltero.datamodel.AllergyDefinition" ) : allergyDefinitionClass ) ) {
						pk = beData.getAllergyDefinitionList( user, (AllergyDefinitionList) list, ss );
					} else if ( list.getAllowedClass().equals( allergyClass == null ? allergyClass = classForName( "com.peltero.datamodel.Allergy" ) : allergyClass ) ) {
						pk = beData.getAllergyList( user, (AllergyList) list, ss );
					} else if ( list.getAllowedClass().equals(
							medOrderStatusClass == null ? medOrderStatusClass = classForName( "com.peltero.datamodel.MedOrderStatus" ) : medOrderStatusClass ) ) {
						pk = beData.getMedOrderStatusList( user, (MedOrderStatusList) list, ss );
					}

					// put the list in the PKLists (if we found it)
					if ( pk != null ) {
						// Inserted into the new result only, so a later list in the same loop is
						// still checked against changedData, not against what this call has
						// fetched.
						newChangedData.insertList( pk );

						// Counts are logged against the requested list; asking for 10 IDs and
						// getting 8 back logs "Tried for: 10; got: 8".
						log.debugln( Log.TIMING, 2, ssPointer.end( "Tried for: " + list.size() + "; got: " + pk.size() ) );
					} else {
						// Reached both when the data handler returns null and when the type
						// matched no branch above.
						log.debugln( Log.TIMING, 2, ssPointer.end( "Couldn't find " ) );
					}

				} catch ( PelteRoException e ) {
					// Any PelteRoException from one list is rethrown as critical, which ends
					// the whole loop. Lists already fetched in this call are not returned.
					throw new PelteRoCriticalException( "BEXlaterCerner.retrieveData : Couldn't get data List for " + list.getAllowedClassName() + "\n", e );
				}
			}
		}

		// Returned only if every list in the loop was handled without a PelteRoException.
		return newChangedData;
	}

	/**
	 * Fills in ID lists for each requested list type that soFar lacks, calling the matching ID
	 * getter; patient-scoped types receive the HUPL list passed in directly. Results are inserted
	 * into idLists itself, and that same object is returned.
	 */
	public PKLists retrieveIDs( PKLists listsFromPersistence, PKLists idLists, PKLists soFar, PatientList HUPL, SemanticStack ss ) throws PelteRoException, PelteRoLogException,
			PelteRoCriticalException {

		// Fetched once per call and shared by every list handled in the loop.
		BEData beData = session.getBEData();

		// get ids from the Cerner back end for each requested list
		Iterator iter = idLists.iterator();
		while ( iter.hasNext() ) {
			PKList list = (PKList) iter.next();

			// Declared inside the loop, so every list starts with no result and an unmatched type
			// leaves it null.
			PKList pk = null;

			// skip lists that are already present
			if ( soFar.getList( list ) == null ) {

				try {
					// Each list gets its own timing marker, ended once per list by the insert or
					// "Couldn't find" log below.
					SemanticStack ssPointer = ss.start( "Retrieving Cerner IDs " + list.getAllowedClassName() );
					if ( list.getAllowedClass().equals( accountClass == null ? accountClass = classForName( "com.peltero.datamodel.Account" ) : accountClass ) ) {
						// Types that are not patient-scoped, such as accounts, are asked for their
						// IDs with the user alone, ignoring the requested list's contents.
						pk = beData.getAccountIdList( user, ss );
					} else if ( list.getAllowedClass().equals( patientClass == null ? patientClass = classForName( "com.peltero.datamodel.Patient" ) : patientClass ) ) {
						pk = beData.getPatientIdList( user, ss );
						if ( pk != null ) {
							// Splits the patient ID count for the log entry; for 50 IDs of which
							// 12 are HUPL the entry reads "HUPL: 12 HPL: 38".
							int huplSize = ( (PatientList) pk ).getPatientList( Patient.HUPL ).size();
							log.entry( "Patients", "HUPL: " + huplSize + " HPL: " + ( pk.size() - huplSize ) );
						}

					} else if ( list.getAllowedClass().equals( personnelClass == null ? personnelClass = classForName( "com.peltero.datamodel.Personnel" ) : personnelClass ) ) {
						pk = beData.getPersonnelIdList( user, ss );
					} else if ( list.getAllowedClass().equals(
							referenceDataSetClass == null ? referenceDataSetClass = classForName( "com.peltero.datamodel.ReferenceDataSet" ) : referenceDataSetClass ) ) {
						pk = beData.getReferenceDataSetIdList( user, ss );
					} else if ( list.getAllowedClass().equals(
							componentDefinitionClass == null ? componentDefinitionClass = classForName( "com.peltero.datamodel.ComponentDefinition" ) : componentDefinitionClass ) ) {
						pk = beData.getComponentDefinitionIdList( user, ss );
					} else if ( list.getAllowedClass().equals(
							panelDefinitionClass == null ? panelDefinitionClass = classForName( "com.peltero.datamodel.PanelDefinition" ) : panelDefinitionClass ) ) {
						pk = beData.getPanelDefinitionIdList( user, ss );
					} else if ( list.getAllowedClass().equals( componentClass == null ? componentClass = classForName( "com.peltero.datamodel.Component" ) : componentClass ) ) {
						// Unlike the data path, the component ID request uses the HUPL argument
						// rather than deriving it from a patient list.
						PComponentClient pc = new PComponentClient();
						ComponentList importantIds = pc.getImportantComponentIdList( trans, user );
						pk = beData.getComponentIdList( user, HUPL, importantIds, ss );

					} else if ( list.getAllowedClass().equals( problemClass == null ? problemClass = classForName( "com.peltero.datamodel.Problem" ) : problemClass ) ) {
						pk = beData.getProblemIdList( user, HUPL, ss );
					} else if ( list.getAllowedClass().equals( chargeClass == null ? chargeClass = classForName( "com.peltero.datamodel.Charge" ) : chargeClass ) ) {
						pk = beData.getChargeIdList( user, ss );
					} else if ( list.getAllowedClass().equals( vitalClass == null ? vitalClass = classForName( "com.peltero.datamodel.Vital" ) : vitalClass ) ) {
						// Get the VitalDefinitionInfoList from the AssembleTask for getting the
						// Vitals that should be included.
						BlackBoard bboard = ( (SyncSession) session ).getBlackBoard();
						// Same blackboard key as in retrieveData, so vital IDs and vital data are
						// chosen from the same definition info when both run in one session.
						VitalDefinitionInfoList infoList = (VitalDefinitionInfoList) bboard.getOutput( assembleTaskClass == null ? assembleTaskClass = classForName( "com.peltero.syncengine.AssembleTask" )
								: assembleTaskClass, vitalDefinitionInfoListClass == null ? vitalDefinitionInfoListClass = classForName( "com.peltero.datamodel.VitalDefinitionInfoList" )
								: vitalDefinitionInfoListClass );
						pk = beData.getVitalIdList( user, HUPL, infoList, ss );
					} else if ( list.getAllowedClass().equals( ioClass == null ? ioClass = classForName( "com.peltero.datamodel.IO" ) : ioClass ) ) {
						pk = beData.getIOIdList( user, HUPL, ss );

					} else if ( list.getAllowedClass().equals(
							vitalDefinitionClass == null ? vitalDefinitionClass = classForName( "com.peltero.datamodel.VitalDefinition" ) : vitalDefinitionClass ) ) {
						pk = beData.getVitalDefinitionIdList( user, ss );
					} else if ( list.getAllowedClass().equals( ioDefinitionClass == null ? ioDefinitionClass = classForName( "com.peltero.datamodel.IODefinition" ) : ioDefinitionClass ) ) {
						pk = beData.getIODefinitionIdList( user, ss );
					} else if ( list.getAllowedClass().equals(
							orderDefinitionClass == null ? orderDefinitionClass = classForName( "com.peltero.datamodel.OrderDefinition" ) : orderDefinitionClass ) ) {
						pk = beData.getOrderDefinitionIdList( user, ss );
					} else if ( list.getAllowedClass().equals( medOrderClass == null ? medOrderClass = classForName( "com.peltero.datamodel.MedOrder" ) : medOrderClass ) ) {
						pk = beData.getMedOrderIdList( user, HUPL, ss );
					} else if ( list.getAllowedClass().equals( medicationClass == null ? medicationClass = classForName( "com.peltero.datamodel.Medication" ) : medicationClass ) ) {
						pk = beData.getMedicationIdList( user, HUPL, ss );
					} else if ( list.getAllowedClass().equals(
							medOrderDefinitionClass == null ? medOrderDefinitionClass = classForName( "com.peltero.datamodel.MedOrderDefinition" ) : medOrderDefinitionClass ) ) {
						pk = beData.getMedOrderDefinitionIdList( user, ss );
					} else if ( list.getAllowedClass().equals( orderClass == null ? orderClass = classForName( "com.peltero.datamodel.Order" ) : orderClass ) ) {
						pk = beData.getOrderIdList( user, HUPL, ss );
					} else if ( list.getAllowedClass().equals(
							resultDefinitionClass == null ? resultDefinitionClass = classForName( "com.peltero.datamodel.ResultDefinition" ) : resultDefinitionClass ) ) {
						pk = beData.getResultDefinitionIdList( user, ss );
					} else if ( list.getAllowedClass().equals( resultClass == null ? resultClass = classForName( "com.peltero.datamodel.Result" ) : resultClass ) ) {
						// Result IDs go through the list's own filter, using trans and session,
						// before insertion, so idLists receives the filtered list.
						pk = beData.getResultIdList( user, HUPL, ss );
						// These two debug lines bracket the filter so its duration can be read
						// from the log.
						log.debugln( Log.SYNCENGINE, 2, "Apply filter for result list" );
						( (ResultList) pk ).applyFilterLogicAfterGetIds( trans, session );
						log.debugln( Log.SYNCENGINE, 2, "Apply filter done" );
					} else if ( list.getAllowedClass().equals(
							noteDefinitionClass == null ? noteDefinitionClass = classForName( "com.peltero.datamodel.NoteDefinition" ) : noteDefinitionClass ) ) {
						pk = beData.getNoteDefinitionIdList( user, ss );
					} else if ( list.getAllowedClass().equals( noteClass == null ? noteClass = classForName( "com.peltero.datamodel.Note" ) : noteClass ) ) {
						// Note IDs get the same post-fetch filtering as results, without the
						// surrounding debug lines.
						pk = beData.getNoteIdList( user, HUPL, ss );
						( (NoteList) pk ).applyFilterLogicAfterGetIds( trans, session );
					} else if ( list.getAllowedClass().equals(
							allergyDefinitionClass == null ? allergyDefinitionClass = classForName( "com.peltero.datamodel.AllergyDefinition" ) : allergyDefinitionClass ) ) {
						pk = beData.getAllergyDefinitionIdList( user, ss );
					} else if ( list.getAllowedClass().equals( allergyClass == null ? allergyClass = classForName( "com.peltero.datamodel.Allergy" ) : allergyClass ) ) {
						pk = beData.getAllergyIdList( user, HUPL, ss );
					} else if ( list.getAllowedClass().equals(
							medOrderStatusClass == null ? medOrderStatusClass = classForName( "com.peltero.datamodel.MedOrderStatus" ) : medOrderStatusClass ) ) {
						pk = beData.getMedOrderStatusIdList( user, ss );
					}
					// put the list in the PKLists (if we found it)
					if ( pk != null ) {
						// Results are written back into the list set being iterated, so callers
						// see them through the idLists they passed in.
						idLists.insertList( pk );
						// Only the size of the fetched list is logged here, as opposed to the
						// requested/received pair logged by retrieveData.
						log.debugln( Log.TIMING, 2, ssPointer.end( pk.size() + "" ) );
					}
					else {
						log.debugln( Log.TIMING, 2, ssPointer.end( "Couldn't find " ) );
					}
				} catch ( PelteRoException e ) {
					// Any PelteRoException from one type aborts the whole call as critical; lists
					// already inserted into idLists by earlier iterations stay there.
					throw new PelteRoCriticalException( "BEXlaterCerner.retrieveIDs : Couldn't get ID List for " + list.getAllowedClassName() + "\n", e );
				}
			}

		}
		// The same object the caller passed in, now holding any ID lists inserted above.
		return idLists;
	}

	// Days of medication data to fetch, depending on whether MedList is initialized
	private int computeMedicationDaysData() throws PelteRoException {
		// When the MedList singleton reports itself initialised, the MedListMarDaysData preference
		// is used; otherwise MarDaysData. Both come from the current user's merged preference
		// list, so the value depends on which of the two that list carries.
		if ( MedList.getInstance().isInitialized() ) {
			return session.getUser().getMergedPreferenceList().getIntPreference( "MedListMarDaysData" );
		} else {
			return session.getUser().getMergedPreferenceList().getIntPreference( "MarDaysData" );
		}
	}

	/**
	 * Resolves a data model class by name. A ClassNotFoundException is turned into a
	 * NoClassDefFoundError. Being an Error, it needs no throws clause, is not caught by the
	 * PelteRoException handlers above, and stops processing instead of skipping that list
	 * type.
	 */
	static Class classForName( String className ) {
		try {
			// Looked up through the default class loading of this class; each supported type name
			// is resolved at most once per cache field.
			return Class.forName( className );
		} catch ( ClassNotFoundException e ) {
			// Only the message of the original exception is kept in the Error, not the exception
			// itself as a cause.
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

}
