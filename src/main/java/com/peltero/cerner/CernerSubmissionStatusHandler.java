/*
 * Writes or expires the link between a user and an encounter for a submission, and reports the
 * backend's answer through the args object. createIdRequest picks the transaction from the action
 * field. translate builds a Status from the reply and stores it in the SubmissionStatusArgs, and
 * that status field is how the caller gets the result.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Status;
import com.peltero.datamodel.User;

class CernerSubmissionStatusHandler extends CernerHandler
implements BackendIdHandler {
	public CernerSubmissionStatusHandler() throws PelteRoException {
		super("SubmissionStatus", 5000, null); //$NON-NLS-1$
	}

	public BackendRequest createIdRequest(
			BackendSession bsess, BackendArgs args, Object iterObjIgnored)
	throws PelteRoException {
		BackendRequest request;
		BackendArgsDef.SubmissionStatusArgs sargs = (BackendArgsDef.SubmissionStatusArgs) args;
		User user = sargs.getUser();

		// Action 0 writes the relationship under Payload/OtherReltn. Any other action expires it,
		// with the same fields placed directly under Payload. In both cases the transaction id is
		// sent as both TransactionId and TransactionIdAlias.
		if (sargs.action == 0) {
			request = getBasicRequest(bsess, args,
					"WriteEncounterPrsnlReltn");
			request.setPathValue("TransactionId", String.valueOf(sargs.transId));
			request.setPathValue("TransactionIdAlias", String.valueOf(sargs.transId));
			request.setPathValue("Payload/OtherReltn/EncounterId", String.valueOf(sargs.accountId));
			request.setPathValue("Payload/OtherReltn/PrsnlId", String.valueOf(user.getId()));
			request.setPathValue("Payload/OtherReltn/PrsnlReltnType/Value", String.valueOf(sargs.relType));
		} else {
	       	request = getBasicRequest(bsess, args,
	              	"ExpireEncounterPrsnlReltn");
	       	request.setPathValue("TransactionId", String.valueOf(sargs.transId));
	       	request.setPathValue("TransactionIdAlias", String.valueOf(sargs.transId));
	       	request.setPathValue("Payload/EncounterId", String.valueOf(sargs.accountId));
	       	request.setPathValue("Payload/PrsnlId", String.valueOf(user.getId()));
	       	request.setPathValue("Payload/PrsnlReltnType/Value", String.valueOf(sargs.relType));
		}
		return request;
	}

	public void translate(BackendSession bsess,
			BackendRequest request,
			BackendResponse response,
			PKList list,
			BackendArgs args,
			Object iterobj)
	throws PelteRoException {
		Status status = new Status();

		// A missing Status or StatusDescription falls back to the text error, so the Status object
		// is always filled, even from an empty reply.
		String statusstr = response.getPathValue("Status");
		if (statusstr != null) {
			status.setStatus(statusstr);
		} else {
			status.setStatus("error");
		}
		String description = response.getPathValue("StatusDescription");
		if (description != null) {
			status.setDescription(description);
		} else {
			status.setDescription("error");
		}
		// A missing TransactionId leaves the Status id unset. A non-numeric one fails the whole
		// translation with the parse error, and the args status is then not assigned.
		String transId = response.getPathValue("TransactionId");
		if (transId != null) {
			try {
				long transactionId = Long.parseLong(transId);
				status.setId(transactionId);
			} catch (NumberFormatException nfe) {
				throw new PelteRoException("CernerSubmissionStatusHandler: parse error for TransactionId="+transId, nfe);
			}
		}

		((BackendArgsDef.SubmissionStatusArgs) args).status = status;
	}
}
