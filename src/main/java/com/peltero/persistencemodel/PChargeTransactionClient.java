/*
 * Reads and writes charge transactions and their child records (charges, diagnoses, header values,
 * historic patient, account and personnel copies, and errors) in the repository. On write,
 * persistChildObjects sends each child list or object to its own client, linked by the parent's
 * repository id. In submit mode, stored repository ids and versions are first copied onto the
 * in-memory children. On read, postPopulateList loads children for whole batches of transactions
 * with raw SQL and attaches each row to its parent through a map keyed by repository id; wantMask
 * chooses which kinds are loaded. The public finders build PChargeTransaction templates holding
 * values and match types and hand them to the inherited match queries.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.Session;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.BillingArea;
import com.peltero.datamodel.BillingAreaList;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeDiagnosis;
import com.peltero.datamodel.ChargeDiagnosisList;
import com.peltero.datamodel.ChargeList;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ChargeTransactionHeaderValue;
import com.peltero.datamodel.ChargeTransactionHeaderValueList;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.DynamicProperty;
import com.peltero.datamodel.DynamicPropertyList;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.PersonnelType;
import com.peltero.datamodel.PersonnelTypeList;
import com.peltero.repository.Const;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PAccountHistoric;
import com.peltero.repositoryobjects.PAccountPropertyHistoric;
import com.peltero.repositoryobjects.PCharge;
import com.peltero.repositoryobjects.PChargeDiagnosis;
import com.peltero.repositoryobjects.PChargeTransaction;
import com.peltero.repositoryobjects.PChargeTransactionHeaderValue;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPatient;
import com.peltero.repositoryobjects.PPatientHistoric;
import com.peltero.repositoryobjects.PPatientPropertyHistoric;
import com.peltero.repositoryobjects.PPersonnelHistoric;
import com.peltero.utils.PKSimpleList;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Nothing in this class calls persistChildObjects, populateChildObjects, postPopulateList or
 * removeChildObjects itself, so those protected methods are entry points for callers outside it.
 * The helpers called without a receiver, such as getListByMatch, getIDListByMatch,
 * getListByBatchMatchIncludeAll and copyFields, are not defined here and come from the superclass
 * chain.
 */
public class PChargeTransactionClient extends PClientPersonal {
	/**
	 * When true, submitChange and submitChanges overwrite each in-memory child's repository id and
	 * version with the stored values before persisting. When false, persistChildObjects renumbers
	 * the diagnosis list before saving it.
	 */
	boolean submitMode;
	/**
	 * Built once per client with the caller's subWantMask. It is reused to persist, load and
	 * remove charges, so every charge read through getCharges has its own children populated by
	 * this same instance.
	 */
	PChargeClient chargeClient = null;
	/**
	 * Bit set of the WANT_ flags below. fillInChargeChildren tests each bit on its own to decide
	 * which kinds of child rows are loaded.
	 */
	private int wantMask;

	/**
	 * Each flag is a distinct power of two, so flags can be OR-ed together; for example
	 * WANT_CHARGE | WANT_HEADER = 1 + 32 = 33 loads only charges and header values.
	 */
	public static final int WANT_CHARGE = 1;
	public static final int WANT_DIAGNOSIS = 2;
	public static final int WANT_ACCOUNT = 4;
	public static final int WANT_PATIENT = 8;
	public static final int WANT_PERSONNEL = 16;
	public static final int WANT_HEADER = 32;
	/**
	 * 0xffff sets the low sixteen bits, which include all six flags above (1 through 32), so every
	 * child kind is loaded.
	 */
	public static final int WANT_ALL = 0xffff;

	/**
	 * Loads every child kind and passes -1 as the charge client's sub-mask.
	 */
	public PChargeTransactionClient( Session s, boolean submitMode ) throws PelteRoException {
         this(s, submitMode, WANT_ALL, -1);
	}
	/**
	 * The session is used only to build the charge client. wantMask controls loading for this
	 * client, and subWantMask is handed unchanged to PChargeClient.
	 */
	public PChargeTransactionClient( Session s, boolean submitMode, int wantMask, int subWantMask ) 
		throws PelteRoException {
		this.submitMode = submitMode;
		chargeClient = new PChargeClient(s, subWantMask);
		this.wantMask = wantMask;
	}

	/**
	 * Returns a new instance of the Persistent object
	 * 
	 * @return PKPersistentObject
	 */
	public PKPersistentObject generatePersistentObject() {
		// Besides any inherited use, the loaders below call this only for the table definition
		// name and the repository-id field name they need to build SQL.
		return new PChargeTransaction();
	}

	/**
	 * Returns a new instance of the corresponding List object
	 * 
	 * @return PKList
	 */
	public PKList generatePKList() {
		return new ChargeTransactionList();
	}

	/**
	 * Returns a new instance of the corresponding Sync object
	 * 
	 * @return PKSyncObject
	 */
	public PKSyncObject generatePKSyncObject() {
		return new ChargeTransaction();
	}

	// Copies repository id and version from the stored objects onto the matching in-memory objects
	private void updateRepositoryVersioning(PKList inMemoryList,
			PKList dbList) throws PelteRoException {

		// Matches by each in-memory object's own object id, not its repository id. An object with
		// no stored counterpart keeps whatever repository id and version it already had;
		// submitChange handles that case differently and zeroes them.
		for (Iterator iter = inMemoryList.iterator(); iter.hasNext();) {
			PKSyncObject inMemoryObj = (PKSyncObject) iter.next();
			PKSyncObject dbObj = dbList.getObjectById(inMemoryObj.getObjectId());
			if (dbObj!=null) {
			   inMemoryObj.setSyncRepositoryId(dbObj.getSyncRepositoryId());
			   inMemoryObj.setSyncVersion(dbObj.getSyncVersion());
			}
		}
	}

	/**
	 * Protected method used for persisting the Charge objects for a given charge transaction.
	 * 
	 * @param trans
	 * @param chargeTrans
	 * @throws PelteRoException
	 */
	protected void persistCharges(Transaction trans,
			ChargeTransaction chargeTrans) throws PelteRoException {
		// Performs the same charge submission that persistChildObjects does as its first step,
		// using the shared chargeClient.
		ChargeList chargeList = chargeTrans.getChargeList();
		submitChanges(trans, chargeTrans, chargeClient, chargeList);
	}
	
	
	/**
	 * Persist the Children objects inside of the containing PKSyncObject
	 *  In this case, it persists the Charges, Diagnoses, header values, patient,
	 *  account, personnel and errors for a charge transaction.
	 * 
	 * @param trans The transaction
	 * @param pkobj the PKSyncObject which contains the Children objects
	 * @throws PelteRoException 
	 */
	protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
		throws PelteRoException {
		// The cast requires pkobj to be a ChargeTransaction; any other PKSyncObject raises
		// ClassCastException here.
		ChargeTransaction chargeTrans = (ChargeTransaction) pkobj;

		ChargeList chargeList = chargeTrans.getChargeList();
		// Charges go first, through chargeClient, so any charge-level children are handled under
		// the subWantMask given at construction.
		submitChanges(trans, chargeTrans, chargeClient, chargeList);

        // Renumbering happens before the diagnosis list is submitted, so the numbers that are
        // stored are the renumbered ones. In submit mode the list is saved in its existing order.
        if (!submitMode)
            chargeTrans.getDiagnosisList().renumber();
		
		// Each child kind except charges gets a fresh client per call; none of them keeps state in
		// this class between calls.
		submitChanges(trans, chargeTrans, new PChargeDiagnosisClient(),
	           		  chargeTrans.getDiagnosisList());

		submitChanges(trans,chargeTrans, new PChargeTransactionHeaderValueClient(),
		              chargeTrans.getChargeTransactionHeaderValueList());

		// Patient and account are single objects, so they use submitChange, which skips them when
		// they are null or have no positive id.
		submitChange(trans, chargeTrans, new PPatientHistoricClient (),
				chargeTrans.getPatient());
		submitChange(trans, chargeTrans, new PAccountHistoricClient (),
				chargeTrans.getAccount());
		// Personnel and error entries are lists and go through the same list path as charges and
		// diagnoses.
		submitChanges(trans, chargeTrans, new PPersonnelHistoricClient(),
				chargeTrans.getChargePersonnelList());
		submitChanges(trans, chargeTrans, new PChargeErrorClient(),
				chargeTrans.getErrorList());

	}

	/**
	 * Single-object counterpart of submitChanges. getByParentId looks up the one stored child
	 * under the parent's repository id. In submit mode a found child lends its repository id and
	 * version, and a missing one makes both reset to 0, so the object never carries a stale
	 * identity into persistIt.
	 */
	private void submitChange(Transaction trans, PKSyncObject parentObj, PClient client,
			PKSyncObject inMemoryObj) throws PelteRoException {
		
		// A null object, or one whose id is 0 or negative, is not written at all, and any child
		// already stored under this parent is left as it is.
		if (inMemoryObj == null || inMemoryObj.getIdNoException()<=0) {
			return;
		}
		
		// The parent must already have its repository id, because that value becomes the child's
		// SYNCPARENTID; a parent that is not yet stored would link its children to the wrong key.
		long parentId = parentObj.getSyncRepositoryId();

		if (submitMode) {
			PKSyncObject dbObj = client.getByParentId(trans, parentId);
			if (dbObj!=null) {
				inMemoryObj.setSyncRepositoryId(dbObj.getSyncRepositoryId());
				inMemoryObj.setSyncVersion(dbObj.getSyncVersion());
			}
			else {
				inMemoryObj.setSyncRepositoryId(0);
				inMemoryObj.setSyncVersion(0);			
			}
		}
		// The parent link is set in both modes; only the id and version copying depends on
		// submitMode.
		inMemoryObj.setSyncParentId(parentId);
		client.persistIt(trans, inMemoryObj);
	}
	
