/*
 * Base class for records owned by a charge transaction. Each child keeps a reference to its parent
 * transaction and reads the transaction id, patient id and billing provider id through that
 * reference instead of storing them. The id getters dereference the parent, so the parent must be
 * set before they are called.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;

public abstract class ChargeTransactionChild extends PKSyncObject {

	private ChargeTransaction chargeTransaction;

	public ChargeTransactionChild() {
		super();
	}

	/**
	 * Shares the source's parent reference. The parent object is not duplicated, and nothing from
	 * the PKSyncObject side of the source is carried over.
	 */
	public ChargeTransactionChild(ChargeTransactionChild chtChl) {
		super();
		this.chargeTransaction = chtChl.chargeTransaction;
	}

	public final ChargeTransaction getChargeTransaction() {
		return chargeTransaction;
	}

	public final void setChargeTransaction(ChargeTransaction chargeTransaction) {
		this.chargeTransaction = chargeTransaction;
	}

	/**
	 * Throws NullPointerException if no parent transaction has been set.
	 */
	public final long getChargeTransactionId()
			throws PelteRoInvalidIdException {
		return chargeTransaction.getId();
	}

	public final void setChargeTransactionId(long id) {
	}

	public final long getPatientId() {
		return chargeTransaction.getPatientId();
	}

	public final void setPatientId(long patid) {
	}

	public final long getBillingProviderId() throws PelteRoException {
		return chargeTransaction.getBillingProviderId();
	}

}
