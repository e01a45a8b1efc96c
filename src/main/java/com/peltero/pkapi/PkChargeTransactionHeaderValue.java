/*
 * Declares one header entry of a charge transaction: a field id, a value id, a value text and the
 * header definition it reads from. Through PkChargeTransactionChild it also reaches its parent
 * transaction, patient id and billing provider id.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/**
 * Represents the interface for a Charge Transaction Header item
 *
 */
public interface PkChargeTransactionHeaderValue extends PkChargeTransactionChild, PkChargeTransactionHeaderValueConst {
	public long getFieldId() throws PelteRoException;
	public void setFieldId(long value) throws PelteRoException;
	public void setFieldValueId(long value) throws PelteRoException;
	public long getFieldValueId() throws PelteRoException;
	public void setFieldValueText(String value) throws PelteRoException;
	public String getFieldValueText() throws PelteRoException;
	public PkChargeHeaderDefinition getChargeHeaderDefinition() throws PelteRoException;
}
