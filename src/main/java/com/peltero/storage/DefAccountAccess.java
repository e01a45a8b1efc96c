/*
 * Implements account access for one session: it reads accounts from the back end through BEData,
 * hands patients from one provider to another, and collects the resulting user alerts. A send goes
 * through addAccountRelationship, which first has the back end assign the patient and then submits
 * an Account for the receiver in the given Transaction. sendAccountsWithRelation opens one
 * transaction per account, while saveToken and sendToken run inside the caller's transaction and
 * judge success through Token.SendStatus. Token outcomes that reach generateAlerts merge into a
 * per-instance map of CompositeAlert objects, which sendAlerts later stores, so it must be called
 * on the same instance.
 */
package com.peltero.storage;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.AccountAccess;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.accessmodel.PatientAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Cache;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.Alert;
import com.peltero.datamodel.AlertList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.Token;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PAccountClient;
import com.peltero.persistencemodel.PAlertClient;
import com.peltero.persistencemodel.PTokenClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.web.services.UserService;

import java.util.HashMap;
import java.util.Iterator;

public class DefAccountAccess extends DefAccessBase implements AccountAccess {

	public DefAccountAccess( Session session ){
		super( session );
	}
	
	/**
	 * Copies the provider's position onto the new User before UserService.assembleUser runs, then
	 * looks up the HUPL patient list through a PatientAccess for this same session.
	 */
	public PatientList getProviderHUPL( PKPersonnel provider, SemanticStack semanStack ) throws PelteRoException  {
		PatientAccess patientAccess = Accessors.getInstance().getPatientAccess( session );
		User uProvider = new User( provider );
		uProvider.setPosition( provider.getPosition() );
		
		UserService.assembleUser( session, uProvider );
		return patientAccess.findPatientsByListType( Patient.HUPL, uProvider, semanStack );
	}
	
	
	public AccountList getProviderAccountList(PKPersonnel provider,	SemanticStack semanStack ) throws PelteRoException  {
        // A null stack falls back to the session log's stack, so callers may pass null.
        final SemanticStack ss = semanStack != null ? semanStack : session.getLog().getStack();
		User sendUser = new User( provider);
		BEData beData = getBEData();
		AccountList huplAccounts = null;
			huplAccounts = beData.getHuplAccounts(sendUser, new AccountList(), new AccountList(), ss);
	
		return huplAccounts;
	}
	

	
	public void sendAllAccounts(User user,  PKPersonnel sendPersonnel, PKPersonnel receivePersonnel) throws PelteRoException {
		// No token exists yet, so the status is judged from the receiver alone. Code 1 is the only
		// status this class treats as success, the same test generateAlerts uses.
		Token.SendStatus result = determineTokenStatus(null,receivePersonnel);
		if (!result.equals(1)) {
			throw new PelteRoException( "Cannot send accounts: " + result.getMessage()); 
		}
		SemanticStack ss = session.getLog().getStack();
		AccountList huplAccounts = getProviderAccountList(  sendPersonnel,  ss );
		sendAccounts(user,sendPersonnel, receivePersonnel, huplAccounts, ss);
	}



	public void sendAccountsWithRelation(
			User user, PKPersonnel sendPersonnel,
			PKPersonnel receivePersonnel, AccountList huplAccounts,
			SemanticStack ss, ReferenceDataValue rdvType) throws PelteRoException {
		User receiveUser = new User(receivePersonnel);
		// Each account gets its own transaction. trans is set to null right after end(), so the
		// finally block aborts only a transaction that did not complete. If the third of five
		// accounts fails, the first two stay committed, the third is rolled back, and the
		// exception stops the loop.
		for(Iterator iter = huplAccounts.iterator();iter.hasNext();) {
			Account target = (Account)iter.next();
			Transaction trans = null;
			try {
		    	trans = TransactionPool.getInstance().getTransaction();
			addAccountRelationship(trans,  user,  receiveUser,  sendPersonnel,  target.getId(), rdvType , ss);
			trans.end();
			trans = null;
			} finally {
				if (trans != null) {
					trans.abort();
				}
			}
		}
	}
	
