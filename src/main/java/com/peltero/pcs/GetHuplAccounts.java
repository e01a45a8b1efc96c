/*
 * Requests the user's HUPL patients from the backend as XML, converts the reply into a PatientList
 * and an AccountList, and links each account to its patient. createXmlRequest builds the filtered
 * request. execCallBack converts the one response element twice, once for patients and once for
 * accounts. During conversion, fixupObjectBeforeAddingToPKList maps external visit and patient
 * numbers to internal ids. exec runs the callback through PcsHandler.exec, prints the accounts and
 * patients, caches the account list in the session cookie and returns it.
 */
package com.peltero.pcs;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.PlProfile;
import com.peltero.datamodel.User;
import com.peltero.utils.SimpleXmlBuilder;
import com.peltero.utils.UniqueIdGenerator;
import com.peltero.xmltranslator.QueryDefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class GetHuplAccounts extends PcsKeyedHandler implements PcsExec, XmlOperation {
	private final User user;
	private final AccountList importantIds;
	private final AccountList manuallyRemovedIds;
	
	/**
	 * results and huplIds stay null until execCallBack completes, so getHuplIds returns null
	 * before exec has run.
	 */
	AccountList results=null;
	PatientList huplIds=null;
	PatientList extraHplIds=null;
	AccountList extraHplAcctIds=null;
	private PlProfile profile;
	
	public GetHuplAccounts(PcsBackend backend,User _user,AccountList _importantIds,AccountList _manuallyRemovedIds) {
		super(backend);
		user=_user;
		importantIds=_importantIds;
		manuallyRemovedIds=_manuallyRemovedIds;
		profile=user.getPlProfile();
	}

	public PatientList getHuplIds() {
		return huplIds;
	}

	/**
	 * No id list is supplied; the request is built from the user's filters alone, and
	 * createXmlRequest ignores its idlist and index arguments.
	 */
	public PKList getIdList() {
		return null;
	}

	public String createXmlRequest(List idlist, int startIdx, int endIdx) throws PelteRoException {
		// Filter on in- and outpatients for the user's login, within a 10 day window
		SimpleXmlBuilder xml =makeEmptyXmlRequest("GetHUPL");
		// The first PatientStatus block covers InPatient with NotDischarged plus 10-day Discharged
		// and PreAdmit windows; the second covers OutPatient with NotDischarged plus 10-day
		// PreAdmit and PostAdmit windows.
		xml.start("Filters");
		xml.start("PatientStatus");
		xml.start("AdmitType");
		xml.addTextElement("Meaning", "InPatient");
		xml.end();
		xml.addTextElement("NotDischarged", "true");
		xml.start("Discharged");
		xml.addTextElement("Days", "10");
		xml.end();
		xml.start("PreAdmit");
		xml.addTextElement("Days", "10");
		xml.end();
		xml.end();

		xml.start("PatientStatus");
		xml.start("AdmitType");
		xml.addTextElement("Meaning", "OutPatient");
		xml.end();
		xml.addTextElement("NotDischarged", "true");
		xml.start("PreAdmit");
		xml.addTextElement("Days", "10");
		xml.end();
		xml.start("PostAdmit");
		xml.addTextElement("Days", "10");
		xml.end();
		xml.end();
		// Closes Filters; the final end() after PrsnlId closes the element still open from
		// makeEmptyXmlRequest.
		xml.end();
				
		// The user's internal id is mapped back to its external string form using the remap type
		// for the user object.
		String remapType = PcsBackend.getRemapTypeForObject(user);
		UniqueIdGenerator gen = UniqueIdGenerator.getGlobalInstance();
		xml.addTextElement("PrsnlId", gen.mapToString(log,
			remapType, user.getId()));
		xml.end();
		return xml.toString();
	}

	public String getQueryFileName() {
		return "PatientIdHUPL.xml";
	}

	public PKList createPKList() {
		return new PatientList();
	}

	public void execCallBack(SemanticStack ss) throws PelteRoException {
		// The same response element feeds both conversions, and fixupObjectBeforeAddingToPKList
		// runs on every converted object in each pass.
		Element el = getElementForXmlRequest("HuplAccounts", this, ss);
		QueryDefinition qd = new QueryDefinition("PatientIdHUPL.xml");
		ArrayList list = qd.convertElement(el, false, this);
		PatientList beHuplIds = new PatientList();
		//make a copy of the list returned
		beHuplIds.addAll(list);
		
		beHuplIds.makeHUPL();
		qd = new QueryDefinition("AccountId.xml");
		list = qd.convertElement(el, false, this);
		AccountList beHuplAcctIds = new AccountList();
		//make a copy of this list
		beHuplAcctIds.addAll(list);
		
		PatientList huplList = beHuplIds;
		AccountList acctList = beHuplAcctIds;
			
		if (profile != null) {
		}

		// attach each account to its patient
		for (Iterator i = acctList.iterator(); i.hasNext();) {
			Account acct = (Account) i.next();
			// Every account must belong to a patient in the converted list; one unmatched account
			// throws PelteRoException before results and huplIds are assigned, so both remain
			// null.
			Patient pat = (Patient) huplList.getObjectById(acct.getPatientId());
			if (pat != null) {
				pat.addAccount(acct);
			} else {
				throw new PelteRoException("Patient: " + acct.getPatientId() + " not found for account: " + acct);
			}
		}
		
		results=beHuplAcctIds;
		huplIds=beHuplIds;

	}
	
	/**
	 * Any object that is not an Account is cast to Patient, so both query definitions must yield
	 * only these two types or a ClassCastException follows.
	 */
	public void fixupObjectBeforeAddingToPKList(Log log,PKSyncObject o) throws PelteRoException {
		// do special processing for Accounts & patients
		if (o instanceof Account) {
			fixupAccount(log, (Account) o);
		} else {
			fixupPatient(log, (Patient) o);
		}
	}
	
	/**
	 * Both numbers are optional, and a null one leaves the matching id untouched; mapToId turns
	 * each external string into an internal long under the remap type of its class.
	 */
	static void fixupAccount(Log log,Account acct) throws PelteRoException {
		UniqueIdGenerator gen = UniqueIdGenerator.getGlobalInstance();

		// fix up account object
		if (acct.getVisitNumber() != null) {
			long acctId = gen.mapToId(log,
				PcsBackend.getRemapTypeForClass((accountClass == null) ? (accountClass = classForName("com.peltero.datamodel.Account")) : accountClass),
				 acct.getVisitNumber());
			acct.setId(acctId);
		}

		// fix up patient id
		if (acct.getPatientNumber() != null) {
			long patId = gen.mapToId(log,
				PcsBackend.getRemapTypeForClass((patientClass == null) ? (patientClass = classForName("com.peltero.datamodel.Patient")) : patientClass),
				 acct.getPatientNumber());
			acct.setPatientId(patId);
		}
	}

	/**
	 * Mirrors fixupAccount: the current visit number becomes the current account id, and the
	 * patient number becomes the patient's own id.
	 */
	static void fixupPatient(Log log,Patient pat) throws PelteRoException {
		UniqueIdGenerator gen = UniqueIdGenerator.getGlobalInstance();
		// fix up account object if one exists
		if (pat.getCurrentVisitNumber() != null) {
			long acctId = gen.mapToId(log,
				PcsBackend.getRemapTypeForClass((accountClass == null) ? (accountClass = classForName("com.peltero.datamodel.Account")) : accountClass),
				 pat.getCurrentVisitNumber());
			pat.setCurrentAccountId(acctId);
		}

		// fix up patient objects
		if (pat.getPatientNumber() != null) {
			long patId = gen.mapToId(log,
				PcsBackend.getRemapTypeForClass((patientClass == null) ? (patientClass = classForName("com.peltero.datamodel.Patient")) : patientClass),
				 pat.getPatientNumber());
			pat.setId(patId);
		}
	}
	
	public AccountList exec(SemanticStack ss) throws PelteRoException {
		PcsHandler.exec(this, ss);
		
		if (profile != null) {
		}

		// Prints each account as visit number(id)/patient number(patient id), and each patient as
		// current visit(account id or None)/patient number(id).
		System.out.println("ROBIN: HUPL accts: " + results.size() + ", pats: " + huplIds.size());
		int j = 0;

		for (Iterator i = results.iterator(); i.hasNext(); j++) {
			Account next = (Account) i.next();
			System.out.println("ROBIN: Account " + j + ": " + next.getVisitNumber() + "(" + next.getIdNoException() + ")/" + next.getPatientNumber() + '(' + next.getPatientId() + ')');
		}
		j = 0;

		for (Iterator i = huplIds.iterator(); i.hasNext(); j++) {
			Patient next = (Patient) i.next();
			System.out.println("ROBIN: Patient " + j + ": " + next.getCurrentVisitNumber() + "(" + (next.getCurrentAccount() == null ? "None" :
					String.valueOf(next.getCurrentAccount().getIdNoException())) + ")/" + next.getPatientNumber() + '(' + next.getIdNoException() + ')');
		}

		// Hang onto the HUPL list in cookie
		PcsCookie cookie = (PcsCookie) backend.getSession().getBackendCookie();
		// The account list is kept in the session's backend cookie for later handlers to read.
		cookie.setHuplAccounts(results);
		
		return results;
	}

	
	public AccountList getExtraHplAcctIds() {
		return this.extraHplAcctIds;
	}
	
	public PatientList getExtraHplIds() {
		return this.extraHplIds;		
	}

	/**
	 * Static Class objects filled on first use by classForName and shared by fixupAccount and
	 * fixupPatient.
	 */
	static Class accountClass;
	static Class patientClass;

	// loads a class by name, turning a missing class into a NoClassDefFoundError
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
