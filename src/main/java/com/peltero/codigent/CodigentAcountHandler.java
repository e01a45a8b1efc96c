/*
 * Builds the XML request messages that expire or write a relationship between an account and a
 * member of staff. Both builders fill the same RequestMessage fields: the transaction name, the
 * relationship's id as TransactionId and TransactionIdAlias, the account id, the session user's id
 * as personnel id, and the relationship type id. They differ only in transaction name. The plural
 * write request is produced by the single-relationship builder.
 */
package com.peltero.codigent;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.central.PelteRoException;
import com.peltero.cerner.CernerAccountHandler;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.User;
import com.peltero.xmltranslator.DOMHelper;

import org.w3c.dom.Element;

public class CodigentAcountHandler extends CernerAccountHandler  {
	
	public CodigentAcountHandler() throws PelteRoException 
	{
		
	}
	
	protected BackendRequest getDeleteEncounterPrsnlReltnRequest(
			BackendSession bsess,
			BackendArgs args,
			long accountId,
			AccountPrsnlRelationship rel) throws PelteRoException
		{
			// The relationship's own id serves as both transaction id and alias, and is passed
			// again to the XmlMessage.
			long transId = rel.getId();
			long relType = rel.getTypeId();
			// The personnel id comes from the logged-in session user, not from rel, so the request
			// always names the current user.
			User user = bsess.getSession().getUser();
			try {
				// A fresh document is built on every call, so no message state is shared between
				// requests.
				Element rootElement = DOMHelper.createNewDocument("RequestMessage");
				DOMHelper.setElementValue(rootElement, "TransactionName", false, "ExpireAccountPrsnlReltn");
				DOMHelper.setElementValue(rootElement, "TransactionId", true, String.valueOf(transId));
				DOMHelper.setElementValue(rootElement, "TransactionIdAlias", true, String.valueOf(transId));
				DOMHelper.setElementValue(rootElement, "Payload/Reltns/Reltn/AccountId", true, String.valueOf(accountId));
				DOMHelper.setElementValue(rootElement, "Payload/Reltns/Reltn/PrsnlId", true, String.valueOf(user.getId()));
				DOMHelper.setElementValue(rootElement, "Payload/Reltns/Reltn/PrsnlReltnType/Value", true, String.valueOf(relType));
				
				DOMHelper.element2String(rootElement, false);

				// The transaction name given here matches the TransactionName element set above.
				return new XmlMessage("ExpireAccountPrsnlReltn", transId, rootElement);
			} catch (Exception e)
			{
				// Every failure, including DOM errors, reaches the caller as a
				// PelteRoException.
				throw new PelteRoException(e);
			}
		}

	/**
	 * Builds the same message as the expire request under the WriteAccountPrsnlReltn name; any
	 * exception reaches the caller wrapped in a PelteRoException.
	 */
	protected BackendRequest getWriteEncounterPrsnlReltnRequest(
			BackendSession bsess,
			BackendArgs args,
			long accountId,
			AccountPrsnlRelationship rel) throws PelteRoException
		{
			long transId = rel.getId();
			long relType = rel.getTypeId();
			User user = bsess.getSession().getUser();
			try {
				Element rootElement = DOMHelper.createNewDocument("RequestMessage");
				DOMHelper.setElementValue(rootElement, "TransactionName", false, "WriteAccountPrsnlReltn");
				DOMHelper.setElementValue(rootElement, "TransactionId", true, String.valueOf(transId));
				DOMHelper.setElementValue(rootElement, "TransactionIdAlias", true, String.valueOf(transId));
				DOMHelper.setElementValue(rootElement, "Payload/Reltns/Reltn/AccountId", true, String.valueOf(accountId));
				DOMHelper.setElementValue(rootElement, "Payload/Reltns/Reltn/PrsnlId", true, String.valueOf(user.getId()));
				DOMHelper.setElementValue(rootElement, "Payload/Reltns/Reltn/PrsnlReltnType/Value", true, String.valueOf(relType));
				return new XmlMessage("WriteAccountPrsnlReltn", transId, rootElement);
			} catch (Exception e) {
				throw new PelteRoException(e);
			}
		}

		/**
		 * The plural request carries just the one relationship, built by the single-write method.
		 */
		protected BackendRequest getWriteEncounterPrsnlReltnsRequest(
			BackendSession bsess,
			BackendArgs args,
			long accountId,
			AccountPrsnlRelationship rel) throws PelteRoException
		{

		return getWriteEncounterPrsnlReltnRequest(bsess, args, accountId, rel);
	}


}
