/*
 * Presents a storage ChargeTransactionHeaderValue through the PkChargeTransactionHeaderValue
 * interface, bound to a session and access policy held by ObjectBase. Getters read straight from
 * the wrapped value. Each setter calls checkWriteAccess before forwarding, so the wrapped value
 * changes only after that check returns. The header definition and the owning charge transaction
 * are converted to Pk wrappers carrying the same session and policy.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeTransactionHeaderValue;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkChargeHeaderDefinition;
import com.peltero.pkapi.PkChargeTransaction;
import com.peltero.pkapi.PkChargeTransactionHeaderValue;

public class DefPkChargeTransactionHeaderValue extends ObjectBase implements PkChargeTransactionHeaderValue
{
	final ChargeTransactionHeaderValue chargetransactionheadervalue;

	public DefPkChargeTransactionHeaderValue( ChargeTransactionHeaderValue chargetransactionheadervalue, Session asession, PkAccessPolicy policy )
	{
		super( asession, policy );
		this.chargetransactionheadervalue = chargetransactionheadervalue;
	}

	/** This converts this PkChargeTransactionHeaderValue to its Default equivalent. */
	ChargeTransactionHeaderValue fromPk()
	{
		return chargetransactionheadervalue;
	}

	/**
	 * Supplies the wrapped value to ObjectBase through this protected hook; it is the same object
	 * that fromPk returns.
	 */
	protected PKSyncObject getPKSyncObject()
	{
		return this.chargetransactionheadervalue;
	}

	public Session getSession()
	{
		return asession;
	}

	/** @see com.peltero.pkapi.PkChargeTransactionHeaderValue#getFieldId() */
	public long getFieldId()
			throws PelteRoException
	{
		long result = chargetransactionheadervalue.getFieldId();
		return result;
	}

	/** @see com.peltero.pkapi.PkChargeTransactionHeaderValue#setFieldId(long) */
	public void setFieldId( long fieldId )
			throws PelteRoException
	{
		// checkWriteAccess runs first; if it throws, the wrapped field id is left unchanged.
		checkWriteAccess();
		chargetransactionheadervalue.setFieldId( fieldId );
	}

	/** @see com.peltero.pkapi.PkChargeTransactionHeaderValue#setFieldValueId(long) */
	public void setFieldValueId( long fieldValueId )
			throws PelteRoException
	{
		checkWriteAccess();
		chargetransactionheadervalue.setFieldValueId( fieldValueId );
	}

	/** @see com.peltero.pkapi.PkChargeTransactionHeaderValue#getFieldValueId() */
	public long getFieldValueId()
			throws PelteRoException
	{
		long result = chargetransactionheadervalue.getFieldValueId();
		return result;
	}

	/** @see com.peltero.pkapi.PkChargeTransactionHeaderValue#setFieldValueText(String) */
	public void setFieldValueText( String fieldValueText )
			throws PelteRoException
	{
		checkWriteAccess();
		chargetransactionheadervalue.setFieldValueText( fieldValueText );
	}

	/** @see com.peltero.pkapi.PkChargeTransactionHeaderValue#getFieldValueText() */
	public String getFieldValueText()
			throws PelteRoException
	{
		String result = chargetransactionheadervalue.getFieldValueText();
		return result;
	}

	/** @see com.peltero.pkapi.PkChargeTransactionHeaderValue#getChargeHeaderDefinition() */
	public PkChargeHeaderDefinition getChargeHeaderDefinition()
			throws PelteRoException
	{
		// The definition is taken from the wrapped value and wrapped again for the Pk side with
		// this session and policy.
		PkChargeHeaderDefinition result = DefPkUtil.toPkChargeHeaderDefinition( chargetransactionheadervalue.getChargeHeaderDefinition(), asession, policy );
		return result;
	}

	/** @see com.peltero.pkapi.PkChargeTransactionHeaderValue#getChargeTransaction() */
	public PkChargeTransaction getChargeTransaction()
			throws PelteRoException
	{
		// The owning transaction is converted the same way, so callers receive a Pk wrapper and
		// never the storage object.
		PkChargeTransaction result = DefPkUtil.toPkChargeTransaction( chargetransactionheadervalue.getChargeTransaction(), asession, policy );
		return result;
	}

	/** @see com.peltero.pkapi.PkChargeTransactionHeaderValue#getPatientId() */
	public long getPatientId()
			throws PelteRoException
	{
		// Patient and billing-provider ids have no setters here and are read without any access
		// check.
		long result = chargetransactionheadervalue.getPatientId();
		return result;
	}

	/** @see com.peltero.pkapi.PkChargeTransactionHeaderValue#getBillingProviderId() */
	public long getBillingProviderId()
			throws PelteRoException
	{
		long result = chargetransactionheadervalue.getBillingProviderId();
		return result;
	}

}
