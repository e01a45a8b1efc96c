/*
 * Declares the account operations: looking accounts up by id, by user or through a cache, listing
 * a provider's accounts and patients, and sending accounts or tokens from one personnel to
 * another. Token sends take a Transaction, so they can join a caller's unit of work. Most lookups
 * also take a SemanticStack alongside their input.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.Token;
import com.peltero.datamodel.User;
import com.peltero.repository.Transaction;

public interface AccountAccess {

    /**
     * Takes an Account rather than a bare id, so the caller passes an object carrying the key and
     * gets an Account back.
     */
    public Account findAccountById(Account account, SemanticStack semanticStack) throws PelteRoException;
    
    public AccountList findAccountsByIds(AccountList accountList, SemanticStack semanticStack) throws PelteRoException;

    public AccountList findAccountsByUser(User user, SemanticStack semanticStack) throws PelteRoException;
    
    public AccountList findAccountsUsingCache(AccountList accountList, SemanticStack semanticStack) throws PelteRoException;
    
    /**
     * Declares PelteRoIllegalArgumentException separately from PelteRoException, so
     * callers must handle both.
     */
    public Token.SendStatus saveToken(Transaction txn, Token token, PKPersonnel receiveUser, PKPersonnel sendUser)
		throws PelteRoException, PelteRoIllegalArgumentException;

    /**
     * Unlike saveToken, names the sender by a long id, names the receiver both as a User and as a
     * PKPersonnel, and takes a SemanticStack.
     */
    public Token.SendStatus sendToken(Transaction txn, Token token, User tokenreceiverId, PKPersonnel receiveUser, long sendUserId, SemanticStack semanticStack)
    	throws PelteRoException;

    /**
     * Takes no arguments and returns nothing, so the only reported outcome is a thrown
     * PelteRoException.
     */
    public void sendAlerts()
        throws PelteRoException;
    
    public void sendAllAccounts(User user, PKPersonnel sendPersonnel, PKPersonnel receivePersonnel) throws PelteRoException;
    
    public AccountList getProviderAccountList(PKPersonnel provider, SemanticStack semanticStack) throws PelteRoException;

    public PatientList getProviderHUPL(PKPersonnel provider, SemanticStack semanticStack) throws PelteRoException;

    /**
     * Unlike sendAllAccounts, takes an explicit AccountList to send, plus a ReferenceDataValue
     * relation and a SemanticStack.
     */
    public void sendAccountsWithRelation(User fromUser, PKPersonnel sendPersonnel, PKPersonnel receivePersonnel, AccountList huplAccounts,
		    SemanticStack semanticStack , ReferenceDataValue relation)
    	throws PelteRoException;


}
