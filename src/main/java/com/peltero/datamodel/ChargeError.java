package com.peltero.datamodel;

/**
 * An error message recorded against a charge transaction.
 */
public class ChargeError extends ChargeTransactionChild {

	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