	/**
	 * List counterpart of submitChange. The stored list is read in both modes because
	 * persistChanges receives it next to the in-memory list and compares the two.
	 */
	private void submitChanges(Transaction trans, PKSyncObject parentObj, PClient client,
			PKList inMemoryList) throws PelteRoException {
		
		long parentId = parentObj.getSyncRepositoryId();
		PKList dbList = client.getListByParentId(trans, parentId);

		if (submitMode) {
			// Only in-memory entries whose object id matches a stored entry take over its
			// repository id and version; see updateRepositoryVersioning.
			updateRepositoryVersioning(inMemoryList,dbList);
		}

		// Stamps the parent's repository id onto the in-memory list before it is written, so new
		// entries are saved under the right parent.
		PKUtils.setSyncParentId(parentId, inMemoryList);
		client.persistChanges(trans, inMemoryList, dbList);
	}

	

	/**
	 * Populate the Charge Collection
	 * 
	 * @param chargeTrans
	 *            - Charge Transaction
	 * @throws PelteRoException
	 */
	protected final void populateCharges(Transaction trans,
			ChargeTransaction chargeTrans) throws PelteRoException {
		// Replaces the transaction's charge list with the charges stored under its repository id,
		// read through the shared chargeClient.
		chargeTrans.setChargeList((ChargeList) chargeClient.getListByParentId(
				trans, chargeTrans.getSyncRepositoryId()));
	}

	/**
	 * Populate the Diagnosis Collection
	 * 
	 * @param chargeTrans
	 *            - Charge Transaction
	 * @throws PelteRoException
	 */
	protected final void populateDiagnoses(Transaction trans,
			ChargeTransaction chargeTrans) throws PelteRoException {
		// Replaces the diagnosis list with the stored diagnoses under the transaction's repository
		// id, using a new diagnosis client.
		chargeTrans
				.setDiagnosisList((ChargeDiagnosisList) (new PChargeDiagnosisClient())
						.getListByParentId(trans, chargeTrans
								.getSyncRepositoryId()));
	}

	/**
	 * Populate the Header Values Collection
	 * 
	 * @param chargeTrans
	 *            - Charge Transaction
	 * @throws PelteRoException
	 */
	protected final void populateHeaderValues(Transaction trans,
			ChargeTransaction chargeTrans) throws PelteRoException {
		// Replaces the header value list with the stored header values under the transaction's
		// repository id.
		chargeTrans
				.setHeaderValueList((ChargeTransactionHeaderValueList) (new PChargeTransactionHeaderValueClient())
						.getListByParentId(trans, chargeTrans
								.getSyncRepositoryId()));
	}

