/*
 * Fetches full account records for a given list of account ids, then fills in each account's
 * admitting, referring and attending personnel from its relationship list. createXmlRequest builds
 * one GetAccounts body for a slice of the id list, and execCallBack converts the reply into
 * accounts. It then loads the relationship type code set through the backend so
 * findSpecialRelationships can give each relationship a type id. An empty id list leads straight
 * to an empty result with no request.
 */
package com.peltero.pcs;

import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.AccountPrsnlRelationshipList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.utils.SimpleXmlBuilder;
import com.peltero.utils.UniqueIdGenerator;

import java.util.Iterator;
import java.util.List;

public class GetAccountList extends PcsKeyedHandler implements XmlOperation, PcsExec {

	private final AccountList idList;
	/**
	 * Starts empty and is replaced by execCallBack; exec returns whatever it holds.
	 */
	AccountList results = new AccountList();


	public GetAccountList(PcsBackend backend, AccountList idList) {
		super(backend);
		this.idList = idList;
	}

	public String getQueryFileName() {
		return "Account.xml";
	}

	public PKList getIdList() {
		return idList;
	}

	public String createXmlRequest(List ids, int start, int end) throws PelteRoException {
		SimpleXmlBuilder xml = makeEmptyXmlRequest("GetAccounts");
		xml.start("AccountIds");
		// start is inclusive and end exclusive, so start 2 and end 5 send the accounts at indexes
		// 2, 3 and 4 as mapped account number strings.
		for (int i = start; i < end; i++) {
			Account acct = (Account) ids.get(i);
			String str = UniqueIdGenerator.getGlobalInstance().mapToString(getLog(),
																		   PcsBackend.getRemapTypeForObject(acct),
																		   acct.getId());
			xml.addTextElement("AccountNumber", str);
		}
		xml.end();
		xml.end();
		return xml.toString();

	}

	/**
	 * Relationships get their personnel mnemonics mapped to ids and accounts get the shared
	 * account fixup; other objects pass through unchanged.
	 */
	public void fixupObjectBeforeAddingToPKList(Log log, PKSyncObject o) throws PelteRoException {
		if (o instanceof AccountPrsnlRelationship) {
			AccountPrsnlRelationship rel = (AccountPrsnlRelationship) o;
			PcsBackend.mapMnemonicsToIds(log, rel.getPersonnel());
		}
		else if (o instanceof Account) {
			Account acct = (Account) o;
			GetHuplAccounts.fixupAccount(log, acct);

		}

	}

	public PKList createPKList() {
		return new AccountList();
	}

	public void execCallBack(SemanticStack ss) throws PelteRoException {
		// No ids means no request is sent, and the result is a fresh empty AccountList.
		if (idList.size() == 0)
			results = (AccountList) createPKList();
		else {
			results = (AccountList) getListForXmlRequest("AccountList", this, false, ss);
			// The reply names each relationship's type by its meaning in the relationship code set.
			long relSetId = ReferenceDataSetManager.getInstance().lookupId("RelationshipTypes");
			ReferenceDataSetList sets = new ReferenceDataSetList();
			sets.add(new ReferenceDataSet(relSetId));
			// Only the relationship type set is requested, by the id found under the name
			// RelationshipTypes, and its values are read back from the returned set list.
			ReferenceDataValueList relTypes = backend.getReferenceDataSetList(null, sets, ss).getReferenceDataSetById(relSetId).getReferenceDataValueList();
			// Find special relationships:
			for (Iterator i = results.iterator(); i.hasNext();) {
				Account account = (Account) i.next();
				findSpecialRelationships(account, relTypes);
			}
		}
	}

	/**
	 * Relationships are matched by name prefix. If several share a prefix, the last one overwrites
	 * the earlier ones, and names matching none are ignored. Every relationship needs a non-null
	 * abbreviation; one that names a relationship type gets that type's id.
	 */
	private void findSpecialRelationships(Account account, ReferenceDataValueList relTypes) throws PelteRoException {
		AccountPrsnlRelationshipList rels = account.getAccountPrsnlRelationshipList();
		for (Iterator i = rels.iterator(); i.hasNext();) {
			AccountPrsnlRelationship relationship = (AccountPrsnlRelationship) i.next();
			String abbrev = relationship.getAbbrevName();
			// The type lookup and the prefix tests below are independent: an abbreviation such as
			// Attending Doctor sets the attending personnel whether or not it also names a
			// relationship type.
			ReferenceDataValue type = relTypes.getReferenceDataValueByAbbrevName(abbrev);
			if (type != null)
				relationship.setTypeId(type.getId());
			if (abbrev.startsWith("Admitting")) {
				account.setAdmittingPrsnlId(relationship.getPersonnelId());
				account.setAdmittingPrsnlName(relationship.getPersonnelName());
			} else if (abbrev.startsWith("Referring")) {
				account.setReferringPrsnlId(relationship.getPersonnelId());
				account.setReferringPrsnlName(relationship.getPersonnelName());
			} else if (abbrev.startsWith("Attending")) {
				account.setAttendingPrsnlId(relationship.getPersonnelId());
				account.setAttendingPrsnlName(relationship.getPersonnelName());
			}
		}

	}

	public AccountList exec(SemanticStack ss) throws PelteRoException {
		PcsHandler.exec(this, ss);
		return results;
	}

}
