/*
 * Base for Meditech handlers that fetch clinical data for patients or accounts in two steps, an ID
 * transaction and a detail transaction. createIdIterator splits the patients from the arguments,
 * or all of their accounts, into lists of half the chunking size; each list comes back as the
 * iterobj of createIdRequest, whose payload is the transaction's request name followed by the
 * subclass payload, usually built with createDaysBackArgString or createLimitedArgString.
 * createDetailRequest sends one pipe-separated identifier per ID, and translate fills the list
 * from the matching query definition and then lets subclasses set a cache key on each object. The
 * iteratorType given at construction must match the list type, because both the iterator and the
 * argument builder cast by it.
 */
package com.peltero.meditech;

import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.utils.PKTimestamp;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class MeditechClinicalDataHandler extends MeditechMnemonicHandler 
implements BackendIdHandler, BackendDetailHandler, AbstractBackendHandler.IdIteratorCreator {

	/**
	 * Holds an IteratorType constant; OTHER or any unknown value makes createIdIterator and
	 * createLimitedArgString throw.
	 */
	private int iteratorType;// either PATIENTS or ACCOUNTS.
	
	public MeditechClinicalDataHandler (String baseName, int defaultChunkingSize, Class listClass, int iteratorType) throws PelteRoException
	{
		super (baseName, defaultChunkingSize, listClass);
		this.iteratorType = iteratorType;
	}
	
	public BackendRequest createIdRequest (BackendSession bsess, BackendArgs bargs, Object iterobj) throws PelteRoException	
	{
		if (iterobj != null) {
			PKList list = (PKList) iterobj;
			XmlHandler.nullCheck (list, "patient or accountlist");
			// An empty chunk yields a null request instead of a transaction with no IDs, while a
			// missing iterobj is an error.
			if (list.isEmpty ()) {
				return null;
			}
		}
		else {
			throw new PelteRoException ("Must have iterobj for clinical data");
		}
		
		TransactionMap.Entry entry = getTransactionEntry (getIdTransactionName ());
		BackendRequest request = getBasicRequest (bsess, bargs, entry);
		StringBuffer message = new StringBuffer (entry.getRequestName ());
		// The subclass payload is appended directly after the request name, so it has to begin
		// with its own pipe, as createLimitedArgString's output does.
		message.append (getPayloadValue (bsess, bargs, (PKList) iterobj));
		request.setExistingPathValue (MeditechHandler.PAYLOAD_ELEMENT, message.toString ());
		return request;
	}
	
	abstract String getIdTransactionName ();
	
	// subclasses override this to supply the payload of the IDs Transaction
	abstract String getPayloadValue (BackendSession bsess, BackendArgs bargs, PKList list) throws PelteRoException;

	// subclasses call this to generate the arguments for the IDs Transaction
	protected String createDaysBackArgString (PKTimestamp past, PKList list, BackendSession bsess) throws PelteRoException
	{
		// The cutoff is rendered in the Meditech date-only format and becomes the first argument.
		String sinceWhen = past.toString (PKTimestamp.dfMeditechDate);
		return createLimitedArgString (sinceWhen, list, bsess);
	}

	protected String createLimitedArgString (String limit, PKList list, BackendSession bsess) throws PelteRoException
	{
		StringBuffer ret = new StringBuffer ();
		// Builds |limit|id|id...; for example limit L and accounts whose mnemonics are M1 and M2
		// give |L|M1|M2, and an empty list gives just |L.
		ret.append ("|" + limit);
		switch (iteratorType) {
			case (IteratorType.ACCOUNTS) : {
				AccountList acctList = (AccountList) list;
				Iterator accts = acctList.iterator();
				while (accts.hasNext ()) {
					Account acct = (Account) accts.next ();
					// Accounts are identified by their mnemonic, patients below by their patient
					// number.
					ret.append ("|" + MeditechUtils.getAccountMnemonic (bsess.getLog(), acct));
				}			
				break;
			}
			case (IteratorType.PATIENTS): {
				PatientList patList = (PatientList) list;
				Iterator pats = patList.iterator();
				while (pats.hasNext ()) {
					Patient pat = (Patient) pats.next ();
					ret.append ("|" + MeditechUtils.getPatientNumber (bsess.getLog(), pat));
				}			
				break;
			}
			default: { // error
				throw new PelteRoException ("invalid iteratorType " + iteratorType);
			}
		}
	
		return ret.toString ();
	}
	
	/**
	 * The return value needs to be in the format: <transaction>|<FIRST_PAYLOAD_VALUE>|<SECOND_PAYLOAD_VALUE>....|<LAST_PAYLOAD_VALUE>
	 */
	public BackendRequest createDetailRequest (BackendSession bsess, BackendArgs args, PKList idlist,
                            Object iterobj, SemanticStack ss) throws PelteRoException
	{
		TransactionMap.Entry entry = getTransactionEntry (getDetailTransactionName ());
		BackendRequest request = getBasicRequest (bsess, args, entry);
 		String message = entry.getRequestName ();
 		Iterator i = idlist.iterator ();
 		while (i.hasNext ()) {
 			PKSyncObject o = (PKSyncObject) i.next ();
 			// A subclass-specific identifier, such as an instance or date, takes precedence; null
 			// falls back to the object's mnemonic.
 			String mnemonic = getClinicalDataInstanceIdentifier (o);
 			if (mnemonic == null) {
 				mnemonic = mapToMnemonic (bsess.getLog(), o);
 			}
 			// Each ID adds one |value, so two IDs give requestName|first|second as the format
 			// above requires.
 			message = message + "|" + mnemonic;
 		}
 		request.setExistingPathValue (MeditechHandler.PAYLOAD_ELEMENT, message);

		return request;
	}

	

	// subclasses override this to specify Details Transaction
	abstract String getDetailTransactionName ();

	
	// subclasses override this to identify their own source object instance/date or whatever
	// used as payload for details - if something other than mnemonic
	// If null is returned, the mnemonic of the source object is used
	abstract String getClinicalDataInstanceIdentifier (Object o);

	
	public void translate (BackendSession bsess, BackendRequest request, BackendResponse response, PKList list, 
			BackendArgs args, Object iterobj) throws PelteRoException
	{	
		if (args.isIdRequest()) {
			// ID and detail responses differ only in the query definition used; both go through
			// the default translator into the same list.
			defaultTranslator (bsess, request, response, getIdQueryDefinitionName (), list, true);
		}
		else { // detail 
			defaultTranslator (bsess, request, response, getDetailQueryDefinitionName (), list, true);
		}
		// The hook runs on every object the list holds after translation.
		Iterator i = list.iterator ();
		while (i.hasNext ()) {
			Object o = i.next ();
			setClinicalDataInstanceCacheKey (o);
		}
	}
	

	/**
	 * Subclasses override these two methods
	 */
	abstract String getIdQueryDefinitionName ();
	abstract String getDetailQueryDefinitionName ();
	
	/**
	 * Overridden by subclasses
	 * @param o
	 */	
	void  setClinicalDataInstanceCacheKey(Object o) {}


	public Iterator createIdIterator (BackendArgs bargs) throws PelteRoException
	{
		ArrayList ar = new ArrayList ();
		// A chunking size of 10 gives lists of 5, and integer division rounds down, so 7 gives 3.
		int chunk = (getChunkingSize () / 2); // to produce PKLists of half the allowed PKList size (chunking size)

		PatientList patientList = bargs.getPatientList();
		XmlHandler.nullCheck (patientList, "patientlist");

	    switch (iteratorType) {
		    case IteratorType.ACCOUNTS: {
		    	int i;
		    	// Every account of every patient is first gathered into one list, so a chunk can
		    	// span several patients.
		    	AccountList acctList = new AccountList();

				Iterator pat = patientList.iterator ();
				while (pat.hasNext()) {					
					Patient p = (Patient) pat.next ();
					// add to accountlist, to be broken apart later
					Iterator accts = p.getAllAccounts().iterator ();
		        	while (accts.hasNext ()) {
		        		acctList.add ((Account) accts.next ());
		        	}
				}
		        
		        // now break apart account lists to be the right size.
				Iterator accts = acctList.iterator ();
    			while (accts.hasNext ()) {
    				i=0;
    				AccountList al = new AccountList ();
    				// The test runs before the increment, so i goes from 0 to chunk-1 and at most
    				// chunk items are added; with chunk 5 and 12 accounts the lists hold 5, 5 and
    				// 2.
    				while (i++ < chunk && accts.hasNext ()) {
    					al.add ((Account) accts.next ());
    				}
    				ar.add (al);
    			}
		        break;
		    }
		    case IteratorType.PATIENTS: {
		    	int i;
		        // iterator is a PatientList
				Iterator pat = patientList.iterator ();
				while (pat.hasNext ()) {					
					i=0;
					PatientList pl = new PatientList ();
					// Patients are chunked directly in list order, in the same way as accounts.
					while (i++ < chunk && pat.hasNext()) {					
						Patient p = (Patient) pat.next ();
						pl.add (p);
					}
					ar.add (pl);
				}
		    	break;
		    }
		    default: { // error
				throw new PelteRoException ("invalid iteratorType");
		    }
	    }
	    // Each element of the returned iterator is one chunk list, later passed to createIdRequest
	    // as its iterobj.
	    return ar.iterator ();
	}

	/**
	 * Values for the iteratorType constructor argument; OTHER has no branch in either switch and
	 * is rejected there.
	 */
	protected class IteratorType {  
		static final int PATIENTS = 1;
		static final int ACCOUNTS = 2;
		static final int OTHER = 3;
	}


}
