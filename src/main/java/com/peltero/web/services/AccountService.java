package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.AccountAccess;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.Token;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is the interface to Account data
 */
public class AccountService extends GenericService {

	/**
	 * Held per service instance and starts empty, so getCurrentAccountList returns null only after
	 * a caller stores null.
	 */
	private AccountList currentAccountList = new AccountList();
	/**
	 * Filled lazily by getAccessor and then reused for every later session passed to this
	 * instance.
	 */
	private AccountAccess accountAccess;

	/*
	 * Does "Send" to receive user the patient list specified, giving them a list of
	 * links to the current treatment account for each patient
	 */
	public List sendPatientList(Session loginSession, PKPersonnel sendUser, PKPersonnelList receiveUsers, PatientList patients)
	throws PelteRoException, PelteRoInvalidIdException
	{
		// One status per receiver and patient pair, receivers in the outer loop: 2 receivers and 3
		// patients give 6 entries, with the first receiver's three coming first.
		List stati = new ArrayList();
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();

			Iterator i = receiveUsers.iterator();
			while(i.hasNext()) {
				PKPersonnel receiver = (PKPersonnel) i.next();
				Iterator j = patients.iterator();
				while(j.hasNext()) {
					Patient patient = (Patient) j.next();
					// Only the current account is sent; sendAccount reads its id with no null
					// check, so a patient without a current account throws.
					Account account = patient.getCurrentAccount();
					Token.SendStatus status = sendAccount(trans, loginSession, sendUser, receiver, patient, account);
					stati.add(status);
				}
			}
			
			// Clearing trans after end() keeps the finally block from aborting a committed
			// transaction; an exception on any pair aborts every token saved so far.
			trans.end();
			trans = null;
			return stati;
		} finally {
			if(null != trans) {
				trans.abort();
			}
		}
	}
	
	/**
	 * Gets the list of patients in the hospital units that a specific user provides care.
	 * 
	 * @param provider with a type of HU.
	 * @param semanStack 
	 * @param loginSession
	 * @return a list of {@link PatientList} filtered by the designations of the user.
	 */
	public PatientList getProviderHUPL(PKPersonnel provider, SemanticStack semanStack, Session loginSession) throws PelteRoException {
		return getAccessor(loginSession).getProviderHUPL(provider, semanStack);
	}

	/**
	 * Gets all the accounts associated to the User
	 * @param provider
	 * @param semanStack
	 * @param loginSession
	 * @return
	 * @throws PelteRoException
	 */
	public AccountList getProviderAccountList(PKPersonnel provider, SemanticStack semanStack, Session loginSession) throws PelteRoException {
		return getAccessor(loginSession).getProviderAccountList(provider, semanStack);
	}

	/**
	 * Sends the receiving personnel the accounts listed, on behalf of the logged-in user.
	 * 
	 * @param sendPersonnel the PKPersonnel that is sending.
	 * @param receivePersonnel the PKPersonnel to whom the accounts will be forwarded.
	 * @param huplAccounts the accounts to send.
	 * @param ss
	 * @param rdvType the ReferenceDataValue indicating the relationship to create.
	 * @param loginSession
	 * @throws PelteRoException
	 */
	public void sendAccountsWithRelation(PKPersonnel sendPersonnel, PKPersonnel receivePersonnel, AccountList huplAccounts, SemanticStack ss, ReferenceDataValue rdvType, Session loginSession)
	throws PelteRoException {

		// The logged-in user is passed as the acting user, separate from sendPersonnel, so a
		// session user can send on another personnel's behalf.
		getAccessor(loginSession).sendAccountsWithRelation(loginSession.getUser(), sendPersonnel, receivePersonnel, huplAccounts, ss, rdvType);
	}

	/**
	 * create a Token object for a single account, sent from sendUser to receiveUser
	 * @param trans
	 * @param loginSession
	 * @param sendUser
	 * @param receiveUser
	 * @param patient
	 * @param accnt
	 * @return
	 * @throws PelteRoException
	 * @throws PKRepositoryException
	 * @throws PelteRoIllegalArgumentException
	 */
	public Token.SendStatus sendAccount(Transaction trans, Session loginSession, PKPersonnel sendUser, PKPersonnel receiveUser, Patient patient, Account accnt)
	throws PelteRoException, PKRepositoryException, PelteRoIllegalArgumentException 
	{
		Token token = new Token();
		PatientService patService = new PatientService();
		token.setAccountId(accnt.getId());
		token.setPatientName(patService.getDisplayName(patient));
		token.setReceiverId(receiveUser.getId());
		token.setReceiverName(receiveUser.getFullName());
		token.setSenderId(sendUser.getId());
		token.setSenderName(sendUser.getFullName());

		loginSession.getLog().debugln(Log.WEB, 2, "Attempting to send account "+accnt.getId()+" from "+sendUser.getFullName()+" to "+receiveUser.getFullName());
		/*
		 * now save the token via its accessor
		 */
		Token.SendStatus result = getAccessor(loginSession).saveToken(trans, token, receiveUser, sendUser);

		loginSession.getLog().debugln(Log.WEB, 2, (result.equals(1)?"SUCCESS":"FAILURE")+": "+result.getMessage());
		return result;
	}
	
	public void sendAlerts(Session loginSession) throws PelteRoException {
		getAccessor(loginSession).sendAlerts();
	}
	
	public Account findAccountById(Session loginSession, long id, SemanticStack ss)
	throws PelteRoException {
		// A new Account carrying only the id is the lookup key for the accessor.
		return getAccessor(loginSession).findAccountById(new Account(id), ss);
	}
	
	/** "current" account list - reference to a list of accounts held by this service.
	 * NOTE: there is no "setCurrentAccount" method on this service.
	 */
	public void setCurrentAccountList(Session loginSession, AccountList currAL)
	{
		currentAccountList = currAL;
	}
	
	public AccountList getCurrentAccountList(Session loginSession)
	{
		return currentAccountList;
	}
	
	/**
	 * Synchronized so concurrent first calls cache a single accessor; the session of the first
	 * call decides which one every later call gets.
	 */
	private synchronized AccountAccess getAccessor(Session loginSession)
	{
		if(null == accountAccess) {
			accountAccess = Accessors.getInstance().getAccountAccess(loginSession);
		}
		
		return accountAccess;
	}
}