	private void sendAccounts(
			User user, PKPersonnel sendPersonnel,
			PKPersonnel receivePersonnel, AccountList huplAccounts,
			SemanticStack ss) throws PelteRoException {
			 // Uses the receiver's default receive relationship as the type.
			 // addAccountRelationship reads its id, so it must not be null.
			 sendAccountsWithRelation(user,  sendPersonnel,  receivePersonnel,  huplAccounts, ss, receivePersonnel.getDefaultReceiveRelationship());
	}
	
	public Token.SendStatus saveToken(Transaction trans,Token token, PKPersonnel receiveUser, PKPersonnel sendUser) throws PelteRoException,PelteRoIllegalArgumentException  {
		Token.SendStatus result = determineTokenStatus(token,receiveUser);
		// On any status other than 1 the token is neither changed nor stored; failure alerts are
		// queued and that status is returned.
		if (!result.equals(1)) {
			generateAlerts( token, result );
			return result;
		}

		PTokenClient tc = new PTokenClient();
		token.setSyncUserId( sendUser.getId() );
		token.setId( tc.getUniqueId(trans) );
		token.setStatus( 0 );
		
		// Earlier tokens for the same sender, receiver and account are removed first, so a repeat
		// save replaces the old token instead of adding another.
		PKList list = tc.getTokenListBySenderReceiverAccount( trans, token.getSenderId(), 
				token.getReceiverId(), token.getAccountId() );
		if ( list.size() > 0 ) {
			 for(Iterator i = list.iterator();i.hasNext();){
				 Token t = (Token)i.next();
				 tc.remove(trans, t);
			 }
		}
		token.setDeleted( false );
		 tc.submitIt( trans, sendUser, token );

		// On this success path no alert is queued.
		return result;
	}
	
	public Token.SendStatus sendToken(Transaction trans,Token token, User user, PKPersonnel receiveUser, long sendUserId , SemanticStack ss) throws PelteRoException{
		Token.SendStatus result = determineTokenStatus(token,receiveUser);
		if (!result.equals(1)) {
			generateAlerts( token, result );
			return result;
		}
		ReferenceDataValue relType = receiveUser.getDefaultReceiveRelationship();
		PTokenClient client = new PTokenClient();
		try {
			// A sync repository id of 0 marks a token that has not been stored yet. It gets an id
			// and status 0 and is persisted before the patient is assigned.
			if (token.getSyncRepositoryId() == 0) {
				token.setId( client.getUniqueId() );
				token.setStatus( 0 );
				client.persistIt(trans, token);

			}
			long accountId = token.getAccountId();
			assignPatient( trans,  user,  receiveUser,  sendUserId,  accountId,  relType , ss);
		} catch (PelteRoException e) {
			// Only PelteRoException becomes status 3 with the exception's message. Any other
			// exception skips the alerts below but still runs the finally block.
			result = new Token.SendStatus( token, 3, e.getMessage() );
		} finally {
			// mark the token as having been sent.
			token.setStatus( 1 );
			// Success and failure both end here, so even a failed send leaves the token with
			// status 1 and deleted, persisted in the caller's transaction.
			token.setDeleted( true );
			client.persistIt(trans, token);
		}
		// Receives either the original success status or the status-3 failure built in the catch.
		generateAlerts( token, result );
		return result;
	}




	private void assignPatient(Transaction trans, User user, PKPersonnel receiveUser, long sendUserId, long accountId, ReferenceDataValue relType,SemanticStack ss) throws PelteRoException  {
		PKPersonnelAccess personnelAccess = Accessors.getInstance().getPKPersonnelAccess(session);
		PKPersonnel sendUser = personnelAccess.findPKPersonnelById(sendUserId , ss );
		
		addAccountRelationship( trans,  user,  receiveUser,  sendUser,  accountId,  relType, ss );
	}

	private void addAccountRelationship(Transaction trans, User user, PKPersonnel receiveUser,PKPersonnel sendUser, long accountId, ReferenceDataValue relType, SemanticStack ss) throws PelteRoException {
		// The Account carries only the sync id and one relationship: id 1, type taken from
		// relType, personnel set to the receiver.
		Account account = new Account();
		AccountPrsnlRelationship rel = new AccountPrsnlRelationship();
		rel.setId(1L);
		rel.setTypeId( relType.getId() );
		rel.setPersonnel( receiveUser );

		account.setSyncId( accountId );
		account.addAccountPrsnlRelationship( rel );

		BEData beData = getBEData();

		// The back-end assignment runs first. The submit below runs only if that call returns
		// without throwing, and both use the caller's transaction.
		beData.assignPatient(trans, user, sendUser, receiveUser, account, rel , ss);

		// submit the account for the receiving user.
		account.setSyncUserId( receiveUser.getId() );
		account.setImportant( true );
		account.setManuallyRemoved( false );
		PAccountClient acctClient = new PAccountClient();
		acctClient.submitIt( trans, receiveUser, account );
		
	}
	
