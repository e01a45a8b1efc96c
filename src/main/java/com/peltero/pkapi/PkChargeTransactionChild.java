package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/**
 * Represents an object that has a parent Charge Transaction.
 *
 */
public interface PkChargeTransactionChild extends PkObject {
	/**
	 * Besides the parent transaction, a child exposes the patient and billing provider ids
	 * directly.
	 */
	public PkChargeTransaction getChargeTransaction() throws PelteRoException;
	public long getPatientId() throws PelteRoException;
	public long getBillingProviderId() throws PelteRoException;
	
}
