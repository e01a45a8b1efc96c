package com.peltero.datamodel;

/**
 * Personnel relationship of an account, with the account's visit number and a mnemonic.
 */
public class AccountPrsnlRelationship extends PersonnelRelationship {
	private String visitNumber;
	private String mnemonic;
	/**
	 * @return Returns the visitNumber.
	 */
	public String getVisitNumber() {
		return visitNumber;
	}
	/**
	 * @param visitNumber The visitNumber to set.
	 */
	public void setVisitNumber(String visitNumber) {
		this.visitNumber = visitNumber;
	}
	/**
	 * @return Returns the mnemonic.
	 */
	public String getMnemonic() {
		return mnemonic;
	}
	/**
	 * @param mnemonic The mnemonic to set.
	 */
	public void setMnemonic(String mnemonic) {
		this.mnemonic = mnemonic;
	}
	/**
	 * The account is the sync parent: a submitted relationship names it in its parent pointer field.
	 */
	public long getAccountId() {
		return getSyncParentId();
	}
}