	private Token.SendStatus determineTokenStatus( Token token, PKPersonnel receiveUser ) throws PelteRoException,PelteRoIllegalArgumentException  {

		// Every status check happens in the SendStatus constructor. sendAllAccounts calls this
		// with a null token.
		Token.SendStatus result = new Token.SendStatus( token, receiveUser );

		return result;
	}
	
	/**
	 * The Account argument only carries the id. The back end's result may hold more accounts
	 * (PCS files answer with all of them): the one with that id is returned.
	 */
	public Account findAccountById(Account accountId , SemanticStack ss ) throws PelteRoException {
		BEData beData = BERepository.getInstance().createBEData( session );
		AccountList accountList = new AccountList();
		accountList.add( accountId );
		accountList = beData.getAccountList( session.getUser(), accountList, ss );

		Account account = accountList.getAccountById( accountId.getId() );
		
		return account;
	}
	
	/**
	 * The key joins the user id, label, message and priority, so every token producing the same
	 * text for the same user lands in one CompositeAlert. Synchronized on this, the same monitor
	 * sendAlerts holds while it iterates the map.
	 */
	private synchronized CompositeAlert obtainAlert(long userId, String label, int priority, String msg ) {
		String key = new StringBuffer().append( userId ).append( label ).append( msg ).append( priority ).toString();
		CompositeAlert alert = (CompositeAlert)alerts.get(key);
		if( alert == null ){
			alert = new CompositeAlert(userId, label, msg, priority );
			alerts.put(key, alert );
		}
		return alert;
	}

	private void generateAlerts( Token token, Token.SendStatus status  ) throws PelteRoException{
		// Each patient line is the name indented by two spaces, appended under the alert's header.
		String patientName = new StringBuffer().append( "  " ).append( token.getPatientName() ).toString();
		// Status 1 gives the sender and the receiver each a priority 4 alert. Two successful
		// tokens from one sender to one receiver add two lines to each of those two alerts.
		if( null != status && status.equals( 1 ) ){
			CompositeAlert alertForSender = obtainAlert(
						token.getSenderId(),
						"Patient send successful",
						4,
				        new StringBuffer().append("Provider ").append(token.getReceiverName()).append(" has successfully received these patients:").toString()
			);
			alertForSender.addEntry(patientName);

			CompositeAlert alertForReceiver = obtainAlert(
					token.getReceiverId(),
					"New patient alert",
					4,
			        new StringBuffer().append(token.getSenderName()).append(" sent you these patients:").toString()
			);
			alertForReceiver.addEntry(patientName);

		} else  {
			// Every failure except status 6 also alerts the receiver, and the sender gets a
			// priority 1 alert for every failure. Because the status message is part of the key,
			// failures with different messages become separate alerts.
			if( ! status.equals( 6 ) ){ 
				CompositeAlert alertForReceiver = obtainAlert(
						token.getReceiverId(), 
						"Patient received failed",
						1,
						new StringBuffer().append(token.getSenderName()).append(" tried to send you patients but failed: ").append(status.getMessage()).append("\nPatients:").toString()
				);
				alertForReceiver.addEntry(patientName);
			}
			CompositeAlert alertForSender = obtainAlert(
					token.getSenderId(), 
					"Patient send failed",
					1,
					new StringBuffer().append("Sending patients to provider ").append(token.getReceiverName()).append(" failed: ").append(status.getMessage()).append("\nPatients:").toString()
			);
			alertForSender.addEntry(patientName);
		}
	}
	
	public AccountList findAccountsByIds( AccountList accountIds, SemanticStack ss ) throws PelteRoException {
		BEData beData = BERepository.getInstance().createBEData( session );
		AccountList accountList = beData.getAccountList( session.getUser(), accountIds, ss );
		return accountList;
	}
	