	/**
	 * Populate Child objects
	 * 
	 * @param trans
	 *            The transaction
	 * @param pkobj
	 *            The object to populate
	 */
	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
		// Returns early in submit mode and otherwise does nothing either, so single objects do not
		// get their children loaded here; batch loading in postPopulateList takes that role.
		if (submitMode) {
			return;
		}
	}
	
	/**
	 * Builds one persistent template per transaction, each carrying only SYNCPARENTID equal to
	 * that transaction's repository id, for the match-based loaders further down.
	 */
	private Vector populateMatches(PClient client, ChargeTransactionList txList) 
			throws PelteRoException { 
			Vector matches = new Vector();
			for (Iterator i = txList.iterator(); i.hasNext(); ) {
				ChargeTransaction tx = (ChargeTransaction) i.next();
				PKPersistentObject persistObj = client.generatePersistentObject();
				persistObj.setValue("SYNCPARENTID", tx.getSyncRepositoryId());
				matches.add(persistObj);
			} 
			return matches;
		}
	
	/**
	 * Template with only SYNCPARENTID set, passed as the first template argument next to the
	 * per-transaction matches from populateMatches.
	 */
	private PKPersistentObject getPersistentObject(PClient client)
			throws PelteRoException {
		PKPersistentObject persistObj = client.generatePersistentObject();
		persistObj.setValue("SYNCPARENTID", 0L);
		return persistObj;
	}

	
	/**
	 * Turns one raw row into the child client's sync object. copyFields moves the row's fields
	 * across, and the child client's populateChildObjects then fills that object's own children,
	 * so nested data is loaded one row at a time.
	 */
	private PKSyncObject populateSyncObject(Transaction trans, PClient client, PKPersistentObject perObject)
			throws PelteRoException { 
		PKSyncObject syncObject = client.generatePKSyncObject();
		client.copyFields(syncObject, perObject);
		client.populateChildObjects(trans, syncObject); 
		PKList dataList = client.generatePKList();
		dataList.add(syncObject);
		return syncObject;
	}
	
	
	/**
	 * Loads the children of every transaction in the list, a batch at a time, so each query's OR
	 * clause stays bounded.
	 */
	protected void postPopulateList(Transaction trans, PKList list, Vector where) 
	throws PelteRoException { 
		
		// A null or empty list returns before any query is built, so fillInChargeChildren never
		// receives an empty batch.
		if ((null==list) || (list.size()<1)) {
			return;
		}
		                           
		// Children are loaded in batches of setSize transactions
		int setSize=100;
	        PKList txList = list;
		
		int count = 1;
		ChargeTransactionList smallList = new ChargeTransactionList();
		
		for (Iterator i = txList.iterator(); i.hasNext(); ) {
			// count starts at 1 and the check runs before an item is added, so the first batch
			// holds 99 transactions and later ones 100. For example, 250 transactions are loaded
			// as batches of 99, 100 and 51.
			if (count % setSize == 0) {
				fillInChargeChildren(smallList, trans, where);
				smallList = new ChargeTransactionList();
			}
			smallList.add((ChargeTransaction) i.next());
			count++;
		}
		
		// Flushes the last partial batch. It always holds at least one transaction, because the
		// loop adds an item after every flush.
		if (smallList.size()>0)
			fillInChargeChildren(smallList, trans, where);

	}
	
	/**
	 * Keys each batch transaction by its repository id as a Long, the same key getSyncParent
	 * builds from a child's SYNCPARENTID. Loaders run in a fixed order: accounts, patients,
	 * headers, charges, diagnoses, personnel.
	 */
	private void fillInChargeChildren(ChargeTransactionList smallList, Transaction trans, Vector where) 
	throws PelteRoException {
		Map syncMap = smallList.createMap(new PKSyncObjectList.Mapper() {
			public Object getKey(PKSyncObject obj) {
				return new Long(obj.getSyncRepositoryId());
			}
		});
		// Each bit is tested independently; for example, wantMask 3 (WANT_CHARGE | WANT_DIAGNOSIS)
		// runs only getCharges and getDiagnoses.
		if (0!=(wantMask&WANT_ACCOUNT))
			getAccounts( trans, syncMap, where);    
		if (0!=(wantMask&WANT_PATIENT))
			getPatients( trans, syncMap, where);
		if (0!=(wantMask&WANT_HEADER))
			getHeaders( trans, syncMap, where);
		if (0!=(wantMask&WANT_CHARGE))
			getCharges( trans, syncMap, where);
		if (0!=(wantMask&WANT_DIAGNOSIS))
			getDiagnoses( trans, syncMap, where);
		if (0!=(wantMask&WANT_PERSONNEL))
			getPersonnel( trans, syncMap, where);
		                                                     
	}

	
	/**
	 * Joins the charge transaction table to the historic personnel table, limited to this batch's
	 * repository ids and to personnel rows not marked deleted. Each row becomes a PersonnelType,
	 * which is set on its parent under its type id.
	 */
	private void getPersonnel(Transaction trans, Map syncMap, Vector where) 
		throws PelteRoException {
		        
		PPersonnelHistoricClient personnelClient = new PPersonnelHistoricClient();
		PPersonnelHistoric pph = (PPersonnelHistoric) personnelClient.generatePersistentObject();
		PChargeTransaction ct = (PChargeTransaction) generatePersistentObject();

		// Table names come from the repository definitions rather than literals, so the SQL
		// follows whatever names the definitions hold.
		String pphTable = pph.getDefinition().getName();
		String ctTable = ct.getDefinition().getName();
		// For a batch with ids 5 and 9 the query reads: select P.* from T, P where ( T.R=5 OR
		// T.R=9) AND P.SYNCDELETED=0 AND T.R = P.SYNCPARENTID, with T and P the two table names
		// and R the repository-id field.
		String whereSql = generatePatientWhereClause(syncMap)+
		   "\n AND "+pphTable+"."+"SYNCDELETED"+"=0 " ; 
		whereSql += "\n\t AND "+ctTable+"."+ct.getSyncRepositoryIdField().getName()+" = "+
			pphTable+"."+"SYNCPARENTID";  
		String sql = "select "+pphTable+".* from "+ctTable+", "+pphTable+whereSql;

		// The template gets all its fields populated before it is given to getViaRawSql as the
		// prototype for the rows read back.
		pph.populateAllFields();
		
	    Vector personnel = PKPersistentObjectBase.getViaRawSql(trans, sql, pph);

		for (Iterator i = personnel.iterator(); i.hasNext(); ) { 
		
			PKPersistentObject perObject = (PKPersistentObject) i.next();
			PersonnelType person = (PersonnelType) populateSyncObject(trans, personnelClient, perObject);
			// A row whose parent id is not in this batch's map yields null and is skipped. Because
			// of the join on the batch ids this should not happen, but the check keeps a stray row
			// from failing.
			ChargeTransaction tx = getSyncParent(syncMap, person);
			if (tx!=null) 
				tx.setPersonnel(person.getTypeId(), person.getPersonnel());
		} 
		
	}

	/**
	 * Runs two queries: the historic patients of the batch, then their dynamic properties.
	 * Properties are grouped first so each patient can receive its list as it is built.
	 */
	private void getPatients(Transaction trans, Map syncMap, Vector where) 
		throws PelteRoException {
        
		PPatientHistoricClient patientClient = new PPatientHistoricClient();
		PPatientHistoric ppat = (PPatientHistoric) patientClient.generatePersistentObject();
		PChargeTransaction ct = (PChargeTransaction) generatePersistentObject();

		String ppatTable = ppat.getDefinition().getName();
		String ctTable = ct.getDefinition().getName();
		String whereSql = generatePatientWhereClause(syncMap)+
		   "\n AND "+ppatTable+"."+"SYNCDELETED"+"=0 " ; 
		whereSql += "\n\t AND "+ctTable+"."+ct.getSyncRepositoryIdField().getName()+" = "+
			ppatTable+"."+"SYNCPARENTID";  
		String sql = "select "+ppatTable+".* from "+ctTable+", "+ppatTable+whereSql;

		ppat.populateAllFields();
		
	    Vector patients = PKPersistentObjectBase.getViaRawSql(trans, sql, ppat);

        PPatientPropertyHistoricClient patientpropertyClient = new PPatientPropertyHistoricClient();
		PPatientPropertyHistoric pdyProp = (PPatientPropertyHistoric) patientpropertyClient.generatePersistentObject();
	    String dyPropTable = pdyProp.getDefinition().getName();

		// Extends the patient WHERE clause instead of writing a new one, so the property query
		// keeps the batch filter and the patient SYNCDELETED=0 test. Properties of deleted
		// historic patients are therefore never loaded.
		whereSql += "\n\t AND "+ppatTable+"."+ppat.getSyncRepositoryIdField().getName()+" = "+
		   dyPropTable+"."+"SYNCPARENTID"+
		   "\n AND "+dyPropTable+"."+"SYNCDELETED"+"=0 " ; 
		sql = "select "+dyPropTable+".* from "+
			ctTable+", "+ppatTable+","+dyPropTable+whereSql;
	
		pdyProp.populateAllFields();
	    Vector dyProps = PKPersistentObjectBase.getViaRawSql(trans, sql, pdyProp);

        // Groups properties by their SYNCPARENTID, which is the owning patient's repository id;
        // for example, three rows with parent 42 end up in one DynamicPropertyList under key 42.
        HashMap dyPropsMap = new HashMap();
		for (Iterator i = dyProps.iterator(); i.hasNext(); ) { 	
			PKPersistentObject perObject = (PKPersistentObject) i.next();
			DynamicProperty dyProp = (DynamicProperty) populateSyncObject(trans, patientpropertyClient, perObject);
			DynamicPropertyList dpl = (DynamicPropertyList) dyPropsMap.get(new Long(dyProp.getSyncParentId()));
			if (null==dpl) {
			   dpl = new DynamicPropertyList();
			   dyPropsMap.put(new Long(dyProp.getSyncParentId()), dpl);
			}
			dpl.add(dyProp);
		}

		for (Iterator i = patients.iterator(); i.hasNext(); ) { 
			PKPersistentObject perObject = (PKPersistentObject) i.next();
			Patient patient = (Patient) populateSyncObject(trans, patientClient, perObject);
            DynamicPropertyList dpl = (DynamicPropertyList) dyPropsMap.
                get(new Long(patient.getSyncRepositoryId()));
			// A patient with no property rows keeps whatever property list it had after
			// population; setDynamicPropertyList is not called for it.
			if (dpl!=null) {
                patient.setDynamicPropertyList(dpl);
            }
			ChargeTransaction tx = getSyncParent(syncMap, patient);
			if (tx!=null) 
				tx.setPatient(patient);
		}
        
	}
	
	
	/**
	 * Same two-query shape as getPatients, with the historic account and account property tables
	 * in place of the patient ones.
	 */
	private void getAccounts(Transaction trans, Map syncMap, Vector where) 
		throws PelteRoException {
		
		PAccountHistoricClient accountClient = new PAccountHistoricClient();
		PAccountHistoric pact = (PAccountHistoric) accountClient.generatePersistentObject();
		PChargeTransaction ct = (PChargeTransaction) generatePersistentObject();

		String pactTable = pact.getDefinition().getName();
		String ctTable = ct.getDefinition().getName();
		String whereSql = generatePatientWhereClause(syncMap)+
		   "\n AND "+pactTable+"."+"SYNCDELETED"+"=0 " ; 
		whereSql += "\n\t AND "+ctTable+"."+ct.getSyncRepositoryIdField().getName()+" = "+
			pactTable+"."+"SYNCPARENTID";  
		String sql = "select "+pactTable+".* from "+ctTable+", "+pactTable+whereSql;

		pact.populateAllFields();
		
	    Vector accounts = PKPersistentObjectBase.getViaRawSql(trans, sql, pact);

        PAccountPropertyHistoricClient accountpropertyClient = new PAccountPropertyHistoricClient();
		PAccountPropertyHistoric pdyProp = (PAccountPropertyHistoric) accountpropertyClient.generatePersistentObject();
	    String dyPropTable = pdyProp.getDefinition().getName();

		// As in getPatients, the account clause is reused, so only properties of non-deleted
		// accounts within this batch are read.
		whereSql += "\n\t AND "+pactTable+"."+pact.getSyncRepositoryIdField().getName()+" = "+
		   dyPropTable+"."+"SYNCPARENTID"+
		   "\n AND "+dyPropTable+"."+"SYNCDELETED"+"=0 " ; 
		sql = "select "+dyPropTable+".* from "+
			ctTable+", "+pactTable+","+dyPropTable+whereSql;
	
		pdyProp.populateAllFields();
	    Vector dyProps = PKPersistentObjectBase.getViaRawSql(trans, sql, pdyProp);

        HashMap dyPropsMap = new HashMap();
		for (Iterator i = dyProps.iterator(); i.hasNext(); ) { 	
			PKPersistentObject perObject = (PKPersistentObject) i.next();
			DynamicProperty dyProp = (DynamicProperty) populateSyncObject(trans, accountpropertyClient, perObject);
			DynamicPropertyList dpl = (DynamicPropertyList) dyPropsMap.get(new Long(dyProp.getSyncParentId()));
			if (null==dpl) {
			   dpl = new DynamicPropertyList();
			   dyPropsMap.put(new Long(dyProp.getSyncParentId()), dpl);
			}
			dpl.add(dyProp);
		}

		for (Iterator i = accounts.iterator(); i.hasNext(); ) { 
			PKPersistentObject perObject = (PKPersistentObject) i.next();
			Account account = (Account) populateSyncObject(trans, accountClient, perObject);
            DynamicPropertyList dpl = (DynamicPropertyList) dyPropsMap.
                get(new Long(account.getSyncRepositoryId()));
			// Accounts without property rows keep the property list they were built with.
			if (dpl!=null) {
                account.setDynamicPropertyList(dpl);
            }
			ChargeTransaction tx = getSyncParent(syncMap, account);
			if (tx!=null) 
				tx.setAccount(account);
		}
	}
		
				
	/**
	 * One joined query for the batch's non-deleted diagnoses. The SQL has no ORDER BY, so
	 * diagnoses are appended to each transaction in the order the database returns them.
	 */
	private void getDiagnoses(Transaction trans, Map syncMap, Vector where) 
		throws PelteRoException {
		
		PChargeDiagnosisClient diagClient = new PChargeDiagnosisClient();
		PChargeDiagnosis pcd = (PChargeDiagnosis) diagClient.generatePersistentObject();
		PChargeTransaction ct = (PChargeTransaction) generatePersistentObject();

		String pcdTable = pcd.getDefinition().getName();
		String ctTable = ct.getDefinition().getName();
		String whereSql = generatePatientWhereClause(syncMap)+
		   "\n AND "+pcdTable+"."+"SYNCDELETED"+"=0 " ; 
		whereSql += "\n\t AND "+ctTable+"."+ct.getSyncRepositoryIdField().getName()+" = "+
			pcdTable+"."+"SYNCPARENTID";  
		String sql = "select "+pcdTable+".* from "+ctTable+", "+pcdTable+whereSql;

		pcd.populateAllFields();
		
	    Vector diagnoses = PKPersistentObjectBase.getViaRawSql(trans, sql, pcd);
		for (Iterator i = diagnoses.iterator(); i.hasNext(); ) { 
			PKPersistentObject perObject = (PKPersistentObject) i.next();
			ChargeDiagnosis cd = (ChargeDiagnosis) populateSyncObject(trans, diagClient, perObject);
			ChargeTransaction tx = getSyncParent(syncMap, cd);
			if (tx!=null) 
	  		   tx.addDiagnosis(cd);
		}
	}

	/**
	 * Uses the shared chargeClient both as the row template and in populateSyncObject, so each
	 * charge's children are populated by the client built with subWantMask.
	 */
	private void getCharges(Transaction trans, Map syncMap, Vector where) 
		throws PelteRoException {

		PCharge pc = (PCharge) chargeClient.generatePersistentObject();
		PChargeTransaction ct = (PChargeTransaction) generatePersistentObject();

		String pcTable = pc.getDefinition().getName();
		String ctTable = ct.getDefinition().getName();
		String whereSql = generatePatientWhereClause(syncMap)+
		   "\n AND "+pcTable+"."+"SYNCDELETED"+"=0 " ; 
		whereSql += "\n\t AND "+ctTable+"."+ct.getSyncRepositoryIdField().getName()+" = "+
			pcTable+"."+"SYNCPARENTID";  
		String sql = "select "+pcTable+".* from "+ctTable+", "+pcTable+whereSql;

		pc.populateAllFields();
		
	    Vector charges = PKPersistentObjectBase.getViaRawSql(trans, sql, pc);
		for (Iterator i = charges.iterator(); i.hasNext(); ) { 
			PKPersistentObject perObject = (PKPersistentObject) i.next();
			Charge charge = (Charge) populateSyncObject(trans, chargeClient, perObject);
			ChargeTransaction tx = getSyncParent(syncMap, charge);
			if (tx!=null) 
				tx.addCharge(charge);
		}

	}
	
	/**
	 * One joined query for the batch's non-deleted header values, each appended to its parent
	 * transaction.
	 */
	private void getHeaders(Transaction trans, Map syncMap, Vector where) 
		throws PelteRoException {
		PChargeTransactionHeaderValueClient headerValueClient = new PChargeTransactionHeaderValueClient();
		PChargeTransactionHeaderValue phv = (PChargeTransactionHeaderValue) headerValueClient.generatePersistentObject();
		PChargeTransaction ct = (PChargeTransaction) generatePersistentObject();

		String phvTable = phv.getDefinition().getName();
		String ctTable = ct.getDefinition().getName();
		String whereSql = generatePatientWhereClause(syncMap)+
		   "\n AND "+phvTable+"."+"SYNCDELETED"+"=0 " ; 
		whereSql += "\n\t AND "+ctTable+"."+ct.getSyncRepositoryIdField().getName()+" = "+
			phvTable+"."+"SYNCPARENTID";  
		String sql = "select "+phvTable+".* from "+ctTable+", "+phvTable+whereSql;

		phv.populateAllFields();
		
	    Vector headers = PKPersistentObjectBase.getViaRawSql(trans, sql, phv);
		
	    for (Iterator i = headers.iterator(); i.hasNext(); ) { 
			PKPersistentObject persistObj = (PKPersistentObject) i.next();
			ChargeTransactionHeaderValue headerValue = 
				(ChargeTransactionHeaderValue) populateSyncObject(trans, headerValueClient, persistObj);
			ChargeTransaction tx = getSyncParent(syncMap, headerValue);
			if (tx!=null) 
			   tx.addHeaderValue(headerValue);
		}

	}

	/**
	 * Match-based variant: a batch match with one SYNCPARENTID template per transaction from
	 * populateMatches, rather than hand-built SQL. It is told apart from the raw-SQL getPersonnel
	 * only by its parameter list.
	 */
	private void getPersonnel(Transaction trans, ChargeTransactionList txList, 
			                  Map syncMap) 
			throws PelteRoException { 
			PPersonnelHistoricClient personnelClient = new PPersonnelHistoricClient();
			Vector personnel = PKPersistentObject.getMatchingPersistentObjects(trans,getPersistentObject( personnelClient),
			populateMatches(personnelClient, txList),personnelClient.generatePersistentObject(),new Vector()); 
			

			for (Iterator i = personnel.iterator(); i.hasNext(); ) { 
				PKPersistentObject perObject = (PKPersistentObject) i.next();
				PersonnelType person = (PersonnelType) populateSyncObject(trans, personnelClient, perObject);
				ChargeTransaction tx = getSyncParent(syncMap, person);
				if (tx!=null) 
				tx.setPersonnel(person.getTypeId(), person.getPersonnel());
			} 

		}
	
	/**
	 * Match-based patient loader. Unlike the raw-SQL getPatients, it does not read or attach
	 * dynamic properties.
	 */
	private void getPatients(Transaction trans, ChargeTransactionList txList, 
			                  Map syncMap) throws PelteRoException { 
			PPatientHistoricClient patientClient = new PPatientHistoricClient();
			Vector patients = PKPersistentObject.getMatchingPersistentObjects(trans,getPersistentObject( patientClient),
			populateMatches(patientClient, txList),patientClient.generatePersistentObject(),new Vector()); 
			

			for (Iterator i = patients.iterator(); i.hasNext(); ) { 
				PKPersistentObject perObject = (PKPersistentObject) i.next();
				Patient patient = (Patient) populateSyncObject(trans, patientClient, perObject);
				ChargeTransaction tx = getSyncParent(syncMap, patient);
				if (tx!=null) 
				tx.setPatient(patient);
			} 

		}
	
	/**
	 * Match-based account loader; like the patient variant, it attaches no dynamic properties.
	 */
	private void getAccounts(Transaction trans, ChargeTransactionList txList, 
                                     Map syncMap) 
			throws PelteRoException { 
			PAccountHistoricClient accountClient = new PAccountHistoricClient();
			Vector v = PKPersistentObject.getMatchingPersistentObjects(trans, getPersistentObject(accountClient),
			 populateMatches(accountClient, txList), accountClient.generatePersistentObject(),new Vector()); 

			for (Iterator i = v.iterator(); i.hasNext(); ) { 
			  PKPersistentObject perObject = (PKPersistentObject) i.next();
			  Account acct = (Account) populateSyncObject(trans, accountClient, perObject);
			  ChargeTransaction tx = getSyncParent(syncMap, acct);
			  if (tx!=null) 
				 tx.setAccount(acct);
			} 

		}

		/**
		 * getListByBatchMatch already returns a ChargeDiagnosisList of sync objects, so no
		 * populateSyncObject step is needed before linking each diagnosis to its parent.
		 */
		private void getDiagnoses(Transaction trans, ChargeTransactionList txList, 
				                  Map syncMap) 
				throws PelteRoException {
			PChargeDiagnosisClient diagClient = new PChargeDiagnosisClient();
			ChargeDiagnosisList diagnoses = (ChargeDiagnosisList) diagClient.getListByBatchMatch(trans,
				getPersistentObject(diagClient), populateMatches(diagClient, txList),diagClient.generatePersistentObject(),new Vector()); 

			for (Iterator i = diagnoses.iterator(); i.hasNext(); ) { 
				ChargeDiagnosis cd = (ChargeDiagnosis) i.next();
				ChargeTransaction tx = getSyncParent(syncMap, cd);
				if (tx!=null) 
			  	  tx.addDiagnosis(cd);
			}

	}

	/**
	 * Reads charges through chargeClient's batch match and adds each one to the transaction whose
	 * repository id equals its SYNCPARENTID.
	 */
	private void getCharges(Transaction trans, ChargeTransactionList txList, 
                                Map syncMap) throws PelteRoException { 

		ChargeList charges = (ChargeList) chargeClient.getListByBatchMatch(trans,
			getPersistentObject(chargeClient), populateMatches(chargeClient, txList), 
				chargeClient.generatePersistentObject(),new Vector());

		for (Iterator i = charges.iterator(); i.hasNext(); ) { 
			Charge charge = (Charge) i.next();
			ChargeTransaction tx = getSyncParent(syncMap, charge);    
			if (tx!=null)
			  tx.addCharge(charge);
		}
	}
	
	/**
	 * Match-based header loader: raw rows are converted with populateSyncObject and then attached
	 * by parent id.
	 */
	private void getHeaders(Transaction trans, ChargeTransactionList txList, 
			Map syncMap) 
		throws PelteRoException { 
		PChargeTransactionHeaderValueClient headerValueClient = new PChargeTransactionHeaderValueClient();
		Vector headerValues = PKPersistentObject.getMatchingPersistentObjects(trans,getPersistentObject( headerValueClient),
		populateMatches(headerValueClient, txList),headerValueClient.generatePersistentObject(),new Vector()); 
		

		for (Iterator i = headerValues.iterator(); i.hasNext(); ) { 
			PKPersistentObject persistObj = (PKPersistentObject) i.next();
			ChargeTransactionHeaderValue headerValue = (ChargeTransactionHeaderValue) populateSyncObject(trans, headerValueClient, persistObj);
			ChargeTransaction tx = getSyncParent(syncMap, headerValue);
			if (tx!=null) 
				tx.addHeaderValue(headerValue);
		} 

	}

	/**
	 * The key must be a Long, because fillInChargeChildren stores Long keys and a HashMap lookup
	 * with any other boxed type would never match.
	 */
	private ChargeTransaction getSyncParent(Map txMap, PKSyncObject child) {
		return (ChargeTransaction) txMap.get(new Long(child.getSyncParentId()));
	}
   
	/**
	 * Builds the batch filter from the map's values, one equality term per transaction joined by
	 * OR; for ids 5 and 9 the result is " where ( T.R=5 OR T.R=9)". An empty map would give "
	 * where ()", which postPopulateList avoids by never flushing an empty batch.
	 */
	private String generatePatientWhereClause(Map txMap) {
		StringBuffer ret = new StringBuffer(" where (");
		PChargeTransaction pct = new PChargeTransaction();
		boolean first =true;
		for (Iterator i = txMap.values().iterator(); i.hasNext(); ) {
			ChargeTransaction ct = (ChargeTransaction) i.next();
			// The first term gets a leading space instead of OR, so the clause never begins with a
			// dangling operator.
			if (first) {
				first = false;
				ret.append(" ");
			}
			else
				ret.append(" OR ");
			ret.append(pct.getDefinition().getName()+
			   "."+pct.getSyncRepositoryIdField().getName()+"="+ct.getSyncRepositoryId());
		}
		ret.append(")");
		return ret.toString();
	}	 
			

	/**
	 * Removes the Charges for a Charge Transaction
	 * 
	 * @param trans
	 *            The transaction
	 * @param chargeTrans
	 *            The Charge transaction to delete the Children objects form
	 * @throws PelteRoException
	 */
	protected void removeCharges(Transaction trans,
			ChargeTransaction chargeTrans) throws PelteRoException {
		// Finds every charge stored under the transaction's repository id by SYNCPARENTID and
		// removes them as one list through chargeClient.
		PCharge pCharge = new PCharge();
		pCharge.setValue("SYNCPARENTID", chargeTrans
				.getSyncRepositoryId());
		ChargeList chList = (ChargeList) chargeClient.getListByMatch(trans, pCharge);
		if (chList != null)
			chargeClient.remove(trans, chList);
	}

	/**
	 * Remove the Children objects inside of the containing PKSyncObject In this
	 * case it removes the header values, Charges, Diagnoses, account, patient
	 * and personnel objects for an Charge Transaction
	 * 
	 * @param trans
	 *            The transaction
	 * @param pkobj
	 *            The object to delete the Children objects form
	 */
	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoException {
		// Removes header values, charges and diagnoses first, then the historic account, patient
		// and personnel copies. Each lookup uses the parent's repository id as SYNCPARENTID, and a
		// null lookup result is skipped.
		long parentId = pkobj.getSyncRepositoryId();
		PChargeTransactionHeaderValueClient pchargeTranHeadValClient = new PChargeTransactionHeaderValueClient();
		PChargeTransactionHeaderValue pchargeTransHeadVal = new PChargeTransactionHeaderValue();
		pchargeTransHeadVal.setValue("SYNCPARENTID", parentId);
		ChargeTransactionHeaderValueList cList = (ChargeTransactionHeaderValueList) pchargeTranHeadValClient
				.getListByMatch(trans, pchargeTransHeadVal);
		if (cList != null)
			pchargeTranHeadValClient.remove(trans, cList);
		removeCharges(trans, (ChargeTransaction) pkobj);
		PChargeDiagnosisClient pChargeDiaClient = new PChargeDiagnosisClient();
		PChargeDiagnosis pChargeDia = new PChargeDiagnosis();
		pChargeDia.setValue("SYNCPARENTID", parentId);
		ChargeDiagnosisList cdList = (ChargeDiagnosisList) pChargeDiaClient
				.getListByMatch(trans, pChargeDia);
		if (cdList != null)
			pChargeDiaClient.remove(trans, cdList);

		// Historic account, patient and personnel copies
		PAccountHistoricClient accountClient = new PAccountHistoricClient();
		PAccountHistoric pAccount = new PAccountHistoric();
		pAccount.setSyncParentId(parentId);
		// Account and patient are looked up as single objects, so only one historic copy of each
		// is found and removed per transaction.
		Account account = (Account) accountClient
				.getByMatch(trans, pAccount, false);
		if (account != null)
			accountClient.remove(trans, account);

		PPatientHistoricClient patientClient = new PPatientHistoricClient();
		PPatientHistoric pPatient = new PPatientHistoric();
		pPatient.setSyncParentId(parentId);
		Patient patient = (Patient) patientClient.getByMatch(trans, pPatient,
				false);
		if (patient != null)
			patientClient.remove(trans, patient);

		PPersonnelHistoricClient personnelClient = new PPersonnelHistoricClient();
		PPersonnelHistoric pPersonnel = new PPersonnelHistoric();
		pPersonnel.setSyncParentId(parentId);
		// Personnel is read as a list, because a transaction can hold several personnel entries.
		PersonnelTypeList personnelList = (PersonnelTypeList) personnelClient
				.getListByMatch(trans, pPersonnel);
		if (personnelList != null)
			personnelClient.remove(trans, personnelList);
	}

	/**
	 * Returns a Charge Transaction list by Institution
	 * 
	 * @param trans The transaction
	 * @param institution The Institution to retrieve for
	 * @return ChargeTransactionList A list fo Charge Transactions
	 */
	public ChargeTransactionList getListByInstitution( Transaction trans, Institution institution) throws PelteRoException {
                // Template match on INSTITUTIONID, taken from the institution's id.
                PChargeTransaction pChargeTrans = new PChargeTransaction();
                pChargeTrans.setValue("INSTITUTIONID", institution.getId());
                return (ChargeTransactionList)getListByMatch(trans, pChargeTrans);
        }

    
	/**
	 * Returns a Charge Transaction list by batch id
	 * 
	 * @param trans The transaction
	 * @param batchid The batch id to retrieve for
	 * @return ChargeTransactionList A list fo Charge Transactions
	 */
	public ChargeTransactionList getListByBatchId( Transaction trans, long batchid) throws PelteRoException {
                // Template match on BATCHID; returns the full transaction list.
                PChargeTransaction pChargeTrans = new PChargeTransaction();
                pChargeTrans.setValue("BATCHID", batchid);
                return (ChargeTransactionList)getListByMatch(trans, pChargeTrans);
        }
	

	
	public ChargeTransactionList getIdListByBatchId(Transaction trans, long batchid) throws PelteRoException
	{
		// Same BATCHID match as getListByBatchId, but through getIDListByMatch.
		PChargeTransaction pChargeTrans = new PChargeTransaction();
		pChargeTrans.setValue("BATCHID", batchid);
		return (ChargeTransactionList)getIDListByMatch(trans, pChargeTrans);
	}

    public ChargeTransactionList getIdListByBillingAreaList(Transaction trans, 
        BillingAreaList areas, long status) throws PelteRoException {
        // Builds one BILLINGAREAID plus STATUS template per area, all with the same status, and
        // passes them together to getIDListByMatch.
        Vector matches = new Vector(areas.size());
        for(Iterator i = areas.iterator(); i.hasNext();) {
            BillingArea area = (BillingArea) i.next();
            matches.add(getBillingAreaStatusMatch(area, status));
        }
        return (ChargeTransactionList)getIDListByMatch(trans, matches);
    }
    
    public ChargeTransactionList getIdListByBillingArea(Transaction trans, 
                 BillingArea billingArea, long status) throws PelteRoException
        {
                // Single-area form of getIdListByBillingAreaList, sharing the same template
                // builder.
                return (ChargeTransactionList)getIDListByMatch(trans, getBillingAreaStatusMatch(billingArea, status));
        }

    private PChargeTransaction getBillingAreaStatusMatch(BillingArea billingArea, long status)
        throws PKRepositoryException, PelteRoInvalidIdException {
        // Both BILLINGAREAID and STATUS are set on one template, so a row must match both values.
        PChargeTransaction pChargeTrans = new PChargeTransaction();
        pChargeTrans.setValue("BILLINGAREAID", billingArea.getId());
        pChargeTrans.setValue("STATUS", status);
        return pChargeTrans;
    }
	
    public ChargeTransactionList getListByBillingAreaList(Transaction trans, 
               BillingAreaList billingAreaList, long status, PKTimestamp start, PKTimestamp end) throws PelteRoException {
         	// Runs one date-bounded query per area and concatenates the results in area order. An
         	// empty area list gives an empty list without any query.
         	ChargeTransactionList results = new ChargeTransactionList();
               for (Iterator i = billingAreaList.iterator(); i.hasNext();) {
         		BillingArea area = (BillingArea) i.next();
         		results.addAll(getListByBillingArea(trans,area,status, start, end));
               }
         	return results;
         
    }
    public ChargeTransactionList getListByBillingArea(Transaction trans, 
                 BillingArea billingArea, long status, PKTimestamp start, PKTimestamp end) throws PelteRoException {
        // Two templates carry the same area and status; one holds the lower service date bound and
        // the other the upper one, and together they describe the inclusive range set by
        // setStartEndServiceDates.
        PChargeTransaction beginCharge = new PChargeTransaction();
        PChargeTransaction endCharge = new PChargeTransaction();
        beginCharge.setValue("BILLINGAREAID", billingArea.getId());
        endCharge.setValue("BILLINGAREAID", billingArea.getId());
        beginCharge.setValue("STATUS", status);
        endCharge.setValue("STATUS", status);
        setStartEndServiceDates(beginCharge, endCharge, start, end);
        Vector matches = new Vector(2);
        matches.add(beginCharge);
        matches.add(endCharge);
        return (ChargeTransactionList)getListByMatch(trans, matches);
    }
            
    public ChargeTransactionList getListByBillingArea(Transaction trans, 
            BillingArea billingArea, long status) throws PelteRoException{
        // Area and status only, with no date bounds.
        PChargeTransaction pChargeTrans = new PChargeTransaction();
        pChargeTrans.setValue("BILLINGAREAID", billingArea.getId());
        pChargeTrans.setValue("STATUS", status);
        return (ChargeTransactionList)getListByMatch(trans, pChargeTrans);
    }

    public ChargeTransaction getLastChargeTransactionByUserAndPatient( Transaction trans,
                Personnel user, Patient patient) throws PelteRoException {
        // Two steps: getUnaryField computes the maximum repository id among this user's
        // transactions for this patient, then that single row is loaded. "Last" therefore means
        // the highest repository id, not the newest date.
        PChargeTransaction max = createMaxSyncRepositoryMatch();
        PChargeTransaction match = new PChargeTransaction();
        match.setValue("SYNCUSERID",user.getId());
        match.setValue("PATIENTID",patient.getId());
        Vector matches = new Vector(1);
        matches.add(match);
        Long maxId = (Long) PKPersistentObjectBase.getUnaryField(trans, max, matches);
        // No matching transaction makes getUnaryField return null, and the method returns null
        // too.
        if (null == maxId)
            return null;
        match = createSyncRepositoryMatch(maxId);
        ChargeTransactionList list = (ChargeTransactionList)getListByMatch(trans, match);
        if (null == list || list.isEmpty())
            return null;
        // More than one row for a single repository id is treated as an error and throws instead
        // of choosing one.
        if (list.size() > 1)
            throw new PelteRoException("PChargeTransactionClient: getLastTransaction: expected 1 result, " +
                "got "+list.size());
        return (ChargeTransaction) list.iterator().next();
    }

    public ChargeTransactionList getExpiredDraftsByUserList(Transaction trans, 
            PKPersonnelList users) throws PelteRoException {
        
        // A null or empty user list returns null, not an empty list, so callers must check for
        // null.
        if (null==users || users.isEmpty()) {
        	return null;
        }

        // The field definition has values on SYNCUSERID and SERVICEDATE, the two columns the
        // per-user templates vary.
        PChargeTransaction fieldDef = new PChargeTransaction();
        fieldDef.setValue("SYNCUSERID", 1L);
        fieldDef.setValue("SERVICEDATE", new PKTimestamp());
        
        Vector matches = new Vector(users.size());
        for (Iterator i = users.iterator(); i.hasNext();) {
            PKPersonnel user = (PKPersonnel) i.next();
            PChargeTransaction match = new PChargeTransaction();
            match.setValue("SYNCUSERID", user.getId());
            // Each user gets their own cutoff: the current time moved back by their
            // DraftExpirationPeriod preference through PKTimestamp.add on field 5. A period of 30
            // moves it back 30 units of that field.
            int expiredPeriod = user.getMergedPreferenceList()
            	.getIntPreference("DraftExpirationPeriod");
            PKTimestamp range = new PKTimestamp();
            range.add(5, -expiredPeriod);
            match.setValue("SERVICEDATE", range);
            // LESS_THAN keeps only transactions whose service date is strictly before that user's
            // cutoff.
            match.setMatchType("SERVICEDATE", Const.LESS_THAN);
            matches.add(match);
        }
        // The shared filter applied with every per-user template: STATUS 1 and not deleted.
        PChargeTransaction where = new PChargeTransaction();
        where.setValue("STATUS", 
        		new Long(1L));
        where.setSyncDeleted(false);
        Vector w = new Vector();
        w.add(where);
        return (ChargeTransactionList) getListByBatchMatchIncludeAll(trans, fieldDef, matches, w);
    }
    

        /**
         * This gets all the Drafts for a User List this user is denied access to.
         * The idea here, is that not many should be found 
         * Currently, this is restricted to just looking for drafts where there is a combination
         * of patient and user that is not valid.
         *
         * @param trans The Transaction
         * @param users The Users for which to do this calculation
         * @return the List of Draft Charge Transactions found with no patients
         * @throws PelteRoException
         */

	public ChargeTransactionList getDanglingDraftsByUserList(Transaction trans,
			PKPersonnelList users) throws PelteRoException {
		// Null or empty input returns null, just as in getExpiredDraftsByUserList.
		if (null == users || users.isEmpty()) {
			return null;
		}
		// This Map used by inner class
		final Map userPatientMap = createUserPatientsMap(trans, users);
		// Starts from every status-1 transaction of these users; the filter below keeps only the
		// dangling ones.
		ChargeTransactionList drafts = getListByUserList(trans, users,
				1L);

		// A transaction is kept when its user has no patients at all, or when its patient id is
		// missing from that user's list. For example, if user 7 has patients [3, 4], a draft for
		// patient 5 is kept and a draft for patient 3 is dropped.
		ChargeTransactionList ret = (ChargeTransactionList) drafts
				.getMatchList(new ChargeTransactionList(),
						new PKSyncObjectList.Match() {
							public boolean match(PKSyncObject obj) {
								ChargeTransaction tx = (ChargeTransaction) obj;
								List patients = (List) userPatientMap
										.get(new Long(tx.getSyncUserId()));

								// Can't find any patients? return. User
								// shouldn't be able to see 'em
								if (null == patients || patients.isEmpty())
									return true;

								// If the Transaction's Patient id cannot be
								// found, return
								return (!patients
										.contains(new Long(tx.getPatientId())));
							}
						});
		return ret;
	}

        /**
         * Reads the non-deleted patients of all given users in one batch query and groups their
         * sync ids, as Longs, by owning user id, also a Long. The boxed types must match the Long
         * lookups in getDanglingDraftsByUserList, because List.contains and HashMap.get compare
         * with equals.
         */
        private Map createUserPatientsMap( Transaction trans, PKPersonnelList users ) throws PKRepositoryException, PelteRoInvalidIdException {
           PPatientClient patClient = new PPatientClient();
           PPatient perPatient = (PPatient) patClient.generatePersistentObject();
           perPatient.setSyncUserId(1);
           perPatient.setSyncDeleted(false);
           Vector matches = new Vector( users.size() );      
           for (Iterator i = users.iterator(); i.hasNext(); ) {
               PKPersonnel user = (PKPersonnel) i.next();
               PPatient match = (PPatient) patClient.generatePersistentObject();
               match.setValue("SYNCUSERID", user.getId());
               match.setSyncDeleted(false);
               matches.add(match);
           }
           Vector all = new Vector();
           // Results are collected into the vector "all" passed as the last argument rather than
           // taken from a return value.
           PKPersistentObjectBase.getMatchingPersistentObjects(trans, perPatient, 
                    matches, new Vector(),new Vector(), all);
           
           Map userPatientMap = new HashMap();
           for (Iterator i = all.iterator(); i.hasNext(); ) {
               PPatient patient = (PPatient)i.next();
               List userPatients = (List)userPatientMap.get(new Long(patient.getSyncUserId()));
               if (null == userPatients) {
                  userPatients = new ArrayList();
                  userPatientMap.put(new Long(patient.getSyncUserId()), userPatients);
               }
               userPatients.add(new Long(patient.getSyncId()));
           }
           return userPatientMap;
    }

    /**
     * Runs raw SQL that groups by SYNCREPOSITORYID with MAX(SYNCCREATEDTIME), filtered by patient
     * and an OR over the areas, takes the first row returned, and loads the transaction with that
     * repository id through getChargeTransactionBySyncRepositoryId.
     */
    public ChargeTransaction getLastChargeTransactionIdByBillingAreaList(
        Transaction trans, BillingAreaList areas, Patient patient) 
        throws PelteRoException  {
        // A null or empty area list returns null before any SQL is built.
        if (null == areas || areas.isEmpty())
            return null;
        // The template sets the two fields the SQL selects. The MAX column is aliased as
        // SYNCCREATEDTIME so its name matches the template field when rows are read back.
        PChargeTransaction fields = new PChargeTransaction();
        fields.setSyncRepositoryId(1);
        fields.setSyncCreatedTime(PKTimestamp.now());
        StringBuffer sql = new StringBuffer(
        "select SYNCREPOSITORYID, MAX(SYNCCREATEDTIME) as SYNCCREATEDTIME from " +
        fields.getDefinition().getName() + " " + fields.getDatabase().getSelectLockHint() + 
        " where " + "PATIENTID" + " = " + patient.getId());
        if (null != areas && !areas.isEmpty()) {
            sql.append(" and (");
            for (Iterator i = areas.iterator(); i.hasNext();) {
                BillingArea area = (BillingArea) i.next();
                // Areas 2 and 5 give " and (BILLINGAREAID = 2 OR BILLINGAREAID = 5)"; the hasNext
                // check keeps a trailing OR off the last term.
                sql.append("BILLINGAREAID = " + area.getId());
                if (i.hasNext())
                    sql.append(" OR ");
            }
            sql.append(")");
        }
        sql.append(" group by SYNCREPOSITORYID");
        Vector v = PKPersistentObjectBase.getViaRawSql(trans,sql.toString(),fields);
        if (null==v || v.size()<1)
            return null;
        PKPersistentObject perObject = (PKPersistentObject) v.iterator().next();
        PKSyncObject pkObject = generatePKSyncObject();
        copyFields(pkObject, perObject);
        return getChargeTransactionBySyncRepositoryId(trans, new Long(pkObject.getSyncRepositoryId()));
    }

    /**
     * Finds the maximum repository id among transactions in any of the areas, matched on each
     * area's sync id, then loads that one transaction. A null status leaves STATUS out of every
     * template, so any status qualifies.
     */
    public ChargeTransaction getLastChargeTransactionIdByBillingAreaList(Transaction trans,BillingAreaList areas, Long status)
            throws PelteRoException
    {
        if(null == areas || areas.isEmpty())
            return null;
        PChargeTransaction max = createMaxSyncRepositoryMatch();
        Vector v = new Vector();
        for(Iterator i = areas.iterator(); i.hasNext();)
        {
            BillingArea area = (BillingArea)i.next();
            PChargeTransaction match = new PChargeTransaction();
            match.setValue("BILLINGAREAID", area.getSyncId());
            if(null != status)
                match.setValue("STATUS", status);
            v.add(match);
        }

        // Null means no transaction matched, and null is returned without a second query.
        Long maxId = (Long)PKPersistentObjectBase.getUnaryField(trans, max, v);
        if(null == maxId)
            return null;
        return getChargeTransactionBySyncRepositoryId(trans, maxId);
    }
    
    /**
     * Loads one transaction by repository id through getIDListByMatch. An empty or null result
     * returns null, and more than one row throws.
     */
    private ChargeTransaction getChargeTransactionBySyncRepositoryId(Transaction trans, Long maxId)
        throws PelteRoException {
        PChargeTransaction match = createSyncRepositoryMatch(maxId);
        ChargeTransactionList list = (ChargeTransactionList)getIDListByMatch(trans, match);
        if (null != list && !list.isEmpty())
        {
            if (list.size() > 1)
                throw new PelteRoException("PBillingBatchClient.getLastBillingBatch : Found too many " +
                    "matches to "+match);
            // The loop only returns the first and only element, because the size check above has
            // already ruled out more than one.
            for (Iterator i = list.iterator(); i.hasNext();) {
                ChargeTransaction chargeTrans = (ChargeTransaction) i.next();
                return chargeTrans;
            }                                                                  
        }
        return null;
    }
    
    /**
     * Template whose only value is the repository id, used to fetch a single transaction by that
     * id.
     */
    private PChargeTransaction createSyncRepositoryMatch(Long maxId) {
        PChargeTransaction match = new PChargeTransaction();
        match.setSyncRepositoryId(maxId.longValue());
        return match;
    }

    /**
     * Template given to getUnaryField: the repository-id field has the match type Const.MAX, so
     * the call computes that column's maximum over the matching rows.
     */
    private PChargeTransaction createMaxSyncRepositoryMatch() throws PKRepositoryException {
        PChargeTransaction max = new PChargeTransaction();
        max.setSyncRepositoryId(0);
        max.setMatchType("SYNCREPOSITORYID", Const.MAX);
        return max;
    }
            
    public ChargeTransactionList getListByBillingAreaList(Transaction trans, 
                 BillingAreaList billingAreaList, long status) throws PelteRoException{  
        // One BILLINGAREAID template per area for a batch match; status and the not-deleted test
        // go into the shared where template instead of each area template.
        Vector matches = new Vector(billingAreaList.size());
        for(Iterator i = billingAreaList.iterator(); i.hasNext();) {
            BillingArea area = (BillingArea) i.next();
            PChargeTransaction match = new PChargeTransaction();
            match.setValue("BILLINGAREAID", area.getId());
            matches.add(match);
        }
        PChargeTransaction fieldDef = new PChargeTransaction();
        fieldDef.setValue("BILLINGAREAID", 1L);
        PChargeTransaction where = new PChargeTransaction();
        where.setValue("STATUS", status);
        where.setSyncDeleted(false);
        Vector w = new Vector();
        w.add(where);
        return (ChargeTransactionList)getListByBatchMatchIncludeAll(trans, fieldDef, matches, w);
    }
    public ChargeTransactionList getListByUser(Transaction trans, 
        	PKPersonnel user, long status) throws PelteRoException {
        // User and status on one template, with no date bounds.
        PChargeTransaction pChargeTrans = new PChargeTransaction();
        pChargeTrans.setSyncUserId(user.getId());
        pChargeTrans.setValue("STATUS", status);
        return (ChargeTransactionList)getListByMatch(trans, pChargeTrans);
    }

    public ChargeTransactionList getListByUser(Transaction trans, 
        PKPersonnel user, long status, PKTimestamp start, 
         PKTimestamp end) throws PelteRoException {
          // Same begin/end template pair as the billing-area version, with SYNCUSERID taking the
          // place of BILLINGAREAID.
          PChargeTransaction beginCharge = new PChargeTransaction();
          PChargeTransaction endCharge = new PChargeTransaction();
          beginCharge.setSyncUserId(user.getId());
          endCharge.setSyncUserId(user.getId());
          beginCharge.setValue("STATUS", status);
          endCharge.setValue("STATUS", status);
          setStartEndServiceDates(beginCharge, endCharge, start, end);
          Vector matches = new Vector(2);
          matches.add(beginCharge);
          matches.add(endCharge);
          return (ChargeTransactionList)getListByMatch(trans, matches);
    }
    /**
     * Retrieves a ChargeTransactionList using the specified status and dates. A range of dates
     * is only applied when both its start and end are given.
     * 
     * @param trans The Transaction
     * @param status status of the charge transactions
     * @param serviceStartDate the start of the service date range
     * @param serviceEndDate the end of the service date range
     * @param submitStartDate the start of the submission date range
     * @param submitEndDate the end of the submission date range
     * @return the matching charge transactions
     * @throws PelteRoException
     */
    public ChargeTransactionList getListByDateRanges(Transaction trans, long status,
    		PKTimestamp serviceStartDate, PKTimestamp serviceEndDate,
			PKTimestamp submitStartDate, PKTimestamp submitEndDate)
			throws PelteRoException {
		
    	// Both templates always carry STATUS, so with no complete range this is a plain status
    	// query.
    	PChargeTransaction beginCharge = new PChargeTransaction();
		PChargeTransaction endCharge = new PChargeTransaction();
		beginCharge.setValue("STATUS", status);
		endCharge.setValue("STATUS", status);
		// A range needs both ends; for example, a service start with a null service end adds no
		// service date filter at all.
		if (null != serviceStartDate && null != serviceEndDate) {
			setStartEndServiceDates(beginCharge, endCharge, serviceStartDate,
				serviceEndDate);
		}
		if (null != submitStartDate && null != submitEndDate) {
			setStartEndSubmitDates(beginCharge, endCharge, submitStartDate,
				submitEndDate);
		}
		Vector matches = new Vector(2);
		matches.add(beginCharge);
		matches.add(endCharge);
		return (ChargeTransactionList) getListByMatch(trans, matches);
	}



    public ChargeTransactionList getListByBillingArea(Transaction trans, 
       BillingArea billingArea, long status, 
       PKTimestamp serviceStartDate, PKTimestamp serviceEndDate,
	   PKTimestamp submitStartDate, PKTimestamp submitEndDate ) throws PelteRoException {
        // Unlike getListByDateRanges, both ranges are always set here, and the bounds are passed
        // to setValue exactly as given.
        PChargeTransaction beginCharge = new PChargeTransaction();
        PChargeTransaction endCharge = new PChargeTransaction();
        beginCharge.setValue("BILLINGAREAID", billingArea.getId());
        endCharge.setValue("BILLINGAREAID", billingArea.getId());
        beginCharge.setValue("STATUS", status);
        endCharge.setValue("STATUS", status);
        setStartEndServiceDates(beginCharge, endCharge, serviceStartDate, serviceEndDate);
        setStartEndSubmitDates(beginCharge, endCharge, submitStartDate, submitEndDate);
        Vector matches = new Vector(2);
        matches.add(beginCharge);
        matches.add(endCharge);
        return (ChargeTransactionList)getListByMatch(trans, matches);
    }
    
    public ChargeTransactionList getListByUser(Transaction trans, 
        PKPersonnel user, long status, PKTimestamp serviceStartDate, 
         PKTimestamp serviceEndDate, PKTimestamp submitStartDate, 
         PKTimestamp submitEndDate) throws PelteRoException {
          // User-scoped version of the two-range query, with SYNCUSERID in place of BILLINGAREAID.
          PChargeTransaction beginCharge = new PChargeTransaction();
          PChargeTransaction endCharge = new PChargeTransaction();
          beginCharge.setSyncUserId(user.getId());
          endCharge.setSyncUserId(user.getId());
          beginCharge.setValue("STATUS", status);
          endCharge.setValue("STATUS", status);
          setStartEndServiceDates(beginCharge, endCharge, serviceStartDate, serviceEndDate);
          setStartEndSubmitDates(beginCharge, endCharge, submitStartDate, submitEndDate);
          Vector matches = new Vector(2);
          matches.add(beginCharge);
          matches.add(endCharge);
          return (ChargeTransactionList)getListByMatch(trans, matches);
    }

    private void setStartEndSubmitDates(PChargeTransaction beginCharge, 
          PChargeTransaction endCharge, PKTimestamp start, PKTimestamp end)
          throws PKRepositoryException 
	{
	   // The begin template holds the inclusive lower bound and the end template the inclusive
	   // upper bound, so a submission on either end date is included.
	   beginCharge.setValue("SUBMISSIONDATE", start);
	   beginCharge.setMatchType("SUBMISSIONDATE", Const.GREATER_THAN_OR_EQUAL);
       endCharge.setValue("SUBMISSIONDATE", end);
       endCharge.setMatchType("SUBMISSIONDATE", Const.LESS_THAN_OR_EQUAL);
    }

    private void setStartEndServiceDates(PChargeTransaction beginCharge, 
         PChargeTransaction endCharge, PKTimestamp start, PKTimestamp end)
         throws PKRepositoryException 
    {
       // Same inclusive pairing for SERVICEDATE: begin holds >= start and end holds <= end.
       beginCharge.setValue("SERVICEDATE", start);
       beginCharge.setMatchType("SERVICEDATE", Const.GREATER_THAN_OR_EQUAL);
       endCharge.setValue("SERVICEDATE", end);
       endCharge.setMatchType("SERVICEDATE", Const.LESS_THAN_OR_EQUAL);
    }
    
    public ChargeTransactionList getListByUserList( Transaction trans, 
    	PKPersonnelList userList, long status ) throws PelteRoException {
        // One SYNCUSERID template per user for a batch match; status and the not-deleted test go
        // into the shared where template.
        Vector matches = new Vector( userList.size() );      
        for (Iterator i = userList.iterator(); i.hasNext(); ) {
            PKPersonnel user = (PKPersonnel) i.next();
	        PChargeTransaction match = new PChargeTransaction();
    	    match.setValue("SYNCUSERID", user.getId());
        	matches.add(match);
        }
	PChargeTransaction fieldDef = new PChargeTransaction();
	fieldDef.setValue("SYNCUSERID", 1L );
        PChargeTransaction where = new PChargeTransaction();
        where.setValue("STATUS", status);
	where.setSyncDeleted(false);
	Vector w = new Vector();
	w.add(where);
	return (ChargeTransactionList) getListByBatchMatchIncludeAll( trans, fieldDef, matches, w);
    }    
    
    /**
	 * Populate other properties outside of Sync requirements.
	 * 
	 * @param trans The Transaction
	 * @param chargeTrans The object for which to do populate.
	 * @throws PelteRoException
	 */
	public void populate( Transaction trans, ChargeTransaction chargeTrans) throws PelteRoException {
     // Nothing to populate
    }
    /**
     * Excludes status 1 and 8, optionally limits to one billing provider, requires a service date
     * on or after since, and drops deleted rows. The patients in huplList become the batch keys,
     * matched on PATIENTID.
     */
    public PKSimpleList getHuplNonDrafts( Transaction trans, PKPersonnel billingPvd, PatientList huplList, PKTimestamp since ) throws PelteRoException {
		Vector matches = new Vector();
		matches.add(createNonDraftMatch( 1L ));
		matches.add(createNonDraftMatch( 8L ));
		
		// A null billingPvd adds no provider filter, so transactions of any provider are returned.
		if (billingPvd!=null) {
			matches.add(createProviderMatch( billingPvd ));
		}
		matches.add(createSinceMatch( since ));
		matches.add(createNonDeleted());
		
		
		
		PKSimpleList results = new PKSimpleList();
		ChargeTransactionList ctl = new ChargeTransactionList();
		// Builds temporary transactions that carry only a patient id, with ids 1, 2, 3… in patient
		// order; they serve purely as batch keys and are never stored.
		int i = 1;
		for ( java.util.Iterator p = huplList.iterator(); p.hasNext();) {
		   Patient pat = (Patient) p.next();  
		   ChargeTransaction ct = new ChargeTransaction();
		   ct.setPatientId( pat.getId());
		   ct.setId( i++ );
		   ctl.add( ct );
		}		
		
		PChargeTransaction pct = new PChargeTransaction();
		// The PATIENTID value on this template marks the column that the temporary entries in ctl
		// are matched on.
		pct.setValue( "PATIENTID", 1L );
		PKList res = getListByBatchMatchIncludeAll( trans, ctl, pct, matches);
	    // Copies the results into a PKSimpleList, the return type this method shares with
	    // getHuplDrafts.
	    for (Iterator c = res.iterator(); c.hasNext();) {       
	       ChargeTransaction chargeTransaction = (ChargeTransaction)c.next();
	       results.add(chargeTransaction);
	    }
	    return results;
    }
	
    /**
     * Get all the non-Draft Transaction for a patient.
     * 
     * 
     * @param trans The Transaction 
     * @param patient The Patient for which to do the search.
     * @param since The time stamp for which to do the search.
     * @return List of Non-Draft Transactions
     * @throws PelteRoException
     */
    
    public ChargeTransactionList getPatientNonDrafts( Transaction trans, Patient patient, PKTimestamp since ) throws PelteRoException {
		// Same status and since templates as getHuplNonDrafts, limited to one patient, with no
		// provider filter and no deleted-row template.
		Vector matches = new Vector();
		matches.add(createNonDraftMatch( 1L ));
		matches.add(createNonDraftMatch( 8L ));		
		
		matches.add(createSinceMatch( since ));
		matches.add(createPatientMatch( patient ));
		
		PKList all = getListByMatch( trans, matches );
		return (ChargeTransactionList) all;
    }
    
    /**
     * NOT_EQUAL turns the given status into an exclusion, so adding two of these templates removes
     * both statuses.
     */
    private PChargeTransaction createNonDraftMatch( long draftType ) throws PKRepositoryException, PelteRoInvalidIdException {
    	PChargeTransaction match = new PChargeTransaction();
		match.setValue( "STATUS", draftType );
		match.setMatchType("STATUS", Const.NOT_EQUAL);
		return match;
    }
    
    /**
     * Template whose only setting is the deleted flag, false.
     */
    private PChargeTransaction createNonDeleted() throws PKRepositoryException, PelteRoInvalidIdException {
    	PChargeTransaction match = new PChargeTransaction();
		match.setSyncDeleted(false);
		return match;
    }
    
    
    /**
     * Inclusive lower bound on SERVICEDATE.
     */
    private PChargeTransaction createSinceMatch( PKTimestamp since ) throws PKRepositoryException, PelteRoInvalidIdException {
    	PChargeTransaction match = new PChargeTransaction();
		match.setValue( "SERVICEDATE", since );
		match.setMatchType("SERVICEDATE", Const.GREATER_THAN_OR_EQUAL);
		return match;
    }
    
    private PChargeTransaction createProviderMatch( PKPersonnel billingPvd ) throws PKRepositoryException, PelteRoInvalidIdException {
    	PChargeTransaction match = new PChargeTransaction();
		match.setValue( "BILLINGPROVIDERID", billingPvd.getId());        	
    	return match;
    }
    
    private PChargeTransaction createPatientMatch( Patient patient ) throws PKRepositoryException, PelteRoInvalidIdException {
    	PChargeTransaction match = new PChargeTransaction();
		match.setValue( "PATIENTID", patient.getId());    	
    	return match;
    }
    
    
    
    /**
     * Queries the user's transactions that have the draft status, then keeps in memory only those
     * whose patient id is found in huplList.
     */
    public PKSimpleList getHuplDrafts( Transaction trans, PKPersonnel user, PatientList huplList ) throws PelteRoException {
        PChargeTransaction match = createStatusMatch( getDraftStatus() );
        match.setSyncUserId( user.getId());
        
        PKList all = getListByMatch( trans, match );
        PKSimpleList results = new PKSimpleList();

		for (Iterator iter = all.iterator(); iter.hasNext();) {
			ChargeTransaction chargeTrans = (ChargeTransaction) iter.next();
			
			if (huplList.getObjectById(chargeTrans.getPatientId())!=null) {
				results.add(chargeTrans);
			}
		}

        return results;
    }
    /**
     * Supplies the status used as the draft status by getHuplDrafts, its only caller in this
     * class; a subclass may override it.
     */
    protected int getDraftStatus() {
    	return 8;
    }


    public ChargeTransactionList getListByStatus(Transaction trans, int status)
			throws PelteRoException {
        // Single STATUS template; the int status is widened inside createStatusMatch.
        return (ChargeTransactionList)getListByMatch( trans, createStatusMatch( status));

    }
    
	public ChargeTransactionList getIdListByStatus(Transaction trans, long status, PKTimestamp start, PKTimestamp end) 
	throws PelteRoException  {
        // Status together with an inclusive submission-date range, returned through
        // getIDListByMatch.
        PChargeTransaction beginCharge = new PChargeTransaction();
        PChargeTransaction endCharge = new PChargeTransaction();
		beginCharge.setValue("STATUS", status);
		endCharge.setValue("STATUS", status);
		setStartEndSubmitDates(beginCharge, endCharge, start, end);
	    Vector matches = new Vector(2);
	    matches.add(beginCharge);
	    matches.add(endCharge); 
	    return (ChargeTransactionList)getIDListByMatch(trans, matches);

	}
    
   public ChargeTransactionList getIdListByStatus(Transaction trans, int status)
			throws PelteRoException {
        // ID-list form of getListByStatus.
        return (ChargeTransactionList)getIDListByMatch( trans, createStatusMatch( status));

    }
    /**
	 * Creates a Match
	 * 
	 * @param status
	 * @return PChargeTransaction
	 * @throws PKRepositoryException
	 */
    private PChargeTransaction createStatusMatch(int status)
		throws PKRepositoryException {
    	PChargeTransaction match = new PChargeTransaction();
    	// The cast to long keeps STATUS the same type as in the templates that set it from a long
    	// parameter elsewhere in this class.
    	match.setValue( "STATUS", (long) status);
		return match;
	}

}
