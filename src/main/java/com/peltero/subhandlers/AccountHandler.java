/*
 * Applies handheld requests to add or remove a relationship between the user and an account, then
 * records the change on the server-side account. sortRequests ranks each request by the id of its
 * first relationship before the inherited ordering runs. process sends a submit to the backend as
 * an add and a delete as a remove, invalidates the cached account, then flags and saves the
 * account. Backend failures become high-priority alerts for the user.
 */
package com.peltero.subhandlers;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.AlertAccess;
import com.peltero.apps.MPI;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.Backend;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoPatientAddFailedException;
import com.peltero.central.PelteRoPatientRemoveFailedException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.AccountPrsnlRelationshipList;
import com.peltero.datamodel.Alert;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PAccountClient;
import com.peltero.repository.Transaction;
import com.peltero.submit.Action;
import com.peltero.submit.Request;
import com.peltero.submit.Response;
import com.peltero.submit.ThreadHandler;
import com.peltero.syncengine.SyncEngineCache;

import java.util.Iterator;

public class AccountHandler extends ThreadHandler
{


	public void sortRequests()
	{
		for(Iterator iter=requests.iterator();iter.hasNext();)
		{
			Request req = (Request)iter.next();
			Account acct = (Account)req.getSyncObject();
			AccountPrsnlRelationshipList relList = acct.getAccountPrsnlRelationshipList();
			AccountPrsnlRelationship rel = relList.getAccountPrsnlRelationshipByIndex(0);
			// Example: an id of 5 masks to zero and gets order 1, while 0x80000000 or any negative
			// id keeps high bits and gets order 2.
			long relId = rel.getIdNoException();
			if((relId & ~0x7fffffffL) == 0 )//ids in the range 0..0x7fffffff sort first
				req.setSortOrder(1);
			else
				req.setSortOrder(2);
		}
		super.sortRequests();
	}

	public Response process(Transaction trans, Request req, SemanticStack ss)
			throws PelteRoException
	{
		// Break apart the incoming account to retreive the client
		// personal information.
		Account account = (Account)req.getSyncObject();
		long accountId = account.getId();
		Action action = null;

		BEData beData = session.getBEData();
		User user = session.getUser();
		try
		{
			SemanticStack ssPointer = ss.start("Write/Delete relationship");

			action = req.getAction();
			account.getAccountPrsnlRelationships();
			AccountPrsnlRelationshipList accountRelList =
				account.getAccountPrsnlRelationshipList();
			AccountPrsnlRelationship accountRel =
				accountRelList.getAccountPrsnlRelationshipByIndex(0);

			// Only SUBMIT and DELETE are accepted; any other action throws, which the general
			// catch below turns into an alert and a rethrow.
			if (action == Action.SUBMIT)
			{
				beData.addAccountRelationship(
					trans,
					account,
					accountRel,
					ss,
					user,
					user);
				addStatusForRequest("relationship declared/added");
			}
			else if (action == Action.DELETE)
			{
				beData.removeAccountRelationship(
					trans,
					user,
					account,
					accountRel,
					ss);
				addStatusForRequest("relationship removed");
			}
			else
			{
				throw new PelteRoException("AccountHandler: bad action: "+action);
			}
			ssPointer.end();
			// Reached only when the backend call succeeded, so the cached account is dropped just
			// for changes that went through.
			SyncEngineCache.getInstance(
				session.getLog(),
				session.getUser()).invalidateAccount(
				account);
		}
		catch (PelteRoPatientAddFailedException pkpafe)
		{
			//generate an "oops" message which will be inserted into an Alert.
			String msg = pkpafe.getMessage();
			createAlert(user, msg, "Error adding relationship");
			
			// Add and remove failures are reported to the user by alert but still answered as
			// submitted, and returning here skips the server-side account update below.
			return Response.SUBMITTED;
			
		}
		catch (PelteRoPatientRemoveFailedException pkprfe)
		{
			//generate an "oops" message which will be inserted into an Alert.
			String msg = pkprfe.getMessage();
			createAlert(user, msg, "Error removing relationship");
			
			return Response.SUBMITTED;
			
		}
		catch (PelteRoException pke)
		{
			String msg = "AccountHandler: failed: accountId : " + accountId;
			try{
				String strAction = (action == Action.DELETE) ? "remove" : "declare";
				msg = generateAlertMessage(accountId, ss, strAction);
			}catch (PelteRoException e){
				// If the detail lookup fails, the message stays the plain account-id text with
				// this note appended.
				msg += " Trouble retrieving patient details.";
			}
			
			createAlert(user, msg, "Error " +(action == Action.DELETE ? "removing" : "declaring") + " relationship");
			
			// Unlike the two cases above, this failure is rethrown wrapped after the alert is
			// saved.
			throw new PelteRoException(pke);
		}

		// Now record the add/remove on the server-side account.

		PAccountClient acctClient = new PAccountClient();
		// The account flags and save run while holding this handler's monitor, so two threads
		// using the same handler instance do not interleave them.
		synchronized(this)
		{
		    account.setSyncUserId(user.getId());
			if (action == Action.SUBMIT)
			{
				// A submitted account is marked important and handheld-added, and any earlier
				// manual removal is cleared; a delete clears the important flag and sets manual
				// removal but leaves addedOnHandheld as it was.
				account.setImportant(true);
				account.setManuallyRemoved(false);
				account.setAddedOnHandheld(true);
				acctClient.submitIt(trans,user, account);
			}
			else
			if (action == Action.DELETE)
			{
				account.setImportant(false);
				account.setManuallyRemoved(true);
				acctClient.submitIt(trans, user, account);
			}
		}

		return Response.SUBMITTED;
	}

	/**
	 * Creates and saves an alert for the user with the given message and label.
	 */
	private void createAlert(User user, String msg, String label) throws PelteRoException
	{
		AlertAccess alertAccess = Accessors.getInstance().getAlertAccess(session);
		Alert alert = alertAccess.createAlertForUser(user);
		alert.setPriority(Alert.ALERT_PRIORITY_HIGH);
		alert.setLabel(label);
		alert.setMessage(msg);
		alert.setModuleId(MPI.MODULE_ID);
		alertAccess.saveAlert(alert);
	}

	/**
	 * Fetches account details by sending the backend a one-element list holding only the id, then
	 * does the same for the account's patient, so the message can name the patient, MRN, financial
	 * number and ids. Backend failures propagate to the caller.
	 */
	private String generateAlertMessage(long accountId, SemanticStack ss, String action) 
	throws PelteRoException
	{
		Backend beData = session.getBEData();
		AccountList acctList = new AccountList();
		Account acct = new Account();
		acct.setId(accountId);
		acctList.add(acct);
		AccountList acctDetails = beData.getAccountList(session.getUser(),acctList,ss);
		acct = acctDetails.getAccountById(accountId);
		long patientId = acct.getPatientId();
		PatientList patList = new PatientList();
		Patient pat = new Patient();
		pat.setId(patientId);
		patList.add(pat);
		PatientList patDetails = beData.getPatientList(session.getUser(),patList,ss);
		pat=patDetails.getPatientById(patientId);

		String msg = "Failed to " + action + " a relationship to " + pat.getLastName() + ", " + pat.getFirstName() +
		"\n"+
		"\nMRN: " + pat.getMedicalRecordNumber() +
		"\nPatient Id: " + pat.getId() +
		"\nAccount Financial Number: " + acct.getFinancialNumber() +
		"\nAccount Id: " + acct.getId();
		
		return msg;
	} 
	
}
