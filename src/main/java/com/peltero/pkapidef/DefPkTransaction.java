/*
 * Adapts a repository Transaction to PkTransaction, forwarding the lifecycle calls start, commit,
 * abort and rollback and the isStarted and isClosed queries directly. Only setNeedsCommitment goes
 * through checkWriteAccess first; the other calls forward with no access check in this class.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkTransaction;
import com.peltero.repository.Transaction;

public class DefPkTransaction extends Base implements PkTransaction
{
	final Transaction transaction;

	public DefPkTransaction(Transaction transaction, Session asession, PkAccessPolicy policy) 
	{
		super(asession, policy);
		this.transaction = transaction;
	}

	Transaction fromPk()
	{
		return transaction;
	}


	public Session getSession()
	{
		return asession;
	}


	public boolean isClosed()
		throws PelteRoException
	{
		boolean result = transaction.isClosed();
		return result;
	}


	public void abort()
		throws PelteRoException
	{
		transaction.abort();
	}

	public void commit()
		throws PelteRoException
	{
		transaction.commit();
	}

	public boolean isStarted()
		throws PelteRoException
	{
		boolean result = transaction.isStarted();
		return result;
	}

	public void rollback()
		throws PelteRoException
	{
		transaction.rollback();
	}

	public void setNeedsCommitment()
		throws PelteRoException
	{
		// A failing access check stops the call before the transaction is flagged as needing
		// commitment.
		checkWriteAccess();
		transaction.setNeedsCommitment();
	}

	public void start()
		throws PelteRoException
	{
		transaction.start();
	}
}
