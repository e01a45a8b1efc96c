/*
 * Handles synced charge transaction requests for one session, turning each DELETE or SUBMIT
 * request into a saved draft, a saved or deleted macro, or a success that changes nothing. start
 * creates the clients and accessors and loads the header definitions once. processReady builds a
 * PostingLogic for the batch and warms the SyncDataCache, and process then sends each request
 * through duplicate detection and a switch on its status. Draft and outbox submissions are filled
 * in step by step (account, personnel, header values, patient, billing area, server ids) before
 * they are saved. A billing area failure becomes a high-priority alert to the user and a REJECTED
 * response, and end logs how many charges ended submitted or posted.
 */
package com.peltero.subhandlers;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.AlertAccess;
import com.peltero.accessmodel.BillingAreaAccess;
import com.peltero.accessmodel.ChargeMacroAccess;
import com.peltero.accessmodel.ChargeNomenclatureAccess;
import com.peltero.accessmodel.DiagnosisNomenclatureAccess;
import com.peltero.accessmodel.ModifierNomenclatureAccess;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidObjectException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.Alert;
import com.peltero.datamodel.BillingArea;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeDiagnosis;
import com.peltero.datamodel.ChargeDiagnosisList;
import com.peltero.datamodel.ChargeHeaderDefinitionList;
import com.peltero.datamodel.ChargeMacro;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ChargeTransactionHeaderValue;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PChargeClient;
import com.peltero.persistencemodel.PChargeDiagnosisClient;
import com.peltero.persistencemodel.PChargeHeaderDefinitionClient;
import com.peltero.persistencemodel.PChargeMacroClient;
import com.peltero.persistencemodel.PChargeTransactionClient;
import com.peltero.persistencemodel.PChargeTransactionFastClient;
import com.peltero.persistencemodel.PChargeTransactionHeaderValueClient;
import com.peltero.persistencemodel.PPlaceHolderPatientClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.submit.Action;
import com.peltero.submit.Request;
import com.peltero.submit.Response;
import com.peltero.submit.SubmitHandler;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ChargeTransactionHandler extends SubmitHandler
{
	/**
	 * Thrown when a charge cannot be resolved for submission; process catches it and turns it into
	 * a user alert, while the other exceptions thrown here propagate.
	 */
	public static class ChargeResolveException extends PelteRoException
	{
		public ChargeResolveException(String message)
		{
			super(message);
		}
	}

	private Log log;
	private User user;
	/**
	 * Counts requests whose status is SUBMITTED or POSTED after actionSubmit runs; end writes the
	 * total to the log.
	 */
	private int submitCount = 0;
	private SyncDataCache dataCache;
	private PChargeTransactionClient chargeTransactionClient;
	private PChargeClient chargeClient;
	private PostingLogic postingLogic;
	private BillingAreaAccess billingAreaAccess;
	private AlertAccess alertAccess;
	private ChargeNomenclatureAccess chargeNomenAccess;
	private DiagnosisNomenclatureAccess diagnosisNomenAccess;
	private ModifierNomenclatureAccess modifierNomenAccess;
	private ChargeMacroAccess chargeMacroAccess;

	private PChargeDiagnosisClient chargeDiagnosisClient = new
					PChargeDiagnosisClient();
	private PChargeTransactionHeaderValueClient ctHeaderValueClient = new
					PChargeTransactionHeaderValueClient();
	/**
	 * Used only for duplicate lookups, either by id or by reference id.
	 */
	private PChargeTransactionFastClient fastClient;
	/**
	 * Header definitions loaded once in start and passed to fillEmptyHeaderValues for every
	 * submitted charge transaction; null until start runs.
	 */
	private ChargeHeaderDefinitionList defList = null;

	public void start() throws PelteRoException
	{
		log = session.getLog();
		user = session.getUser();
		dataCache = new SyncDataCache(session);
		chargeTransactionClient = new PChargeTransactionClient(session, true);
		fastClient = new PChargeTransactionFastClient(session, true);
		chargeClient = new PChargeClient(session);
		billingAreaAccess = Accessors.getInstance().getBillingAreaAccess(
						session);
		alertAccess = Accessors.getInstance().getAlertAccess(session);
		chargeNomenAccess = Accessors.getInstance()
						.getChargeNomenclatureAccess(session);
		diagnosisNomenAccess = Accessors.getInstance()
						.getDiagnosisNomenclatureAccess(session);
		modifierNomenAccess = Accessors.getInstance()
						.getModifierNomenclatureAccess(session);
		chargeMacroAccess = Accessors.getInstance().getChargeMacroAccess(
						session, true);

		// The transaction is committed with end and then set to null, so the finally block aborts
		// it only when the lookup or the commit threw.
		Transaction trans = null;
		try
		{
			trans = TransactionPool.getInstance().getTransaction();
			defList = (ChargeHeaderDefinitionList)new
							PChargeHeaderDefinitionClient()
							.getIDList(trans, session.getUser(), Owner.TYPE_ALL_OWNER_TYPES);
			trans.end();
			trans = null;
		}
		finally
		{
			if (trans != null)
				trans.abort();
		}
	}

	protected void processReady(Transaction trans, ArrayList requestsToProcess,
					SemanticStack ss) throws PelteRoException
	{
		// create a list of all CTs that will be processed.
		ChargeTransactionList span = new ChargeTransactionList();
		// Each request in the handler's request list adds its charge transaction to the span given
		// to PostingLogic.
		for (Iterator iter = requests.iterator(); iter.hasNext(); )
		{
			Request request = (Request)iter.next();
			ChargeTransaction ct = (ChargeTransaction)request.getSyncObject();
			span.add(ct);
		}
		// preprocess for this instance of handler processing.
		postingLogic = new PostingLogic(session, span);
		dataCache.preCache(trans, requestsToProcess, ss);

		super.processReady(trans, requestsToProcess, ss);
	}

	public Response process(Transaction trans, Request req, SemanticStack ss)
					throws PelteRoException
	{
		try
		{
			return processIt(trans, req, ss);
		}
		catch (ChargeResolveException ex)
		{
			// alert user because submission failed.
			Alert alert = alertAccess.createAlertForUser(trans, user);
			alert.setLabel("Submission failure");
			alert.setPriority(Alert.ALERT_PRIORITY_HIGH);
			alert.setMessage(ex.getMessage());
			alertAccess.saveAlert(alert);
			return Response.REJECTED;
		}
	}

	private Response processIt(Transaction trans, Request req,
					SemanticStack ss) throws PelteRoException
	{
		ChargeTransaction chargeTransaction = (ChargeTransaction)req
						.getSyncObject();
		// Deletes skip the duplicate check and are handled according to the transaction's status.
		if (req.getAction() == Action.DELETE)
		{
			addStatusForRequest("deleted");
			return actionDelete(trans, chargeTransaction);
		}

		// The duplicate check runs before the action check, so a duplicate is accepted even when
		// its action is neither DELETE nor SUBMIT.
		if (isDuplicateSubmission(trans, chargeTransaction))
		{
			// a duplicate is reported as submitted and otherwise ignored
			log.entry("Warning", "Duplicate charge submission ignored: "
							+ chargeTransaction.getId());
			addStatusForRequest("duplicate -- purged");
			return Response.SUBMITTED;
		}
		else if (req.getAction() == Action.SUBMIT)
			return actionSubmit(trans, chargeTransaction, ss);
		else
			throw new PelteRoException("Unexpected submit action: "
							+ req.getAction());
	}

	/**
	 * A submission is a duplicate if a charge transaction with the same id
	 * and last modified time already exists for the same patient.
	 */
	private boolean isDuplicateSubmission(Transaction trans,
					ChargeTransaction chargeTransaction)
					throws PelteRoException
	{
		PKTimestamp lastModifiedTime = chargeTransaction
						.getLastModifiedTime();
		long id = chargeTransaction.getId();
		ChargeTransaction priorChargeTransaction = null;
		// Handheld ids are looked up by reference id, because assignUniqueIds moves a handheld id
		// into refId and gives the stored record a server id; other ids are matched directly.
		if (PKUtils.isHandheldId(id))
			priorChargeTransaction = fastClient
							.getChargeTransactionByRefId(trans,
											user, id, lastModifiedTime);
		else
			priorChargeTransaction = fastClient
							.getChargeTransactionById(trans, user,
											id, lastModifiedTime);

		// A prior record with the same id and time but a different patient does not count, so the
		// new submission is processed normally.
		return priorChargeTransaction != null
						&& priorChargeTransaction.getPatientId() ==
						chargeTransaction.getPatientId();
	}

	/**
	 * DELETE means something different for charge transaction and macro,
	 * because for macro it really means DELETE and for charge transaction means discard.
	 */
	private Response actionDelete(Transaction trans,
					ChargeTransaction chargeTransaction) throws PelteRoException
	{
		// Stays SUBMISSION_FAILED only for a read-only macro; every other known status either
		// succeeds or throws.
		Response status = Response.SUBMISSION_FAILED;
		switch ((int)chargeTransaction.getStatus())
		{
			case ChargeTransaction.STATUS_DRAFT:
			case ChargeTransaction.STATUS_OUTBOX:
				ChargeTransaction persisted = (ChargeTransaction)
								chargeTransactionClient.getByUserAndSyncID(trans, user
									.getId(), chargeTransaction.getId());
				// Only a stored draft is removed; if nothing is stored, or the stored copy has
				// another status, the stored copy is left alone and the discard is still reported
				// as succeeded.
				if (persisted != null &&
								persisted.getStatus() == ChargeTransaction.STATUS_DRAFT)
				{
					chargeTransactionClient.remove(trans, persisted);
				}
				status = Response.SUBMITTED;
				break;

			case ChargeTransaction.STATUS_SUBMITTED:
			case ChargeTransaction.STATUS_POSTED:
				status = Response.SUBMITTED;
				break;

			case ChargeTransaction.STATUS_MACRO:
				chargeMacroAccess.deleteChargeMacro(trans, (ChargeMacro)chargeTransaction);
				status = Response.SUBMITTED;
				break;

			case ChargeTransaction.STATUS_READONLYMACRO:
				break;

			default:
				throw new PelteRoException("illegal status: " + chargeTransaction.getStatus());
		}
		return status;
	}

	private Response actionSubmit(Transaction trans,
					ChargeTransaction chargeTransaction, SemanticStack ss) throws
					PelteRoException
	{
		// Remains SUBMISSION_FAILED only for a read-only macro, which still receives a status
		// message.
		Response status = Response.SUBMISSION_FAILED;
		boolean newEntry = false;
		switch ((int)chargeTransaction.getStatus())
		{
			case ChargeTransaction.STATUS_OUTBOX:
				// a charge for a placeholder patient is kept as a draft
				if (PKUtils.isHandheldId(chargeTransaction.getPatientId()))
				{
					// Example: an outbox charge whose patient id is a handheld id becomes a draft
					// here, so the outbox-only determineStatus below is skipped and
					// resolveAccountHistoric tolerates a missing account.
					chargeTransaction.setStatus(ChargeTransaction.STATUS_DRAFT);
					log.error(null, "Placeholder Patient Charge",
							"Charge must be draft for placeholder patient");
				}
				// fall through
				
			case ChargeTransaction.STATUS_DRAFT:
				// The stored copy for this user and sync id decides whether the request creates a
				// record, replaces one, or is ignored.
				ChargeTransaction previous = (ChargeTransaction)
								chargeTransactionClient.getByUserAndSyncID(trans, user
									.getId(), chargeTransaction.getId());

				// if persisted version is not draft, skip
				if (previous != null && previous.getStatus() != ChargeTransaction.STATUS_DRAFT)
				{
					// A stored copy that is no longer a draft is not overwritten, yet the request
					// is still answered SUBMITTED.
					addStatusForRequest("draft charge transaction modified in holding bin");
				}
				else
				{
					// The entered date comes from the client's last modified time, while the
					// submission date is the server's current time.
					chargeTransaction.setEnteredDate(chargeTransaction
									.getLastModifiedTime());
					chargeTransaction.setPositionId(user.getPosition().getId());
					chargeTransaction.setInstitutionId(user.getInstitution()
									.getId());
					chargeTransaction.setSubmissionDate(PKTimestamp
							.newInstance());

					// Diagnoses that no charge refers to are dropped first, so they are not
					// resolved, given ids or saved.
					removeDanglingDiagnoses(chargeTransaction, ss);
					log.debugln(Log.SUBMIT, 6, "Resolve account historic");
					// The account is resolved before the patient because resolvePatientHistoric
					// reads the transaction's account id for its cache lookup.
					resolveAccountHistoric(chargeTransaction, ss);
					log.debugln(Log.SUBMIT, 6, "Resolve personnel historic");
					chargeTransaction.resolvePersonnelHistoric(
						new ChargeTransaction.PersonnelRetriever()
						{
							public Personnel getPersonnel(long id, SemanticStack ss) throws PelteRoException
							{
								return dataCache.getPersonnel(id, ss);
							}
						},
						ss);
					log.debugln(Log.SUBMIT, 6, "Resolve header values");
					// Fills empty header values before resolveBillingArea reads its billing area
					// header from the same list.
					resolveHeaderValues(trans, chargeTransaction);
					log.debugln(Log.SUBMIT, 6, "Resolve patient historic");
					resolvePatientHistoric(trans, chargeTransaction,
									ss);
					log.debugln(Log.SUBMIT, 6, "Resolve billing area");
					// May throw ChargeResolveException, which process turns into an alert and a
					// REJECTED response.
					resolveBillingArea(chargeTransaction);
					// The status is read again after the placeholder check, so a charge demoted to
					// draft above is not passed to PostingLogic.
					if ((int)chargeTransaction.getStatus() == ChargeTransaction.STATUS_OUTBOX)
					{
						postingLogic.determineStatus(chargeTransaction);
					}
					// Server ids are assigned only after every resolution step succeeded, just
					// before saving, so the save uses the final ids throughout.
					assignUniqueIds(trans, chargeTransaction);
					log.debugln(Log.SUBMIT, 6, "Save charge transaction");
					chargeTransactionClient.submitIt(trans, user, previous, chargeTransaction);
					// previous is null exactly when no stored copy existed, which marks the
					// request as a new entry.
					newEntry = (previous == null);
					if (newEntry)
						addStatusForRequest("new draft charge transaction");
					else
						addStatusForRequest("modified draft charge transaction");
				}
				status = Response.SUBMITTED;
				break;

			case ChargeTransaction.STATUS_SUBMITTED:
			case ChargeTransaction.STATUS_POSTED:
				status = Response.SUBMITTED;
				addStatusForRequest("submit charge transaction");
				break;

			case ChargeTransaction.STATUS_MACRO:
				PChargeMacroClient client = new PChargeMacroClient(session, true);
				// The submitted transaction is wrapped as a macro owned by the submitting user,
				// with personnel as the owner type.
				ChargeMacro chargeMacro = new ChargeMacro(chargeTransaction);
				chargeMacro.setOwnerId(user.getId());
				chargeMacro.setOwnerType(Owner.TYPE_PERSONNEL);

				// populate name
				String comments = chargeMacro.getComments();
				// Non-empty comments replace the macro name; otherwise the name is left as it is.
				if (PKUtils.safeCompare(comments, "") != 0)
					chargeMacro.setName(comments);

				// submitIt reports whether the macro was newly created, which selects the status
				// message.
				newEntry = client.submitIt(trans, user, chargeMacro);
				if (newEntry)
					addStatusForRequest("new macro");
				else
					addStatusForRequest("modified macro");
				status = Response.SUBMITTED;
				break;

			case ChargeTransaction.STATUS_READONLYMACRO:
				addStatusForRequest("submitted READONLY macro");
				break;

			default:
				throw new PelteRoException("illegal status: " + chargeTransaction.getStatus());
		}

		// Counts by final status, so transactions that arrived already submitted or posted, and
		// were not saved, are counted too, as is any outbox charge that PostingLogic moved to one
		// of these statuses.
		if (chargeTransaction.getStatus() == ChargeTransaction.STATUS_SUBMITTED ||
						chargeTransaction.getStatus() == ChargeTransaction.STATUS_POSTED)
		{
			submitCount++;
		}

		return status;
	}

	/**
	 * Keeps only the diagnoses referenced by at least one charge, in their original order; with no
	 * charges the list becomes empty.
	 */
	private void removeDanglingDiagnoses(ChargeTransaction chargeTransaction, SemanticStack ss) throws PelteRoException
	{
		ChargeDiagnosisList refList = new ChargeDiagnosisList();
		Iterator iter = chargeTransaction.getDiagnosisList().iterator();
		while (iter.hasNext())
		{
			ChargeDiagnosis diagnosis = (ChargeDiagnosis)iter.next();
			if (isReferencedByCharges(chargeTransaction, diagnosis))
				refList.add(diagnosis);
		}
		chargeTransaction.setDiagnosisList(refList);
	}

	/**
	 * Linear scan that stops at the first charge containing the diagnosis.
	 */
	private boolean isReferencedByCharges(ChargeTransaction chargeTransaction, ChargeDiagnosis diagnosis) throws PelteRoException
	{
		Iterator iter = chargeTransaction.getChargeList().iterator();
		while (iter.hasNext())
		{
			Charge charge = (Charge)iter.next();
			if (charge.containsDiagnosis(diagnosis))
				return true;
		}
		return false;
	}

	/**
	 * Replaces handheld ids with server ids on the transaction, its diagnoses, its charges and its
	 * header values, keeping the handheld transaction id as refId.
	 */
	private void assignUniqueIds(Transaction trans,
					ChargeTransaction chargeTransaction) throws
					PelteRoException
	{
		// assign unique ids
		if (PKUtils.isHandheldId(chargeTransaction.getId()))
		{
			chargeTransaction.setRefId(chargeTransaction.getId());
			chargeTransaction.setId(chargeTransactionClient.getUniqueId(trans));
		}

		// Maps every diagnosis's original id to its final id, unchanged server ids included, so
		// that charge references can be rewritten. Example: handheld id H gets server id S, so a
		// charge listing [H, D] with server id D ends up with [S, D].
		HashMap diagnosisIdMap = new HashMap();
		Iterator iter = chargeTransaction.getDiagnosisList().iterator();
		while (iter.hasNext())
		{
			ChargeDiagnosis diagnosis = (ChargeDiagnosis)iter.next();

			long diagnosisId = diagnosis.getId();
			if (PKUtils.isHandheldId(diagnosisId))
				diagnosis.setId(chargeDiagnosisClient.getUniqueId(trans));
			diagnosisIdMap.put(new Long(diagnosisId), new Long(diagnosis
							.getId()));
		}
		// Rehashed after the loop so the list is rebuilt against the final ids.
		chargeTransaction.getDiagnosisList().rehash();
		iter = chargeTransaction.getChargeList().iterator();
		while (iter.hasNext())
		{
			Charge charge = (Charge)iter.next();
			if (PKUtils.isHandheldId(charge.getId()))
				charge.setId(chargeClient.getUniqueId(trans));
			long diagnosisIds[] = charge.getDiagnosisIds();
			for (int i = 0; i < diagnosisIds.length; i++)
			{
				Long mapped = (Long)diagnosisIdMap.get(new Long(diagnosisIds[i]));
				// A charge that refers to a diagnosis id missing from the transaction's list
				// rejects the whole submission.
				if (mapped == null)
				{
					throw new PelteRoInvalidObjectException(
						"Charge refers to charge diagnosis not found on charge transaction: " +
						diagnosisIds[i]);
				}

				diagnosisIds[i] = mapped.longValue();
			}
			charge.setDiagnosisIds(diagnosisIds);
		}
		chargeTransaction.getChargeList().rehash();
		iter = chargeTransaction.getChargeTransactionHeaderValueList()
						.iterator();
		while (iter.hasNext())
		{
			ChargeTransactionHeaderValue value =
							(ChargeTransactionHeaderValue)iter.next();
			if (PKUtils.isHandheldId(value.getId()))
				value.setId(ctHeaderValueClient.getUniqueId(trans));
		}
		chargeTransaction.getChargeTransactionHeaderValueList().rehash();
	}

	/**
	 * Requires the header value with field id 8 to name an existing, active billing area; any
	 * other outcome throws ChargeResolveException.
	 */
	private void resolveBillingArea(
					ChargeTransaction chargeTransaction) throws PelteRoException
	{
		ChargeTransactionHeaderValue value =
						chargeTransaction.getChargeTransactionHeaderValueList().
						getByFieldId(8L);
		BillingArea billingArea = null;
		if (value != null)
			billingArea = billingAreaAccess.findBillingAreaById(value.
							getFieldValueId());

		if (billingArea != null)
		{
			if (!billingArea.getActiveStatus())
				throw new ChargeResolveException(
								"Cannot submit charge with inactive billing area " +
								billingArea.getName());

			chargeTransaction.setBillingArea(billingArea);
			return;
		}

		// Reached when the header value is missing or its id finds no billing area; the message
		// shows 0 when there is no header value.
		throw new ChargeResolveException(
						"Cannot submit charge with no billing area; " +
						"billing area (" + (value == null ? "0" : value
										.getFieldValueText()) +
						") is invalid or deleted?");
	}

	private void resolveHeaderValues(Transaction trans,
					ChargeTransaction chargeTransaction) throws
					PelteRoException
	{
		chargeTransaction.fillEmptyHeaderValues(session, trans, defList, false);
	}

	/**
	 * An account id of zero or less skips the cache, and without a resolved account only a draft
	 * may continue. Example: an outbox charge with account id 0 throws, while the same charge as a
	 * draft keeps its submitted account.
	 */
	private void resolveAccountHistoric(ChargeTransaction chargeTransaction,
					SemanticStack ss) throws PelteRoException
	{
		// resolve the account
		// if account not found in datacache, keep the request-provided account
		// only when the charge transaction is at status draft.
		long accountId = chargeTransaction.getAccount()
						.getIdNoException();
		Account account = (accountId > 0 ? dataCache.getAccount(accountId, ss)
						: null);
		if (account != null)
			chargeTransaction.setAccount(account);
		else if (chargeTransaction.getStatus() != ChargeTransaction.STATUS_DRAFT)
			throw new PelteRoInvalidObjectException("Cannot submit charge without valid account");
	}

	/**
	 * Handheld patient ids are looked up among this user's placeholder patients by sync id, other
	 * positive ids go through the cache together with the account id, and an id of zero or less
	 * fails.
	 */
	private void resolvePatientHistoric(Transaction trans,
					ChargeTransaction chargeTransaction, SemanticStack ss) throws
					PelteRoException
	{
		// resolve the patient
		long patientId = chargeTransaction.getPatient().getIdNoException();
		Patient patient = null;
		if (PKUtils.isHandheldId(patientId))
		{
			patient = (Patient)new PPlaceHolderPatientClient().
							getByUserAndSyncID(trans, user.getId(),
							chargeTransaction.getPatient().getId());
		}
		else
			patient = (patientId > 0 ? dataCache.getPatient(patientId,
							chargeTransaction.getAccountId(), ss) : null);
		if (patient != null)
			chargeTransaction.setPatient(patient);
		else
			throw new PelteRoInvalidObjectException(
							"Cannot submit charge without valid patient: "
							+ patientId);
	}

	/**
	 * Logs the number of charges that ended submitted or posted and reports success.
	 */
	public boolean end() throws PelteRoException
	{
		log.entry("Charge Transactions Submitted", String.valueOf(submitCount));
		return true;
	}
}