	public AccountList findAccountsByUser( User user, SemanticStack ss  ) throws PelteRoException {
		BEData beData = BERepository.getInstance().createBEData( session );
		// Makes two back-end calls: first the id list for the user, then the full accounts for
		// those ids.
		AccountList accountList = beData.getAccountIdList(  user, ss );
		accountList = beData.getAccountList( user, accountList, ss );
		return accountList;
	}
	

	
	public AccountList findAccountsUsingCache( AccountList accountIds, SemanticStack ss ) throws PelteRoException{
			Cache cache = getCache();
		final BEData beData = getBEData();
		// ss must not be null, because a child stack is started on it. That child stack is ended
		// only after personalization succeeds.
		final SemanticStack ssp = ss.start( "findAccountsUsingCache withCachingRetrieve" );
		
		// The callback fetches accounts without personalization for the ids the cache passes it.
		// Personalization for this session is applied afterwards to the whole returned list.
		final AccountList accts = (AccountList)cache.withCachingRetrieve(accountIds, new Cache.RetrieveData(){
			public PKList getData( PKList idList ) throws PelteRoException {
				return beData.getAccountListPrepersonalization( session.getUser(), (AccountList)idList, ssp );
			}
		});
		BERepository.getInstance().personalizeAccountList( session, accts, beData );
		ssp.end();
		
		return accts;
	}
	
	public void sendAlerts() throws PelteRoException {
		PAlertClient client = new PAlertClient();
		
		Transaction trans = null;
		// All queued alerts are written in this one transaction. If anything throws before end(),
		// the finally block aborts it and no alert is stored.
		try {
				trans = TransactionPool.getInstance().getTransaction();

				AlertList alertList = new AlertList();
				synchronized (this) {
				for (Iterator iter = alerts.values().iterator(); iter.hasNext();) {
					CompositeAlert ca = (CompositeAlert) iter.next();
					// Each alert gets its own unique id from the alert client within the
					// transaction.
					alertList.add(ca.realize(client.getUniqueId(trans)));
				}
				}
				client.persistIt(trans, alertList);
				

			trans.end();
			trans = null;
		} finally {
			if (trans != null) {
				trans.abort();
			}
		}
	}

	/**
	 * Pending CompositeAlerts keyed by the string built in obtainAlert. The map is guarded by this
	 * object's monitor and belongs to one accessor instance.
	 */
	private HashMap alerts = new HashMap();

	/**
	 * Accumulates one alert's text: the header message, then one line per entry, each ending in a
	 * newline, until realize turns it into an Alert.
	 */
	private static class CompositeAlert {

		private long forSyncUserId;

		private String label;

		private int priority;

		private StringBuffer buf = new StringBuffer();

		public CompositeAlert( long forSyncUserId, String label, String msg, int priority ) {
			this.forSyncUserId = forSyncUserId;
			this.label = label;
			this.priority = priority;
			buf.append(msg);
			buf.append("\n");
		}

		/**
		 * Synchronized on the alert itself, since obtainAlert releases the accessor's lock before
		 * entries are added.
		 */
		public synchronized void addEntry(String msg) {
			buf.append(msg);
			buf.append("\n");
		}

		public Alert realize( long alertId ) throws PelteRoException {
			Alert alert = new Alert();
			alert.setSyncUserId(forSyncUserId);
			// Both the sync user id and the personnel id take the recipient's id.
			alert.setPKPersonnelId(forSyncUserId);
			alert.setId(alertId);
			alert.setLabel(label);
			alert.setPriority(priority);
			// cap the message at 1024 characters, marking it as truncated
			if (buf.length() > 1024) {
				String truncated = "... [truncated]";
				// Keeps 1024 minus the 15-character marker, which is 1009 characters, then appends
				// the marker, so a 1500-character buffer becomes exactly 1024. The buffer itself
				// is shortened, not a copy.
				buf.setLength(1024
						- truncated.length());
				buf.append(truncated);
			}
			alert.setMessage(buf.toString());
			return alert;
		}
	}


	
	private BEData getBEData() throws PelteRoException {
		// Asks BERepository for a BEData bound to this session on every call instead of keeping
		// one in a field.
		return BERepository.getInstance().createBEData(session);
	}
}
