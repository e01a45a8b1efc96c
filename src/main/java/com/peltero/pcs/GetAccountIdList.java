/*
 * Fetches the accounts and patients for a location-filtered patient list in one request, and
 * attaches each account to its patient. createXmlRequest builds the filter body, taking locations
 * from the caller's filter or, under a preference, from an institution's default set. execCallBack
 * converts the single reply element twice, once into patients and once into accounts, drops
 * accounts whose id is zero, and adds each remaining account to the patient with its patient id.
 * exec returns the accounts; getPatientIds returns the patients from the same run and is null
 * until exec has run.
 */
package com.peltero.pcs;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.LocationList;
import com.peltero.datamodel.LocationSet;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.PlDataFilter;
import com.peltero.datamodel.PlProfile;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PInstitutionClient;
import com.peltero.utils.SimpleXmlBuilder;
import com.peltero.utils.UniqueIdGenerator;
import com.peltero.xmltranslator.QueryDefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class GetAccountIdList extends PcsKeyedHandler implements PcsExec, XmlOperation {

	/**
	 * Both lists stay null until execCallBack fills them, and results then holds only accounts
	 * with a nonzero id.
	 */
	private AccountList results = null;
	private PatientList patientIds = null;
	final private Institution inst;
	final private PlDataFilter filter;

	final private User user;

	public GetAccountIdList(PcsBackend backend, User user, Institution inst, PlDataFilter filter) {
		super(backend);

		this.user = user;
		this.inst = inst;
		this.filter = filter;
	}

	public String getQueryFileName() {
		return null;
	}

	public PKList createPKList() {
		return null;
	}

	public PKList getIdList() {
		return null;
	}

	/**
	 * The arguments are ignored, so every call sends the same body apart from the location list
	 * derived from the user and filter. Two PatientStatus blocks follow the locations, one for
	 * InPatient and one for OutPatient, each with a NotDischarged flag and two 10-day windows.
	 */
	public String createXmlRequest(List idList, int start, int end) throws PelteRoException {
		SimpleXmlBuilder xml = makeEmptyXmlRequest("GetHPL");

		xml.start("Filters");

		insertLocationListFilter(xml);

		xml.start("PatientStatus");
		{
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
		}
		xml.end();

		xml.start("PatientStatus");
		{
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
		}
		xml.end();
		xml.end();
		xml.end();

		return xml.toString();
	}

	private void insertLocationListFilter(SimpleXmlBuilder xml) throws PelteRoException,
			PelteRoIllegalArgumentException {

		PlProfile profile = user.getPlProfile();
		// The profile name is only logged; a user without a profile logs None.
		log.entry("Current Patient List Profile", (profile == null) ? "None" : profile.getName());

		ReferenceDataValueList locationList = null;

		if (filter != null) {
			locationList = filter.getLocationCriteria();
		}

		// The institution's default locations are used only when no locations were given
		// and the preference requires a location list
		long[] locations;
		// For example, a filter with locations 5 and 7 sends both; no filter with the preference
		// off sends an empty LocationList; no filter with the preference on falls back to the
		// defaults, which may themselves be null.
		if (((locationList != null) && (locationList.size() != 0))
				|| !user.getMergedPreferenceList().getBooleanPreference("RequireHPLLocationList")) {
			locations = (locationList == null) ? null : locationList.toLongArray();
		} else {
			locations = getDefaultLocationIds();
		}
		xml.start("LocationList");
		{
			// A null array still leaves an empty LocationList element in the body.
			if (locations != null) {
				for (int i = 0; i < locations.length; i++) {
					long location = locations[i];
					// Each location id is sent in its mapped string form, using the remap type of
					// ReferenceDataValue.
					String str = UniqueIdGenerator.getGlobalInstance().mapToString(getLog(),
							PcsBackend.getRemapTypeForClass(com.peltero.datamodel.ReferenceDataValue.class),
							location);
					xml.addTextElement("Location", str);
				}
			}
		}
		xml.end();
	}

	/**
	 * Returns null if there are no default locations defined.
	 */
	private long[] getDefaultLocationIds() throws PelteRoException {
		// The constructor's institution is used when given. Otherwise the lookup covers every stored
		// institution, and zero or several make the request fail rather than pick one.
		Institution inst = this.inst;
		// The local inst shadows the field, so the lookup never changes the field itself.
		if (null == inst) {
			PKList pList = new PInstitutionClient().getAll();
			if (1 != pList.size()) {
				throw new PelteRoException("Expected exactly one institution, but found " + pList.size());
			}
			inst = (Institution) pList.iterator().next();
		}
		LocationSet defaultSet = inst.getDefaultHplList();
		if (null != defaultSet) {
			LocationList locations = defaultSet.getLocationList();
			// The default set's locations are returned as an array of ids, in the form
			// insertLocationListFilter maps to strings.
			return locations.toLongArray();
		} else {
			return null;
		}
	}

	public void execCallBack(SemanticStack ss) throws PelteRoException {
		Element el = getElementForXmlRequest("GetAccountIdList", this, ss);
		// The same reply element is converted twice, first into patients here and then into
		// accounts below.
		QueryDefinition qd = new QueryDefinition("PatientIdHPL.xml");
		ArrayList list = qd.convertElement(el, false, this);
		System.out.println("MORGAN: got a pat list of length: " + list.size());
		patientIds = new PatientList();
		patientIds.addAll(list);
		patientIds.makeHPL();

		qd = new QueryDefinition("AccountId.xml");
		list = qd.convertElement(el, false, this);
		int removedCount = 0;
		for (Iterator i = list.iterator(); i.hasNext();) {
			Account account = (Account) i.next();
			// Zero-id accounts are removed through the iterator so the list can change while it is
			// walked; 5 converted accounts with 2 zero ids leave 3 and set removedCount to 2.
			if (account.getIdNoException() == 0) {
				i.remove();
				removedCount++;
			}
		}

		System.out.println("MORGAN: got an acct list of length: " + list.size() + ", removed: " + removedCount);

		results = new AccountList();
		results.addAll(list);

		for (Iterator i = results.iterator(); i.hasNext();) {
			Account account = (Account) i.next();
			// The patient is found by the account's patient id; a missing one throws and stops the
			// linking partway, after results has already been replaced.
			Patient pat = (Patient) patientIds.getObjectById(account.getPatientId());

			if (pat == null)
				throw new PelteRoException("Patient: " + account.getPatientId() + " not found for account: "
						+ account);

			pat.addAccount(account);
		}
	}

	/**
	 * Accounts and patients get the fixups from GetHuplAccounts; any object that is not an Account
	 * is cast to Patient, so another type raises ClassCastException.
	 */
	public void fixupObjectBeforeAddingToPKList(Log log, PKSyncObject o) throws PelteRoException {
		if (o instanceof Account)
			GetHuplAccounts.fixupAccount(log, (Account) o);
		else
			GetHuplAccounts.fixupPatient(log, (Patient) o);
	}

	/**
	 * Returns the accounts filled by execCallBack; the patients from the same run are read
	 * afterwards through getPatientIds.
	 */
	public AccountList exec(SemanticStack ss) throws PelteRoException {
		PcsHandler.exec(this, ss);
		System.out.println("MORGAN: HPL accts: " + results.size() + ", pats: " + patientIds.size());
		return results;
	}

	/**
	 * Get the Patients we got from this request.
	 */
	public PatientList getPatientIds() {
		return patientIds;
	}
}
