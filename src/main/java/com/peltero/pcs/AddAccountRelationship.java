/*
 * Sends one request that adds or removes a single link between an account and a personnel record,
 * and throws unless the reply status is Success. The constructor fixes every value the request
 * needs: the account, the personnel record, the add-or-remove flag and the relationship type id.
 * createXmlRequest builds the request body from those fields, and execCallBack sends it and checks
 * the status.
 */
package com.peltero.pcs;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Personnel;
import com.peltero.utils.SimpleXmlBuilder;
import com.peltero.utils.UniqueIdGenerator;

import java.util.List;

/**
 * Add or remove a relation
 *
 */
public class AddAccountRelationship extends PcsHandler implements PcsExec, XmlOperation {

	final private Personnel personnel;
	final private Account account;
	/**
	 * Copied once from the account's relationship list at construction; it is sent as ReltnType
	 * and named in the failure message.
	 */
	final private long relType;
	final private boolean remove;

	public AddAccountRelationship(PcsBackend backend, Personnel personnel, Account account, boolean remove)
			throws PelteRoInvalidIdException {
		super(backend);

		this.personnel = personnel;
		this.account = account;
		this.remove = remove;

		// The relationship type is taken from the account's first relationship
		AccountPrsnlRelationship rel = (AccountPrsnlRelationship) account.getAccountPrsnlRelationshipList()
				.getObjectByIndex(0);
		relType = rel.getTypeId();
	}

	public void execCallBack(SemanticStack ss) throws PelteRoException {
		getElementForXmlRequest("AddAccountRelationship", this, ss);
		// status is inherited and read right after the request returns; any value other than
		// Success aborts, with the account id and type id in the message.
		if (!status.equals("Success"))
			throw new PelteRoException("Failed to " + (remove ? "remove" : "add") + " relationship: "
					+ account.getId() + ":" + relType);

	}

	public PKList getIdList() {
		return null;
	}

	/**
	 * The id list and range arguments are ignored, so the body always holds exactly one Reltn
	 * entry.
	 */
	public String createXmlRequest(List ids, int start, int end) throws PelteRoException {
		SimpleXmlBuilder xml = makeEmptyXmlRequest(remove ? "RemoveAccountPrsnlReltn" : "AddAccountPrsnlReltn");
		UniqueIdGenerator uig = UniqueIdGenerator.getGlobalInstance();
		xml.start("Reltns");
		xml.start("Reltn");
		// The account goes out as its mapped string id rather than the raw number, while the
		// personnel record is named by its mnemonic.
		xml.addTextElement("AccountNumber", uig.mapToString(log, PcsBackend.getRemapTypeForObject(account), account.getId()));
		xml.addTextElement("PrsnlNumber", personnel.getMnemonic());
		xml.addTextElement("ReltnType", String.valueOf(relType));
		// These three end calls close Reltn, Reltns and the request element from
		// makeEmptyXmlRequest, in that order.
		xml.end();
		xml.end();
		xml.end();
		return xml.toString();

	}

	public PKList createPKList() {
		return null;
	}

	public String getQueryFileName() {
		return null;
	}

	public void exec(SemanticStack ss) throws PelteRoException {
		PcsHandler.exec(this, ss);
	}

}
