package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * interface for access to account records
 * 
 * 
 */
public interface PkAccountAccess {
	
	/**
	 * Creating an account needs only the patient id; unlike the find methods, no context is
	 * passed.
	 */
	public PkAccount createAccount(long patientId) throws PelteRoException;

	/**
	 * returns the account matching the supplied account's id
	 */
	public PkAccount findAccountById(PkAccount account, PkContext context) throws PelteRoException;

	/**
	 * method to find a collection of Accounts by id
	 */
	public Collection findAccountsByIds(Collection accountIDs, PkContext context) throws PelteRoException;

	/**
	 * method to find a collection of Accounts for a user
	 */
	public Collection findAccountsByUser(PkUser user, PkContext context) throws PelteRoException;

	/**
	 * method to find a collection of Accounts by id, using the cache
	 */
	public Collection findAccountsUsingCache(Collection accountIDs, PkContext context) throws PelteRoException;
}
